package unnamed

/**
 * The outcome of a hazard/camera report (SearchCoroutine.reportCamera): the stored report, whether a
 * report server is set up, whether the upload went through, and the server's answer.
 */
data class Omit(
    val report: Report,
    val serverEnabled: Boolean,
    val uploaded: Boolean,
    val confirmedByOthers: Boolean,
    val officiallyConfirmed: Boolean,
    val errorMessage: String,
)
