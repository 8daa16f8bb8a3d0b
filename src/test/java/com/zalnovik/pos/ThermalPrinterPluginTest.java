/*
 * End-to-end tests of the ThermalPrinter plugin's printTcp, testTcp and scanPrinters methods, run
 * against a PrinterStandIn listening on port 9100. Before each test the activity is started with a
 * plugin config whose extraHost is 127.0.0.1. call() posts a JSON message to the androidBridge
 * handler just as the page does. It then polls the main looper until the bridge evaluates
 * JavaScript carrying that call's id, and parses the JSON passed to it. Success answers carry
 * data.message, while failures carry error.message, which error() extracts.
 */
package com.zalnovik.pos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;

import com.getcapacitor.BridgeActivity;
import com.getcapacitor.CapConfig;
import com.getcapacitor.MessageHandler;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import stubs.PrinterStandIn;

/** Calls the plugin as the web page does, through the bridge's androidBridge message handler. */
@RunWith(RobolectricTestRunner.class)
public class ThermalPrinterPluginTest {

    private PrinterStandIn printer;
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        // The port is fixed because the tests send to 9100; if another process holds it, the
        // constructor throws and every test fails.
        printer = new PrinterStandIn(9100);
        MainActivityTest.installWebView();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        // An embedding app may hand the bridge its config; this one points the extra scan host here.
        Field config = BridgeActivity.class.getDeclaredField("config");
        config.setAccessible(true);
        // The field is set on the activity before setup() runs onCreate, so the bridge is built
        // from this config.
        config.set(controller.get(), new CapConfig.Builder(RuntimeEnvironment.getApplication())
            .setPluginsConfiguration(new JSONObject("{\"ThermalPrinter\":{\"extraHost\":\"127.0.0.1\"}}"))
            .create());
        activity = controller.setup().get();
    }

    @After
    public void stop() throws Exception {
        printer.close();
    }

    @Test
    public void printTcpSendsTheDecodedBytes() throws Exception {
        // Control bytes are mixed with text, so the check covers binary data and not only
        // characters.
        byte[] receipt = {0x1b, 0x40, 'T', 'o', 't', 'a', 'l', 0x0a, 0x1d, 0x56, 0x00};
        // The IP is padded with spaces, and the success message shows it without them, so the
        // plugin trims it.
        JSONObject answer = call("printTcp", "{\"ip\":\" 127.0.0.1 \",\"port\":9100,\"timeout\":2000,\"base64Data\":\""
            + Base64.encodeToString(receipt, Base64.NO_WRAP) + "\"}");

        assertTrue(answer.getBoolean("success"));
        assertEquals("In thành công tới 127.0.0.1:9100", answer.getJSONObject("data").getString("message"));
        assertArrayEquals(receipt, printer.jobs.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void printTcpRejectsMissingInputAndUnreachablePrinters() throws Exception {
        assertEquals("Chưa có địa chỉ IP máy in LAN", error(call("printTcp", "{\"base64Data\":\"QQ==\"}")));
        // A blank IP counts as missing, and the IP is checked before the data.
        assertEquals("Chưa có địa chỉ IP máy in LAN", error(call("printTcp", "{\"ip\":\"  \",\"base64Data\":\"QQ==\"}")));
        assertEquals("Không có dữ liệu in", error(call("printTcp", "{\"ip\":\"127.0.0.1\"}")));
        // This port was free a moment ago and now has no listener, so the connect is refused and
        // the error ends with the socket's own message.
        int closed = closedPort();
        assertEquals("Không thể in tới 127.0.0.1:" + closed + ": Connection refused",
            error(call("printTcp", "{\"ip\":\"127.0.0.1\",\"port\":" + closed + ",\"base64Data\":\"QQ==\"}")));
    }

    @Test
    public void testTcpConnectsWithoutSendingData() throws Exception {
        JSONObject answer = call("testTcp", "{\"ip\":\"127.0.0.1\",\"port\":9100}");

        assertTrue(answer.getBoolean("success"));
        assertEquals("Kết nối thành công tới máy in 127.0.0.1:9100", answer.getJSONObject("data").getString("message"));
        assertEquals(0, printer.jobs.poll(5, TimeUnit.SECONDS).length);
    }

    @Test
    public void testTcpRejectsMissingIpAndClosedPort() throws Exception {
        assertEquals("Vui lòng nhập địa chỉ IP", error(call("testTcp", "{\"port\":9100}")));
        // Unlike printTcp, testTcp returns the bare exception message.
        assertEquals("Connection refused", error(call("testTcp", "{\"ip\":\"127.0.0.1\",\"port\":" + closedPort() + "}")));
    }

    /** Runs in the network namespace that test.sh makes, whose only address is 10.x.y.2/24. */
    @Test
    public void scanPrintersFindsTheSubnetPrinterAndTheExtraHost() throws Exception {
        JSONObject data = call("scanPrinters", "{}").getJSONObject("data");

        String myIp = data.getString("myIp");
        assertTrue(myIp, myIp.startsWith("10."));
        assertEquals(myIp.substring(0, myIp.lastIndexOf('.') + 1) + "x", data.getString("subnet"));
        String printers = data.getJSONArray("printers").toString();
        assertTrue(printers, printers.contains("\"" + myIp + "\""));
        assertTrue(printers, printers.contains("\"127.0.0.1\""));
    }

    private JSONObject call(String method, String options) throws Exception {
        // The nanoTime suffix makes each call's id unique, so an earlier answer still held as the
        // last evaluated JavaScript is not taken for this one.
        String callbackId = method + System.nanoTime();
        ShadowWebView webView = shadowOf(activity.getBridge().getWebView());
        ((MessageHandler) webView.getJavascriptInterface("androidBridge")).postMessage(
            "{\"type\":\"message\",\"callbackId\":\"" + callbackId + "\",\"pluginId\":\"ThermalPrinter\",\"methodName\":\""
                + method + "\",\"options\":" + options + "}");
        long deadline = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < deadline) {
            // The plugin answers from another thread; each idle lets the answer it posted to the
            // main looper be evaluated.
            shadowOf(Looper.getMainLooper()).idle();
            String js = webView.getLastEvaluatedJavascript();
            if (js != null && js.contains(callbackId)) {
                // The answer is a function call whose argument is the JSON result; for example,
                // f({"success":true}) gives {"success":true}.
                return new JSONObject(js.substring(js.indexOf('(') + 1, js.lastIndexOf(')')));
            }
            Thread.sleep(20);
        }
        throw new AssertionError("No answer to " + method);
    }

    private static String error(JSONObject answer) throws Exception {
        assertFalse(answer.getBoolean("success"));
        return answer.getJSONObject("error").getString("message");
    }

    private static int closedPort() throws Exception {
        // Port 0 lets the system pick a free port, and try-with-resources closes the socket before
        // the number is used.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
