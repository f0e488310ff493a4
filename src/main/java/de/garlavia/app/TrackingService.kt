package de.garlavia.app

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.IBinder
import android.os.Looper
import androidx.core.content.ContextCompat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import unnamed.ApiClient
import unnamed.GeoPoint
import unnamed.Strings
import unnamed.UiUtils
import unnamed.sendPosition

/**
 * Live tracking: a foreground service that sends the truck's position to the company it drives
 * for, with the ongoing "Live-Tracking aktiv" notification. Its "Pause / Privatfahrt" action
 * (de.garlavia.app.TRACKING_PAUSE) pauses the tracking.
 */
class TrackingService : Service(), LocationListener {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    lateinit var dispatch: ApiClient

    /** When a position was last sent (0 before the first); the notification shows it. */
    var lastUploadTime = 0L

    /** True while a position is being sent; fixes arriving meanwhile are skipped. */
    var isUploading = false

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        dispatch = ApiClient(this)
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (manager.getNotificationChannel("tracking") == null) {
            manager.createNotificationChannel(NotificationChannel("tracking", Strings.translate("Live-Tracking"), NotificationManager.IMPORTANCE_LOW))
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent?.action == "de.garlavia.app.TRACKING_PAUSE") {
            // Pausing stops this service and tells the dispatch server.
            UiUtils.pauseTracking(this)
            return START_NOT_STICKY
        }
        startForeground(NOTIFICATION_ID, UiUtils.buildTrackingNotification(this, null))
        if (!isRunning) {
            isRunning = true
            val locations = getSystemService(Context.LOCATION_SERVICE) as LocationManager
            locations.requestLocationUpdates(LocationManager.GPS_PROVIDER, 30_000L, 0f, this, Looper.getMainLooper())
        }
        return START_STICKY
    }

    override fun onLocationChanged(location: Location) {
        val position = GeoPoint(location.latitude, location.longitude)
        // m/s to km/h
        val speed = (location.speed * 3.6f).toInt()
        val heading = location.bearing.toInt()
        if (isUploading) return
        isUploading = true
        scope.launch { sendPosition(position, speed, heading) }
    }

    override fun onDestroy() {
        isRunning = false
        (getSystemService(Context.LOCATION_SERVICE) as LocationManager).removeUpdates(this)
        scope.cancel()
        super.onDestroy()
    }

    companion object {
        const val NOTIFICATION_ID = 4711

        /** True while the service is started and sending positions. */
        @JvmField
        var isRunning = false

        /** Read by the tracking notification (UiUtils.buildTrackingNotification); nothing sets it. */
        @JvmField
        var cachedId: Long? = null

        /** The ETA (epoch seconds), the order and its destination the map screen drives to, sent with each position. */
        @JvmField
        var eta: Long? = null

        @JvmField
        var orderId: String? = null

        @JvmField
        var destination: GeoPoint? = null

        /**
         * The tracking target changed (consent, pause, the company driven for): the service runs
         * only while tracking is active; with [restart] a running service is started again, so its
         * notification names the new company.
         */
        @JvmStatic
        fun update(context: Context, restart: Boolean) {
            if (!UiUtils.isTrackingActive(context)) {
                context.stopService(Intent(context, TrackingService::class.java))
                return
            }
            if (restart || !isRunning) {
                ContextCompat.startForegroundService(context, Intent(context, TrackingService::class.java))
            }
        }
    }
}
