/*
 * Tests the customer address book at two levels: through the main screen's dialogs, and through
 * CustomerBook called directly. The UI tests cover the flows users take: they import a picked
 * file, type a customer into the form, and search through the search field, reading toasts and
 * dialog lists. The direct tests cover the rules behind those flows. Saving replaces entries by
 * id, loading sorts by name, and search matches normalised terms. Import handles delimiters and
 * headers, recent destinations are capped and merged, and broken stored JSON yields empty lists.
 * The helpers idle the main looper before reading the latest dialog, because the dialogs open
 * through posted work.
 */
package de.garlavia.app;

import static de.garlavia.app.MainDialogsTest.inputs;
import static de.garlavia.app.PodActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;

import androidx.appcompat.app.AlertDialog;

import de.garlavia.stubs.StubServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import unnamed.Customer;
import unnamed.CustomerBook;
import unnamed.FavoriteCustomer;
import unnamed.GeoPoint;

/** The customer address book: saving, searching, importing and the recent destinations. */
@RunWith(RobolectricTestRunner.class)
public class CustomerBookTest {

    /**
     * Each call builds a fresh MainActivity without running its lifecycle, so the book only gets a
     * Context and no screen is shown.
     */
    private static CustomerBook book() {
        return new CustomerBook(Robolectric.buildActivity(MainActivity.class).get());
    }

    /**
     * Every customer built here shares the street, the zip 34117 and fixed coordinates. Only id,
     * name and city vary, so a search on 34117 can only be narrowed by another term.
     */
    private static FavoriteCustomer customer(String id, String name, String city) {
        return new FavoriteCustomer(id, name, "Hafenstr. 3", "34117", city, "", 51.3, 9.5);
    }

    /**
     * Casts each element to FavoriteCustomer, because the book's lists are compared here by name
     * in their returned order.
     */
    private static List<String> names(List<?> customers) {
        List<String> out = new ArrayList<>();
        for (Object c : customers) {
            out.add(((FavoriteCustomer) c).name);
        }
        return out;
    }

    /**
     * Idling first runs any pending show calls; without it getLatestDialog could still return the
     * previous dialog.
     */
    private static AlertDialog latest() {
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Sends the search IME action as the keyboard would, then turns the result dialog's adapter
     * into one line per item. A multi-line item, such as name plus address, keeps its own line
     * breaks.
     */
    private static String found(MainActivity main, String name) {
        main.getSearchInput().setText(name);
        main.getSearchInput().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListAdapter items = latest().getListView().getAdapter();
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < items.getCount(); i++) {
            text.append(items.getItem(i)).append('\n');
        }
        return text.toString();
    }

    /** A new customer with its name and city only, saved through the customer book's "Neuer Kunde" form; its id. */
    static String newCustomer(MainActivity main, String name, String city) {
        // The customers tile opens the book; its positive button opens the "Neuer Kunde" form, so
        // the two clicks must run in this order.
        MainScreenTest.find(main.getWindow().getDecorView(), "⭐ Kunden").performClick();
        latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AlertDialog form = latest();
        // Form fields are used by position: 0 is the name and 3 the city, with 1 and 2 left empty
        // here.
        List<EditText> fields = inputs(form.getWindow().getDecorView(), new ArrayList<>());
        fields.get(0).setText(name);
        fields.get(3).setText(city);
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The book loads sorted by name, so index 0 is the new customer only when it sorts first,
        // as in an empty book.
        return ((FavoriteCustomer) main.getCustomers().loadCustomers().get(0)).id;
    }

    @Test
    public void aCustomerListImportedAndACustomerTypedInAreFoundByName() throws Exception {
        StubServer server = StubServer.start();
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("settings", 0).edit().putBoolean("setupDone", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, app.getPackageManager().getLaunchIntentForPackage("de.garlavia.app")).setup().get();
        // Button 3 opens the customer book; with nothing saved it first toasts that no customers
        // exist.
        main.mainButtons.get(3).performClick();
        assertEquals("Noch keine Kunden gespeichert", ShadowToast.getTextOfLatestToast());
        // Neutral then positive leads to the document picker; the request is read back from the
        // shadow to answer it.
        latest().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        File csv = new File(app.getCacheDir(), "kunden.csv");
        // The file uses semicolons and a header row that the import skips, so three customers are
        // expected.
        Files.write(csv.toPath(), ("Name;Straße Nr.;PLZ;Ort;Notiz\nBauer Hof;Weg 1;34117;Kassel;\n"
                + "Spedition Nord;Hafenstr. 1;34123;Kassel;Rampe 2\nAgrar Süd;Feldweg 2;37073;Göttingen;\n").getBytes(StandardCharsets.UTF_8));
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(csv)));
        // The import finishes asynchronously, so the test polls until the success toast appears.
        waitUntil(() -> "3 Kunden importiert".equals(ShadowToast.getTextOfLatestToast()));

        main.mainButtons.get(3).performClick();
        latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AlertDialog form = latest();
        List<EditText> fields = inputs(form.getWindow().getDecorView(), new ArrayList<>());
        fields.get(0).setText("Müller Logistik");
        fields.get(1).setText("Am Markt 5");
        fields.get(3).setText("Fulda");
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // Search is case-insensitive ("nord" finds "Spedition Nord"), and a hit is shown as name,
        // then street, zip and city.
        assertEquals("Spedition Nord\nHafenstr. 1, 34123 Kassel\n", found(main, "nord"));
        assertEquals("Agrar Süd\nFeldweg 2, 37073 Göttingen\n", found(main, "Agrar"));
        // "Mueller" finds "Müller", so umlauts and their ue spellings match. With no zip entered,
        // the address line has no zip before the city.
        assertEquals("Müller Logistik\nAm Markt 5, Fulda\n", found(main, "Mueller"));
        server.stop();
    }

    @Test
    public void aFileWithoutCustomersAndANewCustomerWithoutNameAddNothing() throws Exception {
        StubServer server = StubServer.start();
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("settings", 0).edit().putBoolean("setupDone", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, app.getPackageManager().getLaunchIntentForPackage("de.garlavia.app")).setup().get();
        main.showCustomerSearch();
        latest().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        File csv = new File(app.getCacheDir(), "leer.csv");
        // Only a header line, so the import ends with the no-customers toast rather than a count.
        Files.write(csv.toPath(), "Name;Ort\n".getBytes(StandardCharsets.UTF_8));
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(csv)));
        waitUntil(() -> "Keine Kunden in der Datei gefunden".equals(ShadowToast.getTextOfLatestToast()));

        main.showCustomerSearch();
        latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AlertDialog form = latest();
        // Only the city is filled; a form without a name must save nothing, which the empty book
        // confirms.
        inputs(form.getWindow().getDecorView(), new ArrayList<>()).get(3).setText("Kassel");
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(main.getCustomers().loadCustomers().isEmpty());
        server.stop();
    }

    @Test
    public void savedCustomersAreFoundByEveryNormalisedTerm() {
        CustomerBook book = book();
        book.saveCustomer(customer("1", "Spedition Müller", "Kassel"));
        book.saveCustomer(customer("2", "Müller Logistik", "Kassel"));
        book.saveCustomer(customer("3", "Müller Bau", "Göttingen"));
        book.saveCustomer(new FavoriteCustomer("4", "Agrar Nord", "", "", "Kassel", "Rampe hinten", null, null));
        // Every term must match. "MUELLER, kassel" leaves out Müller Bau in Göttingen and returns
        // the two hits sorted by name, and the comma works as a separator.
        assertEquals(List.of("Müller Logistik", "Spedition Müller"), names(book.searchCustomers("MUELLER, kassel")));
        // The zip 34117 matches all three customers from the helper, so "goettingen" alone narrows
        // it to Müller Bau.
        assertEquals(List.of("Müller Bau"), names(book.searchCustomers("goettingen 34117")));
        assertEquals(List.of("Agrar Nord"), names(book.searchCustomers("rampe")));
        // Input made only of separators gives no terms and no hits, rather than every customer.
        assertTrue(book.searchCustomers(" ,; ").isEmpty());
    }

    @Test
    public void savingAnIdAgainReplacesItAndTheBookLoadsSortedByName() {
        CustomerBook book = book();
        book.saveCustomer(customer("1", "zeller", "Kassel"));
        book.saveCustomer(customer("2", "Bauer", "Kassel"));
        book.saveCustomer(customer("3", "Ahrens", "Kassel"));
        // Id 2 is saved again with a new name and city, so it replaces the old entry and the book
        // still has three.
        book.saveCustomer(customer("2", "Bauer Hof", "Fulda"));
        assertEquals(List.of("Ahrens", "Bauer Hof", "zeller"), names(book.loadCustomers()));
        assertEquals(customer("2", "Bauer Hof", "Fulda"), book.loadCustomers().get(1));
    }

    @Test
    public void importReadsCsvAndTsvWithTheirDelimiterAndSkipsTheHeader() {
        // A quoted field keeps its comma, the empty line and the row with a blank name are
        // dropped, and a row lacking a zip gets "".
        List<?> csv = CustomerBook.parseCustomers("Name,Straße,PLZ,Ort\n\"Bauer, Hof\",Weg 1,34117,Kassel\n\n ,Leer 2\nSchmidt,Am Markt 5\n");
        assertEquals(List.of("Bauer, Hof", "Schmidt"), names(csv));
        FavoriteCustomer bauer = (FavoriteCustomer) csv.get(0);
        assertEquals(new FavoriteCustomer(bauer.id, "Bauer, Hof", "Weg 1", "34117", "Kassel", "", null, null), bauer);
        assertEquals("", ((FavoriteCustomer) csv.get(1)).zip);
        // Tabs take over as the delimiter, so the semicolon stays inside the note. The first line
        // is kept as data, and CRLF line ends are accepted.
        List<?> tsv = CustomerBook.parseCustomers("Agrar Nord\tFeldweg 2\t37073\tGöttingen\tRampe; hinten\r\nKaufhof\tMarkt 1\t34117\tKassel\t");
        assertEquals(List.of("Agrar Nord", "Kaufhof"), names(tsv));
        assertEquals("Rampe; hinten", ((FavoriteCustomer) tsv.get(0)).note);
    }

    @Test
    public void recentsKeepTheNewestFifteenAndReplaceOneWithin30Metres() {
        CustomerBook book = book();
        // Sixteen destinations at 0.01° latitude steps, about 1.1 km apart, so none of them merge;
        // only the oldest, "Ziel 0", falls out.
        for (int i = 0; i < 16; i++) {
            book.saveRecent(new Customer(new GeoPoint(51.0 + i * 0.01, 9.5), "Ziel " + i));
        }
        List<?> recents = book.loadRecents();
        assertEquals(15, recents.size());
        assertEquals("Ziel 15", ((Customer) recents.get(0)).getLabel());
        assertEquals("Ziel 1", ((Customer) recents.get(14)).getLabel());
        // This point lies 0.0001° north and east of "Ziel 5", about 11 m and 7 m, so roughly 13 m.
        // It replaces that entry and moves to the front instead of pushing out "Ziel 1".
        book.saveRecent(new Customer(new GeoPoint(51.0501, 9.5001), "Hof bei Ziel 5"));
        recents = book.loadRecents();
        assertEquals(15, recents.size());
        assertEquals(new Customer(new GeoPoint(51.0501, 9.5001), "Hof bei Ziel 5"), recents.get(0));
        assertEquals("Ziel 1", ((Customer) recents.get(14)).getLabel());
        for (Object r : recents) {
            assertTrue(!((Customer) r).getLabel().equals("Ziel 5"));
        }
    }

    @Test
    public void brokenStoredTextAndEmptyImportsGiveEmptyLists() throws JSONException {
        CustomerBook book = book();
        ((SharedPreferences) book.value).edit().putString("list", "[{\"name\":\"ohne id\"}]").putString("recents", "{kaputt").commit();
        assertTrue(book.loadCustomers().isEmpty());
        assertTrue(book.loadRecents().isEmpty());
        assertTrue(CustomerBook.parseCustomers(" \n\t\n").isEmpty());
        // A file holding only a header row such as "Kundenname;Ort" yields no customers.
        assertTrue(CustomerBook.parseCustomers("Kundenname;Ort").isEmpty());
        try {
            // A stored customer object without an id is rejected with a JSONException instead of
            // being loaded.
            CustomerBook.parseCustomer(new JSONObject("{\"name\":\"ohne id\"}"));
            fail();
        } catch (JSONException expected) {
        }
    }
}
