/*
 * Runs the orders screen and the map screen under Robolectric against a StubServer that hosts the
 * dispatch endpoints, and checks what each order action sends and shows. Each test first puts
 * orders, and sometimes images, into DispatchServerStub and then opens an activity. It taps rows
 * through tapOrder, chooses entries by their label through pick, and waits with waitUntil for
 * background work to finish. Only then does it assert on the recorded statuses, started intents,
 * toasts or dialogs. startServer connects the app with the plate registered on the stub and points
 * Account's cached licence config at the stub, so the Navi-ID registration reaches it; stopServer
 * resets that shared config.
 */
package de.garlavia.app;

import static de.garlavia.app.PodActivityTest.waitUntil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import de.garlavia.stubs.DispatchServerStub;
import de.garlavia.stubs.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import unnamed.Account;
import unnamed.LicenseConfig;
import unnamed.Order;

/** Order actions (navigation start, status, rejection) and the Navi-ID dialog, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class OrderActionsTest {

    private StubServer server;
    private DispatchServerStub dispatch;
    private Context app;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StubServer.start();
        dispatch = DispatchServerStub.current();
        // The vehicle is registered with the same token that connect uses next; OrdersActivityTest
        // shows that a token the stub does not know is refused.
        dispatch.addVehicle(ApiClientTest.PLATE, "geheim");
        ApiClientTest.connect(app, server, "geheim");
        // The navi server sits below the licence server's address, pointed here at the stand-in.
        Account.INSTANCE.initContext(app);
        Account.INSTANCE.setCachedConfig(new LicenseConfig(server.baseUrl() + DispatchServerStub.PATH, "", ""));
    }

    @After
    public void stopServer() {
        // Account.INSTANCE outlives the test, so the config is set back to null here; otherwise
        // the next test would still use this test's server address after stop.
        Account.INSTANCE.setCachedConfig(null);
        server.stop();
    }

    /**
     * Commits setupDone synchronously before the activity is built, so its creation already sees
     * the flag. It then builds MainActivity from the package's launch intent and runs it through
     * setup() to the resumed state.
     */
    private MainActivity openMap() {
        app.getSharedPreferences("settings", 0).edit().putBoolean("setupDone", true).commit();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage("de.garlavia.app");
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    /** Taps the order's row once the orders screen shows it; gives the dialog of its actions. */
    private static AlertDialog tapOrder(OrdersActivity activity, String id) throws Exception {
        // The list is filled in the background, so this waits until the row exists. The position
        // is looked up again afterwards because the waited-on lambda does not keep it.
        waitUntil(() -> position(activity, id) >= 0);
        int position = position(activity, id);
        // The position serves as both position and id. The dialog returned is simply the latest
        // one shown, so nothing else may open a dialog between the click and this read.
        activity.list.performItemClick(activity.list, position, position);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Linear search by Order.id. A missing adapter counts as not found, and -1 lets waitUntil poll
     * this before the list has loaded.
     */
    private static int position(OrdersActivity activity, String id) {
        for (int i = 0; activity.list.getAdapter() != null && i < activity.list.getAdapter().getCount(); i++) {
            if (((Order) activity.list.getAdapter().getItem(i)).id.equals(id)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Labels are read in adapter order through toString. The same list serves both for asserting
     * the offered actions and for mapping a label to its index in pick.
     */
    private static List<String> items(AlertDialog dialog) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < dialog.getListView().getAdapter().getCount(); i++) {
            items.add(dialog.getListView().getAdapter().getItem(i).toString());
        }
        return items;
    }

    /**
     * Finds the entry's index by its label, so tests name actions by their visible text rather
     * than by position.
     */
    private static void pick(AlertDialog dialog, String item) {
        shadowOf(dialog.getListView()).performItemClick(items(dialog).indexOf(item));
        // Runs the work that the click posted, such as the next dialog, before the caller reads
        // ShadowDialog.getLatestDialog.
        ShadowLooper.idleMainLooper();
    }

    /** The statuses the stand-in received, as "order status note". */
    private List<String> statuses() throws Exception {
        List<String> sent = new ArrayList<>();
        for (JSONObject status : dispatch.statuses()) {
            // optString yields an empty note when none was sent, which is why a plain status reads
            // with a trailing space, e.g. "A1 angekommen ".
            sent.add(status.getString("order_id") + " " + status.getString("status") + " " + status.optString("note"));
        }
        return sent;
    }

    @Test
    public void anOrdersActionsAreOfferedAndReachTheDispatch() throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A 60×40 image stored as JPEG; its width of 60 is checked once the image dialog shows it,
        // which proves the downloaded picture was decoded and displayed.
        Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        dispatch.addOrder(ApiClientTest.PLATE, new JSONObject().put("id", "A1").put("customer", "Müller GmbH")
                .put("street", "Hafenstr. 3").put("zip", "28197").put("city", "Bremen").put("has_image", true));
        dispatch.addImage("A1", jpeg.toByteArray());
        // Driving to the order selects it.
        OrdersActivity chooser = Robolectric.buildActivity(OrdersActivity.class).setup().get();
        // Choosing Navigieren finishes this screen with a result (see OrdersActivityTest), so a
        // fresh OrdersActivity is built for the remaining actions.
        pick(tapOrder(chooser, "A1"), "🧭 Navigieren");
        assertEquals("A1", chooser.dispatch.getActive());
        OrdersActivity activity = Robolectric.buildActivity(OrdersActivity.class).setup().get();

        AlertDialog actions = tapOrder(activity, "A1");
        // These are the seven actions for an open order, in the order the dialog lists them.
        assertEquals(List.of("🧭 Navigieren", "🖼 Auftragsbild", "❌ Ablehnen", "📍 Angekommen", "✍ Abliefernachweis",
                "✅ Erledigt", "⚠️ Problem melden"), items(actions));
        pick(actions, "📍 Angekommen");
        // Statuses are sent in the background. Each action waits for the count to grow by one
        // before the next tap, so the recorded list keeps the order of the taps.
        waitUntil(() -> dispatch.statuses().size() == 1);

        pick(tapOrder(activity, "A1"), "🖼 Auftragsbild");
        AlertDialog image = (AlertDialog) ShadowDialog.getLatestDialog();
        List<ImageView> shown = ServicesTest.views(image.getWindow().getDecorView(), ImageView.class, new ArrayList<>());
        // The dialog's own icon comes first; the order's picture is its view.
        ImageView photo = shown.get(shown.size() - 1);
        // The picture loads asynchronously, so the view has no drawable at first.
        waitUntil(() -> photo.getDrawable() != null);
        assertEquals(60, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());

        pick(tapOrder(activity, "A1"), "✍ Abliefernachweis");
        // The proof-of-delivery screen is started for a result. Its title joins the customer line
        // and "street, zip city" with a newline.
        Intent pod = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PodActivity.class.getName(), pod.getComponent().getClassName());
        assertEquals("A1", pod.getStringExtra("order_id"));
        assertEquals("Müller GmbH\nHafenstr. 3, 28197 Bremen", pod.getStringExtra("title"));

        pick(tapOrder(activity, "A1"), "⚠️ Problem melden");
        // The reason is chosen in a second dialog and travels as the status note.
        pick((AlertDialog) ShadowDialog.getLatestDialog(), "Ware beschädigt");
        waitUntil(() -> dispatch.statuses().size() == 2);

        pick(tapOrder(activity, "A1"), "✅ Erledigt");
        waitUntil(() -> dispatch.statuses().size() == 3);
        // Three statuses, one per action, e.g. the problem report gives "A1 problem Ware
        // beschädigt".
        assertEquals(List.of("A1 angekommen ", "A1 problem Ware beschädigt", "A1 erledigt "), statuses());
        // Finishing the chosen order clears the selection.
        waitUntil(() -> activity.dispatch.getActive() == null);
        assertNull(activity.dispatch.getActive());
        assertEquals("Status: ✅ Erledigt", ShadowToast.getTextOfLatestToast());
        // A finished order only offers the way there.
        waitUntil(() -> position(activity, "A1") >= 0
                && "erledigt".equals(((Order) activity.list.getAdapter().getItem(position(activity, "A1"))).status));
        assertEquals(List.of("🧭 Navigieren", "🖼 Auftragsbild"), items(tapOrder(activity, "A1")));
    }

    @Test
    public void onlyANewOrderCanBeRejectedAndTheReasonGoesWithIt() throws Exception {
        // A2 has no status and A3 has "geladen", so only A2 may be rejected.
        dispatch.addOrder(ApiClientTest.PLATE, new JSONObject().put("id", "A2").put("customer", "Müller GmbH"));
        dispatch.addOrder(ApiClientTest.PLATE, new JSONObject().put("id", "A3").put("status", "geladen"));
        OrdersActivity activity = Robolectric.buildActivity(OrdersActivity.class).setup().get();
        assertFalse(items(tapOrder(activity, "A3")).contains("❌ Ablehnen"));

        pick(tapOrder(activity, "A2"), "❌ Ablehnen");
        // As with a problem report, the chosen reason becomes the note of the "abgelehnt" status.
        pick((AlertDialog) ShadowDialog.getLatestDialog(), "Zeitfenster nicht schaffbar");
        waitUntil(() -> !dispatch.statuses().isEmpty());

        assertEquals(List.of("A2 abgelehnt Zeitfenster nicht schaffbar"), statuses());
    }

    @Test
    public void theNewOrderDialogsRejectSendsTheChosenReason() throws Exception {
        dispatch.addOrder(ApiClientTest.PLATE, new JSONObject().put("id", "A4").put("customer", "Müller GmbH"));
        MainActivity activity = openMap();
        // Polls the orders at once; the unseen order A4 opens the new-order dialog on the map
        // screen.
        activity.refreshOrders(true);
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        pick((AlertDialog) ShadowDialog.getLatestDialog(), "Lenkzeit erreicht");
        waitUntil(() -> !dispatch.statuses().isEmpty());

        assertEquals(List.of("A4 abgelehnt Lenkzeit erreicht"), statuses());
        // The toast appears only after the status has been sent, so it is waited for.
        waitUntil(() -> "Auftrag abgelehnt – Spedition ist informiert".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Auftrag abgelehnt – Spedition ist informiert", ShadowToast.getTextOfLatestToast());
    }

    /**
     * NATIVE graphics mode makes drawing into the bitmap and the PNG encoding real, so the note's
     * lines exist as pixels.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anOrderWhoseAddressIsNotFoundIsDrivenToTheAddressOnItsPicture() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The picture carries an address different from the order's own street and city.
        AddressExtractorTest.note(new String[] {"Lieferadresse:", "Bäckerei Schmidt", "Hauptstraße 5", "69117 Heidelberg"})
                .compress(Bitmap.CompressFormat.PNG, 100, png);
        dispatch.addOrder(ApiClientTest.PLATE, new JSONObject().put("id", "A5").put("customer", "Bäckerei Schmidt")
                .put("street", "Backweg 1").put("city", "Nirgendwo").put("has_image", true));
        dispatch.addImage("A5", png.toByteArray());
        MainActivity activity = openMap();
        activity.refreshOrders(true);
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> activity.activeRoute != null);
        assertEquals("A5", activity.activeRoute.orderId);
        // Checked to within 1e-6. The asserted latitude belongs to the address read off the
        // picture, not to the order's own fields.
        assertEquals(49.4119, activity.activeRoute.target.getCoord().lat, 1e-6);
    }

    /** The Navi-ID dialog the button opens (the screen may show a company's request too). */
    private AlertDialog openNaviIdDialog(OrdersActivity activity) throws Exception {
        // The screen registers the device as it opens; the button is tapped once it has, as a person
        // would (two registrations at once leave the app with the key the server replaced).
        waitUntil(() -> !activity.dispatch.getNaviId().isBlank());
        // Dialogs shown before the tap are skipped, such as a company's link request that appears
        // when the screen opens.
        int before = ShadowDialog.getShownDialogs().size();
        activity.naviBtn.performClick();
        waitUntil(() -> naviIdDialog(before) != null);
        return naviIdDialog(before);
    }

    /**
     * Recognises the Navi-ID dialog by its negative button reading "Kopieren", looking only at
     * dialogs from index after onward. It returns null while none is showing, so waitUntil can
     * poll it.
     */
    private static AlertDialog naviIdDialog(int after) {
        List<android.app.Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = after; i < shown.size(); i++) {
            if (shown.get(i) instanceof AlertDialog && shown.get(i).isShowing()
                    && "Kopieren".equals(((AlertDialog) shown.get(i)).getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString())) {
                return (AlertDialog) shown.get(i);
            }
        }
        return null;
    }

    /**
     * Depth-first walk, parent before children. Buttons are TextViews too, so their labels land in
     * the list alongside the dialog's body text.
     */
    private static List<String> texts(View view, List<String> found) {
        if (view instanceof TextView) {
            found.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    @Test
    public void theNaviIdDialogShowsTheRegisteredIdAndTheLinkedCompanies() throws Exception {
        // The stand-in gives the first device registered the id N1.
        dispatch.requestLink("N1", "Spedition Süd", "HH-X 1", "");
        OrdersActivity activity = Robolectric.buildActivity(OrdersActivity.class).setup().get();

        AlertDialog dialog = openNaviIdDialog(activity);

        assertEquals("N1", activity.dispatch.getNaviId());
        List<String> texts = texts(dialog.getWindow().getDecorView(), new ArrayList<>());
        assertTrue(texts.contains("N1"));
        // The texts are joined so the check holds whether the company line is its own TextView or
        // part of a longer text.
        assertTrue(String.join("\n", texts).contains("⏳ Spedition Süd – Anfrage offen"));
        assertEquals("Firmen …", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
    }

    @Test
    public void theNaviIdIsCopiedAndShared() throws Exception {
        OrdersActivity activity = Robolectric.buildActivity(OrdersActivity.class).setup().get();

        // The negative button copies the id to the clipboard and confirms with a toast.
        openNaviIdDialog(activity).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("N1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Navi-ID kopiert", ShadowToast.getTextOfLatestToast());

        // The dialog is opened a second time for the positive button, which shares the id through
        // a chooser wrapping an ACTION_SEND intent.
        openNaviIdDialog(activity).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Meine Fahrtlotse Navi-ID: N1 "));
    }
}
