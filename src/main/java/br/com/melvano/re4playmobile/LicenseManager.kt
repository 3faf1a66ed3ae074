/*
 * Works out what the app may do on this device from cached data: pro, trial, free or blocked, plus
 * limits on duration, resolution and watermark. The inputs are a stored RSA-signed licence
 * envelope and server-supplied access and config JSON. `activate` and `refresh` post device
 * telemetry to a licence endpoint on one shared background thread. `cacheResponseConfig` and
 * `parseLicenseResponse` write each response to both SharedPreferences and `LocalCacheDb`.
 * `localState` rebuilds the state only from those stores, so it works offline, and every callback
 * receives its result. Reads prefer the cache copy over preferences, and expiry checks use a clock
 * that never moves backwards.
 */
package br.com.melvano.re4playmobile

import android.app.ActivityManager
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.X509EncodedKeySpec
import java.time.Instant
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneId
import java.util.Base64
import java.util.concurrent.Executors
import kotlin.math.abs

class LicenseManager(private val context: Context) {
    /**
     * Every write goes to both these preferences and `cache`, which keeps the two stores in step.
     */
    private val prefs: SharedPreferences = context.getSharedPreferences("re4play_mobile_license", Context.MODE_PRIVATE)
    private val cache = LocalCacheDb(context.applicationContext)
    /**
     * This executor lives in the companion object, so all instances queue their network work on
     * one thread in order. Callbacks from network paths run on that thread, not the caller's.
     */
    private val executor = NETWORK_EXECUTOR

    init {
        // This must run before any read, so that an empty cache after an upgrade is filled from
        // the older preference values.
        migrateLegacyCache()
    }

    fun deviceId(): String = DeviceId.get(context)

    fun savedKey(): String = prefs.getString("key", "") ?: ""
    fun savedOwner(): String = prefs.getString("owner", "") ?: ""

    fun remoteConfig(): MobileRemoteConfig {
        // A cache entry that exists but is empty blocks the preference fallback, so a stored empty
        // string yields the default config.
        val raw = cache.get("remote_config") ?: prefs.getString("remote_config", "").orEmpty()
        if (raw.isBlank()) return MobileRemoteConfig()
        // Malformed JSON produces the default config instead of an exception.
        return runCatching { parseRemoteConfig(JSONObject(raw)) }.getOrDefault(MobileRemoteConfig())
    }

    /**
     * Precedence: a valid signed pro envelope wins, then cached mobile_access, then free or
     * blocked depending on the config's free_enabled.
     */
    fun localState(): MobileLicenseState {
        val cfg = remoteConfig()
        val now = trustedNowInstant()
        val payload = cache.get("payload") ?: prefs.getString("payload", "").orEmpty()
        val signature = cache.get("signature") ?: prefs.getString("signature", "").orEmpty()
        if (payload.isNotBlank() && signature.isNotBlank()) {
            val data = verifyEnvelope(payload, signature)
            // The envelope must verify, say licensed and carry this device's id (compared
            // case-insensitively). Otherwise control falls through to the access branch.
            if (data != null && data.optBoolean("licensed") && data.optString("machine_id").equals(deviceId(), ignoreCase = true)) {
                val exp = runCatching { OffsetDateTime.parse(data.optString("expires_at")) }.getOrNull()
                // A missing or unparseable expires_at means no pro state. The trusted clock is
                // used here, so setting the device clock back cannot bring an expired licence
                // back.
                if (exp != null && now.isBefore(exp.toInstant())) {
                    val plan = data.optString("plan", "PRO")
                    // The pro state fixes its limits here instead of reading them from the server
                    // or config.
                    return MobileLicenseState(
                        isPro = true,
                        mode = "pro",
                        plan = plan,
                        expiresAt = data.optString("expires_at"),
                        banner = "👤 PRO • $plan • ${exp.toLocalDate()}",
                        maxDurationMinutes = 0,
                        maxShortSide = 2160,
                        watermark = false,
                        watermarkText = cfg.watermarkText
                    )
                }
            }
        }

        val accessRaw = cache.get("mobile_access") ?: prefs.getString("mobile_access", "").orEmpty()
        if (accessRaw.isNotBlank()) {
            // `runCatching` is inline, so the returns inside it leave `localState` directly. A
            // JSON parse error is swallowed, and control drops to the final fallback.
            runCatching {
                val o = JSONObject(accessRaw)
                val mode = o.optString("mode", "free")
                val blocked = mode == "blocked"
                val trial = mode == "trial"
                // These config values are only defaults; server fields in `o` override them below.
                val maxDurationMinutes = if (trial) cfg.trialLimitMinutes else cfg.freeLimitMinutes
                val maxShortSide = if (trial) cfg.trialMaxResolution else cfg.freeMaxResolution
                val trialExpires = o.optString("trial_expires_at", "")
                // Only a trial with a parseable expiry can expire. If `isExpired` can parse
                // neither format, the trial stays active.
                val trialExpired = trial && trialExpires.isNotBlank() && isExpired(trialExpires)
                if (trialExpired) {
                    val fallback = if (cfg.freeEnabled) "free" else "blocked"
                    val freeBlocked = fallback == "blocked"
                    return MobileLicenseState(
                        isPro = false,
                        trial = false,
                        blocked = freeBlocked,
                        mode = fallback,
                        banner = if (freeBlocked) "ACESSO BLOQUEADO" else "👤 MODO GRÁTIS",
                        maxDurationMinutes = cfg.freeLimitMinutes,
                        maxShortSide = cfg.freeMaxResolution,
                        watermark = true,
                        watermarkText = cfg.watermarkText
                    )
                }
                val banner = o.optString("message").ifBlank {
                    if (trial) {
                        // Uses the server's remaining_days when present, otherwise the configured
                        // trial length.
                        val days = o.optInt("remaining_days", cfg.trialDays)
                        "👤 TESTE • $days DIA(S)"
                    } else if (blocked) "ACESSO BLOQUEADO" else "👤 MODO GRÁTIS"
                }
                // Server overrides are sanitised: a negative duration becomes 0, and
                // max_short_side 1000 becomes 1080.
                return MobileLicenseState(
                    isPro = false,
                    trial = trial,
                    blocked = blocked,
                    mode = mode,
                    expiresAt = trialExpires,
                    banner = banner,
                    maxDurationMinutes = o.optInt("max_duration_minutes", maxDurationMinutes).coerceAtLeast(0),
                    maxShortSide = normalizeResolution(o.optInt("max_short_side", maxShortSide)),
                    watermark = o.optBoolean("watermark", true),
                    watermarkText = o.optString("watermark_text", cfg.watermarkText).ifBlank { cfg.watermarkText }
                )
            }
        }

        // This is reached when there is no usable envelope, no access JSON, or the access JSON
        // failed to parse.
        val fallback = if (cfg.freeEnabled) "free" else "blocked"
        return MobileLicenseState(
            isPro = false,
            trial = false,
            blocked = fallback == "blocked",
            mode = fallback,
            banner = if (fallback == "blocked") "ACESSO BLOQUEADO" else "👤 MODO GRÁTIS",
            maxDurationMinutes = cfg.freeLimitMinutes,
            maxShortSide = cfg.freeMaxResolution,
            watermark = true,
            watermarkText = cfg.watermarkText
        )
    }

    /**
     * The callback runs on the caller's thread when input is rejected, and on the executor thread
     * otherwise.
     */
    fun activate(serial: String, owner: String, callback: (Boolean, String, MobileLicenseState) -> Unit) {
        val clean = serial.trim().uppercase()
        val name = owner.trim()
        // Example: " abc12345 " trims to 8 characters and is rejected without any network call.
        if (clean.length < 10 || name.length < 2) {
            callback(false, "Informe nome e serial válidos.", localState())
            return
        }
        executor.execute {
            try {
                val json = post("activate", baseRequest(clean, name))
                // Config and access data are cached even when activation is refused.
                cacheResponseConfig(json)
                val result = parseLicenseResponse(json)
                if (result.first) {
                    // The key and owner are saved only after the signature and device-id checks
                    // have passed.
                    prefs.edit().putString("key", clean).putString("owner", name).apply()
                    callback(true, result.second, localState())
                } else {
                    callback(false, result.second, localState())
                }
            } catch (e: Exception) {
                // Connection failures and non-JSON response bodies both land here, and the state
                // shown stays whatever is already cached.
                callback(false, "Falha ao acessar a API: ${e.message}", localState())
            }
        }
    }

    /**
     * With a saved key, this first calls validate, and success returns without the config
     * heartbeat. Listed error codes drop the stored envelope and then fall through to the
     * heartbeat. An exception sends the current state and skips the heartbeat. Without a key, only
     * the heartbeat runs.
     */
    fun refresh(callback: (MobileLicenseState) -> Unit) {
        executor.execute {
            val key = savedKey()
            if (key.isNotBlank()) {
                try {
                    val owner = savedOwner().ifBlank { Build.MODEL }
                    val json = post("validate", baseRequest(key, owner))
                    cacheResponseConfig(json)
                    val result = parseLicenseResponse(json)
                    if (result.first) {
                        callback(localState())
                        return@execute
                    }
                    val error = json.optString("error")
                    // Any other error code keeps the envelope, so `localState` can still report
                    // pro until that envelope's own expiry.
                    if (error in setOf("disabled", "expired", "mobile_blocked", "device_blocked", "not_bound", "platform_not_allowed")) {
                        clearEnvelope()
                    }
                } catch (e: Exception) {
                    callback(localState())
                    return@execute
                }
            }
            try {
                // A heartbeat failure is ignored; the callback then reflects whatever the caches
                // already hold.
                val json = post("config", heartbeatRequest())
                cacheResponseConfig(json)
            } catch (e: Exception) {
            }
            callback(localState())
        }
    }

    /**
     * Runs a refresh and discards the resulting state.
     */
    fun touchAsync() = refresh { }

    fun clearSerial() {
        // Remote config and mobile_access are kept, so afterwards `localState` resolves through
        // the access branch or the fallback.
        prefs.edit().remove("key").remove("owner").remove("payload").remove("signature").apply()
        cache.delete("payload")
        cache.delete("signature")
    }

    private fun cacheResponseConfig(json: JSONObject) {
        json.optJSONObject("config")?.let {
            // A config object without a mobile section stores an empty string, which
            // `remoteConfig` turns into defaults.
            val raw = it.optJSONObject("mobile")?.toString() ?: ""
            prefs.edit().putString("remote_config", raw).apply()
            cache.put("remote_config", raw)
        }
        json.optJSONObject("mobile_access")?.let {
            val raw = it.toString()
            prefs.edit().putString("mobile_access", raw).apply()
            cache.put("mobile_access", raw)
        }
        // The sync stamp is written after any parsed response, including refusals.
        cache.put("last_server_sync", System.currentTimeMillis().toString())
    }

    private fun migrateLegacyCache() {
        // Only keys absent from the cache are copied, so existing cache values are never
        // overwritten.
        listOf("remote_config", "mobile_access", "payload", "signature").forEach { key ->
            if (cache.get(key) == null) {
                val legacy = prefs.getString(key, "").orEmpty()
                if (legacy.isNotBlank()) cache.put(key, legacy)
            }
        }
    }

    /**
     * Each field defaults when missing and is then clamped or truncated. For example, trial_days
     * 500 becomes 365 and free_limit_minutes -3 becomes 0.
     */
    private fun parseRemoteConfig(o: JSONObject): MobileRemoteConfig {
        val ui = o.optJSONObject("ui") ?: JSONObject()
        val alert = o.optJSONObject("alert") ?: JSONObject()
        return MobileRemoteConfig(
            freeEnabled = o.optBoolean("free_enabled", true),
            trialEnabled = o.optBoolean("trial_enabled", true),
            trialDays = o.optInt("trial_days", 7).coerceIn(0, 365),
            freeLimitMinutes = o.optInt("free_limit_minutes", 5).coerceIn(0, 240),
            trialLimitMinutes = o.optInt("trial_limit_minutes", 0).coerceIn(0, 1440),
            freeMaxResolution = normalizeResolution(o.optInt("free_max_resolution", 720)),
            trialMaxResolution = normalizeResolution(o.optInt("trial_max_resolution", 2160)),
            watermarkText = o.optString("watermark_text", "RE4PLAY TESTE").ifBlank { "RE4PLAY TESTE" }.take(48),
            ui = MobileUiConfig(
                title = ui.optString("title", "RE4PLAY").ifBlank { "RE4PLAY" }.take(24),
                subtitle = ui.optString("subtitle", "MOBILE").ifBlank { "MOBILE" }.take(32),
                recordButton = ui.optString("record_button", "INICIAR GRAVAÇÃO").ifBlank { "INICIAR GRAVAÇÃO" }.take(32),
                renderButton = ui.optString("render_button", "RENDERIZAR VÍDEO").ifBlank { "RENDERIZAR VÍDEO" }.take(32),
                settingsButton = ui.optString("settings_button", "CONFIGURAÇÕES").ifBlank { "CONFIGURAÇÕES" }.take(32),
                licenseButton = ui.optString("license_button", "PLANO / SERIAL").ifBlank { "PLANO / SERIAL" }.take(32),
                accentColor = ui.optString("accent_color", "#7C3AED").ifBlank { "#7C3AED" },
                menuStyle = ui.optString("menu_style", "list").lowercase().takeIf { it == "grid" } ?: "list",
                backgroundUrl = ui.optString("background_url", "").trim().take(700),
                backgroundOverlay = ui.optInt("background_overlay", 55).coerceIn(0, 90)
            ),
            alert = MobileAlertConfig(
                enabled = alert.optBoolean("enabled", false),
                title = alert.optString("title", "AVISO RE4PLAY").ifBlank { "AVISO RE4PLAY" }.take(48),
                message = alert.optString("message", "").trim().take(700),
                id = alert.optString("id", "").trim().take(64)
            )
        )
    }

    // Uses the highest time ever seen so that turning the clock back cannot extend a license.
    private fun trustedNowInstant(): Instant {
        val actual = System.currentTimeMillis()
        val highest = cache.get("highest_seen_time")?.toLongOrNull() ?: 0L
        val safe = maxOf(actual, highest)
        // Example: if the clock reads 1000 ms and 5000 is stored, 5000 is returned and nothing is
        // written. The stored value only ever grows.
        if (safe > highest) cache.put("highest_seen_time", safe.toString())
        return Instant.ofEpochMilli(safe)
    }

    /**
     * Tries an ISO timestamp with offset first. It then tries a local timestamp, with a space
     * turned into "T" so that "yyyy-MM-dd HH:mm:ss" parses, read in the system zone.
     */
    private fun isExpired(value: String): Boolean {
        val offset = runCatching { OffsetDateTime.parse(value).toInstant() }.getOrNull()
        if (offset != null) return trustedNowInstant().isAfter(offset)
        val local = runCatching {
            LocalDateTime.parse(value.replace(" ", "T")).atZone(ZoneId.systemDefault()).toInstant()
        }.getOrNull()
        return local != null && trustedNowInstant().isAfter(local)
    }

    /**
     * Snaps to the nearest standard size. Ties keep the first, lower entry because `minByOrNull`
     * returns the first minimum: 900 gives 720, and 1000 gives 1080.
     */
    private fun normalizeResolution(value: Int): Int = listOf(360, 480, 720, 1080, 1440, 2160).minByOrNull { abs(it - value) } ?: 720

    /**
     * Falls back to the fixed version string when the package lookup fails or has no version name.
     */
    private fun appVersionName(): String = runCatching {
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: "1.2.0"
    }.getOrDefault("1.2.0")

    private fun baseRequest(key: String, owner: String): JSONObject = telemetryBase().apply {
        put("key", key)
        put("owner_name", owner)
        // The key is sent under both "key" and "license_key".
        put("license_key", key)
    }

    private fun heartbeatRequest(): JSONObject {
        // Reports the mode and plan from cached state; this call can also advance the stored
        // highest-seen time.
        val licenseState = localState()
        return telemetryBase().apply {
            put("access_mode", licenseState.mode)
            put("plan", licenseState.plan)
            put("license_key", savedKey())
            put("owner_name", savedOwner())
        }
    }

    private fun telemetryBase(): JSONObject {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val info = ActivityManager.MemoryInfo()
        am.getMemoryInfo(info)
        // `SOC_MODEL` exists only from API 31, so older devices report the hardware name.
        val soc = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) Build.SOC_MODEL else Build.HARDWARE
        return JSONObject().apply {
            put("machine_id", deviceId())
            put("platform", "android")
            put("app_version", appVersionName())
            put("computer_name", Build.MODEL ?: "Android")
            put("windows_name", "Android ${Build.VERSION.RELEASE}")
            put("os_build", "SDK ${Build.VERSION.SDK_INT}")
            put("architecture", Build.SUPPORTED_ABIS.firstOrNull() ?: "")
            put("cpu", soc ?: Build.HARDWARE ?: "Android")
            // Rounds down to one decimal: 4,000,000,000 bytes is 3.725 GiB, which becomes 37.25,
            // then 37, then 3.7.
            put("ram_gb", (info.totalMem / 1024.0 / 1024.0 / 1024.0 * 10).toInt() / 10.0)
            put("gpu", "Android GPU")
            put("device_brand", Build.BRAND ?: "")
            put("device_manufacturer", Build.MANUFACTURER ?: "")
        }
    }

    private fun post(action: String, body: JSONObject): JSONObject {
        // The system property re4play.api_url points the app at another licence server.
        val conn = (URL("${System.getProperty("re4play.api_url", API_URL)}?action=$action").openConnection() as HttpURLConnection).apply {
            requestMethod = "POST"
            connectTimeout = 7000
            readTimeout = 7000
            doOutput = true
            setRequestProperty("Content-Type", "application/json; charset=utf-8")
            setRequestProperty("Accept", "application/json")
            setRequestProperty("User-Agent", "RE4PLAY-Mobile/${appVersionName()}")
        }
        conn.outputStream.use { it.write(body.toString().toByteArray(Charsets.UTF_8)) }
        val code = conn.responseCode
        // Non-2xx bodies are still parsed so callers can read ok and error. A null stream becomes
        // "{}", which has no ok flag and so reads as a failure.
        val stream = if (code in 200..299) conn.inputStream else conn.errorStream
        val text = stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() } ?: "{}"
        conn.disconnect()
        // A body that is not JSON throws a `JSONException` to the caller, where the try blocks
        // above catch it.
        return JSONObject(text)
    }

    /**
     * Returns a success flag and a message to show, and persists the envelope on success. It does
     * not check licensed or the expiry; `localState` applies those checks later.
     */
    private fun parseLicenseResponse(json: JSONObject): Pair<Boolean, String> {
        if (!json.optBoolean("ok")) return false to json.optString("message").ifBlank { json.optString("error", "Licença não autorizada.") }
        val env = json.optJSONObject("license") ?: return false to "Resposta de licença incompleta."
        val payload = env.optString("payload")
        val signature = env.optString("signature")
        val data = verifyEnvelope(payload, signature) ?: return false to "Assinatura RSA inválida."
        if (!data.optString("machine_id").equals(deviceId(), ignoreCase = true)) return false to "A licença retornada não pertence a este celular."
        prefs.edit().putString("payload", payload).putString("signature", signature).apply()
        cache.put("payload", payload)
        cache.put("signature", signature)
        return true to "Serial ativada com sucesso."
    }

    // Checks the SHA256withRSA signature over the payload and returns the decoded payload JSON, or null.
    private fun verifyEnvelope(payload: String, signatureText: String): JSONObject? {
        return runCatching {
            // Strips the PEM armour and line breaks, leaving base64 DER for `X509EncodedKeySpec`.
            val clean = PUBLIC_KEY
                .replace("-----BEGIN PUBLIC KEY-----", "")
                .replace("-----END PUBLIC KEY-----", "")
                .replace("\n", "")
                .replace("\r", "")
                .trim()
            val keyBytes = Base64.getDecoder().decode(clean)
            val publicKey = KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(keyBytes))
            val sig = Signature.getInstance("SHA256withRSA")
            sig.initVerify(publicKey)
            // The signature covers the encoded payload text exactly as received, not the decoded
            // JSON bytes.
            sig.update(payload.toByteArray(Charsets.UTF_8))
            // This is a non-local return out of the inline `runCatching`. Any exception, such as
            // bad base64 or bad JSON, also yields null.
            if (!sig.verify(base64UrlDecode(signatureText))) return null
            JSONObject(String(base64UrlDecode(payload), Charsets.UTF_8))
        }.getOrNull()
    }

    private fun base64UrlDecode(value: String): ByteArray {
        // Maps the base64url alphabet to the standard one and restores padding. Example: 22
        // characters gain two "=" to reach 24.
        var clean = value.replace('-', '+').replace('_', '/')
        while (clean.length % 4 != 0) clean += "="
        return Base64.getDecoder().decode(clean)
    }

    /**
     * Keeps the key and owner, so the next `refresh` still sends validate with them.
     */
    private fun clearEnvelope() {
        prefs.edit().remove("payload").remove("signature").apply()
        cache.delete("payload")
        cache.delete("signature")
    }

    companion object {
        const val API_URL = "https://license-api.example/api.php"
        /**
         * Being in the companion, this executor is shared by every `LicenseManager` instance.
         */
        private val NETWORK_EXECUTOR = Executors.newSingleThreadExecutor()
        private const val PUBLIC_KEY = """
-----BEGIN PUBLIC KEY-----
MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAvIUqgOLqrB7h8gOuNTqP
TQanHbN1FWcOU2UXWsqKmV6Thajzk89gxqN+nuM8VtLUoHN8ABgtJqb6/uWvhkce
SBxyeP/B9rAJKySgE4yb/gdt2Ac2WxkdKSh/mtGYMYJvsJkP14mQhMMRUgZTgdAB
G2yH9X6/MvJ7PZ0/0LEQzLwdRNxGZP4A5J+hwgCQn3vyUTLg+ctyKl+48kR0HaNY
o950OkJ/XB9j9GuzpoKShmXDJfWtDfHQ9WxX3Kik3VzzvYGz4R84lDBZhNR50Sy/
ywNRe5FkKLQgISx0VZpDlKskN2Iin0SBeBQGdrY0r9uvRibw8FlZugLmsuPoZ45C
vQIDAQAB
-----END PUBLIC KEY-----
"""
    }
}
