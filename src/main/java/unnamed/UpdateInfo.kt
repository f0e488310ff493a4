package unnamed

/** An offered app update as the update manifest gives it (parseUpdateInfo): version and the APK's address. Written from its callers. */
data class UpdateInfo(val versionCode: Long, val versionName: String, val apkUrl: String, val notes: String)
