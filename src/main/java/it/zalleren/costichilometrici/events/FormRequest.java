/*
 * Describes one form request: the target URL, the Jsoup HTTP method, a kind code (initial, update,
 * calculate or captcha) and the form state it carries.
 */
package it.zalleren.costichilometrici.events;

import it.zalleren.costichilometrici.models.FormModel;

import org.jsoup.Connection;

public class FormRequest {
    public static final int REQUEST_INITIAL = 100;
    public static final int REQUEST_UPDATE = 101;
    public static final int REQUEST_CALCULATE = 102;
    public static final int REQUEST_CAPTCHA = 103;

    public String url;
    public Connection.Method method;
    public int type;
    public FormModel formModel;

    public FormRequest(String url, Connection.Method method, int type, FormModel form) {
        this.url = url;
        this.method = method;
        this.type = type;
        formModel = form;
    }
}
