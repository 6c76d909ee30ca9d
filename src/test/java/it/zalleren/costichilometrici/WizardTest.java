/*
 * Drives MainActivity's wizard. A date page is followed by the category, brand, fuel and model
 * lists. Each choice posts the form, refills the later lists from the answer, and moves the pager
 * on. Other tests cover the captcha step that opens WebViewActivity with the cost page, and the
 * lock on buttons, tabs and swipes while a request runs. The rest cover back navigation, the
 * connection error snackbar, and sharing the page text.
 */
package it.zalleren.costichilometrici;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.RotateDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import it.zalleren.costichilometrici.models.FormModel;

import java.util.Calendar;
import java.util.Collections;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.junit.Test;
import org.robolectric.Robolectric;

public class WizardTest extends AppTestSupport {

    /**
     * Joins every adapter item but the final one with "|". For example, four entries Fiat,
     * Volkswagen, Toyota and one more give "Fiat|Volkswagen|Toyota".
     */
    private static String labels(ListView list) {
        StringBuilder labels = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount() - 1; i++) {
            labels.append(i > 0 ? "|" : "").append(list.getAdapter().getItem(i));
        }
        return labels.toString();
    }

    @Test
    public void startFillsEveryPageWithThePreselectedOptionChecked() throws Exception {
        MainActivity activity = startMain();
        assertEquals("Autovetture|Veicoli commerciali|Motocicli", labels(page(activity, 1)));
        assertEquals("Fiat|Volkswagen|Toyota", labels(page(activity, 2)));
        assertEquals("Benzina|GPL", labels(page(activity, 3)));
        assertEquals("Panda 1.2 69 CV|500 1.0 Hybrid", labels(page(activity, 4)));
        // Pages 1 to 4 are the lists, and each starts with its first option checked.
        for (int i = 1; i < 5; i++) {
            assertEquals(0, page(activity, i).getCheckedItemPosition());
        }
        FormModel form = FormModel.getInstance();
        assertEquals("1|Autovetture|FI|Fiat|B|Benzina|1001|Panda 1.2 69 CV", form.getSelectCat() + "|" + form.getSelectCatLabel() + "|"
                + form.getLstMarche() + "|" + form.getLstMarcheLabel() + "|" + form.getSelectAlim() + "|" + form.getSelectAlimLabel() + "|"
                + form.getLstModelli() + "|" + form.getLstModelliLabel());
        // With the first category chosen, net calculation is disabled.
        assertFalse(activity.findViewById(R.id.chkCalcoloNetto).isEnabled());
    }

    @Test
    public void datePickerSetsTheDateThenPostsAndMovesOn() throws Exception {
        MainActivity activity = startMain();
        activity.findViewById(R.id.txtDataCalcolo).performClick();
        // Idling the main looper lets the dialog fragment be added before it is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) activity.getFragmentManager().findFragmentByTag("Datepickerdialog");
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // Dates after today are out of range for the picker.
        assertTrue(picker.isOutOfRange(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH)));
        // Months are zero-based here, so month 0 is stored as 01 in the dd/MM/yyyy text. OK then
        // posts the form, and next_step moves the pager from 0 to 1.
        picker.onDayOfMonthSelected(2024, 0, 15);
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        awaitRequests(2);
        assertEquals("15/01/2024", FormModel.getInstance().getTxtDataCalcolo());
        assertTrue(actions.contains("next_step"));
        assertEquals(1, activity.mViewPager.getCurrentItem());
    }

    @Test
    public void listClicksPostTheFormAndTheNextListsFitTheChoice() throws Exception {
        MainActivity activity = startMain();
        activity.mViewPager.setCurrentItem(1);
        // Choosing the second category posts the form. The brand and fuel lists are refilled for
        // it, and the net checkbox becomes enabled but unchecked.
        shadowOf(page(activity, 1)).performItemClick(1);
        awaitRequests(2);
        assertEquals(2, activity.mViewPager.getCurrentItem());
        assertEquals("Fiat|Ford", labels(page(activity, 2)));
        assertEquals("Gasolio", labels(page(activity, 3)));
        CheckBox net = (CheckBox) activity.findViewById(R.id.chkCalcoloNetto);
        assertTrue(net.isEnabled());
        assertFalse(net.isChecked());
        // Checking the box sets the form flag to 1.
        net.performClick();
        assertEquals(1, FormModel.getInstance().getTxtCalcoloNetto());

        // Choosing the second brand stores FO and a model label from the answer. The fuel list is
        // refilled, and the box stays checked.
        shadowOf(page(activity, 2)).performItemClick(1);
        awaitRequests(3);
        assertEquals(3, activity.mViewPager.getCurrentItem());
        assertEquals("Gasolio|Elettrica", labels(page(activity, 3)));
        assertEquals("FO", FormModel.getInstance().getLstMarche());
        assertEquals("Transit Custom 2.0", FormModel.getInstance().getLstModelliLabel());
        assertTrue(net.isChecked());

        activity.mViewPager.setCurrentItem(1);
        // Going back to the first category disables the box again and resets the flag to -1.
        shadowOf(page(activity, 1)).performItemClick(0);
        awaitRequests(4);
        assertFalse(net.isEnabled());
        assertEquals(-1, FormModel.getInstance().getTxtCalcoloNetto());
    }

    @Test
    public void modelPageFetchesTheCaptchaAndOpensTheCostPage() throws Exception {
        MainActivity activity = startMain();
        shadowOf(page(activity, 1)).performItemClick(1);
        awaitRequests(2);
        // The box is checked before the first model is chosen. Choosing it fetches the captcha,
        // and the correct answer opens WebViewActivity.
        activity.findViewById(R.id.chkCalcoloNetto).performClick();
        activity.mViewPager.setCurrentItem(4);
        shadowOf(page(activity, 4)).performItemClick(0);
        awaitRequests(3);
        assertTrue(actions.contains("show_captcha"));
        answerCaptcha(service.lastCaptcha());
        awaitRequests(4);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        WebViewActivity result = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        Document page = Jsoup.parse(shadowOf((WebView) result.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data);
        // The cost page states costs net of VAT and names the chosen vehicle. Header, buttons and
        // red notes are removed, one logo is kept, and a 10em spacer div ends #corpo.
        assertTrue(page.select("#personali caption").text().contains("al netto dell'IVA"));
        assertTrue(page.text().contains("Fiat Ducato 2.2 Multijet"));
        assertTrue(page.select("#header, .btn, p.redNote").isEmpty());
        assertEquals(1, page.select("#corpo > div:first-child img").size());
        assertEquals("height:10em;", page.select("#corpo > div").last().attr("style"));
    }

    @Test
    public void wrongCaptchaShowsTheControlCodeErrorAndEmptyPostsNothing() throws Exception {
        MainActivity activity = startMain();
        activity.mFabCaptcha.performClick();
        awaitRequests(2);
        // The empty answer posts nothing, so only three loadingtrue entries appear: none comes
        // from it.
        answerCaptcha("");
        answerCaptcha("x" + service.lastCaptcha());
        awaitRequests(3);
        assertEquals(actions.toString(), 3, Collections.frequency(actions, "loadingtrue"));
        assertEquals("Codice di controllo errato", snackbar(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void loadingLocksNavigationUntilTheRequestEnds() throws Exception {
        MainActivity activity = startMain();
        // Between hold and release the request does not end, so the locked state can be checked
        // while it runs.
        service.hold();
        activity.mFabRight.performClick();
        await("loadingtrue", 2);
        View tab = ((LinearLayout) activity.mTabLayout.getChildAt(0)).getChildAt(0);
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
        // All three buttons are disabled, and the right one shows a RotateDrawable while loading.
        assertFalse(activity.mFabLeft.isEnabled() || activity.mFabRight.isEnabled() || activity.mFabCaptcha.isEnabled());
        assertTrue(activity.mFabRight.getDrawable() instanceof RotateDrawable);
        // The tab swallows the touch, and the pager refuses swipes, so the page stays 0.
        assertTrue(tab.dispatchTouchEvent(down));
        assertFalse(activity.mViewPager.onTouchEvent(down));
        assertEquals(0, activity.mViewPager.getCurrentItem());

        // Once the request ends, the lock lifts, the spinner goes, and the pager is on page 1.
        service.release();
        awaitRequests(2);
        assertTrue(activity.mFabLeft.isEnabled() && activity.mFabRight.isEnabled() && activity.mFabCaptcha.isEnabled());
        assertFalse(activity.mFabRight.getDrawable() instanceof RotateDrawable);
        assertTrue(activity.mViewPager.onTouchEvent(down));
        assertEquals(1, activity.mViewPager.getCurrentItem());
    }

    @Test
    public void fabLeftAndBackStepBackAPage() throws Exception {
        MainActivity activity = startMain();
        activity.mViewPager.setCurrentItem(2);
        // The left button and back both step one page back. Back finishes the activity only from
        // page 0.
        activity.mFabLeft.performClick();
        assertEquals(1, activity.mViewPager.getCurrentItem());
        activity.onBackPressed();
        assertEquals(0, activity.mViewPager.getCurrentItem());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void serviceDownShowsTheConnectionErrorAndReleasesTheLock() throws Exception {
        MainActivity activity = startMain();
        // With the service down, the error shows in a snackbar. The right button is enabled again,
        // and the page stays 0.
        service.setAvailable(false);
        activity.mFabRight.performClick();
        awaitRequests(2);
        assertEquals("Errore di connessione", snackbar(activity));
        assertTrue(activity.mFabRight.isEnabled());
        assertEquals(0, activity.mViewPager.getCurrentItem());
    }

    @Test
    public void shareSendsThePageText() {
        // The activity reads its page from the html extra. Share wraps an ACTION_SEND of the page
        // text, here just the caption, in a chooser.
        Intent intent = new Intent().putExtra("html", "<div id='corpo'><table id='personali'><caption>Fiat Panda</caption></table></div>");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        activity.findViewById(R.id.fabShare).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND + " text/plain", send.getAction() + " " + send.getType());
        assertEquals("Fiat Panda", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
