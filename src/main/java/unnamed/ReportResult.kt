package unnamed

/** The report server's answer to a report; error is the text shown when it failed. */
data class ReportResult(val ok: Boolean, val confirmed: Boolean, val official: Boolean, val error: String)
