package unnamed

/** Told the percentage of a download done (BackgroundWork.downloadUpdate). Written from its caller. */
fun interface DownloadProgressListener {
    fun onProgress(percent: Int)
}
