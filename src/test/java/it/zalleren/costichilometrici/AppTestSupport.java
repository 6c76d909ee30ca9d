package it.zalleren.costichilometrici;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListFragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.SubscriberExceptionEvent;

import it.zalleren.costichilometrici.models.FormModel;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import standin.CostService;

/**
 * Runs the app against the cost service stand-in, started once on a free port, and records the
 * actions the app posts on its EventBus ("loading" with its value: "loadingtrue", "loadingfalse").
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

    protected static CostService service;

    protected ActivityController<MainActivity> main;

    protected final List<String> actions = new CopyOnWriteArrayList<>();

    private final List<Throwable> failures = new CopyOnWriteArrayList<>();

    @Before
    public void startService() throws IOException {
        if (service == null) {
            service = CostService.start(0);
            System.setProperty("costichilometrici.url_base", service.url());
        }
        service.setAvailable(true);
        service.release();
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ReflectionHelpers.setStaticField(FormModel.class, "mInstance", null);
        ReflectionHelpers.setStaticField(ApiHandler.class, "mInstance", null);
        // Below the app's priority, so an action is recorded only once the app's handlers have it.
        EventBus.getDefault().register(this, -1);
    }

    /**
     * EventBus catches what a subscriber throws and posts it; no test may leave one.
     */
    @After
    public void noSubscriberFailed() {
        assertTrue(failures.toString(), failures.isEmpty());
    }

    public void onEvent(SubscriberExceptionEvent event) {
        failures.add(event.throwable);
    }

    public void onEvent(Bundle event) {
        String action = event.getString("action");
        actions.add(action.equals("loading") ? action + event.getBoolean("action_data") : action);
    }

    /**
     * Posts the stand-in's sign-in form as a user would and gives the URL it redirects to.
     */
    protected static String postSignIn(String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(service.url() + "/login").openConnection();
        connection.setInstanceFollowRedirects(false);
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.getBytes("UTF-8"));
        return connection.getHeaderField("Location");
    }

    /**
     * Signs in and saves the sso-id where the app keeps it.
     */
    protected static void signIn() throws IOException {
        String location = postSignIn("username=mario&password=rossi");
        ssoId(location.substring(location.indexOf("sso-id=") + 7));
    }

    protected static String ssoId(String ssoId) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        if (ssoId != null) {
            preferences.edit().putString("sso-id", ssoId).commit();
        }
        return preferences.getString("sso-id", null);
    }

    /**
     * Waits until count requests in all have finished, then runs what they left for the UI.
     */
    protected void awaitRequests(int count) {
        await("loadingfalse", count);
    }

    /**
     * Runs the UI until the action has been posted count times in all.
     */
    protected void await(String action, int count) {
        long deadline = System.currentTimeMillis() + 20000;
        while (Collections.frequency(actions, action) < count) {
            assertTrue("requests pending: " + actions, System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Signs in, launches MainActivity and waits for the form. The service answers once the
     * activity is on screen, as over a real network.
     */
    protected MainActivity startMain() throws IOException {
        signIn();
        return launchMain();
    }

    protected MainActivity launchMain() {
        service.hold();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        service.release();
        awaitRequests(1);
        return main.get();
    }

    /**
     * Types the code into the captcha dialog shown last and confirms it.
     */
    protected static void answerCaptcha(String code) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.captchaText)).setText(code);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String snackbar(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        TextView text = (TextView) activity.findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /**
     * Lets animation frames run only as the clock moves, so an animation started with the screen
     * still runs after it (Robolectric stops an endless one after two rounds).
     */
    protected static void holdFrames() {
        ShadowChoreographer.setPaused(true);
    }

    /**
     * Whether the FAB's image level moves from one animation frame to the next, 100 ms later.
     */
    protected static boolean animates(View fab) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        int level = ((ImageView) fab).getDrawable().getLevel();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return ((ImageView) fab).getDrawable().getLevel() != level;
    }

    protected static ListView page(MainActivity activity, int position) {
        return ((ListFragment) activity.mViewPagerAdapter.getItem(position)).getListView();
    }
}
