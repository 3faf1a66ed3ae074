package br.com.melvano.re4playmobile

/**
 * The remote alert; every field has a default, so MobileAlertConfig() is a disabled alert.
 */
data class MobileAlertConfig(
    val enabled: Boolean = false,
    val title: String = "AVISO RE4PLAY",
    val message: String = "",
    val id: String = ""
)
