package com.example.debtinex.data.remote

import com.example.debtinex.data.sync.SyncMappers
import java.net.HttpURLConnection
import java.net.URL
import java.util.Date
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

// The app's HTTP client. Every call returns null on any failure (no network, non-2xx status,
// malformed body).
//
// Base URL: [DebtinexApi.baseUrl], the system property "debtinex.api.url" when set, else
// http://localhost:8080. Bodies are JSON (UTF-8); calls with a session send
// "Authorization: Bearer <session token>". Dates are ISO-8601 with offset (SyncMappers wire form).
//
//   POST /v1/login/start     {"device_hash"}                         -> {"deep_link", "nonce"}
//   POST /v1/login/poll      {"nonce"}                               -> {"token"} once confirmed;
//                                                                       {"token": null} or 202 while pending
//   POST /v1/devices         {"device_hash", "app_version", "language"} -> {"trial_ends_at"}
//   GET  /v1/entitlement     (session)                               -> {"token"} (signed entitlement token)
//   POST /v1/sync/push       (session) {"rows": [wire rows]}         -> {"rejected": [{"id", ...}],
//                                                                        "authoritative": [wire rows]}
//   GET  /v1/sync/pull?since=<cursor> (session)                      -> {"changes": [wire rows], "cursor",
//                                                                        "has_more"}
//        or status 410 {"detail": "cursor_too_old"} when the cursor can no longer be resumed.
@Singleton
class DebtinexApi @Inject constructor() {

    data class LoginStart(val deepLink: String, val nonce: String)

    data class Session(val token: String)

    data class SignedEntitlement(val token: String)

    suspend fun startLogin(deviceHash: String): LoginStart? =
        call("POST", "/v1/login/start", body = JSONObject().put("device_hash", deviceHash)) {
            LoginStart(it.getString("deep_link"), it.getString("nonce"))
        }

    suspend fun pollLogin(nonce: String): Session? =
        call("POST", "/v1/login/poll", body = JSONObject().put("nonce", nonce)) {
            if (it.isNull("token")) null else Session(it.getString("token"))
        }

    /** Registers this install; returns the trial end the server keeps for it. */
    suspend fun registerDevice(deviceHash: String, version: String, language: String): Date? =
        call(
            "POST", "/v1/devices",
            body = JSONObject()
                .put("device_hash", deviceHash)
                .put("app_version", version)
                .put("language", language),
        ) { SyncMappers.parseDate(it.optString("trial_ends_at")) }

    suspend fun fetchEntitlement(token: String): SignedEntitlement? =
        call("GET", "/v1/entitlement", token = token) {
            if (it.isNull("token")) null else SignedEntitlement(it.getString("token"))
        }

    suspend fun syncPush(token: String, rows: List<JSONObject>): JSONObject? =
        call("POST", "/v1/sync/push", token = token, body = JSONObject().put("rows", JSONArray(rows))) { it }

    suspend fun syncPull(token: String, since: Long): JSONObject? =
        call("GET", "/v1/sync/pull?since=$since", token = token, accepted = { it in 200..299 || it == 410 }) { it }

    /** One request; [read] maps the JSON body, and anything thrown on the way gives null. */
    private suspend fun <T> call(
        method: String,
        path: String,
        token: String? = null,
        body: JSONObject? = null,
        accepted: (Int) -> Boolean = { it in 200..299 },
        read: (JSONObject) -> T?,
    ): T? = withContext(Dispatchers.IO) {
        runCatching {
            val connection = URL(baseUrl() + path).openConnection() as HttpURLConnection
            try {
                connection.requestMethod = method
                connection.connectTimeout = TIMEOUT_MS
                connection.readTimeout = TIMEOUT_MS
                connection.setRequestProperty("Accept", "application/json")
                token?.let { connection.setRequestProperty("Authorization", "Bearer $it") }
                if (body != null) {
                    connection.doOutput = true
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                    connection.outputStream.use { it.write(body.toString().toByteArray(Charsets.UTF_8)) }
                }
                val status = connection.responseCode
                if (!accepted(status)) return@runCatching null
                val stream = if (status < 400) connection.inputStream else connection.errorStream
                read(JSONObject(stream.bufferedReader(Charsets.UTF_8).use { it.readText() }))
            } finally {
                connection.disconnect()
            }
        }.getOrNull()
    }

    companion object {
        private const val TIMEOUT_MS = 15_000

        /** The server's base URL, without a trailing slash. */
        fun baseUrl(): String =
            System.getProperty("debtinex.api.url") ?: "http://localhost:8080"
    }
}
