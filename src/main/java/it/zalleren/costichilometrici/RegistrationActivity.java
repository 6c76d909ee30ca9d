/*
 * Shows a registration page, received as HTML in the "html" intent extra, in a WebView after
 * restyling it with Jsoup. Each link tap is checked by its query string. An "sso-id" parameter is
 * saved to the default shared preferences and closes the screen. A do=genNotAuth link reloads the
 * restyled page and, when its id is register or sendResetCode, also opens the link in a Custom
 * Tab. Any other link loads in the WebView as usual.
 */
package it.zalleren.costichilometrici;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.customtabs.CustomTabsIntent;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mopub.mobileads.MoPubView;

import de.greenrobot.event.EventBus;

import java.net.URL;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class RegistrationActivity extends AppCompatActivity {
    public static final String TAG = WebViewActivity.class.getName();
    WebView mWebView;
    String html = "";
    private MoPubView moPubView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        setupAd();
        setupToolbar();
        setupPage();
    }

    @Override
    protected void onStart() {
        // Registers for Bundle events. The empty onEventAsync at the end of the class is what lets
        // EventBus accept this subscriber.
        EventBus.getDefault().register(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        // onPause may already have unregistered this activity, so the check avoids unregistering
        // twice.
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
        if (moPubView != null)
            moPubView.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean handled = false;
        // The up button simply finishes, which returns to the previous activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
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

    private void setupPage() {
        final Bundle extras = getIntent().getExtras();
        // Without extras, html stays empty and an empty page is loaded.
        if (extras != null) {
            html = extras.getString("html");
        }

        mWebView = (WebView) findViewById(R.id.webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Force links and redirects to open in the WebView instead of in a browser
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Snackbar.make(findViewById(R.id.coordinatorLayout), getString(R.string.msg_connection_error), Snackbar.LENGTH_SHORT).show();
                Log.d(TAG, "WebViewClient error, url: " + failingUrl + " description: " + description);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A URL that cannot be parsed, or that has no query, makes splitQuery throw. The
                // error is printed and params stays null, so the link falls through to the default
                // handling.
                Map<String, List<String>> params = null;
                try {
                    params = splitQuery(new URL(url));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (params != null) {
                    if (params.containsKey("sso-id")) {
                        // Only the first sso-id value is kept. commit writes it synchronously
                        // before finish closes the screen.
                        String sso_id = params.get("sso-id").get(0);
                        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(MainApplication.getAppContext());
                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putString("sso-id", sso_id);
                        editor.commit();
                        RegistrationActivity.this.finish();
                        return true;
                    } else if (params.containsKey("do") && params.get("do").get(0).equals("genNotAuth")) {
                        // Reloads the stored page. By now html already holds the restyled version
                        // assigned in setupPage.
                        mWebView.loadDataWithBaseURL(Globals.URL_HTML_REGISTRATION_BASE, RegistrationActivity.this.html, "text/html", "UTF-8", null);
                        // The Custom Tab uses the app's primary and accent colours and hides its
                        // URL bar on scroll.
                        if (params.containsKey("id") && (params.get("id").get(0).equals("register") || params.get("id").get(0).equals("sendResetCode"))) {
                            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                            builder.setToolbarColor(getResources().getColor(R.color.my_primary));
                            builder.enableUrlBarHiding();
                            builder.setSecondaryToolbarColor(getResources().getColor(R.color.my_accent));
                            CustomTabsIntent customTabsIntent = builder.build();
                            customTabsIntent.launchUrl(RegistrationActivity.this, Uri.parse(url));
                        }

                        return true;
                    }
                }
                // All other links get the default handling, which lets the WebView load the URL
                // itself.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        html = cleanHTML(html);
        mWebView.loadDataWithBaseURL(Globals.URL_HTML_REGISTRATION_BASE, html, "text/html", "UTF-8", null);
    }

    /**
     * Groups query parameters by decoded key, keeping the order in which keys first appear and
     * every repeated value. For a=1&a=2&b&c= the result is a=[1, 2], b=[null], c=[null]. A pair
     * without "=" keeps its raw text as the key, an empty value becomes null, and a pair starting
     * with "=" keeps its whole undecoded text as the key.
     */
    private static Map<String, List<String>> splitQuery(URL url) throws Exception {
        final Map<String, List<String>> query_pairs = new LinkedHashMap<String, List<String>>();
        final String[] pairs = url.getQuery().split("&");
        for (String pair : pairs) {
            final int idx = pair.indexOf("=");
            final String key = idx > 0 ? URLDecoder.decode(pair.substring(0, idx), "UTF-8") : pair;
            if (!query_pairs.containsKey(key)) {
                query_pairs.put(key, new LinkedList<String>());
            }
            final String value = idx > 0 && pair.length() > idx + 1 ? URLDecoder.decode(pair.substring(idx + 1), "UTF-8") : null;
            query_pairs.get(key).add(value);
        }
        return query_pairs;
    }

    /**
     * Prepends a style block to the body and puts a centred copy of the .logo element at the top
     * of .contenuto. It then removes .header and appends a tall empty div to the end of
     * .contenuto. If no .logo exists, the copy is an empty div.
     */
    private String cleanHTML(String html) {
        String css = "";
        css += "<style type='text/css'>";
        css += ".titolo_bordo { border: none; }";
        css += ".centra { width: 100%; }";
        css += ".grid_2_estesa .col { width: 100%; }";
        css += ".col { float: initial; }";
        css += ".pad { padding: 0px 10px; }";
        css += ".submit { padding: 0; }";
        css += ".dx { display: none; }";
        css += "</style>";

        Document doc = Jsoup.parse(html, Globals.URL_HTML_REGISTRATION_BASE);
        doc.select("body").prepend(css);
        String img = "";
        img += "<div style='width:100%;text-align:center;'>";
        img += doc.select(".logo").outerHtml();
        img += "</div>";
        doc.select(".contenuto").prepend(img);
        doc.select(".header").remove();
        String spacer = "<div style='height:10em;'>";
        doc.select(".contenuto").append(spacer);
        return doc.outerHtml();
    }

    /**
     * Does nothing. EventBus refuses to register a class that has no onEvent method, so this
     * method keeps the register call in onStart working. It runs on a background thread for each
     * Bundle posted while the activity is registered.
     */
    public void onEventAsync(Bundle bundle) {
    }
}
