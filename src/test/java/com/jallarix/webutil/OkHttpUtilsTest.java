/*
 * Runs a JDK HttpServer on a free local port and points jallarix.webUrl at it. The server records
 * the method, path, three headers and body of each request into seen, then answers with whatever
 * reply holds. Each test sets reply first, then calls OkHttpUtils or RequestUtils. The answer
 * arrives asynchronously and the UI-side callbacks run only when the Robolectric main looper is
 * idled, so the test keeps idling the looper until a callback sets an AtomicBoolean. Toasts are
 * then read through ShadowToast.
 */
package com.jallarix.webutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.jallarix.Interface.RequestCallback;
import com.jallarix.Interface.RequestHelperCallBack;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Call;

/**
 * The SOAP request OkHttpUtils posts, the toasts getresult shows per result code (server-api.md §0.4), and the
 * callers' cut of a {@code <jsonList>} reply (RequestUtils, parsed by JsonParserList), against a listener on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class OkHttpUtilsTest {
    private HttpServer listener;
    private String oldWebUrl;
    /**
     * volatile because the server's handler thread reads it while the test thread sets it.
     */
    private volatile String reply = "";
    /**
     * Written on the server's thread and read by the test. Each request overwrites the same keys,
     * so it holds only the latest request.
     */
    private final Map<String, String> seen = Collections.synchronizedMap(new LinkedHashMap<>());

    @Before
    public void startListener() throws IOException {
        // Port 0 lets the system choose a free port, and a backlog of 0 takes the system default.
        listener = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        listener.createContext("/", exchange -> {
            seen.put("method", exchange.getRequestMethod());
            seen.put("path", exchange.getRequestURI().getPath());
            for (String name : new String[]{"Content-Type", "SOAPAction", "User-Agent"}) {
                seen.put(name, exchange.getRequestHeaders().getFirst(name));
            }
            seen.put("body", new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // The content length must be the UTF-8 byte count, not the character count, because
            // replies carry Chinese text.
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        listener.start();
        // Kept so stopListener can put the previous base URL back after the test.
        oldWebUrl = System.getProperty("jallarix.webUrl");
        // Requests are expected at this base plus the service file name, which the path assertion
        // checks as /WRCServer/wsg_area.asmx.
        System.setProperty("jallarix.webUrl", "http://127.0.0.1:" + listener.getAddress().getPort() + "/WRCServer/");
    }

    @After
    public void stopListener() {
        System.setProperty("jallarix.webUrl", oldWebUrl);
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        listener.stop(0);
    }

    private static void runMainLooperUntil(AtomicBoolean done) throws InterruptedException {
        // Polls for up to 10 s. Each round runs the main looper's pending tasks, then sleeps 10 ms
        // so the network thread can progress.
        long end = System.currentTimeMillis() + 10000;
        while (!done.get() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no answer within 10 s", done.get());
    }

    private static String response(String method, String code, String more) {
        // Builds a reply in the ASMX SOAP shape: <M>Response wraps <M>Result holding the code,
        // followed by any extra siblings such as jsonList. For example, method X with code 53
        // gives <XResponse …><XResult>53</XResult></XResponse>.
        return "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>\n<" + method
                + "Response xmlns=\"http://tempuri.org/\">\n<" + method + "Result>" + code + "</" + method + "Result>\n"
                + more + "</" + method + "Response>\n</soap:Body></soap:Envelope>";
    }

    @Test
    public void postsTheSoapEnvelopeAndShowsTheCodesToastBeforeTheCallersUiStep() throws Exception {
        reply = response("SelectAreaByUseridForApp", "53", "");
        Map<String, String> params = new LinkedHashMap<>();
        params.put("userId", "42");
        // Holds all three XML-special characters, so the body check shows them escaped as &lt;,
        // &amp; and &gt;.
        params.put("note", "a<b&c>");
        List<String> got = new ArrayList<>();
        AtomicBoolean done = new AtomicBoolean();

        // onTread should come first with the raw reply, then onUiTread. got records that order and
        // which toast exists when the UI step runs.
        OkHttpUtils.INSTANCE.request(RuntimeEnvironment.getApplication(), "wsg_area.asmx", "SelectAreaByUseridForApp",
                params, new RequestCallback() {
                    @Override
                    public void onTread(String responseStr) {
                        got.add("thread:" + responseStr);
                    }

                    @Override
                    public void onUiTread(String responseStr) {
                        // Read at this point to prove getresult's toast for code 53 was already
                        // shown before the caller's UI step.
                        got.add("ui, toast " + ShadowToast.getTextOfLatestToast());
                        done.set(true);
                    }

                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Failure also ends the wait, so a failed request fails on the assertions
                        // below rather than on the 10 s timeout.
                        done.set(true);
                    }
                });
        runMainLooperUntil(done);

        assertEquals("POST", seen.get("method"));
        assertEquals("/WRCServer/wsg_area.asmx", seen.get("path"));
        assertEquals("text/xml; charset=utf-8", seen.get("Content-Type"));
        assertEquals("http://tempuri.org/SelectAreaByUseridForApp", seen.get("SOAPAction"));
        // The headers imitate kSOAP 2. The expected body keeps the parameters in the
        // LinkedHashMap's insertion order (userId, then note), each with an i:type of d:string.
        assertEquals("kSOAP/2.0", seen.get("User-Agent"));
        assertEquals("<v:Envelope xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:d=\"http://www.w3.org/2001/XMLSchema\" xmlns:c=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:v=\"http://schemas.xmlsoap.org/soap/envelope/\">\n"
                + "<v:Header />\n<v:Body>\n"
                + "<SelectAreaByUseridForApp xmlns=\"http://tempuri.org/\" id=\"o0\" c:root=\"1\">\n"
                + "<userId i:type=\"d:string\">42</userId>\n"
                + "<note i:type=\"d:string\">a&lt;b&amp;c&gt;</note>\n"
                + "</SelectAreaByUseridForApp>\n</v:Body>\n</v:Envelope>", seen.get("body"));
        assertEquals(List.of("thread:" + reply, "ui, toast MAC错误"), got);
    }

    @Test
    public void getresultShowsTheToastOfTheResultCode() {
        Context context = RuntimeEnvironment.getApplication();
        // The toast depends on both code and method: -1 gives 命令未下发 only for
        // CreateRemoteChargeForApp. Success (0) and an unknown code (12345) give no toast.
        String[][] cases = {
                // code, method, toast (null: none)
                {"0", "SelectAreaByUseridForApp", null},
                {"53", "SelectAreaByUseridForApp", "MAC错误"},
                {"8", "SelectAreaByUseridForApp", "数据库执行异常"},
                {"-1", "CreateRemoteChargeForApp", "命令未下发"},
                {"-1", "SelectAreaByUseridForApp", null},
                {"12345", "SelectAreaByUseridForApp", null},
        };
        for (String[] c : cases) {
            // Reset for each case; otherwise a case expecting no toast would read the previous
            // case's text.
            ShadowToast.reset();
            OkHttpUtils.INSTANCE.getresult(response(c[1], c[0], ""), context, c[1]);
            assertEquals("code " + c[0] + " of " + c[1], c[2], ShadowToast.getTextOfLatestToast());
        }
        ShadowToast.reset();
        // An empty reply gets its own toast, apart from the code table.
        OkHttpUtils.INSTANCE.getresult("", context, "SelectAreaByUseridForApp");
        assertEquals("返回为空", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Runs RequestUtils.requestAreaName against a reply with the given jsonList until its UI step has run (which it
     * must, whatever the JSON); the names it delivers, or null.
     */
    private List<String> areaNamesFrom(String jsonList) throws Exception {
        AtomicBoolean uiStep = new AtomicBoolean();
        // Code 0 keeps getresult silent, so any toast comes from parsing the jsonList.
        reply = response("SelectAreaByUseridForApp", "0", "<jsonList>" + jsonList + "</jsonList>\n");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<List<String>> delivered = new ArrayList<>();
        RequestUtils.INSTANCE.requestAreaName("42", "1", new RequestHelperCallBack() {
            @Override
            public void onReusltCallBack(List<String> strList) {
                delivered.add(strList);
            }

            @Override
            public void onUICallback() {
                uiStep.set(true);
            }
        }, activity);
        runMainLooperUntil(uiStep);
        // One more idle after the flag is set, so work still queued on the main looper runs before
        // delivered is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Only the first delivery is returned; null means onReusltCallBack never ran.
        return delivered.isEmpty() ? null : delivered.get(0);
    }

    @Test
    public void aJsonListReplyIsCutOutAndParsedIntoRows() throws Exception {
        // A ColumnName row, a DataType row, then one IndexN row per record. The delivered names
        // are the second value of each row, 新城区 from Index0 and 老城区 from Index1.
        assertEquals(List.of("新城区", "老城区"), areaNamesFrom("{\"Table\":[{\"ColumnName\":[\"AreaCode\",\"AreaName\",\"Phone\",\"Chief\"]},"
                + "{\"DataType\":[\"System.String\",\"System.String\",\"System.String\",\"System.String\"]},"
                + "{\"Index0\":[\"1001\",\"新城区\",\"13800000000\",\"张三\"]},"
                + "{\"Index1\":[\"1002\",\"老城区\",\"13900000000\",\"李四\"]}]}"));
        // Header rows only, with no IndexN rows, are delivered as an empty list, not as null.
        assertEquals("an empty table is no rows", List.of(), areaNamesFrom("{\"Table\":[{\"ColumnName\":[\"AreaCode\",\"AreaName\","
                + "\"Phone\",\"Chief\"]},{\"DataType\":[\"System.String\",\"System.String\",\"System.String\",\"System.String\"]}]}"));

        // The reset makes the toast check below see only a toast from this call.
        ShadowToast.reset();
        assertNull("nothing delivered from malformed JSON", areaNamesFrom("{\"Table\":[{\"ColumnName\":[\"AreaCode\""));
        assertEquals("数据异常", ShadowToast.getTextOfLatestToast());
    }
}
