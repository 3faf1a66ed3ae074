/*
 * Holds free and trial tier limits plus ui and alert settings, every field defaulted, so
 * MobileRemoteConfig() alone is a complete configuration.
 */
package br.com.melvano.re4playmobile

data class MobileRemoteConfig(
    val freeEnabled: Boolean = true,
    val trialEnabled: Boolean = true,
    val trialDays: Int = 7,
    val freeLimitMinutes: Int = 5,
    val trialLimitMinutes: Int = 0,
    val freeMaxResolution: Int = 720,
    val trialMaxResolution: Int = 2160,
    val watermarkText: String = "RE4PLAY TESTE",
    val ui: MobileUiConfig = MobileUiConfig(),
    val alert: MobileAlertConfig = MobileAlertConfig()
)
