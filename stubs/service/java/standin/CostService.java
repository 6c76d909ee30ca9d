/*
 * Stand-in for the outside cost service, which can't be reached here: a small HTTP server on this
 * machine that computes its pages from the request, the session and its data file catalogo.tsv.
 * It serves the selection form (SelezioneModello), the captcha image (jcaptcha), the cost page
 * (VisualizzaModello) and a plain sign-in page (/login) that hands out sso-ids. Sessions follow
 * the JSESSIONID cookie, which it sets.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import javax.imageio.ImageIO;

public class CostService {

    /** Segments a to g of each digit drawn in the captcha, one bit each. */
    private static final int[] DIGIT_SEGMENTS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
    /** The model columns of category, brand and fuel, which the lists filter on in this order. */
    private static final int[] FILTER_COLUMNS = {1, 2, 4};
    private static final int[] ANNUAL_KM = {10000, 15000, 20000, 25000, 30000};
    private static final double VAT = 1.22;
    private static final String PIXEL = "data:image/gif;base64,R0lGODlhAQABAIAAAP///wAAACH5BAEAAAAALAAAAAABAAEAAAICRAEAOw==";

    private final HttpServer server;
    private final List<String[]> categories = new ArrayList<>();
    private final List<String[]> models = new ArrayList<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Set<String> ssoIds = new HashSet<>();
    private final SecureRandom random = new SecureRandom();
    private volatile boolean available = true;
    private volatile String lastCaptcha;
    private volatile CountDownLatch gate = new CountDownLatch(0);

    private static class Session {
        String captcha;
        boolean signedIn;
    }

    private CostService(HttpServer server) throws IOException {
        this.server = server;
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                CostService.class.getResourceAsStream("catalogo.tsv"), StandardCharsets.UTF_8))) {
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                String[] fields = line.split("\t");
                if (fields[0].equals("C")) {
                    categories.add(fields);
                } else if (fields[0].equals("M")) {
                    models.add(fields);
                }
            }
        }
        server.createContext("/", this::handle);
    }

    /**
     * Starts the service on 127.0.0.1; port 0 takes a free one.
     */
    public static CostService start(int port) throws IOException {
        CostService service = new CostService(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0));
        service.server.start();
        return service;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The code of the captcha image served last. */
    public String lastCaptcha() {
        return lastCaptcha;
    }

    /** While false, every request gets 503, as when the service is down. */
    public void setAvailable(boolean available) {
        this.available = available;
    }

    /** While held, requests wait unanswered, as on a slow network, until released. */
    public void hold() {
        gate = new CountDownLatch(1);
    }

    public void release() {
        gate.countDown();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            gate.await();
            if (!available) {
                send(exchange, 503, "text/plain", "Servizio non disponibile".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> params = params(exchange);
            Session session = session(exchange);
            switch (exchange.getRequestURI().getPath()) {
                case "/CKInternet/SelezioneModello":
                    if (signedIn(exchange, session, params)) {
                        html(exchange, page("Selezione modello", formPage(params)));
                    }
                    break;
                case "/CKInternet/VisualizzaModello":
                    if (signedIn(exchange, session, params)) {
                        html(exchange, resultPage(session, params));
                    }
                    break;
                case "/CKInternet/jcaptcha":
                    session.captcha = String.format("%05d", random.nextInt(100000));
                    lastCaptcha = session.captcha;
                    send(exchange, 200, "image/png", captchaImage(session.captcha));
                    break;
                case "/login":
                    login(exchange, params);
                    break;
                default:
                    send(exchange, 404, "text/plain", "Pagina non trovata".getBytes(StandardCharsets.UTF_8));
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            exchange.close();
        }
    }

    /**
     * A known sso-id signs the session in and an unknown one gets the error page; a session that
     * isn't signed in is sent to the sign-in page.
     */
    private boolean signedIn(HttpExchange exchange, Session session, Map<String, String> params) throws IOException {
        String ssoId = params.get("sso-id");
        if (ssoId != null) {
            if (!ssoIds.contains(ssoId)) {
                html(exchange, page("error.html", "<p>Identificativo di accesso non valido.</p>"));
                return false;
            }
            session.signedIn = true;
        }
        if (!session.signedIn) {
            redirect(exchange, base(exchange) + "/login?do=genNotAuth");
        }
        return session.signedIn;
    }

    /**
     * The sign-in page; a post with user and password both given is sent on to a URL carrying a
     * fresh sso-id. Any user is accepted.
     */
    private void login(HttpExchange exchange, Map<String, String> params) throws IOException {
        String base = base(exchange);
        if (exchange.getRequestMethod().equals("POST")
                && !params.getOrDefault("username", "").isEmpty() && !params.getOrDefault("password", "").isEmpty()) {
            String ssoId = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
            ssoIds.add(ssoId);
            redirect(exchange, base + "/login?do=signedIn&sso-id=" + ssoId);
        } else if (params.containsKey("sso-id")) {
            html(exchange, page("Accesso eseguito", "<p>Accesso eseguito.</p>"));
        } else {
            html(exchange, page("Accesso", "<div class=\"header\"><div class=\"logo\"><img alt=\"Costi chilometrici\" src=\""
                    + PIXEL + "\"></div>Area riservata</div>"
                    + "<div class=\"contenuto\"><form method=\"post\" action=\"" + base + "/login\">"
                    + "<p><label>Utente <input type=\"text\" name=\"username\"></label></p>"
                    + "<p><label>Password <input type=\"password\" name=\"password\"></label></p>"
                    + "<p><input type=\"submit\" value=\"Accedi\"></p></form>"
                    + "<p><a href=\"" + base + "/login?do=genNotAuth&amp;id=register\">Registrati</a></p>"
                    + "<p><a href=\"" + base + "/login?do=genNotAuth&amp;id=sendResetCode\">Password dimenticata</a></p>"
                    + "</div>"));
        }
    }

    /**
     * The form, each list holding what fits the choices before it, with the posted value
     * selected when it still fits, else the first.
     */
    private String formPage(Map<String, String> params) {
        String[] category = category(params);
        boolean netAllowed = category[3].equals("s");
        List<String[]> brands = options(2, 3, category[1]);
        String brand = chosen(brands, params.get("lstMarche"));
        List<String[]> fuels = options(4, 5, category[1], brand);
        String fuel = chosen(fuels, params.get("selectAlim"));
        List<String[]> modelOptions = options(6, 7, category[1], brand, fuel);
        List<String[]> categoryOptions = new ArrayList<>();
        for (String[] fields : categories) {
            categoryOptions.add(new String[]{fields[1], fields[2]});
        }
        return "<form id=\"formSelezioneMod\" method=\"post\" action=\"SelezioneModello\">"
                + "<p><input type=\"text\" id=\"txtDataCalcolo\" name=\"txtDataCalcolo\" value=\"" + escape(date(params)) + "\"></p>"
                + select("selectCat", "selectCat", categoryOptions, category[1])
                + "<p><input type=\"checkbox\" id=\"txtCalcoloNetto\" name=\"txtCalcoloNetto\" value=\"1\""
                + (netAllowed ? "" : " disabled") + (netAllowed && "1".equals(params.get("txtCalcoloNetto")) ? " checked" : "")
                + "> Calcolo al netto dell'IVA</p>"
                + select("lstmarche", "lstMarche", brands, brand)
                + select("selectAlim", "selectAlim", fuels, fuel)
                + select("lstModelli", "lstModelli", modelOptions, chosen(modelOptions, params.get("lstModelli")))
                + "<p><img src=\"jcaptcha\" alt=\"Codice\"> <input type=\"text\" name=\"j_captcha_response\"></p>"
                + "<p><input type=\"submit\" name=\"btn_Calcola\" value=\"Calcola\"></p></form>";
    }

    /**
     * The cost page when the session's captcha code was given and the model fits the posted
     * choices, else the form again. A code serves one attempt.
     */
    private String resultPage(Session session, Map<String, String> params) {
        String code = session.captcha;
        session.captcha = null;
        String[] model = null;
        for (String[] fields : models) {
            if (fields[6].equals(params.get("lstModelli")) && fields[1].equals(params.get("selectCat"))
                    && fields[2].equals(params.get("lstMarche")) && fields[4].equals(params.get("selectAlim"))) {
                model = fields;
            }
        }
        if (code == null || !code.equals(params.get("j_captcha_response")) || model == null) {
            return page("Selezione modello", formPage(params));
        }
        String[] category = category(params);
        boolean net = category[3].equals("s") && "1".equals(params.get("txtCalcoloNetto"));
        String date = date(params);
        int age = Math.max(0, year(date) - Integer.parseInt(model[8]));
        double depreciation = Double.parseDouble(model[9]) * Math.pow(0.85, age) * 0.15;
        double fixed = Double.parseDouble(model[12]);
        double running = Double.parseDouble(model[10]) / 100 * Double.parseDouble(model[11]) + Double.parseDouble(model[13]);
        StringBuilder rows = new StringBuilder();
        for (int km : ANNUAL_KM) {
            double annual = (depreciation + fixed + km * running) / (net ? VAT : 1);
            rows.append(String.format(Locale.ITALY, "<tr><td>%,d</td><td>%,.0f</td><td>%.4f</td></tr>", km, annual, annual / km));
        }
        return page("Costi chilometrici", "<div id=\"header\">Costi chilometrici</div><div id=\"corpo\">"
                + "<div class=\"lft\"><img alt=\"Costi chilometrici\" src=\"" + PIXEL + "\"></div>"
                + "<h2>" + escape(model[3] + " " + model[7]) + "</h2>"
                + "<table id=\"personali\"><caption>" + escape(category[2] + ", " + model[5]) + ", calcolo al " + escape(date)
                + (net ? ", al netto dell'IVA" : ", IVA inclusa") + "</caption>"
                + "<tr><th>Km annui</th><th>Costo annuo (EUR)</th><th>Costo al km (EUR)</th></tr>" + rows + "</table>"
                + "<p class=\"redNote\">Valori indicativi.</p><a class=\"btn\" href=\"SelezioneModello\">Nuovo calcolo</a></div>");
    }

    private String[] category(Map<String, String> params) {
        for (String[] fields : categories) {
            if (fields[1].equals(params.get("selectCat"))) {
                return fields;
            }
        }
        return categories.get(0);
    }

    /**
     * The distinct {id, label} pairs of the given model columns among the models whose category,
     * brand and fuel, as far as given, are the given ones.
     */
    private List<String[]> options(int idColumn, int labelColumn, String... filter) {
        Map<String, String[]> options = new LinkedHashMap<>();
        for (String[] fields : models) {
            boolean fits = true;
            for (int i = 0; i < filter.length; i++) {
                fits &= fields[FILTER_COLUMNS[i]].equals(filter[i]);
            }
            if (fits) {
                options.put(fields[idColumn], new String[]{fields[idColumn], fields[labelColumn]});
            }
        }
        return new ArrayList<>(options.values());
    }

    private static String chosen(List<String[]> options, String posted) {
        for (String[] option : options) {
            if (option[0].equals(posted)) {
                return posted;
            }
        }
        return options.isEmpty() ? "" : options.get(0)[0];
    }

    private static String select(String id, String name, List<String[]> options, String selected) {
        StringBuilder html = new StringBuilder("<p><select id=\"" + id + "\" name=\"" + name + "\">");
        for (String[] option : options) {
            html.append("<option value=\"").append(escape(option[0])).append('"')
                    .append(option[0].equals(selected) ? " selected" : "").append('>')
                    .append(escape(option[1])).append("</option>");
        }
        return html.append("</select></p>").toString();
    }

    private static String date(Map<String, String> params) {
        String date = params.get("txtDataCalcolo");
        return (date == null || date.isEmpty()) ? new SimpleDateFormat("dd/MM/yyyy", Locale.ITALIAN).format(Calendar.getInstance().getTime()) : date;
    }

    private static int year(String date) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(new SimpleDateFormat("dd/MM/yyyy", Locale.ITALIAN).parse(date));
        } catch (ParseException e) {
            // An unreadable date counts as today.
        }
        return calendar.get(Calendar.YEAR);
    }

    /**
     * The code as a PNG of seven-segment digits.
     */
    private static byte[] captchaImage(String code) throws IOException {
        BufferedImage image = new BufferedImage(16 + 28 * code.length(), 56, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.WHITE);
        graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
        graphics.setColor(new Color(0x1A237E));
        for (int i = 0; i < code.length(); i++) {
            int segments = DIGIT_SEGMENTS[code.charAt(i) - '0'];
            int x = 8 + 28 * i;
            int[][] rects = {{x + 4, 8, 12, 4}, {x + 16, 12, 4, 16}, {x + 16, 28, 4, 16}, {x + 4, 44, 12, 4},
                    {x, 28, 4, 16}, {x, 12, 4, 16}, {x + 4, 26, 12, 4}};
            for (int s = 0; s < rects.length; s++) {
                if ((segments & (1 << s)) != 0) {
                    graphics.fillRect(rects[s][0], rects[s][1], rects[s][2], rects[s][3]);
                }
            }
        }
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    /**
     * The session of the JSESSIONID cookie, or a new one whose cookie is set.
     */
    private Session session(HttpExchange exchange) {
        String id = null;
        for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", new ArrayList<String>())) {
            for (String cookie : header.split(";")) {
                String[] pair = cookie.trim().split("=", 2);
                if (pair[0].equals("JSESSIONID") && pair.length == 2) {
                    id = pair[1];
                }
            }
        }
        if (id == null || !sessions.containsKey(id)) {
            id = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
            sessions.put(id, new Session());
            exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + id + "; Path=/");
        }
        return sessions.get(id);
    }

    /**
     * The query's parameters and, for a post, those of the form-encoded body.
     */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String part : ((query == null ? "" : query) + "&" + body).split("&")) {
            if (!part.isEmpty()) {
                String[] pair = part.split("=", 2);
                params.put(URLDecoder.decode(pair[0], StandardCharsets.UTF_8),
                        pair.length == 2 ? URLDecoder.decode(pair[1], StandardCharsets.UTF_8) : "");
            }
        }
        return params;
    }

    private static String base(HttpExchange exchange) {
        return "http://" + exchange.getRequestHeaders().getFirst("Host");
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + escape(title) + "</title></head><body>"
                + body + "</body></html>";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void redirect(HttpExchange exchange, String location) throws IOException {
        exchange.getResponseHeaders().add("Location", location);
        exchange.sendResponseHeaders(302, -1);
    }

    private static void html(HttpExchange exchange, String html) throws IOException {
        send(exchange, 200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
