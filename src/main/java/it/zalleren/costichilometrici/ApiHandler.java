/*
 * Performs the network calls behind the vehicle cost forms: it fetches or posts HTML pages with
 * Jsoup, downloads the captcha image, and reports results as Bundles posted on the EventBus under
 * an "action" key. formRequest and captchaRequest each wrap their work in a "loading" true/false
 * pair. All requests go through the singleton's one session cookie, which _httpRequest sends and
 * refreshes and _getAciCaptcha sends, so the captcha and the later form post share a server
 * session. Every call blocks on the network, so callers run it off the main thread.
 */
package it.zalleren.costichilometrici;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;

import de.greenrobot.event.EventBus;

import it.zalleren.costichilometrici.events.FormRequest;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class ApiHandler {

    public static final String TAG = ApiHandler.class.getName();

    private static ApiHandler mInstance = null;
    private String cookie_domain = "servizi.aci.it";
    private String cookie_key = "JSESSIONID";
    /**
     * Session id from the last response that set JSESSIONID; empty until then, and _httpRequest
     * attaches no cookie while it is empty.
     */
    private String cookie_value = "";

    protected ApiHandler() {
    }

    /**
     * Synchronized so two threads calling it first at the same time cannot create two instances,
     * each with its own session cookie.
     */
    public static synchronized ApiHandler getInstance() {
        if (null == mInstance) {
            mInstance = new ApiHandler();
        }
        return mInstance;
    }

    /**
     * Sends the request, retrying without the sso-id on the server's error page, then turns the
     * page into one result Bundle chosen by the request type.
     */
    public void formRequest(FormRequest formRequest) {
        Bundle b = new Bundle();
        b.putString("action", "loading");
        b.putBoolean("action_data", true);
        EventBus.getDefault().post(b);
        String sso_id = PreferenceManager.getDefaultSharedPreferences(MainApplication.getAppContext()).getString("sso-id", null);
        // Kept unchanged so the retry below can restore the URL without the sso-id suffix.
        String url = formRequest.url;
        if (sso_id != null) {
            // formRequest.url is changed in place and keeps the suffix when no retry happens; with
            // a stored id of abc, …/VisualizzaModello becomes …/VisualizzaModello?sso-id=abc.
            formRequest.url += "?sso-id=" + sso_id;
        }
        Document doc = _httpRequest(formRequest);
        // A page titled error.html is taken as a rejected sso-id and the request is sent once more
        // with the plain URL; a second error page is then handled like any other page.
        if (doc != null && doc.title().equals("error.html")) {
            // retry without the sso-id parameter
            formRequest.url = url;
            doc = _httpRequest(formRequest);
        }
        if (doc != null) {
            // location() is the final URL after any redirect; an unauthenticated page posts
            // registration with its HTML, and the switch below still runs on the same page.
            if (doc.location().contains("genNotAuth")) {
                b = new Bundle();
                b.putString("action", "registration");
                b.putString("html", doc.html());
                EventBus.getDefault().post(b);
            }
            // REQUEST_INITIAL loads the selection form, REQUEST_UPDATE loads it and signals the
            // next step, REQUEST_CALCULATE posts the form. For the last, getting the selection form
            // back means the server did not accept the post, which is reported as a validation
            // error.
            switch (formRequest.type) {
                case FormRequest.REQUEST_INITIAL: {
                    if (!doc.select("#formSelezioneMod").isEmpty()) {
                        formRequest.formModel.setPostData(doc);
                    } else {
                        b = new Bundle();
                        b.putString("action", "alert_connection");
                        EventBus.getDefault().post(b);
                    }
                    break;
                }
                case FormRequest.REQUEST_UPDATE: {
                    if (!doc.select("#formSelezioneMod").isEmpty()) {
                        formRequest.formModel.setPostData(doc);
                        b = new Bundle();
                        b.putString("action", "next_step");
                        EventBus.getDefault().post(b);
                    } else {
                        b = new Bundle();
                        b.putString("action", "alert_connection");
                        EventBus.getDefault().post(b);
                    }
                    break;
                }
                case FormRequest.REQUEST_CALCULATE: {
                    if (doc.select("#formSelezioneMod").isEmpty()) {
                        b = new Bundle();
                        b.putString("action", "show_vehicle");
                        b.putString("html", doc.html());
                        EventBus.getDefault().post(b);
                    } else {
                        b = new Bundle();
                        b.putString("action", "calculate_validation_error");
                        EventBus.getDefault().post(b);
                    }
                    break;
                }
                default:
                    break;
            }
        }
        // Posted after every path that returns normally, including a null page, so listeners
        // always leave the loading state.
        b = new Bundle();
        b.putString("action", "loading");
        b.putBoolean("action_data", false);
        EventBus.getDefault().post(b);
    }

    public void captchaRequest(FormRequest formRequest) {
        Bundle b = new Bundle();
        b.putString("action", "loading");
        b.putBoolean("action_data", true);
        EventBus.getDefault().post(b);
        // Null both on a network failure and when the response cannot be decoded as an image.
        Bitmap bitmap = _getAciCaptcha(formRequest);
        if (bitmap != null) {
            b = new Bundle();
            b.putString("action", "show_captcha");
            b.putParcelable("bitmap", bitmap);
            EventBus.getDefault().post(b);
        } else {
            b = new Bundle();
            b.putString("action", "alert_connection");
            EventBus.getDefault().post(b);
        }
        b = new Bundle();
        b.putString("action", "loading");
        b.putBoolean("action_data", false);
        EventBus.getDefault().post(b);
    }

    /**
     * Returns null on any failure, after posting "alert_connection"; callers then skip their
     * result handling. REQUEST_UPDATE and REQUEST_CALCULATE require formRequest.formModel to be
     * set.
     */
    public Document _httpRequest(FormRequest formRequest) {
        Document doc = null;
        Connection conn = Jsoup.connect(formRequest.url);
        conn.method(formRequest.method);
        conn.timeout(12000);
        conn.referrer("https://servizi.aci.it/CKInternet/SelezioneModello");
        conn.header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
        // Only update and calculate requests carry form fields; other types are sent without form
        // data.
        switch (formRequest.type) {
            case FormRequest.REQUEST_UPDATE: {
                // For an update, the captcha answer is cleared before the post data is built.
                formRequest.formModel.setJ_captcha_response("");
                Map<String, String> data = formRequest.formModel.getPostData();
                conn.data(data);
                break;
            }
            case FormRequest.REQUEST_CALCULATE: {
                Map<String, String> data = formRequest.formModel.getPostData();
                conn.data(data);
                break;
            }
            default:
                break;

        }
        // compareTo returns 0 only for equal strings, so the cookie is added only once a session
        // id is known.
        if (cookie_value.compareTo("") != 0) {
            conn.cookie(cookie_key, cookie_value);
        }
        try {
            Connection.Response res = conn.execute();
            doc = res.parse();
            // The stored id is replaced only when the response sets the cookie, so the session
            // survives replies that do not repeat it.
            if (res.hasCookie(cookie_key)) {
                cookie_value = res.cookie(cookie_key);
            }
        } catch (Exception e) {
            Bundle b = new Bundle();
            b.putString("action", "alert_connection");
            EventBus.getDefault().post(b);
        }
        return doc;
    }

    /**
     * Fetches the captcha within the stored session so the server can match the answer in the
     * later form post; null on an IOException.
     */
    private Bitmap _getAciCaptcha(FormRequest formRequest) {
        Bitmap img = null;
        URL url;
        HttpURLConnection connection = null;
        try {
            url = new URL(formRequest.url);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("Cookie", cookie_key + "=" + cookie_value);
            InputStream is = connection.getInputStream();
            img = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return img;
    }


}
