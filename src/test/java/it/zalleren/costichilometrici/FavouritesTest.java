/*
 * Tests the favourites flow: saving the result form from WebViewActivity's favourite FAB into
 * Realm, listing and deleting vehicles in FavouriteActivity, and recalculating a saved vehicle
 * through the captcha. The favourite helper builds Favourite JSON from plain fields, save writes
 * it to Realm, and saved reads back what the screens left. The shared FormModel and EventBus are
 * reset before each test by AppTestSupport. awaitRequests counts the "loadingfalse" actions posted
 * since the test began, so every count it gets is a running total.
 */
package it.zalleren.costichilometrici;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import io.realm.Realm;
import io.realm.Sort;

import it.zalleren.costichilometrici.events.FavouriteEvent;
import it.zalleren.costichilometrici.models.Favourite;
import it.zalleren.costichilometrici.models.FormModel;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class FavouritesTest extends AppTestSupport {

    /**
     * PANDA and FIAT_500 share the brand Fiat, so the list tests can check the ordering within a
     * brand. Their model ids 1001, 1003 and 1101 fix the order that saved returns.
     */
    static final String PANDA = favourite("1", "Autovetture", "FI", "Fiat", "B", "Benzina", "1001", "Panda 1.2 69 CV");
    static final String FIAT_500 = favourite("1", "Autovetture", "FI", "Fiat", "B", "Benzina", "1003", "500 1.0 Hybrid");
    static final String GOLF = favourite("1", "Autovetture", "VW", "Volkswagen", "B", "Benzina", "1101", "Golf 1.5 TSI");

    /**
     * Fills the eight placeholders in order: selectCat, selectCatLabel, lstMarche, lstMarcheLabel,
     * selectAlim, selectAlimLabel, lstModelli, lstModelliLabel. txtCalcoloNetto is always -1. The
     * cast to Object[] spreads the array over the placeholders.
     */
    static String favourite(String... fields) {
        return String.format("{\"selectCat\":\"%s\",\"selectCatLabel\":\"%s\",\"txtCalcoloNetto\":-1,\"lstMarche\":\"%s\",\"lstMarcheLabel\":\"%s\","
                + "\"selectAlim\":\"%s\",\"selectAlimLabel\":\"%s\",\"lstModelli\":\"%s\",\"lstModelliLabel\":\"%s\"}", (Object[]) fields);
    }

    /**
     * All favourites are written in one transaction, so they are committed together.
     */
    static void save(String... favourites) {
        Realm realm = Realm.getInstance(RuntimeEnvironment.getApplication());
        realm.beginTransaction();
        for (String favourite : favourites) {
            realm.createOrUpdateObjectFromJson(Favourite.class, favourite);
        }
        realm.commitTransaction();
    }

    /**
     * Sorting compares lstModelli as strings, so "1001" comes before "1003", which comes before
     * "1101".
     */
    static List<Favourite> saved() {
        return Realm.getInstance(RuntimeEnvironment.getApplication()).where(Favourite.class)
                .findAllSorted(new String[]{"lstModelli"}, new Sort[]{Sort.ASCENDING});
    }

    private static WebViewActivity resultPage() {
        return Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("html", "<div id='corpo'>Costi</div>")).setup().get();
    }

    @Test
    public void favouriteFabSavesTheFormAndSavingTheModelAgainUpdatesIt() {
        FormModel form = FormModel.getInstance();
        form.setSelectCat("2");
        form.setSelectCatLabel("Veicoli commerciali");
        form.setTxtCalcoloNetto(1);
        form.setLstMarche("FO");
        form.setLstMarcheLabel("Ford");
        form.setSelectAlim("D");
        form.setSelectAlimLabel("Gasolio");
        form.setLstModelli("2101");
        form.setLstModelliLabel("Transit");
        WebViewActivity activity = resultPage();
        activity.findViewById(R.id.fabFavourite).performClick();
        awaitRequests(1);
        assertEquals("Veicolo salvato nei preferiti", snackbar(activity));
        // The second click uses the same lstModelli, "2101", so the test expects the record to be
        // updated in place: one favourite, carrying the new label.
        form.setLstModelliLabel("Transit Custom 2.0");
        activity.findViewById(R.id.fabFavourite).performClick();
        awaitRequests(2);
        List<Favourite> saved = saved();
        assertEquals(1, saved.size());
        Favourite favourite = saved.get(0);
        assertEquals("2 Veicoli commerciali 1 FO Ford D Gasolio 2101 Transit Custom 2.0", favourite.getSelectCat() + " " + favourite.getSelectCatLabel() + " "
                + favourite.getTxtCalcoloNetto() + " " + favourite.getLstMarche() + " " + favourite.getLstMarcheLabel() + " " + favourite.getSelectAlim() + " "
                + favourite.getSelectAlimLabel() + " " + favourite.getLstModelli() + " " + favourite.getLstModelliLabel());
    }

    @Test
    public void failedSaveShowsTheErrorAndWritesNothing() {
        save(PANDA);
        WebViewActivity activity = resultPage();
        // Each payload has a null field. The test expects both saves to fail and the stored Panda
        // to keep its original label, so the failed update of id 1001 changed nothing.
        EventBus.getDefault().post(new FavouriteEvent("{\"lstModelli\":\"1001\",\"lstModelliLabel\":\"Panda\",\"txtCalcoloNetto\":null}", FavouriteEvent.EVENT_CREATE));
        EventBus.getDefault().post(new FavouriteEvent("{\"lstModelli\":\"1002\",\"selectCat\":null}", FavouriteEvent.EVENT_CREATE));
        awaitRequests(2);
        assertEquals("Errore nel salvataggio del veicolo", snackbar(activity));
        assertEquals(1, saved().size());
        assertEquals("Panda 1.2 69 CV", saved().get(0).getLstModelliLabel());
    }

    @Test
    public void listShowsTheVehiclesByBrandThenModelWithTheBrandInBold() {
        save(GOLF, PANDA, FIAT_500);
        FavouriteActivity activity = Robolectric.buildActivity(FavouriteActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.list);
        // The list has one more row than there are saved vehicles. Three vehicles give 4 rows, so
        // the loop reads only the first three rows.
        assertEquals(4, list.getCount());
        StringBuilder labels = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            labels.append(((TextView) list.getAdapter().getView(i, null, list)).getText()).append('|');
        }
        // The rows come out by brand, then by model label, although save wrote them as Golf,
        // Panda, 500.
        assertEquals("Fiat\n500 1.0 Hybrid|Fiat\nPanda 1.2 69 CV|Volkswagen\nGolf 1.5 TSI|", labels.toString());
        Spanned text = (Spanned) ((TextView) list.getAdapter().getView(2, null, list)).getText();
        StyleSpan bold = text.getSpans(0, text.length(), StyleSpan.class)[0];
        // Row 2 is "Volkswagen\nGolf 1.5 TSI". The span runs from 0 to 10, the length of
        // "Volkswagen", so only the brand line is bold.
        assertEquals(Typeface.BOLD + " 0 10", bold.getStyle() + " " + text.getSpanStart(bold) + " " + text.getSpanEnd(bold));
        assertEquals(View.GONE, activity.findViewById(R.id.empty_layout).getVisibility());
    }

    @Test
    public void deleteRemovesThePickedVehicleAndTheLastLeavesTheEmptyList() {
        save(PANDA, GOLF);
        FavouriteActivity activity = Robolectric.buildActivity(FavouriteActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.list);
        View delete = activity.findViewById(R.id.fabDelete);
        assertEquals(View.GONE, delete.getVisibility());
        // With Panda and Golf saved, row 1 is the Volkswagen Golf, so after the delete the Panda
        // is left.
        shadowOf(list).performItemClick(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, delete.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fabCaptcha).getVisibility());
        delete.performClick();
        assertEquals("Veicolo rimosso dai preferiti", snackbar(activity));
        assertEquals(1, saved().size());
        assertEquals("Panda 1.2 69 CV", saved().get(0).getLstModelliLabel());
        assertEquals(2, list.getCount());
        // No row is picked again, yet the test expects this click to delete the remaining vehicle.
        // The list then holds only its extra row, and the empty layout appears.
        delete.performClick();
        assertEquals(0, saved().size());
        assertEquals(1, list.getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_layout).getVisibility());
        assertEquals("Nessun veicolo salvato", ((TextView) activity.findViewById(R.id.empty_text)).getText().toString());
    }

    @Test
    public void pausedAndResumedScreensStillSaveAndDelete() {
        FormModel.getInstance().setLstModelli("1001");
        // The pause and resume cycle checks that both screens still react to their FABs
        // afterwards. The html is empty because this test reads no page content.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("html", "")).setup().pause().resume().get();
        page.findViewById(R.id.fabFavourite).performClick();
        awaitRequests(1);
        assertEquals(1, saved().size());
        FavouriteActivity activity = Robolectric.buildActivity(FavouriteActivity.class).setup().pause().resume().get();
        shadowOf((ListView) activity.findViewById(R.id.list)).performItemClick(0);
        activity.findViewById(R.id.fabDelete).performClick();
        assertEquals("Veicolo rimosso dai preferiti", snackbar(activity));
        assertEquals(0, saved().size());
    }

    @Test
    public void destroyStopsTheCaptchaFabAnimation() {
        // Held frames keep the endless FAB animation advancing with the clock. animates then
        // compares the drawable level 100 ms apart, before destroy and after it.
        holdFrames();
        ActivityController<FavouriteActivity> controller = Robolectric.buildActivity(FavouriteActivity.class).setup();
        View captcha = controller.get().findViewById(R.id.fabCaptcha);
        assertTrue(animates(captcha));
        controller.pause().stop().destroy();
        assertFalse(animates(captcha));
    }

    @Test
    public void recalculateAsksTheCaptchaAndOpensTheCostPage() throws Exception {
        save(PANDA);
        MainActivity mainActivity = startMain();
        shadowOf(mainActivity).clickMenuItem(R.id.action_favourites);
        Intent intent = shadowOf(mainActivity).getNextStartedActivity();
        // The started fragments unregister from the EventBus in onStop, so after this only the
        // favourites screen handles the actions that follow.
        main.pause().stop();
        FavouriteActivity activity = Robolectric.buildActivity(FavouriteActivity.class, intent).setup().get();
        shadowOf((ListView) activity.findViewById(R.id.list)).performItemClick(0);
        activity.findViewById(R.id.fabCaptcha).performClick();
        awaitRequests(2);
        // Prefixing "0" makes the code wrong. The request totals go as follows: 1 is the form
        // load, 2 the captcha, 3 the rejected check, 4 a new captcha and 5 the accepted check.
        answerCaptcha("0" + service.lastCaptcha());
        awaitRequests(3);
        assertEquals("Codice di controllo errato", snackbar(activity));
        activity.findViewById(R.id.fabCaptcha).performClick();
        awaitRequests(4);
        answerCaptcha(service.lastCaptcha());
        awaitRequests(5);
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), result.getComponent().getClassName());
        // The cost page shows the brand label and the model label together, as in "Fiat Panda 1.2
        // 69 CV".
        assertTrue(result.getStringExtra("html").contains("Fiat Panda 1.2 69 CV"));
    }
}
