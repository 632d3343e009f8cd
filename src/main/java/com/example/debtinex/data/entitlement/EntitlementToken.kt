package com.example.debtinex.data.entitlement

import java.security.KeyFactory
import java.security.Signature
import java.security.spec.X509EncodedKeySpec
import java.time.OffsetDateTime
import java.util.Date
import java.util.concurrent.TimeUnit
import org.json.JSONObject

/**
 * Verifies signed entitlement tokens (RS256).
 *
 * A token is trusted only if its signature checks against the public key here.
 */
object EntitlementToken {
    /** Public key of the entitlement token signer. */
    private const val PUBLIC_KEY_PEM = """
-----BEGIN PUBLIC KEY-----
MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAzQpIRzWXKvHv3ECW+Zzl
SFDczvLs7d8NoY3eAJUPr1t+pCX9cD5VDeVdGGs8q5qbKtMSvBpa5BgViMhYTOYh
FO0r/ZBPIz0gJ8fHqbE2w8tP3oL2GGsxWY+w0mW13mJhhLY0sQqxz20uN7+PQeQj
axClhNySXgRnd53On0rY7BrjObS9C8qlIH1gpwe28StRzTBfulCMuWhmdAtoKWg+
uPrECmQFoZbFLtm224U4y3B1PeXJh4sIGyB3vPcSi36cdV8prCSRkjEtZUKbGgPy
Hfh24adC8rtf33+HoY6TQwBA0OGSnazDKq1v5JG3f9k+pwFQ8E+pR4qgt2I1xu9f
fQIDAQAB
-----END PUBLIC KEY-----
"""

    /** How long past `exp` a token is still honored by default. */
    private val DEFAULT_GRACE_MILLIS = TimeUnit.DAYS.toMillis(30)

    /**
     * Verifies and decodes a token, or returns null if it isn't entitled.
     * @param graceMillis how long past the embedded `exp` to keep honoring a token.
     */
    fun verify(
        token: String,
        now: Date = Date(),
        graceMillis: Long = DEFAULT_GRACE_MILLIS,
    ): Entitlement? {
        val parts = token.split(".")
        // Exactly three dot-separated segments. Extra or missing dots yield null.
        if (parts.size != 3) return null
        val (header, payload, signature) = parts

        // Check the signature FIRST, and don't trust a single decoded field before it.
        val signedData = "$header.$payload".toByteArray(Charsets.US_ASCII)
        val signatureBytes = decodeUrl(signature) ?: return null
        // Any key or signature failure inside signatureIsValid becomes false, not an exception.
        if (!signatureIsValid(signedData, signatureBytes)) return null

        // Malformed claims yield no entitlement rather than a crash.
        val claims = runCatching { JSONObject(decodeUrl(payload)!!.decodeToString()) }.getOrNull()
            ?: return null
        // optString gives "" when typ is absent, so untyped tokens are rejected.
        if (claims.optString("typ") != "entitlement") return null

        // exp is in seconds. A missing or zero exp skips the expiry check. Example: exp 1_000 →
        // 1_000_000 ms + 2_592_000_000 ms grace = dead after 2_593_000_000 ms.
        val exp = claims.optLong("exp", 0L)
        if (exp > 0) {
            val dead = TimeUnit.SECONDS.toMillis(exp) + graceMillis
            if (now.time > dead) return null
        }

        return readClaims(claims)
    }

    private fun signatureIsValid(signedData: ByteArray, signature: ByteArray): Boolean =
        runCatching {
            // Stripping the markers and whitespace leaves the base64 DER body.
            val der = decodeBase64(
                PUBLIC_KEY_PEM
                    .replace("-----BEGIN PUBLIC KEY-----", "")
                    .replace("-----END PUBLIC KEY-----", "")
                    .replace("\\s".toRegex(), ""),
            )!!
            val key = KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(der))
            Signature.getInstance("SHA256withRSA").run {
                initVerify(key)
                update(signedData)
                verify(signature)
            }
        }.getOrDefault(false)

    private fun readClaims(claims: JSONObject): Entitlement {
        // A missing or unrecognized tier falls back to Free.
        val tier = when (claims.optString("tier")) {
            "premium" -> Tier.Premium
            "trial" -> Tier.Trial
            else -> Tier.Free
        }
        val features = buildSet {
            // No features array gives an empty set. Unknown names are dropped.
            val names = claims.optJSONArray("features") ?: return@buildSet
            for (i in 0 until names.length()) {
                PremiumFeature.fromWire(names.optString(i))?.let { add(it) }
            }
        }
        // An absent or JSON-null history_days maps to null. An unparseable expires_at also maps to
        // null.
        return Entitlement(
            tier = tier,
            features = features,
            historyDays = if (claims.isNull("history_days")) null
            else claims.optInt("history_days"),
            expiresAt = claims.optString("expires_at")
                .takeIf { it.isNotBlank() && it != "null" }
                ?.let(::parseIso),
        )
    }

    /**
     * Requires an explicit offset. A timestamp without one yields null.
     */
    private fun parseIso(value: String): Date? =
        runCatching { Date.from(OffsetDateTime.parse(value).toInstant()) }.getOrNull()

    /** JWT segments are base64url; normalize to standard base64 before decoding. */
    private fun decodeUrl(segment: String): ByteArray? =
        decodeBase64(segment.replace('-', '+').replace('_', '/'))

    private const val ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"

    internal fun decodeBase64(input: String): ByteArray? {
        val clean = input.filter { it != '=' && !it.isWhitespace() }
        // Padding and whitespace are ignored, but any other non-alphabet character yields null.
        if (clean.any { ALPHABET.indexOf(it) < 0 }) return null
        // Six bits per character, floored: 22 characters → 16 bytes.
        val out = ByteArray(clean.length * 3 / 4)
        var buffer = 0
        var bits = 0
        var outIndex = 0
        for (c in clean) {
            // Old bits shift off the top of the Int. Only the lowest bits+8 (at most 14) are read,
            // so overflow loses nothing needed.
            buffer = (buffer shl 6) or ALPHABET.indexOf(c)
            bits += 6
            if (bits >= 8) {
                bits -= 8
                out[outIndex++] = ((buffer shr bits) and 0xFF).toByte()
            }
        }
        return if (outIndex == out.size) out else out.copyOf(outIndex)
    }
}
