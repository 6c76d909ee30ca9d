package it.zalleren.costichilometrici;

public class Globals {

    public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * The form and captcha URLs all use this host, which matches the cookie domain held in
     * ApiHandler. The system property "costichilometrici.url_base", when set, points them at
     * another host.
     */
    public static final String URL_BASE = System.getProperty("costichilometrici.url_base", "https://servizi.aci.it");
    public static final String URL_HTML_BASE = URL_BASE + "/CKInternet/";
    public static final String URL_HTML_REGISTRATION_BASE = "https://login.aci.it/";
    public static final String URL_SELECT_MODEL = URL_HTML_BASE + "SelezioneModello";
    public static final String URL_VIEW_MODEL = URL_HTML_BASE + "VisualizzaModello";
    public static final String URL_CAPTCHA = URL_BASE + "/CKInternet/jcaptcha";

    private static final String TAG = Globals.class.toString();

}
