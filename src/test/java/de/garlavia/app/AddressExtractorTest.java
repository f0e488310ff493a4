/*
 * Tests address extraction from delivery-note text in two ways. The first hands fixed text lines
 * straight to resolveRoles and parseStreetLine. The second draws a note into a bitmap and sends it
 * through the map screen's photo action, until either a route appears or a toast reports that no
 * address was found. The drawn tests share note() for the picture and photograph() for the clicks
 * and the camera result, and each one starts the stub server and stops it in finally.
 */
package de.garlavia.app;

import static de.garlavia.app.PodActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import androidx.appcompat.app.AlertDialog;

import de.garlavia.stubs.StubServer;

import java.util.ArrayList;

import kotlin.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import unnamed.AddressExtractor;
import unnamed.AddressResult;
import unnamed.TextLine;

/** Addresses read from the text of a photographed delivery note. */
@RunWith(RobolectricTestRunner.class)
public class AddressExtractorTest {

    /**
     * Two labelled blocks, sender first and delivery second, sit between a note number and a phone
     * line; the delivery postcode carries an "A-" country prefix.
     */
    private static final String[] NOTE = {
        "Lieferschein 4711",
        "Absender:",
        "Müller Spedition GmbH",
        "Industriestraße 5",
        "12345 Musterstadt",
        "Lieferadresse:",
        "Bäckerei Schmidt",
        "Hauptstraße 12 a",
        "A-4020 Linz",
        "Tel. 0732 123456",
    };

    @Test
    public void streetWithNumberAndPostalCodeWithCityMakeTheAddressesOfTheirRoles() {
        ArrayList<TextLine> lines = new ArrayList<>();
        for (String line : NOTE) {
            // All four numeric arguments are zero, so only the order and text of the lines can
            // decide the roles.
            lines.add(new TextLine(line, 0, 0, 0, 0));
        }
        AddressResult result = AddressExtractor.resolveRoles(lines);

        assertEquals("Industriestraße", result.pickup.street);
        assertEquals("5", result.pickup.houseNumber);
        assertEquals("12345", result.pickup.postalCode);
        assertEquals("Musterstadt", result.pickup.city);
        // The bare five-digit postcode is expected to give DE, while the "A-" prefix below gives
        // AT and is stripped from the postcode.
        assertEquals("DE", result.pickup.countryCode);
        assertEquals("Bäckerei Schmidt", result.delivery.name);
        assertEquals("Hauptstraße", result.delivery.street);
        // The space in "12 a" is dropped from the house number.
        assertEquals("12a", result.delivery.houseNumber);
        assertEquals("4020", result.delivery.postalCode);
        assertEquals("Linz", result.delivery.city);
        assertEquals("AT", result.delivery.countryCode);

        // A street needs a house number and a street word (or a leading preposition); contact lines never count.
        assertEquals(new Pair<>("Am Hafen", "3"), AddressExtractor.parseStreetLine("Am Hafen 3"));
        assertNull(AddressExtractor.parseStreetLine("Bäckerei Schmidt 12"));
        assertNull(AddressExtractor.parseStreetLine("Telefon Hauptstraße 12"));
    }

    /** A delivery note's columns of lines drawn black on white at a readable size, as the camera gives it. */
    static Bitmap note(String[]... columns) {
        // Columns start at x = 40 and 640, and rows sit on baselines 60 px apart starting at 70,
        // so a five-row column ends at baseline 310, inside the 360 px height.
        Bitmap picture = Bitmap.createBitmap(1200, 360, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(Color.WHITE);
        Paint ink = new Paint(Paint.ANTI_ALIAS_FLAG);
        ink.setTextSize(40);
        for (int column = 0; column < columns.length; column++) {
            for (int row = 0; row < columns[column].length; row++) {
                canvas.drawText(columns[column][row], 40 + 600 * column, 70 + 60 * row, ink);
            }
        }
        return picture;
    }

    /** "📷 Foto", "Kamera" on the map screen opened from the launcher; the camera gives the picture. */
    private static MainActivity photograph(Bitmap picture) {
        Application app = RuntimeEnvironment.getApplication();
        // Written with commit() before the activity is built, so the value is already stored when
        // the launcher intent starts MainActivity.
        app.getSharedPreferences("settings", 0).edit().putBoolean("setupDone", true).commit();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage("de.garlavia.app")).setup().get();
        MainScreenTest.find(main.getWindow().getDecorView(), "📷 Foto").performClick();
        ShadowLooper.idleMainLooper();
        // Picks the first entry of the list dialog that the photo button opens, the camera choice.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        // Answers the activity started for a result with RESULT_OK and puts the bitmap in the
        // "data" extra; this is how the picture reaches the app here.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("data", picture));
        return main;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void thePhotographedNotesDeliveryAddressBecomesTheDestination() throws Exception {
        StubServer server = StubServer.start();
        try {
            // The sender on the left, the consignee on the right.
            MainActivity main = photograph(note(new String[] {"Lieferschein 4711", "Absender:", "Müller Spedition GmbH",
                    "Industriestraße 5", "12345 Musterstadt"}, new String[] {"", "Lieferadresse:", "Bäckerei Schmidt", "Hauptstraße 5", "69117 Heidelberg"}));
            // The route is not yet set when photograph() returns, so the test polls with waitUntil
            // until it is.
            waitUntil(() -> main.activeRoute != null);
            // Only the right-hand column names Heidelberg, so a target latitude of 49.4119 within
            // 1e-6 shows that the delivery address, not the sender's, became the destination.
            assertEquals(49.4119, main.activeRoute.target.getCoord().lat, 1e-6);
        } finally {
            server.stop();
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPictureWithoutTextFindsNoAddress() throws Exception {
        StubServer server = StubServer.start();
        try {
            // note() with no columns gives a blank white picture with no text to read.
            MainActivity main = photograph(note());
            waitUntil(() -> "Adresse nicht gefunden".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("Adresse nicht gefunden", ShadowToast.getTextOfLatestToast());
            assertNull(main.activeRoute);
        } finally {
            server.stop();
        }
    }
}
