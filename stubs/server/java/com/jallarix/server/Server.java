// Stands in for the app's backend, the ASP.NET SOAP server behind OkHttpUtils.WebUrl
// (https://www.meter-service.example/WRCServer/<service>.asmx): answers each SOAP method from Store, on 127.0.0.1.
// Under / (OkHttpUtils.ImageUrl) it serves only the web pay platform's page of a bill, /pay/<billNo>; images: 404.
package com.jallarix.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class Server {

    /** One SOAP method: its parameters (element name → text) in, the reply out. */
    interface Handler {
        Reply handle(Map<String, String> params);
    }

    private static final String PREFIX = "/WRCServer/";

    private final Store store = new Store();
    private final Ledger ledger = new Ledger(store);
    private final Map<String, Handler> handlers = new HashMap<>();
    private final Map<String, String> services = new HashMap<>();
    private HttpServer http;
    private ExecutorService executor;

    private Server() {
    }

    /** Answers method when it is posted to service (the .asmx file, compared ignoring case as IIS does). */
    void add(String service, String method, Handler handler) {
        handlers.put(method, handler);
        services.put(method, service);
    }

    /** Starts a server on 127.0.0.1:port (0 = any free port). */
    public static Server start(int port) throws IOException {
        Server s = new Server();
        Accounts.addTo(s, s.store);
        Home.addTo(s, s.store);
        MeterData.addTo(s, s.store);
        Recharge.addTo(s, s.ledger);
        Cards.addTo(s, s.ledger);
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.http.createContext("/", s::exchange);
        s.executor = Executors.newFixedThreadPool(4);
        s.http.setExecutor(s.executor);
        s.http.start();
        s.store.appUrl = "http://127.0.0.1:" + s.port() + "/apk/jallarix.apk";
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The last SMS check code sent to mobile, or null: what the phone shows, for tests. */
    public String lastSmsCode(String mobile) {
        synchronized (store) {
            return store.smsSent.get(mobile);
        }
    }

    /** A copy of the user's profile columns (Store.PROFILE), or null when there is no such user: for tests. */
    public Map<String, String> profile(String userId) {
        synchronized (store) {
            Store.User u = store.user(userId);
            return u == null ? null : new LinkedHashMap<>(u.info);
        }
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** For tests, as the pay platform's notice: the unpaid bill billNo becomes paid; false if there is no such bill. */
    public boolean payBill(String billNo) {
        synchronized (store) {
            return ledger.pay(billNo);
        }
    }

    /** For tests: meterId's card (same number) becomes one of type icType (e.g. CNMCPU30, a CPU 2.0 card). */
    public void issueCard(String meterId, String icType) {
        synchronized (store) {
            ledger.account(meterId).info.icType = icType;
        }
    }

    /** For tests: each bill made so far, oldest first, as "billNo STATE". */
    public java.util.List<String> bills() {
        synchronized (store) {
            java.util.List<String> out = new java.util.ArrayList<>();
            for (Ledger.Bill b : ledger.bills.values()) {
                out.add(b.no + " " + b.state);
            }
            return out;
        }
    }

    /** For tests: each invoice application so far, as "chargeRowId ApplyResult buyerType TaxName Email" (its title's). */
    public java.util.List<String> invoices() {
        synchronized (store) {
            java.util.List<String> out = new java.util.ArrayList<>();
            for (Map.Entry<String, Ledger.Invoice> x : ledger.invoices.entrySet()) {
                Map<String, String> t = ledger.titles.get(store.user(ledger.charge(x.getKey()).meter.userId).customerNo);
                out.add(x.getKey() + " " + x.getValue().applyResult + " " + x.getValue().buyerType + " "
                        + (t == null ? "" : t.get("TaxName") + " " + t.get("Email")));
            }
            return out;
        }
    }

    /** Port: the first argument, else the system property server.port, else 0 (any free port). */
    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("server.port", "0"));
        Server s = start(port);
        System.out.println("WRCServer stand-in listening on http://127.0.0.1:" + s.port() + PREFIX);
        System.out.println("port=" + s.port());
    }

    private void exchange(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if ("GET".equals(ex.getRequestMethod()) && path.startsWith("/pay/")) {
                String page;
                synchronized (store) {
                    page = ledger.payPage(path.substring("/pay/".length()));
                }
                send(ex, page == null ? 404 : 200, "text/html; charset=utf-8", page == null ? "Not Found" : page);
                return;
            }
            if (!"POST".equals(ex.getRequestMethod()) || !path.startsWith(PREFIX)) {
                send(ex, 404, "text/plain; charset=utf-8", "Not Found");
                return;
            }
            String service = path.substring(PREFIX.length());
            byte[] body = ex.getRequestBody().readAllBytes();
            Map<String, String> params = new LinkedHashMap<>();
            String method = parse(body, params);
            if (method == null) {
                String action = String.valueOf(ex.getRequestHeaders().getFirst("SOAPAction")).replace("\"", "");
                method = action.substring(action.lastIndexOf('/') + 1);
            }
            Handler h = handlers.get(method);
            if (h == null || !services.get(method).equalsIgnoreCase(service)) {
                System.out.println("POST " + path + " " + method + " -> unknown method");
                send(ex, 500, "text/xml; charset=utf-8", fault("Server did not recognize the value of HTTP Header SOAPAction: "
                        + "http://tempuri.org/" + method + "."));
                return;
            }
            Reply r;
            synchronized (store) {
                r = h.handle(params);
            }
            System.out.println("POST " + path + " " + method + " -> " + r.code());
            send(ex, 200, "text/xml; charset=utf-8", r.toXml(method));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/xml; charset=utf-8", fault(String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    /** Fills params from the method element in the SOAP body and returns the method's name, or null if there is none. */
    private static String parse(byte[] body, Map<String, String> params) throws Exception {
        if (body.length == 0) {
            return null;
        }
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        Node bodies = f.newDocumentBuilder().parse(new ByteArrayInputStream(body))
                .getElementsByTagNameNS("*", "Body").item(0);
        Element call = bodies == null ? null : firstElement(bodies.getFirstChild());
        if (call == null) {
            return null;
        }
        for (Element p = firstElement(call.getFirstChild()); p != null; p = firstElement(p.getNextSibling())) {
            params.put(p.getLocalName().trim(), p.getTextContent());
        }
        return call.getLocalName();
    }

    private static Element firstElement(Node n) {
        while (n != null && n.getNodeType() != Node.ELEMENT_NODE) {
            n = n.getNextSibling();
        }
        return (Element) n;
    }

    private static String fault(String text) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body><soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + Reply.escape(text)
                + "</faultstring></soap:Fault></soap:Body></soap:Envelope>";
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }
}
