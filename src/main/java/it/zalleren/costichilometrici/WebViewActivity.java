/*
 * Shows a fetched HTML result page in a WebView after trimming it, with a banner ad, an up button
 * and two floating buttons that share the page text or save the current form as a favourite.
 * onCreate sets the layout first, then wires ad, toolbar, buttons and page. Saving goes through
 * the event bus: the favourite button posts a FavouriteEvent, onEventAsync writes it to Realm off
 * the main thread and posts Bundle messages, and onEventMainThread turns those into button states
 * and snackbars. This subscriber receives events only between onResume and onPause.
 */
package it.zalleren.costichilometrici;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mopub.mobileads.MoPubView;

import de.greenrobot.event.EventBus;

import io.realm.Realm;

import it.zalleren.costichilometrici.events.FavouriteEvent;
import it.zalleren.costichilometrici.models.Favourite;
import it.zalleren.costichilometrici.models.FormModel;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class WebViewActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = WebViewActivity.class.getName();
    /**
     * Page markup: empty until setupPage reads the "html" extra, then replaced by the cleaned
     * markup, which both the WebView and the share button use.
     */
    String html = "";
    WebView mWebView;
    FloatingActionButton mFabShare;
    FloatingActionButton mFabFavourite;
    ObjectAnimator mFabShareAnimator;
    ObjectAnimator mFabFavouriteAnimator;
    private MoPubView moPubView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the setup calls, which all look up views in this layout.
        setContentView(R.layout.webviewlayout);

        setupAd();
        setupToolbar();
        setupFabs();
        setupPage();
    }

    /**
     * Registered in onResume and unregistered in both onPause and onStop. The isRegistered checks
     * stop the second unregister from running on an already unregistered subscriber.
     */
    @Override
    protected void onResume() {
        EventBus.getDefault().register(this);
        super.onResume();
    }

    @Override
    protected void onStop() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onStop();
    }

    @Override
    protected void onPause() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (moPubView != null) {
            moPubView.destroy();
        }
        // Both animators repeat without end, so they are cancelled here to stop them driving the
        // buttons after destruction.
        mFabShareAnimator.cancel();
        mFabFavouriteAnimator.cancel();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;

        // The home item is the up arrow enabled in setupToolbar; it simply closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            ret = true;
        } else {
            ret = super.onOptionsItemSelected(item);
        }

        return ret;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fabShare:
                // Shares the text of the page shown, through the system share sheet.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                // By now html holds the cleaned markup, so the shared text lacks the parts
                // cleanHTML removed.
                share.putExtra(Intent.EXTRA_TEXT, Jsoup.parse(html).text());
                startActivity(Intent.createChooser(share, getString(R.string.lbl_share)));
                break;
            case R.id.fabFavourite:
                // Only posts the current form as JSON; the save itself happens in onEventAsync on
                // a background thread.
                EventBus.getDefault().post(new FavouriteEvent(FormModel.getInstance().toJson(), FavouriteEvent.EVENT_CREATE));
                break;
        }
    }

    private void setupAd() {
        moPubView = (MoPubView) findViewById(R.id.mopub_ad);
        moPubView.setAdUnitId(getString(R.string.mopub_banner_ad_unit_id));
        moPubView.setAutorefreshEnabled(true);
        moPubView.setKeywords(getString(R.string.mopub_banner_keywords));
        moPubView.loadAd();
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void setupFabs() {
        mFabShare = (FloatingActionButton) findViewById(R.id.fabShare);
        mFabShare.setOnClickListener(this);

        mFabFavourite = (FloatingActionButton) findViewById(R.id.fabFavourite);
        mFabFavourite.setOnClickListener(this);

        // Drawable levels run from 0 to 10000, so each button sweeps its icon through the full
        // level range and restarts indefinitely.
        mFabShareAnimator = ObjectAnimator.ofInt(mFabShare, "ImageLevel", 0, 10000);
        mFabShareAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mFabShareAnimator.start();

        mFabFavouriteAnimator = ObjectAnimator.ofInt(mFabFavourite, "ImageLevel", 0, 10000);
        mFabFavouriteAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mFabFavouriteAnimator.start();
    }

    private void setupPage() {
        Bundle extras = getIntent().getExtras();

        // Without extras html stays empty, and cleanHTML then yields a bare document holding only
        // the injected style.
        if (extras != null) {
            html = extras.getString("html");
        }

        mWebView = (WebView) findViewById(R.id.webview);
        mWebView.getSettings().setBuiltInZoomControls(false);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Snackbar.make(findViewById(R.id.coordinatorLayout), getString(R.string.msg_connection_error), Snackbar.LENGTH_SHORT).show();
                Log.d(TAG, "WebViewClient error, url: " + failingUrl + " description: " + description);
            }
        });
        html = cleanHTML(html);
        // The base URL lets relative links, images and stylesheets in the markup resolve against
        // the remote site.
        mWebView.loadDataWithBaseURL("https://servizi.aci.it/CKInternet/", html, "text/html", "UTF-8", null);
    }

    /**
     * The Async suffix makes the event bus run this on a background thread, so the Realm write
     * never blocks the UI; it reaches the UI only through Bundles handled by onEventMainThread.
     * Only EVENT_CREATE is acted on.
     */
    public void onEventAsync(FavouriteEvent event) {
        switch (event.type) {
            case FavouriteEvent.EVENT_CREATE:
                // Start loading
                Bundle bundleLoading = new Bundle();
                bundleLoading.putString("action", "loading");
                bundleLoading.putBoolean("action_data", true);
                EventBus.getDefault().post(bundleLoading);
                // Do db stuff
                Realm realm = Realm.getInstance(this);
                try {
                    realm.beginTransaction();
                    // Creates the record, or overwrites the one with the same primary key
                    // lstModelli, so saving the same model twice leaves one favourite.
                    realm.createOrUpdateObjectFromJson(Favourite.class, event.data);
                    realm.commitTransaction();
                    Bundle bundle = new Bundle();
                    bundle.putString("action", "vehicle_saved");
                    EventBus.getDefault().post(bundle);
                } catch (Exception ex) {
                    // Any failure, including malformed JSON, rolls back the write so the Realm is
                    // not left in an open transaction, then reports the error.
                    realm.cancelTransaction();
                    Bundle bundle = new Bundle();
                    bundle.putString("action", "vehicle_saving_error");
                    EventBus.getDefault().post(bundle);
                } finally {
                    // Stop loading
                    Bundle bundleLoadingStop = new Bundle();
                    // Posted on success and on failure alike, so buttons disabled at the start are
                    // re-enabled either way.
                    bundleLoadingStop.putString("action", "loading");
                    bundleLoadingStop.putBoolean("action_data", false);
                    EventBus.getDefault().post(bundleLoadingStop);
                    realm.close();
                }
                break;
        }
    }

    public void onEventMainThread(Bundle bundle) {
        // Bundles without an action get a placeholder that matches no branch, so they are ignored.
        String action = bundle.getString("action", "NO_ACTION");

        if (action.compareTo("loading") == 0) {
            // A loading message without action_data is ignored; true disables both buttons during
            // the save and false re-enables them.
            if (bundle.containsKey("action_data")) {
                boolean loading = bundle.getBoolean("action_data");

                if (loading) {
                    mFabShare.setEnabled(false);
                    mFabFavourite.setEnabled(false);
                } else {
                    mFabShare.setEnabled(true);
                    mFabFavourite.setEnabled(true);
                }
            }
        } else if (action.compareTo("vehicle_saved") == 0) {
            Snackbar.make(findViewById(R.id.coordinatorLayout), R.string.msg_vehicle_saved, Snackbar.LENGTH_SHORT).show();
        } else if (action.compareTo("vehicle_saving_error") == 0) {
            Snackbar.make(findViewById(R.id.coordinatorLayout), R.string.msg_vehicle_saving_error, Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Rewrites the result page for mobile display: CSS at the top of body widens the #personali
     * table, the logo image is copied to the top of #corpo, and the header, buttons, red notes and
     * iframes are stripped. Selectors that match nothing leave that step without effect.
     */
    private String cleanHTML(String html) {
        String newCSS = "";
        newCSS += "<style type='text/css'>";
        newCSS += "#personali { width: 100%; }";
        newCSS += "#personali caption { padding: 0px; }";
        newCSS += "</style>";

        Document doc = Jsoup.parse(html, "https://servizi.aci.it/CKInternet/");

        doc.select("body").prepend(newCSS);

        String logo = "";
        logo += "<div style='width:100%;text-align:center;'>";
        // Captured as a string before the removals below, so the copy survives even if its source
        // is later removed; with no match the wrapper div is empty.
        logo += doc.select(".lft img").outerHtml();
        logo += "</div>";

        doc.select("#corpo").prepend(logo);

        doc.select("#header").remove();
        doc.select(".btn").remove();
        doc.select("p.redNote").remove();
        doc.select("iframe").remove();

        // Add spacer at the end
        String spacer = "<div style='height:10em;'>";
        doc.select("#corpo").append(spacer);

        return doc.outerHtml();
    }
}
