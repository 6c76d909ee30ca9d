/*
 * Tests the sign-in path. MainActivity launched without a session starts RegistrationActivity,
 * whose WebView shows a trimmed sign-in page. Its WebViewClient decides for each URL whether to
 * let the WebView load it, open it through an ACTION_VIEW intent, reload the page, or take the
 * sso-id from the query, store it and finish. After signing in, the paused MainActivity is
 * restarted and must load the form.
 */
package it.zalleren.costichilometrici;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import it.zalleren.costichilometrici.models.FormModel;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.junit.Test;
import org.robolectric.Robolectric;

public class SignInTest extends AppTestSupport {

    /**
     * Built fresh in each test by startAtSignIn. webView and shownPage read from it.
     */
    private RegistrationActivity registration;

    private WebView webView() {
        return (WebView) registration.findViewById(R.id.webview);
    }

    private String shownPage() {
        // The page is given as data with a base URL, so the last such call holds the HTML
        // currently shown.
        return shadowOf(webView()).getLastLoadDataWithBaseURL().data;
    }

    /**
     * Launches MainActivity without signing in and opens the page it is sent to.
     */
    private void startAtSignIn() {
        MainActivity activity = launchMain();
        assertTrue(actions.toString(), actions.contains("registration"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(RegistrationActivity.class.getName(), intent.getComponent().getClassName());
        // MainActivity is paused and stopped as it is behind the new activity. The sign-in test
        // restarts it later.
        main.pause().stop();
        registration = Robolectric.buildActivity(RegistrationActivity.class, intent).setup().get();
    }

    @Test
    public void firstStartShowsTheCleanedSignInPage() {
        startAtSignIn();
        // The shown page gains a style hiding .dx and loses .header. It keeps one logo and the
        // username field, and ends with a 10em spacer div.
        Document page = Jsoup.parse(shownPage());
        assertTrue(page.select("style").first().html().contains(".dx { display: none; }"));
        assertTrue(page.select(".header").isEmpty());
        assertEquals(1, page.select(".contenuto > div:first-child > .logo img").size());
        assertEquals(1, page.select(".contenuto input[name=username]").size());
        assertEquals("height:10em;", page.select(".contenuto > div").last().attr("style"));
    }

    @Test
    public void signingInSavesTheIdClosesThePageAndTheFormLoads() throws Exception {
        startAtSignIn();
        // postSignIn gives the redirect URL. The client must intercept it, finish the page and
        // store the sso-id the URL ends with.
        String redirect = postSignIn("username=anna&password=bianchi");
        assertTrue(shadowOf(webView()).getWebViewClient().shouldOverrideUrlLoading(webView(), redirect));
        assertTrue(registration.isFinishing());
        assertTrue(redirect.endsWith("sso-id=" + ssoId(null)));
        // Once back in front, MainActivity sends its requests. After two have ended,
        // update_content is second to last and the form holds model 1001.
        main.restart().resume();
        awaitRequests(2);
        assertEquals("update_content", actions.get(actions.size() - 2));
        assertEquals("1001", FormModel.getInstance().getLstModelli());
    }

    @Test
    public void anIdTheServiceNoLongerKnowsIsRetriedWithoutAndEndsAtSignIn() {
        // An sso-id the service no longer knows is stored first. The launch still lands at
        // sign-in, and that stored id is unchanged.
        ssoId("scaduto");
        startAtSignIn();
        assertEquals("scaduto", ssoId(null));
    }

    @Test
    public void registerAndResetLinksOpenACustomTabWhileOtherSignInLinksReload() {
        startAtSignIn();
        WebViewClient client = shadowOf(webView()).getWebViewClient();
        String page = shownPage();
        // Both links are intercepted and leave the WebView as an ACTION_VIEW intent for the same
        // URL.
        for (String id : new String[]{"register", "sendResetCode"}) {
            String link = service.url() + "/login?do=genNotAuth&id=" + id;
            assertTrue(client.shouldOverrideUrlLoading(webView(), link));
            Intent tab = shadowOf(registration).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW + " " + link, tab.getAction() + " " + tab.getDataString());
        }
        webView().loadUrl("about:blank");
        // Any other genNotAuth id is intercepted too. No activity starts, the shown data is the
        // original page, and the page stays open.
        assertTrue(client.shouldOverrideUrlLoading(webView(), service.url() + "/login?do=genNotAuth&id=altro"));
        assertNull(shadowOf(registration).getNextStartedActivity());
        assertEquals(page, shownPage());
        assertFalse(registration.isFinishing());
    }

    @Test
    public void queryRules() {
        startAtSignIn();
        WebViewClient client = shadowOf(webView()).getWebViewClient();
        // Without a query, or with a do value other than genNotAuth, the client lets the WebView
        // load the URL itself.
        assertFalse(client.shouldOverrideUrlLoading(webView(), service.url() + "/login"));
        assertFalse(client.shouldOverrideUrlLoading(webView(), service.url() + "/login?do=altro&id=register"));
        assertNull(shadowOf(registration).getNextStartedActivity());
        // The sso-id value is URL-decoded, so %2B becomes + and + becomes a space. The first of
        // the two values is kept, and the page finishes.
        assertTrue(client.shouldOverrideUrlLoading(webView(), service.url() + "/login?a=1&sso-id=x%2By+z&sso-id=2"));
        assertEquals("x+y z", ssoId(null));
        assertTrue(registration.isFinishing());
    }
}
