/*
 * Launches MainActivity and, when it started another activity, builds that one as the activity in
 * front. It then prints the screen as a user would find it: tabs with the current one, toolbar
 * menu, banner class, date, the net-calculation box, and each list page with its checked option.
 * It also prints the front WebView's page text and any snackbar on either activity.
 */
package it.zalleren.costichilometrici;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.jsoup.Jsoup;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as its host does: MainActivity, with MainApplication, under Robolectric, against
 * the cost service stand-in on this machine. Once the first request has finished it prints what
 * the screen shows and draws it to target/start-screen.png (MainActivity also to
 * target/start-main.png). Run: mvn -q test -Dtest=StartApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestSupport {

    @Test
    public void start() throws Exception {
        MainActivity mainActivity = launchMain();
        Activity front = mainActivity;
        Intent next = shadowOf(mainActivity).getNextStartedActivity();
        // Only the first started intent is followed. MainActivity is paused and stopped first, as
        // it would be in the background.
        if (next != null) {
            main.pause().stop();
            // The class comes from the intent's component, so whichever activity MainActivity
            // started can be built.
            front = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        System.out.println("Cost service stand-in: " + service.url());
        System.out.println("In front: " + front.getClass().getSimpleName());
        System.out.println("MainActivity tabs:");
        for (int i = 0; i < mainActivity.mTabLayout.getTabCount(); i++) {
            System.out.println("  " + mainActivity.mTabLayout.getTabAt(i).getText() + (i == mainActivity.mViewPager.getCurrentItem() ? " (current)" : ""));
        }
        Menu menu = ((Toolbar) mainActivity.findViewById(R.id.toolbar)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            System.out.println("  menu: " + menu.getItem(i).getTitle());
        }
        System.out.println("  banner: " + mainActivity.findViewById(R.id.mopub_ad).getClass().getName());
        System.out.println("  date: " + ((TextView) mainActivity.findViewById(R.id.txtDataCalcolo)).getText());
        CheckBox net = (CheckBox) mainActivity.findViewById(R.id.chkCalcoloNetto);
        System.out.println("  net calculation: " + (net.isEnabled() ? "" : "disabled, ") + (net.isChecked() ? "checked" : "not checked"));
        // Pages from 1 onward are cast to ListFragment and printed with their titles.
        for (int page = 1; page < mainActivity.mViewPagerAdapter.getCount(); page++) {
            ListView list = ((ListFragment) mainActivity.mViewPagerAdapter.getItem(page)).getListView();
            System.out.println("  " + mainActivity.mViewPagerAdapter.getPageTitle(page) + ":");
            // Footer views are left out of the count, so only options are printed, with (x)
            // marking the checked one.
            for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
                System.out.println("    (" + (list.isItemChecked(i) ? "x" : " ") + ") " + list.getAdapter().getItem(i));
            }
        }
        WebView webView = (WebView) front.findViewById(R.id.webview);
        // A front activity with no WebView, or one that has loaded no data yet, prints no page.
        if (webView != null && shadowOf(webView).getLastLoadDataWithBaseURL() != null) {
            System.out.println(front.getClass().getSimpleName() + " page: " + Jsoup.parse(shadowOf(webView).getLastLoadDataWithBaseURL().data).text());
        }
        for (Activity activity : new Activity[]{mainActivity, front}) {
            // findViewById gives null when no snackbar is showing, which is printed as none.
            TextView snackbar = (TextView) activity.findViewById(android.support.design.R.id.snackbar_text);
            System.out.println(activity.getClass().getSimpleName() + " snackbar: " + (snackbar == null ? "none" : snackbar.getText()));
        }
        draw(front, "target/start-screen.png");
        draw(mainActivity, "target/start-main.png");
    }

    private static void draw(Activity activity, String path) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. PNG is lossless, so quality 100 keeps
        // every pixel.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // try-with-resources closes the file even when compress throws.
        try (FileOutputStream out = new FileOutputStream(new File(path))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen drawn to " + path);
    }
}
