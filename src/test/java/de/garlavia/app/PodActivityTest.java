/*
 * Drives the proof-of-delivery screen in Robolectric against a local stub server. Before each
 * test, FileProvider's cached roots are cleared, the server is started, and the dispatch stub is
 * seeded with one vehicle and one order. Each test then stores the server address and token, opens
 * the screen for an order, and works it through its real views: it types into the inputs, draws on
 * the signature pad, fakes camera and gallery results, and taps buttons found by their label.
 * Uploads and picture decoding answer from other threads, so waitUntil pumps the main looper until
 * a condition holds. The assertions read what the dispatch stub received, along with the screen's
 * own fields and toasts.
 */
package de.garlavia.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PodActivityTest {

    /**
     * Started fresh in startServer and stopped in stopServer, so no test sees another test's
     * server.
     */
    private StubServer server;
    /**
     * The dispatch side of the running stub: it holds the seeded vehicle and order, and it records
     * every proof that is accepted.
     */
    private DispatchServerStub dispatch;

    /**
     * FileProvider keeps each authority's roots in a static map, while Robolectric gives every
     * test a new files directory: a test that shares files forgets the last test's roots first.
     */
    static void forgetFileProviderRoots() throws Exception {
        // The field is looked up by name; if the library has no field of that name,
        // getDeclaredField throws NoSuchFieldException and setup fails.
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        // setAccessible lets the reflective read pass the field's access checks; get(null) below
        // is valid because the field is static.
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    @Before
    public void startServer() throws Exception {
        // This must run before the activity builds a content Uri for its photo file, or the cached
        // root would still point into the previous test's files directory.
        forgetFileProviderRoots();
        server = StubServer.start();
        dispatch = DispatchServerStub.current();
        // The vehicle's access code is "geheim"; a test that connects with a different token is
        // refused by the stub.
        dispatch.addVehicle(ApiClientTest.PLATE, "geheim");
        // The single order A1; its status is read back after a submit to see whether the dispatch
        // side marked it done.
        dispatch.addOrder(ApiClientTest.PLATE, new JSONObject().put("id", "A1").put("customer", "Müller GmbH"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Connects before building, so the activity has the server address and token when it is
     * created; setup() takes it through create, start, resume and visible.
     */
    private PodActivity open(String token, Intent intent) {
        ApiClientTest.connect(RuntimeEnvironment.getApplication(), server, token);
        return Robolectric.buildActivity(PodActivity.class, intent).setup().get();
    }

    /**
     * Depth-first walk collecting the view and every descendant that is an instance of type, in
     * layout order; the same found list is passed down the recursion and returned.
     */
    private static List<View> views(View view, Class<?> type, List<View> found) {
        if (type.isInstance(view)) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
        return found;
    }

    /**
     * Matches by substring, so "Foto" returns the first button in layout order whose label
     * contains it. If none matches, it throws an AssertionError carrying the searched text.
     */
    private static Button button(PodActivity activity, String text) {
        for (View view : views(activity.getWindow().getDecorView(), Button.class, new ArrayList<>())) {
            if (((Button) view).getText().toString().contains(text)) {
                return (Button) view;
            }
        }
        throw new AssertionError(text);
    }

    /**
     * Relies on layout order: the first EditText is taken as the recipient and the second as the
     * note, so an extra text field placed before them would shift both.
     */
    private static void type(PodActivity activity, String recipient, String note) {
        List<View> inputs = views(activity.getWindow().getDecorView(), EditText.class, new ArrayList<>());
        ((EditText) inputs.get(0)).setText(recipient);
        ((EditText) inputs.get(1)).setText(note);
    }

    /**
     * One stroke: down at (20,40), move to (120,90), up at (200,60), with event times 0, 10 and 20
     * ms. That is enough for the pad to drop its hint.
     */
    private static void sign(PodActivity activity) {
        activity.signaturePad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 40, 0));
        activity.signaturePad.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 120, 90, 0));
        activity.signaturePad.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 200, 60, 0));
    }

    /** Lets the submit run its background steps and come back to the main thread. */
    /** Lets the main looper run until done holds, for at most 10 s (the answers come from other threads). */
    static void waitUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        // The deadline is 10 000 ms from now; the loop runs queued main-thread work, then sleeps
        // 20 ms so other threads can post their answers.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // One last idle after the loop, so work posted just as done became true is still run. A
        // timeout does not fail here; the caller's assertions do.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Only order_id is set. Passing " " covers a blank id.
     */
    private static Intent forOrder(String id) {
        return new Intent(RuntimeEnvironment.getApplication(), PodActivity.class).putExtra("order_id", id);
    }

    @Test
    public void submittedProofWithSignatureAndPhotoIsHeldByTheServer() throws Exception {
        // The title, lat and lon extras are given here; lat and lon must reappear unchanged in the
        // sent proof.
        PodActivity activity = open("geheim", forOrder("A1").putExtra("title", "Müller GmbH").putExtra("lat", 53.5).putExtra("lon", 9.9));
        type(activity, "M. MÜLLER", "1 Palette beschädigt");
        sign(activity);
        assertFalse(activity.signaturePad.showHint);

        button(activity, "Foto").performClick();
        // Robolectric records the camera request instead of launching anything, so the test plays
        // the camera app itself.
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        byte[] jpeg = picture(Bitmap.CompressFormat.JPEG);
        // Writes the picture into the file the activity prepared for the camera, as a camera app
        // would, then returns RESULT_OK with no data intent.
        Files.write(activity.photoFile.toPath(), jpeg);
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // The file is read off the main thread, so the test waits for the photo to arrive; by then
        // the temporary file has been removed.
        waitUntil(() -> activity.photos.size() == 1);
        assertFalse(activity.photoFile.exists());

        button(activity, "Abliefern").performClick();
        // The screen finishes only after the submit has come back, so isFinishing marks the end of
        // the round trip.
        waitUntil(activity::isFinishing);

        assertEquals(1, dispatch.pods().size());
        JSONObject pod = dispatch.pods().get(0);
        assertEquals("A1", pod.getString("order_id"));
        assertEquals("M. MÜLLER", pod.getString("recipient"));
        assertEquals("1 Palette beschädigt", pod.getString("note"));
        assertEquals("Jan", pod.getString("driver"));
        assertEquals(53.5, pod.getDouble("lat"), 0.0);
        assertEquals(9.9, pod.getDouble("lon"), 0.0);
        // The signature arrives as Base64 PNG: bytes 1 to 3 of any PNG file are the ASCII letters
        // "PNG".
        byte[] png = Base64.decode(pod.getString("signature"), Base64.DEFAULT);
        assertEquals("PNG", new String(png, 1, 3, "US-ASCII"));
        // The JPEG must arrive byte for byte as written, so the photo is sent without being
        // re-encoded.
        assertArrayEquals(jpeg, Base64.decode(pod.getJSONArray("photos").getString(0), Base64.DEFAULT));
        // An accepted proof also changes the order's status on the dispatch side.
        assertEquals("erledigt", dispatch.order("A1").getString("status"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("✅ Abgeliefert – Nachweis ist bei der Spedition", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aShotTakenWhileTheScreenIsRecreatedIsKept() throws Exception {
        // Connects directly instead of using open(), because the test needs the controller itself
        // in order to recreate the activity.
        ApiClientTest.connect(RuntimeEnvironment.getApplication(), server, "geheim");
        ActivityController<PodActivity> controller = Robolectric.buildActivity(PodActivity.class, forOrder("A1")).setup();
        button(controller.get(), "Foto").performClick();
        ShadowActivity.IntentForResult camera = shadowOf(controller.get()).getNextStartedActivityForResult();
        byte[] jpeg = picture(Bitmap.CompressFormat.JPEG);
        Files.write(controller.get().photoFile.toPath(), jpeg);

        // recreate() destroys the activity and builds a new instance from saved state between the
        // camera start and its result; the new instance must still know which file the camera
        // wrote into.
        PodActivity recreated = controller.recreate().get();
        shadowOf(recreated).receiveResult(camera.intent, Activity.RESULT_OK, null);
        waitUntil(() -> recreated.photos.size() == 1);
        // The bytes are kept exactly as the camera wrote them.
        assertArrayEquals(jpeg, (byte[]) recreated.photos.get(0));
    }

    @Test
    public void clearedSignatureAndNoPositionAreNotSent() throws Exception {
        PodActivity activity = open("geheim", forOrder("A1"));
        type(activity, "Meier", "");
        sign(activity);
        // Clearing brings the hint back, so the pad counts as empty again.
        button(activity, "Unterschrift löschen").performClick();
        assertTrue(activity.signaturePad.showHint);

        button(activity, "Abliefern").performClick();
        waitUntil(activity::isFinishing);

        // With no position extras and a cleared pad, the signature and lat keys are left out
        // entirely, while photos is still sent as an empty array.
        JSONObject pod = dispatch.pods().get(0);
        assertFalse(pod.has("signature"));
        assertFalse(pod.has("lat"));
        assertEquals(0, pod.getJSONArray("photos").length());
    }

    @Test
    public void refusedSubmitShowsTheAppsMessageAndAllowsAnotherTry() throws Exception {
        // "falsch" is not the vehicle's access code, so the stub refuses the submit.
        PodActivity activity = open("falsch", forOrder("A1"));
        Button submit = button(activity, "Abliefern");
        submit.performClick();
        // The submit button is disabled while sending; waiting for it to be enabled again waits
        // for the refusal to come back.
        waitUntil(submit::isEnabled);

        assertEquals("Spedition: Zugangscode oder Kennzeichen nicht freigegeben", ShadowToast.getTextOfLatestToast());
        // After the refusal the button shows its normal label again, ready for another try.
        assertEquals("✅ Abliefern & an Spedition senden", submit.getText().toString());
        assertFalse(activity.isFinishing());
        assertTrue(dispatch.pods().isEmpty());
        // optString returns "neu" when the order has no status key at all, so this passes whether
        // the status is missing or still "neu".
        assertEquals("neu", dispatch.order("A1").optString("status", "neu"));
    }

    /** A small picture in the format, as a camera or gallery gives it. */
    private static byte[] picture(Bitmap.CompressFormat format) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank 400 by 300 bitmap compressed at quality 90 (PNG ignores the quality value); its
        // known width of 400 bounds the thumbnail check below.
        Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(format, 90, out);
        return out.toByteArray();
    }

    /** Picks the file's bytes in the gallery. */
    private static void pickInGallery(PodActivity activity, byte[] bytes) throws Exception {
        button(activity, "Galerie").performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        // The picked file sits in the cache directory and is returned as a file Uri in the
        // result's data, where a real gallery would return a content Uri.
        java.io.File picked = new java.io.File(activity.getCacheDir(), "lieferschein.jpg");
        Files.write(picked.toPath(), bytes);
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
    }

    @Test
    public void aPhotoShowsItsThumbnailAndATapRemovesIt() throws Exception {
        PodActivity activity = open("geheim", forOrder("A1"));
        byte[] png = picture(Bitmap.CompressFormat.PNG);
        pickInGallery(activity, png);
        // Thumbnails are added only after the bytes are decoded off the main thread, so the test
        // waits for the row to get its child.
        waitUntil(() -> activity.thumbRow.getChildCount() == 1);

        assertArrayEquals(png, (byte[]) activity.photos.get(0));
        ImageView thumbnail = (ImageView) activity.thumbRow.getChildAt(0);
        // The thumbnail bitmap is no wider than the 400-pixel source picture.
        assertTrue(((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth() <= 400);

        thumbnail.performClick();
        // Tapping a thumbnail first asks for confirmation; the positive button removes both the
        // thumbnail and the stored bytes.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Foto entfernen?", ((android.widget.TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles so the work posted by the dialog's click handler runs before the checks.
        ShadowLooper.idleMainLooper();

        assertEquals(0, activity.thumbRow.getChildCount());
        assertTrue(activity.photos.isEmpty());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aFileThatIsNoPictureIsNotTaken() throws Exception {
        // Native graphics mode makes bitmap decoding real, so bytes that are not a picture
        // actually fail to decode.
        PodActivity activity = open("geheim", forOrder("A1"));
        pickInGallery(activity, "kein Bild".getBytes("UTF-8"));
        waitUntil(() -> "Bild konnte nicht gelesen werden".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("Bild konnte nicht gelesen werden", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.photos.isEmpty());
        assertEquals(0, activity.thumbRow.getChildCount());
    }

    @Test
    public void withoutOrderIdTheScreenClosesAtOnce() {
        // A blank order id closes the screen during setup, before anything can be sent.
        PodActivity activity = open("geheim", forOrder(" "));
        assertTrue(activity.isFinishing());
        assertTrue(dispatch.pods().isEmpty());
    }
}
