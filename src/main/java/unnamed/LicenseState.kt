/*
 * Value types for the licence model: the abstract LicenseState with its states, the server
 * settings, a parsed token, a check result, and a full server response that pairs that result with
 * its data.
 */
package unnamed

import org.json.JSONObject

// Lizenzmodell des Account: Zustand, Konfiguration, signiertes Token und Server-Antworten.
abstract class LicenseState

data class Trial(@JvmField val days: Int, @JvmField val expires: Long) : LicenseState()

data class TrialGrace(@JvmField val days: Int) : LicenseState()

data class Blocked(@JvmField val reason: String) : LicenseState()

/**
 * A single object, so it compares by identity, unlike the data-class states.
 */
object NotConfigured : LicenseState()

data class LicenseConfig(val baseUrl: String, val publicKey: String, val appCert: String)

data class LicenseToken(
    val raw: String,
    val type: String,
    val key: String,
    val device: String,
    val plan: String,
    val seats: Int,
    val company: String,
    val email: String,
    val expires: Long,
    val issued: Long,
    val nonce: String,
    val offlineUntil: Long,
    val cert: String,
    val beta: Boolean,
    val betaUntil: Long,
)

data class CheckResult(val ok: Boolean, val code: String = "", val message: String = "") {
    /**
     * Builds the shown text from both the code and the raw message through
     * Account.getErrorMessage, instead of returning message as it stands.
     */
    fun message(): String = Account.getErrorMessage(code, message)
}

data class ServerResponse(
    val result: CheckResult,
    val data: JSONObject?,
    val nonce: String,
    val appCert: String,
    val tampered: Boolean,
    val errorMessage: String,
)
