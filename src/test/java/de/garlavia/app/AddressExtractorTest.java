package de.garlavia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Rect;

import com.google.mlkit.vision.text.Text;

import de.garlavia.stubs.StubServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AddressExtractor;
import unnamed.AddressResult;
import unnamed.TextLine;

/** Addresses read from the recognised text of a photographed delivery note. */
@RunWith(RobolectricTestRunner.class)
public class AddressExtractorTest {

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
            lines.add(new TextLine(line, 0, 0, 0, 0));
        }
        AddressResult result = AddressExtractor.resolveRoles(lines);

        assertEquals("Industriestraße", result.pickup.street);
        assertEquals("5", result.pickup.houseNumber);
        assertEquals("12345", result.pickup.postalCode);
        assertEquals("Musterstadt", result.pickup.city);
        assertEquals("DE", result.pickup.countryCode);
        assertEquals("Bäckerei Schmidt", result.delivery.name);
        assertEquals("Hauptstraße", result.delivery.street);
        assertEquals("12a", result.delivery.houseNumber);
        assertEquals("4020", result.delivery.postalCode);
        assertEquals("Linz", result.delivery.city);
        assertEquals("AT", result.delivery.countryCode);

        // A street needs a house number and a street word (or a leading preposition); contact lines never count.
        assertEquals(new Pair<>("Am Hafen", "3"), AddressExtractor.parseStreetLine("Am Hafen 3"));
        assertNull(AddressExtractor.parseStreetLine("Bäckerei Schmidt 12"));
        assertNull(AddressExtractor.parseStreetLine("Telefon Hauptstraße 12"));
    }

    @Test
    public void thePhotographedNoteLeadsToItsDeliveryAddress() throws Exception {
        StubServer server = StubServer.start();
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The note's two columns side by side: the sender on the left, the consignee on the right.
            List<Text.TextBlock> blocks = new ArrayList<>();
            for (int i = 0; i < 9; i++) {
                int column = i == 0 ? 0 : (i - 1) / 4;
                int row = i == 0 ? 0 : (i - 1) % 4 + 1;
                Rect box = new Rect(40 + column * 560, row * 40, 400 + column * 560, row * 40 + 30);
                blocks.add(new Text.TextBlock(NOTE[i], box, Collections.singletonList(new Text.Line(NOTE[i], box, Collections.emptyList()))));
            }
            assertEquals("Hauptstraße 12a, 4020 Linz", activity.photoAddress(new Text(String.join("\n", NOTE), blocks)));
            assertNull(activity.photoAddress(new Text("")));
        } finally {
            server.stop();
        }
    }
}
