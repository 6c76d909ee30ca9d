/*
 * Tests the rules beneath the screens. FormModel reads a fetched form page into four option lists
 * and a three-valued net-calculation flag (-1, 0, 1), and turns its fields into post data. Each
 * ApiHandler request type posts its own ordered actions. Realm creates, updates and refuses
 * Favourite rows from JSON, and opens older or mismatched files in its own way. formPage and
 * assertEqualsItems let one whole parse be built and checked as a single string. The Realm tests
 * write default.realm in the application's files folder directly through ImplicitTransaction
 * before the app opens it.
 */
package it.zalleren.costichilometrici;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import io.realm.FavouriteRealmProxy;
import io.realm.Realm;
import io.realm.RealmFieldType;
import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.Table;

import it.zalleren.costichilometrici.events.FormRequest;
import it.zalleren.costichilometrici.models.BrandContent;
import it.zalleren.costichilometrici.models.CategoryContent;
import it.zalleren.costichilometrici.models.Favourite;
import it.zalleren.costichilometrici.models.FormModel;
import it.zalleren.costichilometrici.models.FuelContent;
import it.zalleren.costichilometrici.models.ModelContent;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules the jobs rest on: the form model's post data, the request types of ApiHandler, and
 * the favourite's JSON and schema rules as the app's Realm runs them.
 */
public class RulesTest extends AppTestSupport {

    /**
     * category is placed inside the second category option, so passing "selected" makes B the
     * chosen one. disabled adds the attribute to the net-calculation input. Both fuel options are
     * marked selected, and the parse below settles on index 1, the later one.
     */
    private static String formPage(String category, boolean disabled) {
        return "<select id='selectCat'><option value='1'>A</option><option value='2' " + category + ">B</option></select>"
                + "<input id='txtCalcoloNetto' " + (disabled ? "disabled" : "") + ">"
                + "<select id='lstmarche'><option value='FI'>Fiat</option><option value='VW'>VW</option></select>"
                + "<select id='selectAlim'><option value='B' selected>Benzina</option><option value='D' selected>Gasolio</option></select>"
                + "<select id='lstModelli'><option value='7'>Panda</option></select>";
    }

    @Test
    public void setPostDataFillsTheListsAndKeepsTheNetCalculationTriState() {
        FormModel form = FormModel.getInstance();
        // A null document posts no action and leaves the flag at -1, the unset state.
        form.setPostData(null);
        assertTrue(actions.isEmpty());
        assertEquals(-1, form.getTxtCalcoloNetto());
        // An enabled input moves the unset flag to 0. The category list has no selected option
        // here, so index 0 is taken.
        form.setPostData(Jsoup.parse(formPage("", false)));
        assertEqualsItems("[A, B] 0 [Fiat, VW] 0 [Benzina, Gasolio] 1 [Panda] 0");
        assertEquals(Arrays.asList("update_content"), actions);
        assertEquals(0, form.getTxtCalcoloNetto());
        // A flag already set to 1 keeps its value across a reparse of the same page.
        form.setTxtCalcoloNetto(1);
        form.setPostData(Jsoup.parse(formPage("", false)));
        assertEquals(1, form.getTxtCalcoloNetto());
        // Here the category index changes from 0 to 1, and the flag drops from 1 back to 0.
        form.setPostData(Jsoup.parse(formPage("selected", false)));
        assertEqualsItems("[A, B] 1 [Fiat, VW] 0 [Benzina, Gasolio] 1 [Panda] 0");
        assertEquals(0, form.getTxtCalcoloNetto());
        // A disabled input turns the flag back to -1.
        form.setPostData(Jsoup.parse(formPage("selected", true)));
        assertEquals(-1, form.getTxtCalcoloNetto());
    }

    /**
     * Each list is followed by its selected index. For example, "[A, B] 0" is the category list
     * with its first option chosen.
     */
    private static void assertEqualsItems(String expected) {
        assertEquals(expected, CategoryContent.ITEMS + " " + CategoryContent.getSelectedItem() + " " + BrandContent.ITEMS + " " + BrandContent.getSelectedItem()
                + " " + FuelContent.ITEMS + " " + FuelContent.getSelectedItem() + " " + ModelContent.ITEMS + " " + ModelContent.getSelectedItem());
    }

    @Test
    public void postDataSendsTheNetCalculationOnlyWhenSetAndTheDateDefaultsToToday() {
        FormModel form = FormModel.getInstance();
        form.setSelectCatLabel("Autovetture");
        // 0 means enabled but unchecked, so no txtCalcoloNetto key is posted at all.
        form.setTxtCalcoloNetto(0);
        Map<String, String> data = form.getPostData();
        assertFalse(data.containsKey("txtCalcoloNetto"));
        // No date was set, so txtDataCalcolo falls back to today, formatted dd/MM/yyyy in the
        // Italian locale.
        assertEquals(new SimpleDateFormat("dd/MM/yyyy", Locale.ITALIAN).format(new Date()), data.get("txtDataCalcolo"));
        // DESCCAT carries the category label, and btn_Calcola carries the fixed button value.
        assertEquals("Autovetture|Calcola", data.get("DESCCAT") + "|" + data.get("btn_Calcola"));
        form.setTxtCalcoloNetto(2);
        // A stored 2 is still posted as "1".
        assertEquals("1", form.getPostData().get("txtCalcoloNetto"));
    }

    @Test
    public void requestTypesPostTheirResults() throws Exception {
        signIn();
        ApiHandler api = ApiHandler.getInstance();
        FormModel form = FormModel.getInstance();
        // Each request below adds one loadingtrue ... loadingfalse group to actions. The whole
        // sequence is checked at once at the end.
        api.formRequest(new FormRequest(Globals.URL_SELECT_MODEL, Connection.Method.GET, FormRequest.REQUEST_INITIAL, form));
        form.setSelectCat("1");
        form.setLstMarche("FI");
        form.setSelectAlim("B");
        form.setLstModelli("1001");
        form.setJ_captcha_response("123");
        // The update post answers with update_content and then next_step, and it leaves the
        // captcha answer empty.
        api.formRequest(new FormRequest(Globals.URL_SELECT_MODEL, Connection.Method.POST, FormRequest.REQUEST_UPDATE, form));
        assertEquals("", form.getJ_captcha_response());
        api.captchaRequest(new FormRequest(Globals.URL_CAPTCHA, Connection.Method.GET, FormRequest.REQUEST_CAPTCHA, form));
        // A wrong answer makes the calculate request post calculate_validation_error instead of
        // show_vehicle.
        form.setJ_captcha_response("x");
        api.formRequest(new FormRequest(Globals.URL_VIEW_MODEL, Connection.Method.POST, FormRequest.REQUEST_CALCULATE, form));
        api.captchaRequest(new FormRequest(Globals.URL_CAPTCHA, Connection.Method.GET, FormRequest.REQUEST_CAPTCHA, form));
        // With the answer taken from service.lastCaptcha(), the calculate request posts
        // show_vehicle.
        form.setJ_captcha_response(service.lastCaptcha());
        api.formRequest(new FormRequest(Globals.URL_VIEW_MODEL, Connection.Method.POST, FormRequest.REQUEST_CALCULATE, form));
        // While the service is unavailable, both a form request and a captcha request end in
        // alert_connection, still inside their loading pair.
        service.setAvailable(false);
        api.formRequest(new FormRequest(Globals.URL_SELECT_MODEL, Connection.Method.GET, FormRequest.REQUEST_INITIAL, form));
        api.captchaRequest(new FormRequest(Globals.URL_CAPTCHA, Connection.Method.GET, FormRequest.REQUEST_CAPTCHA, form));
        assertEquals("loadingtrue update_content loadingfalse loadingtrue update_content next_step loadingfalse loadingtrue show_captcha loadingfalse"
                + " loadingtrue calculate_validation_error loadingfalse loadingtrue show_captcha loadingfalse loadingtrue show_vehicle loadingfalse"
                + " loadingtrue alert_connection loadingfalse loadingtrue alert_connection loadingfalse", String.join(" ", actions));
    }

    private static Realm realm() {
        return Realm.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void jsonCreatesOrUpdatesByPrimaryKeyAndRefusesNulls() {
        Realm realm = realm();
        realm.beginTransaction();
        // PANDA creates the row. The second JSON has the same lstModelli, 1001, so it updates that
        // row. The model label and flag change, while the brand and fuel labels from PANDA stay.
        realm.createOrUpdateObjectFromJson(Favourite.class, FavouritesTest.PANDA);
        realm.createOrUpdateObjectFromJson(Favourite.class, "{\"lstModelli\":\"1001\",\"lstModelliLabel\":\"Panda\",\"txtCalcoloNetto\":1}");
        realm.commitTransaction();
        Favourite panda = realm.where(Favourite.class).equalTo("lstModelli", "1001").findFirst();
        assertEquals("Fiat Panda 1 Benzina", panda.getLstMarcheLabel() + " " + panda.getLstModelliLabel() + " " + panda.getTxtCalcoloNetto() + " "
                + panda.getSelectAlimLabel());
        // There is still one saved favourite, because the key match updated the row instead of
        // adding one.
        assertEquals(1, FavouritesTest.saved().size());
        // Each JSON puts null in a field that refuses it: the primary key, a string field, and the
        // integer flag. Each must throw IllegalArgumentException.
        for (String json : new String[]{"{\"lstModelli\":null}", "{\"lstModelli\":\"1\",\"selectCat\":null}", "{\"lstModelli\":\"1\",\"txtCalcoloNetto\":null}"}) {
            realm.beginTransaction();
            try {
                realm.createOrUpdateObjectFromJson(Favourite.class, json);
                fail(json);
            } catch (IllegalArgumentException expected) {
                // Without cancelling, the next beginTransaction would wait on this write, which is
                // still open.
                realm.cancelTransaction();
            }
        }
        assertEquals(1, FavouritesTest.saved().size());
        // The key "1" from the refused JSONs left no row behind.
        assertNull(realm.where(Favourite.class).equalTo("lstModelli", "1").findFirst());
    }

    @Test
    public void anOlderFileIsMigratedAndKeepsItsFavourites() {
        String path = RuntimeEnvironment.getApplication().getFilesDir() + "/default.realm";
        // A file written at version 0 with one Favourite row keyed 1001 stands for a file from an
        // older schema.
        ImplicitTransaction file = new ImplicitTransaction(path);
        Table table = FavouriteRealmProxy.initTable(file);
        table.getUncheckedRow(table.addEmptyRow()).setString(table.getColumnIndex("lstModelli"), "1001");
        file.setVersion(0);
        file.write();
        // The row is read back, and the file on disk now records version 1, so opening it upgraded
        // it from 0.
        assertEquals(1, FavouritesTest.saved().size());
        assertEquals(1, new ImplicitTransaction(path).getVersion());
    }

    @Test
    public void aFileNotMatchingTheModelIsRefused() {
        ImplicitTransaction file = new ImplicitTransaction(RuntimeEnvironment.getApplication().getFilesDir() + "/default.realm");
        Table table = file.getTable("class_Favourite");
        for (String field : FavouriteRealmProxy.getFieldNames()) {
            // The columns have the right types, but the third argument makes only lstModelli, the
            // primary key, nullable. Version 1 means no migration runs, so the mismatch must be
            // found when the file is read.
            table.addColumn(field.equals("txtCalcoloNetto") ? RealmFieldType.INTEGER : RealmFieldType.STRING, field, field.equals("lstModelli"));
        }
        file.setVersion(1);
        file.write();
        try {
            realm().where(Favourite.class).findFirst();
            fail();
        } catch (RealmMigrationNeededException expected) {
            // The nullable primary key is the first mismatch reported.
            assertTrue(expected.getMessage().startsWith("Field 'lstModelli' does support null values"));
        }
    }
}
