package it.zalleren.costichilometrici;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jsoup.Jsoup;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import standin.CostService;

/**
 * Starts the app as its host does: MainActivity, with MainApplication, under Robolectric, against
 * the cost service stand-in on this machine. Once the first request has finished it prints what
 * the screen shows and draws it to target/start-screen.png (MainActivity also to
 * target/start-main.png). Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private final List<String> actions = new CopyOnWriteArrayList<>();

    public void onEvent(Bundle event) {
        actions.add(event.getString("action") + event.getBoolean("action_data"));
    }

    @Test
    public void start() throws Exception {
        CostService service = CostService.start(0);
        System.setProperty("costichilometrici.url_base", service.url());
        EventBus.getDefault().register(this);
        service.hold();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        service.release();
        for (long deadline = System.currentTimeMillis() + 20000; !actions.contains("loadingfalse") && System.currentTimeMillis() < deadline; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity main = controller.get();
        Activity front = main;
        Intent next = shadowOf(main).getNextStartedActivity();
        if (next != null) {
            controller.pause().stop();
            front = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        System.out.println("Cost service stand-in: " + service.url());
        System.out.println("In front: " + front.getClass().getSimpleName());
        System.out.println("MainActivity tabs:");
        for (int i = 0; i < main.mTabLayout.getTabCount(); i++) {
            System.out.println("  " + main.mTabLayout.getTabAt(i).getText() + (i == main.mViewPager.getCurrentItem() ? " (current)" : ""));
        }
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            System.out.println("  menu: " + menu.getItem(i).getTitle());
        }
        System.out.println("  banner: " + main.findViewById(R.id.mopub_ad).getClass().getName());
        System.out.println("  date: " + ((TextView) main.findViewById(R.id.txtDataCalcolo)).getText());
        CheckBox net = (CheckBox) main.findViewById(R.id.chkCalcoloNetto);
        System.out.println("  net calculation: " + (net.isEnabled() ? "" : "disabled, ") + (net.isChecked() ? "checked" : "not checked"));
        for (int page = 1; page < main.mViewPagerAdapter.getCount(); page++) {
            ListView list = ((ListFragment) main.mViewPagerAdapter.getItem(page)).getListView();
            System.out.println("  " + main.mViewPagerAdapter.getPageTitle(page) + ":");
            for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
                System.out.println("    (" + (list.isItemChecked(i) ? "x" : " ") + ") " + list.getAdapter().getItem(i));
            }
        }
        WebView webView = (WebView) front.findViewById(R.id.webview);
        if (webView != null && shadowOf(webView).getLastLoadDataWithBaseURL() != null) {
            System.out.println(front.getClass().getSimpleName() + " page: " + Jsoup.parse(shadowOf(webView).getLastLoadDataWithBaseURL().data).text());
        }
        for (Activity activity : new Activity[]{main, front}) {
            TextView snackbar = (TextView) activity.findViewById(android.support.design.R.id.snackbar_text);
            System.out.println(activity.getClass().getSimpleName() + " snackbar: " + (snackbar == null ? "none" : snackbar.getText()));
        }
        draw(front, "target/start-screen.png");
        draw(main, "target/start-main.png");
        service.stop();
    }

    private static void draw(Activity activity, String path) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(path))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen drawn to " + path);
    }
}
