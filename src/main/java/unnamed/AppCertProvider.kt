/*
 * Turns the installed package's first signing certificate into a 64-character lowercase hex digest
 * string.
 */
package unnamed

import android.content.Context
import android.content.pm.PackageManager
import java.security.MessageDigest

// SHA-256 des Signaturzertifikats der installierten App, leer wenn es nicht lesbar ist.
object AppCertProvider {
    @Suppress("DEPRECATION")
    fun signatureHash(ctx: Context): String {
        return try {
            val signatures = ctx.packageManager.getPackageInfo(ctx.packageName, PackageManager.GET_SIGNATURES).signatures
            val cert = signatures?.firstOrNull() ?: return ""
            // Each digest byte becomes two lowercase hex digits; any exception in the lookup or
            // hashing yields an empty string.
            MessageDigest.getInstance("SHA-256").digest(cert.toByteArray()).joinToString("") { "%02x".format(it) }
        } catch (_: Exception) {
            ""
        }
    }
}
