// Stand-in for the licence server behind LicenseManager.API_URL, which can't be had here: a small
// HTTP server on loopback. It always refuses activate and validate, never returns a licence, and
// answers config with the mobile config read from configFile and an unpaid mobile_access.
// The system property re4play.api_url points the app at its url.
package br.com.melvano.re4playmobile.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress

class LicenseServerStandIn(private val configFile: File) : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    val url: String get() = "http://127.0.0.1:${server.address.port}/api.php"

    init {
        server.createContext("/api.php", ::handle)
        server.start()
    }

    private fun handle(exchange: HttpExchange) {
        val action = exchange.requestURI.query.orEmpty().split("&")
            .firstOrNull { it.startsWith("action=") }?.substringAfter("=")
        val body = runCatching { JSONObject(exchange.requestBody.readBytes().toString(Charsets.UTF_8)) }.getOrNull()
        val (status, answer) = when {
            exchange.requestMethod != "POST" || body == null -> 400 to refusal("bad_request", "Requisição inválida.")
            action == "activate" || action == "validate" -> {
                val key = body.optString("key")
                403 to if (key.isBlank()) refusal("missing_key", "Informe a serial.")
                else refusal("invalid_key", "Serial $key não encontrada.")
            }
            action == "config" -> {
                val mobile = JSONObject(configFile.readText())
                val mode = if (mobile.optBoolean("free_enabled", true)) "free" else "blocked"
                200 to JSONObject()
                    .put("ok", true)
                    .put("config", JSONObject().put("mobile", mobile))
                    .put("mobile_access", JSONObject().put("mode", mode))
            }
            else -> 404 to refusal("unknown_action", "Ação desconhecida: $action")
        }
        val bytes = answer.toString().toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun refusal(error: String, message: String) =
        JSONObject().put("ok", false).put("error", error).put("message", message)

    override fun close() = server.stop(0)
}
