/*
 * SettingsAction turns one numeric action code into one settings task on a SettingsActivity. It is
 * a function object, so the activity can hold it and run it later with a plain call. invoke()
 * branches on the code: some branches show a dialog and write the choice to preferences, some
 * start another activity, and some run a suspend call in the activity's lifecycleScope. Codes 0 to
 * 19 each have their own branch; every other value opens the profiles screen. The instance keeps
 * no state of its own beyond the activity and the code, so it can be invoked more than once.
 */
package unnamed

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.location.LocationManager
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import de.garlavia.app.DashcamActivity
import de.garlavia.app.LicenseActivity
import de.garlavia.app.OrdersActivity
import de.garlavia.app.ProfilesActivity
import de.garlavia.app.SettingsActivity
import de.garlavia.app.SetupActivity
import kotlinx.coroutines.launch

/**
 * Implements () -> Unit, so a caller can store an instance per settings entry and invoke it
 * without knowing which task it runs; action selects the branch in invoke().
 */
class SettingsAction(val activity: SettingsActivity, val action: Int) : () -> Unit {

    /**
     * Every branch works through the same activity reference s and finishes without returning
     * anything; any outcome reaches the user through dialogs, toasts or started activities.
     */
    override fun invoke() {
        when (action) {
            0 -> {
                // Sprache wählen
                val s = activity
                run {
                    val langs = LanguageManager.languages
                    val labels = langs.map { it.flag + "  " + it.label }.toTypedArray()
                    // If the saved language code matches no list entry, indexOfFirst gives -1 and
                    // coerceAtLeast(0) preselects the first language instead of leaving the list
                    // with no valid selection.
                    val cur = langs.indexOfFirst { it.code == LanguageManager.languageCode }.coerceAtLeast(0)
                    AlertDialog.Builder(s)
                        .setTitle("🌍 " + Strings.get("Sprache"))
                        .setSingleChoiceItems(labels, cur, DialogInterface.OnClickListener { d, w -> if (w >= 0) { LanguageManager.saveLanguage(s, langs[w].code); d.dismiss(); s.showToast(Strings.get("Sprache wird beim nächsten Start übernommen")) } })
                        .show()
                }
            }
            1 -> {
                // Blitzer in der Nähe: neuesten bekannten Standort aus GPS/Netz/passiv nehmen
                val s = activity
                run {
                    val here: GeoPoint? = try {
                        val lm = s.getSystemService(Context.LOCATION_SERVICE) as LocationManager
                        // Asks three providers in order and keeps the fix with the largest time,
                        // the newest one; a provider call that throws just yields null and is
                        // dropped by mapNotNull, so one failing provider does not hide the others.
                        val l = listOf("gps", "network", "passive").asSequence().mapNotNull { p -> try { lm.getLastKnownLocation(p) } catch (e: Exception) { null } }.maxByOrNull { it.time }
                        if (l != null) GeoPoint(l.latitude, l.longitude) else null
                    } catch (e: Exception) {
                        null
                    }
                    if (here == null) {
                        s.showToast(Strings.get("Kein Standort verfügbar – bitte zuerst die Karte öffnen und auf GPS warten"))
                    } else {
                        // The dialog is cancelable and is handed to showNearbyCameras, so that
                        // call can update or close it once the search is done.
                        val progressDialog = AlertDialog.Builder(s).setTitle("🔎 " + Strings.get("Blitzer in der Nähe")).setMessage(Strings.get("Suche Blitzer in der Nähe …")).setCancelable(true).show()
                        // Runs in lifecycleScope, so the search is cancelled along with the
                        // activity's lifecycle instead of outliving the screen.
                        s.lifecycleScope.launch { s.showNearbyCameras(here, progressDialog) }
                    }
                }
            }
            2 -> {
                // Melde-Server (Blitzer/Stau/...): URL des Skripts + Token
                val s = activity
                run {
                    // Both fields read from cameras._prefs, not from settings like the other
                    // preference branches, so the keys serverUrl and serverToken live in that
                    // store.
                    val url = EditText(s).apply { hint = "https://…/meldungen.php"; setText(s.cameras._prefs.getString("serverUrl", "") ?: ""); setSingleLine() }
                    val tok = EditText(s).apply { hint = Strings.get("Token (nur eigener Server)"); setText(s.cameras._prefs.getString("serverToken", "") ?: ""); setSingleLine() }
                    val box = LinearLayout(s).apply { orientation = LinearLayout.VERTICAL; setPadding(s.dp(20), s.dp(8), s.dp(20), 0); addView(url); addView(tok) }
                    AlertDialog.Builder(s)
                        .setTitle(Strings.get("Melde-Server"))
                        .setMessage(
                            if (!s.cameras.reportUrl().isBlank())
                                Strings.get("Meldungen gehen automatisch an den Spedinavi-Server. Nur ändern, wenn du einen eigenen Server betreibst.") + " " + Strings.get("Feld leer lassen = Spedinavi-Server.")
                            else
                                Strings.get("Damit Meldungen (mobile Blitzer, Stau, Unfall, Gefahr) mit allen Fahrern geteilt werden.") + " " + Strings.get("Server-Skript: {0}", "server/meldungen.php")
                        )
                        .setView(box)
                        .setPositiveButton(Strings.get("Speichern")) { _, _ ->
                            s.cameras._prefs.edit()
                                .putString("serverUrl", url.text.toString().trim())
                                .putString("serverToken", tok.text.toString().trim())
                                .apply()
                            s.showToast(Strings.get("Gespeichert"))
                        }
                        .setNegativeButton(Strings.get("Abbrechen"), null)
                        .show()
                }
            }
            3 -> {
                // Dashcam: Aufloesung
                val s = activity
                run {
                    val keys = arrayOf("HD", "FHD"); val labels = arrayOf("HD (720p)", "Full HD (1080p)")
                    // A stored value outside keys, or a missing one, falls back to index 0, which
                    // is HD, matching the default passed to getString.
                    val cur = keys.indexOf(s.settings.getString("dashcamRes", "HD")).coerceAtLeast(0)
                    AlertDialog.Builder(s).setTitle(Strings.get("Auflösung")).setSingleChoiceItems(labels, cur) { d, w -> s.settings.edit().putString("dashcamRes", keys[w]).apply(); d.dismiss(); s.showToast(Strings.get("Gespeichert")) }.show()
                }
            }
            4 -> {
                // Dashcam: Segmentlaenge
                val s = activity
                run {
                    val vals = intArrayOf(1, 2, 3, 5)
                    // Default 3 maps to index 2; a stored value not in vals, say 4, gives -1 and
                    // is coerced to index 0, so 1 minute shows as selected.
                    val cur = vals.indexOf(s.settings.getInt("dashcamSegmentMin", 3)).coerceAtLeast(0)
                    // Unlike the resolution branch, this choice is saved without a toast.
                    AlertDialog.Builder(s).setTitle(Strings.get("Segmentlänge")).setSingleChoiceItems(Array(vals.size) { k -> Strings.get("{0} Minuten", vals[k]) }, cur) { d, w -> s.settings.edit().putInt("dashcamSegmentMin", vals[w]).apply(); d.dismiss() }.show()
                }
            }
            5 -> {
                // Dashcam: Speicher-Limit
                val s = activity
                run {
                    val vals = intArrayOf(2, 4, 8, 16)
                    // The limit is stored in MB but offered in GB: 4096 MB gives 4; 3000 MB gives
                    // 2 by integer division; 500 MB gives 0, raised to 1, which is not in vals, so
                    // the next line preselects 2 GB.
                    val curGb = (s.settings.getInt("dashcamCapMb", 4096) / 1024).let { if (it < 1) 1 else it }
                    val cur = vals.indexOf(curGb).coerceAtLeast(0)
                    // The choice is multiplied back to MB, e.g. 8 GB is stored as 8192.
                    AlertDialog.Builder(s).setTitle(Strings.get("Maximaler Speicher")).setSingleChoiceItems(Array(vals.size) { k -> Strings.get("{0} GB", vals[k]) }, cur) { d, w -> s.settings.edit().putInt("dashcamCapMb", vals[w] * 1024).apply(); d.dismiss() }.show()
                }
            }
            6 -> {
                // Dashcam oeffnen
                val s = activity
                run {
                    s.startActivity(Intent(s, DashcamActivity::class.java))
                }
            }
            7 -> {
                // Einrichtung: Firmendaten
                val s = activity
                run {
                    // start_step tells SetupActivity which step to open; this branch passes
                    // COMPANY and the language branch below passes LANG.
                    s.startActivity(Intent(s, SetupActivity::class.java).putExtra("start_step", "COMPANY"))
                }
            }
            8 -> {
                // Sprachbefehl: Hilfe / erkannte Befehle
                val s = activity
                run {
                    // Each hint from VoiceHintsProvider becomes one line of the message.
                    AlertDialog.Builder(s).setTitle("🎤 " + Strings.get("Was kann ich sagen?")).setMessage(VoiceHintsProvider.getHints().joinToString("\n")).setPositiveButton(Strings.get("OK"), null).show()
                }
            }
            9 -> {
                // Live-Tracking pausieren bzw. fortsetzen
                val s = activity
                run {
                    // Toggles the current state rather than setting a fixed one, so each invoke
                    // flips paused and resumed tracking.
                    if (UiUtils.isTrackingPaused(s)) {
                        UiUtils.resumeTracking(s)
                    } else {
                        UiUtils.pauseTracking(s)
                    }
                    // Refreshes the list so the entry that started this action shows the new
                    // tracking state.
                    s.refreshList()
                }
            }
            10 -> {
                // Aufträge mit geöffneten Einstellungen
                val s = activity
                run {
                    // open_settings = true asks OrdersActivity to open its settings on arrival
                    // instead of the plain order list.
                    s.startActivity(Intent(s, OrdersActivity::class.java).putExtra("open_settings", true))
                }
            }
            11 -> {
                // Einrichtung: Sprache
                val s = activity
                run {
                    s.startActivity(Intent(s, SetupActivity::class.java).putExtra("start_step", "LANG"))
                }
            }
            12 -> {
                // Tankerkönig-Schlüssel (Spritpreise)
                val s = activity
                run {
                    // The hint only shows the expected key format; an existing key is loaded so it
                    // can be edited.
                    val input = EditText(s).apply { hint = "00000000-0000-0000-0000-000000000000"; setText(s.settings.getString("tankerkoenigKey", "") ?: ""); setSingleLine() }
                    val box = LinearLayout(s).apply { orientation = LinearLayout.VERTICAL; setPadding(s.dp(20), s.dp(8), s.dp(20), 0); addView(input) }
                    AlertDialog.Builder(s)
                        .setTitle(Strings.get("Tankerkönig-Schlüssel"))
                        .setMessage(Strings.get("Für Echtzeit-Spritpreise in Deutschland: auf der Tankerkönig-Seite kostenlos registrieren, den Schlüssel (API-Key) aus der E-Mail kopieren und hier einfügen. Abgefragt wird nur, wenn du die Tankstellenliste öffnest (höchstens einmal pro Minute)."))
                        .setView(box)
                        .setPositiveButton(Strings.get("Speichern")) { _, _ ->
                            s.settings.edit().putString("tankerkoenigKey", input.text.toString().trim()).apply(); s.showToast(Strings.get("Gespeichert"))
                        }
                        .setNeutralButton(Strings.get("Schlüssel kostenlos holen")) { _, _ -> s.openExternalUrl("https://creativecommons.tankerkoenig.de/") }
                        .setNegativeButton(Strings.get("Abbrechen"), null)
                        .show()
                }
            }
            13 -> {
                // Kraftstoffart (Tankerkönig: E5/E10/Diesel)
                val s = activity
                run {
                    val keys = listOf("diesel", "e5", "e10")
                    // getString may return null, so both the default and the elvis fall back to
                    // diesel; an unknown stored type also selects index 0, which is diesel.
                    val cur = keys.indexOf(s.settings.getString("fuelType", "diesel") ?: "diesel").coerceAtLeast(0)
                    AlertDialog.Builder(s)
                        .setTitle(Strings.get("Kraftstoff"))
                        .setSingleChoiceItems(keys.map { FuelStations.fuelTypeLabel(it) }.toTypedArray(), cur) { d, w ->
                            s.settings.edit().putString("fuelType", keys[w]).apply()
                            d.dismiss()
                        }
                        .show()
                }
            }
            14 -> {
                // Offline-Karte: gespeicherte Kartenausschnitte loeschen
                val s = activity
                run {
                    AlertDialog.Builder(s)
                        .setMessage(Strings.get("Alle gespeicherten Offline-Kartenausschnitte löschen?"))
                        .setPositiveButton(Strings.get("Löschen")) { _, _ -> s.clearOfflineTiles() }
                        .setNegativeButton(Strings.get("Abbrechen"), null)
                        .show()
                }
            }
            15 -> {
                // Nach Updates suchen
                val s = activity
                run {
                    // The check runs as a coroutine in lifecycleScope, so any dialog it shows
                    // belongs to this activity.
                    s.lifecycleScope.launch { UpdateChecker.checkAndPrompt(s, false) }
                }
            }
            16 -> {
                // Lizenz aktivieren / anzeigen
                val s = activity
                run {
                    s.startActivity(Intent(s, LicenseActivity::class.java))
                }
            }
            17 -> {
                // Datenschutzerklärung; ohne Browser die Adresse anzeigen
                val s = activity
                run {
                    val base = Account.getServerUrl(s)
                    // If the account has no server URL, a fixed default base is used; the page
                    // path is appended either way, e.g. base X gives X/datenschutz.php.
                    if (!UrlUtil.openUrl(s, (if (base.isBlank()) "https://haulage-routes.example" else base) + "/datenschutz.php")) {
                        // When openUrl reports failure, for example with no app to open it, the
                        // same address is built again and shown as a toast so the user can still
                        // read it.
                        val fallback = Account.getServerUrl(s)
                        s.showToast((if (!fallback.isBlank()) fallback else "https://haulage-routes.example") + "/datenschutz.php")
                    }
                }
            }
            18 -> {
                // Impressum; ohne Browser die Adresse anzeigen
                val s = activity
                run {
                    val base = Account.getServerUrl(s)
                    // Same scheme as the privacy branch above, with impressum.php as the page.
                    if (!UrlUtil.openUrl(s, (if (base.isBlank()) "https://haulage-routes.example" else base) + "/impressum.php")) {
                        val fallback = Account.getServerUrl(s)
                        s.showToast((if (!fallback.isBlank()) fallback else "https://haulage-routes.example") + "/impressum.php")
                    }
                }
            }
            19 -> {
                // Nachtmodus
                val s = activity
                run {
                    val modes = arrayOf("auto", "day", "night")
                    // An unknown or missing stored mode falls back to index 0, auto, the same as
                    // the default.
                    val cur = modes.indexOf(s.settings.getString("nightMode", "auto")).coerceAtLeast(0)
                    // Labels come from SettingsActivity.nightModeLabel; the raw key is saved, and
                    // no toast follows.
                    AlertDialog.Builder(s).setTitle(Strings.get("Nachtmodus")).setSingleChoiceItems(Array(modes.size) { k -> SettingsActivity.nightModeLabel(modes[k]) }, cur) { d, w -> s.settings.edit().putString("nightMode", modes[w]).apply(); d.dismiss() }.show()
                }
            }
            else -> {
                // Fahrer/Fahrzeug-Profile
                val s = activity
                // Reached for every code outside 0 to 19, including negative ones.
                run {
                    s.startActivity(Intent(s, ProfilesActivity::class.java))
                }
            }
        }
    }
}
