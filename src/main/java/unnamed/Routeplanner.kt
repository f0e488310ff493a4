/*
 * Builds an on-device tour plan from open orders and shows it as a summary header plus a stop
 * list. The constructor filters the orders and restores a saved stop order from shared
 * preferences. render turns one drive time per stop into a schedule through planTour and rebuilds
 * head and body. User actions write back to the same preferences: moving a stop, toggling the
 * start point, or editing dwell time and deadline. Each action then calls refresh, which is gated
 * by busy. Preference keys are "order", "from_here", "dwell_<id>" and "dl_<id>".
 */
package unnamed

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.text.InputType
import android.location.LocationManager
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.Strings.tr
import unnamed.TimeUtilsKt.alignToReference as alignToWindow
import unnamed.TimeUtilsKt.formatClockTime
import unnamed.TimeUtilsKt.formatDuration as formatMinutes
import unnamed.TimeUtilsKt.parseClockTime as parseMinutes
import unnamed.TimeUtilsKt.planTour as buildSchedule
import java.util.Calendar
import java.util.Locale

/**
 * Tourenplan auf dem Gerät: Reihenfolge per Hand, Fahrzeit je Stopp über die
 * Routenberechnung, optional von «mein Standort» aus.
 */
class Routeplanner(
    private val context: BaseActivity,
    orders: List<Order>,
    private val callback: ActivityActionHandler
) {
    /**
     * Current visit order. render indexes legs and plan.legs by the same positions, so the legs it
     * receives need one entry per stop, in this order.
     */
    internal val stops: ArrayList<Order>
    var dialog: AlertDialog? = null
    /**
     * body and head must be assigned before render runs; otherwise Kotlin throws
     * UninitializedPropertyAccessException.
     */
    lateinit var body: LinearLayout
    lateinit var head: TextView
    /**
     * Set by refresh before it launches work. While true, further refresh calls return at once and
     * moveStop ignores taps.
     */
    var busy = false
    /**
     * Controls whether the drive to stop 1 is counted and shown. It is persisted under "from_here"
     * and defaults to true.
     */
    var fromHere: Boolean
    /**
     * When non-null, render uses this as the schedule start instead of the computed one. It uses
     * the same seconds-after-midnight scale as now.
     */
    @JvmField var fixedStart: Long? = null
    @JvmField val prefs = context.getSharedPreferences("tourplan", Context.MODE_PRIVATE)
    private val routeService = RoutingClient()
    private val geocoder = PhotonGeocoder()
    private val settings = ProfileStore(context).selected()
    /**
     * Keyed by order id. render marks any stop whose entry is null or absent with "address not
     * found".
     */
    internal val coordinates = HashMap<String, GeoPoint?>()
    /**
     * Null results are stored as well, so a failed pair is not requested again; the key-in-map
     * check succeeds even for null values.
     */
    private val routeCache = HashMap<String, Long?>()
    var currentLocation: GeoPoint? = null

    init {
        // Nur offene Stopps; bereits geladene Abholungen fallen weg.
        val open = orders.filter { o ->
            o.isOpen() && (o.type != "abholung" || o.status != "geladen")
        }
        // Gemerkte Reihenfolge zuerst, übrige Stopps in der Standard-Sortierung dahinter.
        val order = prefs.getString("order", "") ?: ""
        // Splitting an empty saved value yields a single blank entry, which this filter drops, so
        // the default order is kept.
        val fixed = order.split(',').filter { !it.isBlank() }
        // Default order puts pickups ("abholung") first, then sorts by the timeFrom text compared
        // as a string, then by customer.
        val withTerm = open.sortedWith(
            compareBy({ if (it.type == "abholung") 0 else 1 }, { it.timeFrom }, { it.customer })
        )
        stops = ArrayList(
            if (fixed.isNotEmpty()) {
                // Each saved id maps to its saved position. Ids not in the saved list get
                // Int.MAX_VALUE, and because sortedBy is stable they keep their default order at
                // the end. Example: saved "b,a" with stops a,b,c gives b,a,c.
                val idx = fixed.withIndex().associate { (i, id) -> id to i }
                withTerm.sortedBy { idx[it.id] ?: Int.MAX_VALUE }
            } else {
                withTerm
            }
        )
        fromHere = prefs.getBoolean("from_here", true)
    }

    internal suspend fun geocodeStop(o: Order): GeoPoint? {
        if (!o.hasLocation()) return null
        // Query format is "street, zip city, country", with blank parts left out.
        val q = listOf(o.street, (o.zip + " " + o.city).trim(), o.country)
            .filter { it.isNotBlank() }
            .joinToString(", ")
        // A failed search returns null rather than propagating, so this stop simply has no
        // coordinate.
        return try {
            geocoder.search(q)?.first?.coord
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Letzter bekannter Standort – aus den Systemanbietern, ohne aktiv zu fragen.
     */
    internal fun lastKnownLocation(): GeoPoint? {
        val ctx = context
        val fine =
            ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION) ==
                    PackageManager.PERMISSION_GRANTED
        // Either the fine or the coarse location permission is enough; with neither, no provider
        // is queried.
        if (!fine &&
            ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_COARSE_LOCATION) !=
            PackageManager.PERMISSION_GRANTED
        ) return null
        val manager = ctx.getSystemService(Context.LOCATION_SERVICE)
        if (manager !is LocationManager) return null
        // Picks the newest fix by timestamp across GPS, network and passive providers. Providers
        // that have no fix or that throw are dropped by mapNotNull.
        val best = listOf(
            LocationManager.GPS_PROVIDER,
            LocationManager.NETWORK_PROVIDER,
            LocationManager.PASSIVE_PROVIDER
        )
            .mapNotNull { provider ->
                try {
                    manager.getLastKnownLocation(provider)
                } catch (_: Exception) {
                    null
                }
            }
            .maxByOrNull { it.time }
        return best?.let { GeoPoint(it.latitude, it.longitude) }
    }

    /**
     * Fahrzeit in Sekunden zwischen zwei Punkten; unter 300 m gilt 0,
     * Ergebnisse werden zwischengespeichert.
     */
    internal suspend fun travelMinutes(a: GeoPoint?, b: GeoPoint?): Long? {
        // If either endpoint is unknown, the drive time is unknown too.
        a ?: return null
        b ?: return null
        val meters = GeoMath.distanceMeters(a, b)
        // Points less than 300 m apart count as no drive and never reach the routing service.
        if (meters < 300) return 0L
        // Coordinates are rounded to 4 decimals with Locale.US so the separator is always '.'.
        // Nearby points share an entry, and a>b and b>a are separate entries.
        val key = String.format(Locale.US, "%.4f,%.4f>%.4f,%.4f", a.lat, a.lon, b.lat, b.lon)
        if (key in routeCache) return routeCache[key]
        var result: Long? = null
        // Schnellste der gefundenen Routen.
        try {
            // The request runs on the IO dispatcher, and the route with the smallest duration is
            // kept. Any exception leaves result null, and that null is cached.
            val route = withContext(Dispatchers.IO) { routeService.fetchRoutes(a, b, settings, 2, "") }.minByOrNull { it.duration }
            result = route?.duration?.toLong()
        } catch (_: Exception) {
        }
        routeCache[key] = result
        // Only uncached lookups reach this point, so consecutive route requests are spaced 250 ms
        // apart while cached pairs return immediately.
        delay(250)
        return result
    }

    /** Zeigt Zusammenfassung und Stoppliste für die gegebenen Fahrzeiten je Stopp. */
    internal fun render(legs: ArrayList<Long?>) {
        val ctx = context
        // A missing leg counts as 0 s of driving. An earliest time applies only when the order has
        // a timeTo and no manually saved deadline.
        val rows = ArrayList(stops.mapIndexed { i, o ->
            TourStop(
                longStop = o.type == "abholung",
                driveSeconds = legs[i] ?: 0L,
                stopMinutes = dwellMinutes(o),
                earliestMinutes = parseMinutes(o.timeFrom)
                    .takeIf { o.timeTo.isNotBlank() && savedDeadline(o) == null },
                latestMinutes = deadlineMinutes(o)
            )
        })
        // Seconds since midnight at minute precision; for example, 14:37 gives 52620.
        val now = Calendar.getInstance().run { (get(Calendar.HOUR_OF_DAY) * 3600L + get(Calendar.MINUTE) * 60L) }
        // Spätester Start: je Termin die Frist minus die Ankunft bei Start um 0 Uhr,
        // danach so lange Verspätungen abziehen, bis alles passt (höchstens sechs Runden).
        val latestStart = if (rows.any { it.latestMinutes != null }) {
            // Scheduling from 0 with earliest times removed gives each stop's arrival as an offset
            // from departure.
            val earliest = buildSchedule(ArrayList(rows.map { it.copy(earliestMinutes = null) }), 0L).legs
            // For each stop with a deadline, the deadline in seconds (after alignToWindow relates
            // it to now) minus that offset is the latest start that still meets it; the minimum
            // over all stops wins. Example: 18:00 is 64800 s, minus a 10800 s offset, gives 54000
            // s (15:00).
            var latest = rows.indices
                .filter { rows[it].latestMinutes != null }
                .map { alignToWindow(rows[it].latestMinutes!! * 60L, now) - earliest[it].arrival }
                .min()
            // Reruns the schedule with pauses and waits included, moving the start earlier by the
            // largest lateness each round. After six rounds the result is used even if a stop is
            // still late.
            for (round in 0 until 6) {
                val late = buildSchedule(rows, latest).legs.maxOf { it.late }
                if (late <= 0L) break
                latest -= late
            }
            latest
        } else null
        // fixedStart wins. Otherwise the plan starts at the latest start if that lies ahead, or at
        // now if it has passed or if there are no deadlines.
        val start = when {
            fixedStart != null -> fixedStart!!
            latestStart != null -> maxOf(latestStart, now)
            else -> now
        }
        val plan = buildSchedule(rows, start)
        val driving = plan.driving
        val work = plan.work
        // Stop 0's leg only counts as missing when driving from the current location, because
        // otherwise there is no leg before stop 1.
        val missing = legs.indices.filter { legs[it] == null && (it > 0 || fromHere) }
        head.text = buildString {
            if (latestStart != null) {
                val firstLeg = legs.firstOrNull() ?: 0L
                // Mit «Start: mein Standort» zählt die Fahrt bis Stopp 1 dazu.
                if (fromHere) {
                    // When starting from the current location, arrival at stop 1 is the departure
                    // plus the first leg. Example: 15:00 plus 1800 s gives 15:30.
                    append("⏰ " + tr("Spätestens losfahren: {0} Uhr", formatClockTime(latestStart))).append('\n')
                }
                append(
                    "📍 " + tr(
                        "Spätestens an Stopp 1: {0} Uhr",
                        formatClockTime(if (fromHere) latestStart + firstLeg else latestStart)
                    )
                ).append('\n')
                // Example: now 14:37 with a latest start of 15:00 gives 1380 s, shown as buffer; a
                // negative value is shown as lateness instead.
                val buffer = latestStart - now
                append(
                    if (buffer >= 0) "✅ " + tr("Wenn du jetzt fährst: {0} Puffer", formatMinutes(buffer))
                    else "⚠ " + tr("Nicht mehr schaffbar – {0} zu spät", formatMinutes(-buffer))
                ).append('\n')
            } else {
                append(tr("Kein Termin eingetragen – tippe bei einem Stopp auf „⏱“ und trag „spätestens“ ein, dann rechne ich die späteste Abfahrt aus.")).append('\n')
            }
            append('\n')
            append(tr("Abfahrt {0} · Ende ca. {1}", formatClockTime(plan.start), formatClockTime(plan.end))).append('\n')
            append(
                tr(
                    "Lenkzeit {0} · Arbeitszeit {1} · Pausen {2}",
                    formatMinutes(driving), formatMinutes(work), formatMinutes(plan.breaks)
                )
            ).append('\n')
            // driving and work are in seconds, so the limits are 32400 s and 36000 s.
            if (driving > 9 * 3600) {
                append("⚠ ").append(tr("Mehr als 9 Std. Lenkzeit – nur 2× pro Woche 10 Std. erlaubt")).append('\n')
            }
            if (work > 10 * 3600) {
                append("⚠ ").append(tr("Mehr als 10 Std. Arbeitszeit")).append('\n')
            }
            if (missing.isNotEmpty()) {
                append("⚠ ").append(tr("Für {0} Stopp(s) keine Route/Adresse – Fahrzeit fehlt", missing.size)).append('\n')
            }
            append(tr("Pausen nach Lenkzeit (4:30 → 45 Min.) und Arbeitszeitgesetz eingerechnet, ohne Stau."))
        }
        // The list is rebuilt from scratch on every render.
        body.removeAllViews()
        // Startzeile; Tippen wechselt zwischen eigenem Standort und Stopp 1.
        body.addView(TextView(ctx).apply {
            text = "🚩 " + formatClockTime(plan.start) + "  " +
                    (if (fromHere) tr("Start: mein Standort")
                    else tr("Start: direkt an Stopp 1")) + "  ⇄"
            setTypeface(typeface, Typeface.BOLD)
            setPadding(0, dp(8), 0, dp(8))
            setOnClickListener {
                // The toggle is persisted before recomputing, so it survives the next construction
                // of the planner.
                fromHere = !fromHere
                prefs.edit().putBoolean("from_here", fromHere).apply()
                refresh()
            }
        })
        stops.forEachIndexed { i, o ->
            val leg = plan.legs[i]
            val driveMinutes = legs[i]
            // Ohne «mein Standort» keine Anfahrt vor Stopp 1.
            val legText = buildString {
                // For stop 1 without "my location", legText stays empty and no leg row is added.
                if (i > 0 || fromHere) {
                    append("   ↓ ")
                    append(if (driveMinutes == null) tr("Fahrzeit unbekannt")
                    else "🚛 " + formatMinutes(driveMinutes))
                    if (leg.pause > 0) append("  ☕ ").append(tr("Pause {0}", formatMinutes(leg.pause)))
                    if (leg.wait > 0) append("  ⏳ ").append(tr("warten {0}", formatMinutes(leg.wait)))
                }
            }
            if (legText.isNotBlank()) {
                body.addView(TextView(ctx).apply {
                    text = legText
                    alpha = 0.75f
                })
            }
            body.addView(LinearLayout(ctx).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                setPadding(0, dp(4), 0, dp(4))
                val typ = if (o.type == "abholung") "📦 " + tr("Laden")
                else "🏁 " + tr("Abladen")
                addView(TextView(ctx).apply {
                    text = buildString {
                        append("${i + 1}. $typ · ${formatClockTime(leg.arrival)} – ${formatClockTime(leg.departure)}\n")
                        // Falls back from customer to the formatted address, then to a
                        // placeholder.
                        append(o.customer.ifBlank { o.formatAddress().ifBlank { tr("(Adresse im Lieferschein)") } })
                        if (o.city.isNotBlank() && o.customer.isNotBlank()) append(", ").append(o.city)
                        append("\n⏱ ${dwellMinutes(o)} ${tr("Min.")}")
                        val due = deadlineMinutes(o)
                        // due is in minutes after midnight; for example, 1080 is shown as 18:00.
                        if (due != null) append(" · ").append(
                            tr(
                                "spätestens {0}",
                                String.format(Locale.GERMANY, "%02d:%02d", due / 60, due % 60)
                            )
                        )
                        if (leg.late > 0) {
                            append("\n⚠ ").append(tr("{0} zu spät", formatMinutes(leg.late)))
                        }
                        if (coordinates[o.id] == null) {
                            append("\n⚠ ").append(tr("Adresse nicht gefunden"))
                        }
                    }
                    layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
                    setOnClickListener { callback.convert(o) }
                })
                // The up and down buttons are disabled at the list edges; moveStop also rejects
                // out-of-range targets.
                addView(makeButton("▲") { moveStop(i, -1) }.apply { isEnabled = i > 0 })
                addView(makeButton("▼") { moveStop(i, +1) }.apply { isEnabled = i < stops.size - 1 })
                addView(makeButton("⏱") { showEditDialog(o) })
            })
        }
    }

    /** Gespeicherte oder aus dem Auftrag gelesene Frist in Minuten nach Mitternacht. */
    private fun deadlineMinutes(o: Order): Int? {
        // Precedence is manual value, then timeTo, then a timeFrom that contains "termin". A saved
        // negative value means "no deadline" and hides the order's own times.
        val saved = savedDeadline(o)
        if (saved != null) {
            return if (saved >= 0) saved else null
        }
        if (o.timeTo.isNotBlank()) return parseMinutes(o.timeTo)
        if (o.timeFrom.contains("termin", ignoreCase = true)) return parseMinutes(o.timeFrom)
        return null
    }

    /** Von Hand gesetzte Frist; -1 steht für „kein Termin“. */
    private fun savedDeadline(o: Order): Int? {
        val key = "dl_" + o.id
        // Returns null when nothing was saved, which keeps "never set" apart from "set to none"
        // (-1).
        return if (prefs.contains(key)) prefs.getInt("dl_" + o.id, -1) else null
    }

    /**
     * Truncates toward zero; for example, 8 dp at density 2.625 gives 21 px.
     */
    private fun dp(value: Int): Int = (value * context.resources.displayMetrics.density).toInt()

    /** Lade-/Abladezeit in Minuten: gespeichert, sonst aus dem Auftrag, sonst 60 bzw. 30. */
    private fun dwellMinutes(o: Order): Int {
        // -1 marks "not saved". A saved 0 falls through to the default, not to dwellMin: saved 0
        // on a pickup gives 60.
        val saved = prefs.getInt("dwell_" + o.id, -1)
        val minutes = if (saved >= 0) saved else o.dwellMin
        if (minutes > 0) return minutes
        return if (o.type == "abholung") 60 else 30
    }

    fun showEditDialog(o: Order) {
        val ctx = context
        val layout = LinearLayout(ctx)
        layout.orientation = LinearLayout.VERTICAL
        layout.setPadding(dp(20), dp(8), dp(20), 0)
        val minutesField = EditText(ctx)
        minutesField.inputType = InputType.TYPE_CLASS_NUMBER
        minutesField.setText(dwellMinutes(o).toString())
        minutesField.hint = tr("Minuten")
        val deadlineField = EditText(ctx)
        // Shows a time keyboard; the text is parsed by parseClockTime when the dialog is
        // confirmed.
        deadlineField.inputType = InputType.TYPE_CLASS_DATETIME or InputType.TYPE_DATETIME_VARIATION_TIME
        val due = deadlineMinutes(o)
        deadlineField.setText(
            if (due != null) String.format(Locale.GERMANY, "%02d:%02d", due / 60, due % 60) else ""
        )
        deadlineField.hint = tr("z. B. 18:00 (leer = kein Termin)")
        layout.addView(TextView(ctx).apply {
            text = if (o.type == "abholung") tr("Ladezeit (Minuten)") else tr("Abladezeit (Minuten)")
        })
        layout.addView(minutesField)
        layout.addView(TextView(ctx).apply {
            text = tr("Spätestens dort sein um")
            setPadding(0, dp(12), 0, 0)
        })
        layout.addView(deadlineField)
        val title = o.customer.ifBlank { o.city.ifBlank { tr("Stopp") } }
        AlertDialog.Builder(ctx)
            .setTitle(title)
            .setView(layout)
            .setPositiveButton(tr("Übernehmen")) { _, _ ->
                val minutes = minutesField.text.toString().trim().toIntOrNull()
                // Empty or unparsable input is stored as -1, which deadlineMinutes treats as an
                // explicit "no deadline".
                val deadline = parseMinutes(deadlineField.text.toString())
                prefs.edit()
                    .putInt("dwell_" + o.id, minutes ?: dwellMinutes(o))
                    .putInt("dl_" + o.id, deadline ?: -1)
                    .apply()
                refresh()
            }
            .setNeutralButton(tr("Wie Disposition")) { _, _ ->
                prefs.edit().remove("dwell_" + o.id).remove("dl_" + o.id).apply()
                refresh()
            }
            .setNegativeButton(tr("Abbrechen"), null)
            .show()
    }

    private fun moveStop(index: Int, delta: Int) {
        // Swaps the stop with its neighbour and saves the full id list, which the constructor
        // reads back as the saved order.
        val target = delta + index
        if (target >= 0 && target < stops.size && !busy) {
            val stop = stops[index]
            stops[index] = stops[target]
            stops[target] = stop
            prefs.edit().putString("order", stops.joinToString(",") { it.id }).apply()
            refresh()
        }
    }

    /** Berechnet Standort, Adressen und Fahrzeiten neu und zeigt den Plan. */
    fun refresh() {
        // Prevents overlapping recalculations. calculateRouteDistances runs in the activity's
        // lifecycleScope and is cancelled when that lifecycle is destroyed.
        if (busy) return
        busy = true
        context.lifecycleScope.launch { calculateRouteDistances() }
    }

    private fun makeButton(text: String, action: () -> Unit): Button {
        val button = Button(context, null, android.R.attr.borderlessButtonStyle)
        button.text = text
        // Both minimum widths are reset so narrow arrow labels fit; the view minimum is then set
        // to 40 dp.
        button.minWidth = 0
        button.minimumWidth = dp(40)
        button.setPadding(dp(6), 0, dp(6), 0)
        button.setOnClickListener { action() }
        return button
    }

}
