package br.com.melvano.re4playmobile

/**
 * mode and watermark defaults follow pro: pro=true gives "pro" and no watermark, unless set
 * explicitly.
 */
data class MobileLicenseState(
    val pro: Boolean,
    val trial: Boolean = false,
    val blocked: Boolean = false,
    val mode: String = if (pro) "pro" else "free",
    val plan: String = "",
    val expiresAt: String = "",
    val message: String = "MODO GRÁTIS",
    val maxDurationMinutes: Int = 5,
    val maxShortSide: Int = 720,
    val watermark: Boolean = !pro,
    val watermarkText: String = "RE4PLAY TESTE"
)
