package br.com.melvano.re4playmobile

/**
 * mode and watermark defaults follow isPro: isPro=true gives "pro" and no watermark, unless set
 * explicitly. pro is the same flag under its short name.
 */
data class MobileLicenseState(
    val isPro: Boolean,
    val trial: Boolean = false,
    val blocked: Boolean = false,
    val mode: String = if (isPro) "pro" else "free",
    val plan: String = "",
    val expiresAt: String = "",
    val banner: String = "MODO GRÁTIS",
    val maxDurationMinutes: Int = 5,
    val maxShortSide: Int = 720,
    val watermark: Boolean = !isPro,
    val watermarkText: String = "RE4PLAY TESTE"
) {
    val pro: Boolean get() = isPro
}
