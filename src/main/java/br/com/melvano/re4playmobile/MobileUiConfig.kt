package br.com.melvano.re4playmobile

/**
 * Holds UI button labels, a hex accent color, menu style and background settings, each defaulted
 * so MobileUiConfig() alone gives a full UI config.
 */
data class MobileUiConfig(
    val title: String = "RE4PLAY",
    val subtitle: String = "MOBILE",
    val recordButton: String = "INICIAR GRAVAÇÃO",
    val renderButton: String = "RENDERIZAR VÍDEO",
    val settingsButton: String = "CONFIGURAÇÕES",
    val licenseButton: String = "PLANO / SERIAL",
    val accentColor: String = "#7C3AED",
    val menuStyle: String = "list",
    val backgroundUrl: String = "",
    val backgroundOverlay: Int = 55
)
