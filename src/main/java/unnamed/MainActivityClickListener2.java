/*
 * Handles a dialog click by switching on an integer type to one of twelve actions, each casting
 * the three untyped fields to the objects that action needs. The actions start PodActivity, zoom
 * the map to a traffic incident and show its details, send map reports, set a via stop and
 * reroute, launch an order action in a coroutine, list linked companies, record a problem reason,
 * preview or store speech voice and rate, store camera server settings, or open a form for saving
 * a place. The which argument is the index of the tapped dialog item and indexes the list or array
 * held in payload or extra, so those must be in the same order as the dialog's items.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.speech.tts.Voice;
import android.widget.EditText;
import android.widget.LinearLayout;

import de.garlavia.app.MainActivity;
import de.garlavia.app.OrdersActivity;
import de.garlavia.app.PodActivity;
import de.garlavia.app.SettingsActivity;
import de.garlavia.app.WerksActivity;

import java.util.ArrayList;
import java.util.List;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.LifecycleOwnerKt;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import org.maplibre.android.camera.CameraUpdateFactory;
import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.maps.MapLibreMap;

public final class MainActivityClickListener2 implements DialogInterface.OnClickListener {
   /**
    * Picks the branch of onClick; the roles of context, payload and extra depend on it.
    */
   public final int type;
   public final Object context;
   public final Object payload;
   public final Object extra;

   public MainActivityClickListener2(Object context, Object payload, Object extra, int type) {
      this.type = type;
      this.context = context;
      this.payload = payload;
      this.extra = extra;
   }

   /**
    * Fixed to type 1, putting the incident list in payload, the route in extra and the activity in
    * context, which matches the casts in that branch.
    */
   public MainActivityClickListener2(List incidents, Route route, MainActivity activity) {
      this.type = 1;
      this.payload = incidents;
      this.extra = route;
      this.context = activity;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      switch (this.type) {
         case 0: {
            MainActivity activity = (MainActivity)this.context;
            String destId = (String)this.payload;
            Destination destination = (Destination)this.extra;
            // order_id carries the payload string while title carries the destination order's id;
            // coordinates are added only when a current position is known.
            Intent intent = (new Intent(activity, PodActivity.class)).putExtra("order_id", destId).putExtra("title", destination.order.id);
            GeoPoint position = activity.currentPosition;
            if (position != null) {
               intent.putExtra("lat", position.lat).putExtra("lon", position.lon);
            }

            activity.startActivity(intent);
            break;
         }
         case 1: {
            List incidents = (List)this.payload;
            Route route = (Route)this.extra;
            MainActivity activity = (MainActivity)this.context;
            TrafficEvent event = (TrafficEvent)incidents.get(which);
            List points = route.points;
            int pointIndex = event.startIndex;
            String message = event.text;
            // getOrNull gives null for an index outside the route points, and then neither the
            // camera move nor the details dialog happens.
            GeoPoint point = (GeoPoint)CollectionsKt.getOrNull(points, pointIndex);
            if (point != null) {
               MapLibreMap map = activity.map;
               if (map != null) {
                  // Zooms to level 13 over 800 ms; when the map is still null the camera move is
                  // skipped but the details dialog can still appear.
                  map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(point.lat, point.lon), 13.0), 800);
               }

               // A blank incident text suppresses the details dialog entirely.
               if (!StringsKt.isBlank(message)) {
                  AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                  builder.setTitle(activity.incidentLabel(event));
                  ArrayList warnings = RouteWarnings.warningsFor(event);
                  // Warnings follow a blank line, one per line: warnings A and B give message +
                  // "\n\nA\nB", while no warnings leave the message unchanged.
                  String suffix = String.valueOf(warnings.isEmpty() ? "" : "\n\n" + String.join("\n", warnings));
                  builder.setMessage(message + suffix);
                  builder.setPositiveButton(Strings.translate("OK"), null);
                  builder.show();
               }
            }
            break;
         }
         case 2: {
            MainActivity activity = (MainActivity)this.context;
            GeoPoint point = (GeoPoint)this.payload;
            List options = (List)this.extra;
            // The second element of the chosen pair is sent as the report string, with null as the
            // third argument.
            Pair option = (Pair)options.get(which);
            activity.sendReport(point, (String)option.getSecond(), null);
            break;
         }
         case 3: {
            MainActivity activity = (MainActivity)this.context;
            GeoPoint point = (GeoPoint)this.payload;
            String[] kinds = (String[])this.extra;
            // Reports under the fixed string blitzer, with the chosen label mapped through
            // BlitzerKinds.kindOf.
            activity.sendReport(point, "blitzer", BlitzerKinds.kindOf(kinds[which]));
            break;
         }
         case 4: {
            MainActivity activity = (MainActivity)this.context;
            Customer stop = (Customer)this.payload;
            ParkingSpot spot = (ParkingSpot)this.extra;
            // The stop becomes the current location info and the stored distance is cleared before
            // a new route is requested.
            activity.currentLocationInfo = stop;
            activity.distanceMeters = null;
            MapLayers layers = activity.layers;
            // Moves the via point to the stop's coordinate; updateVia then redraws it.
            layers.via = stop.getCoord();
            layers.updateVia();
            String name = spot.name;
            String label;
            // A null or blank spot name falls back to the spot's kind label for the toast.
            if (name == null || StringsKt.isBlank(name)) {
               label = spot.getKindLabel();
            } else {
               label = name;
            }

            activity.showToast("\ud83c\udd7f ".concat(Strings.translate("Zwischenstopp: {0}", label)));
            // Requests a REROUTE while navigating, otherwise a NEW route.
            activity.requestRoute(activity.navigating ? RouteUpdateKind.REROUTE : RouteUpdateKind.NEW);
            break;
         }
         case 5: {
            MainActivity activity = (MainActivity)this.context;
            Order order = (Order)this.payload;
            String[] reasons = (String[])this.extra;
            // Runs in the activity's lifecycle scope, so the work is cancelled with that
            // lifecycle; the reasons array and the tapped index go along.
            BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new OrderActionBlock(activity, order, reasons, which));
            break;
         }
         case 6: {
            BaseActivity activity = (BaseActivity)this.context;
            Iterable companies = (List)this.payload;
            FirmsHolder holder = (FirmsHolder)this.extra;
            // A new client is built here and passed to the item listener together with the company
            // list and holder.
            ApiClient client = new ApiClient(activity, 7);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            String title = Strings.translate("Verbundene Firmen");
            builder.setTitle(title);
            // Pending companies get an hourglass prefix and all others a link prefix. Each label
            // shows the company and the plate it knows the driver by.
            ArrayList labels = new ArrayList(CollectionsKt.collectionSizeOrDefault(companies, 10));

            for(CompanyItem company : (Iterable<CompanyItem>)companies) {
               String prefix;
               if (company.status.equals("pending")) {
                  prefix = "⏳ ";
               } else {
                  prefix = "🔗 ";
               }

               labels.add(prefix + company.company + " (" + company.plate + ")");
            }

            // Labels are built in company order, so the listener can map a tapped index back to
            // its company.
            builder.setItems((CharSequence[])labels.toArray(new String[0]), new ActionChoiceListener(companies, activity, client, holder, 3));
            builder.setNegativeButton(Strings.translate("Schließen"), null);
            builder.show();
            break;
         }
         case 7: {
            OrdersActivity activity = (OrdersActivity)this.context;
            Order order = (Order)this.payload;
            EditText reasonField = (EditText)this.extra;
            // The reason text is passed as typed, without trimming, with the status problem.
            activity.confirmOrderStatus(order, "problem", reasonField.getText().toString());
            break;
         }
         case 8: {
            Ref.IntRef holder = (Ref.IntRef)this.context;
            TextToSpeechManager speech = (TextToSpeechManager)this.payload;
            List installed = (List)this.extra;
            // Stores the chosen index in the shared IntRef, then plays a preview with that voice.
            holder.element = which;
            speech.previewVoice((Voice)installed.get(which));
            break;
         }
         case 9: {
            TextToSpeechManager speech = (TextToSpeechManager)this.context;
            float[] rates = (float[])this.payload;
            SettingsActivity activity = (SettingsActivity)this.extra;
            float rate = rates[which];
            SharedPreferences prefs = speech.prefs;
            // Saves the rate and raises ttsVersion by one, starting from 0 when unset; apply
            // writes asynchronously.
            prefs.edit().putFloat("ttsRate", rate).putInt("ttsVersion", prefs.getInt("ttsVersion", 0) + 1).apply();
            // Sets the rate on the live engine too, so the preview with a null voice already uses
            // it.
            speech.tts.setSpeechRate(rate);
            speech.previewVoice(null);
            // Closes the dialog before the settings list is refreshed.
            dialog.dismiss();
            activity.refreshList();
            break;
         }
         case 10: {
            SettingsActivity activity = (SettingsActivity)this.context;
            EditText urlField = (EditText)this.payload;
            EditText tokenField = (EditText)this.extra;
            CameraService cameras = activity.cameras;
            String url = urlField.getText().toString();
            // Both values are trimmed before saving; an empty field is stored as an empty string.
            cameras.get_prefs().edit().putString("serverUrl", StringsKt.trim((CharSequence)url).toString()).apply();
            cameras = activity.cameras;
            String token = tokenField.getText().toString();
            cameras.get_prefs().edit().putString("serverToken", StringsKt.trim((CharSequence)token).toString()).apply();
            activity.refreshList();
            break;
         }
         default: {
            WerksActivity activity = (WerksActivity)this.context;
            GeoPoint position = (GeoPoint)this.payload;
            List types = (List)this.extra;
            PlaceType werksType = (PlaceType)types.get(which);
            EditText nameField = new EditText(activity);
            String hint;
            // Ordinals 0 and 4 get their own example hints; all other types share one.
            switch (werksType.ordinal()) {
               case 0:
                  hint = Strings.translate("z. B. Tor 6 LKW-Einfahrt");
                  break;
               case 4:
                  hint = Strings.translate("z. B. KW 1 (Kaltwalzwerk 1)");
                  break;
               default:
                  hint = Strings.translate("z. B. KW 2 Halle 42 – Coil-Verladung Tor 5");
            }

            nameField.setHint(hint);
            nameField.setSingleLine();
            EditText noteField = new EditText(activity);
            noteField.setHint(Strings.translate("Hinweis (optional), z. B. Anmeldung an Pforte 3"));
            noteField.setSingleLine();
            LinearLayout layout = new LinearLayout(activity);
            // Orientation 1 stacks the name field above the note field; padding is 20 dp at left
            // and right and 8 dp at top.
            layout.setOrientation(1);
            layout.setPadding(activity.dpToPx(20), activity.dpToPx(8), activity.dpToPx(20), 0);
            layout.addView(nameField);
            layout.addView(noteField);
            ApiClient client = new ApiClient(activity, 7);
            CameraService cameras = new CameraService(activity);
            boolean shared;
            // The place counts as shared when navi is active or a camera server is configured;
            // only when neither holds is it saved on this device.
            if (!client.isNaviActive() && cameras.getServerConfig() == null) {
               shared = false;
            } else {
               shared = true;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // The dialog title is the enum constant's name.
            builder.setTitle(werksType.name());
            String message;
            if (shared) {
               message = Strings.translate("Wird für alle Fahrer gespeichert und erscheint sofort in ihren Apps.");
            } else {
               message = Strings.translate("Wird auf diesem Handy gespeichert. Mit Spedition oder Melde-Server sehen es alle Fahrer.");
            }

            builder.setMessage(message);
            builder.setView(layout);
            // The save listener gets both fields, the type, position and shared flag, plus the
            // same client and camera service that decided sharing.
            builder.setPositiveButton(Strings.translate("Speichern"), new PlaceSaveListener(nameField, noteField, activity, werksType, position, shared, client, cameras));
            builder.setNegativeButton(Strings.translate("Abbrechen"), null);
            builder.show();
         }
      }

   }
}
