/*
 * Sends raw print bytes to network printers over plain TCP and finds printers on the phone's local
 * subnet, as three methods the web layer calls through Capacitor. Each method reads its arguments
 * from the PluginCall on the calling thread, rejects missing input at once, then starts a new
 * thread so the blocking socket work stays off the caller, and that thread settles the call with
 * resolve or reject. printTcp decodes and writes data, testTcp only opens a connection, and
 * scanPrinters probes hosts .1 to .254 of the phone's private IPv4 subnet plus one configured
 * extra host. No state is kept between calls.
 */
package com.zalnovik.pos;

import android.util.Base64;
import android.util.Log;

import com.getcapacitor.JSArray;
import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * The name given here is the one the web code uses to reach these methods.
 */
@CapacitorPlugin(name = "ThermalPrinter")
public class ThermalPrinterPlugin extends Plugin {

    private static final String TAG = "ThermalPrinterPlugin";

    @PluginMethod
    public void printTcp(final PluginCall call) {
        final String ip = call.getString("ip");
        final Integer port = call.getInt("port", 9100);
        final String base64Data = call.getString("base64Data");
        final Integer timeout = call.getInt("timeout", 4000);

        // A blank or whitespace-only IP is rejected before any thread is started.
        if (ip == null || ip.trim().isEmpty()) {
            call.reject("Chưa có địa chỉ IP máy in LAN");
            return;
        }

        if (base64Data == null || base64Data.trim().isEmpty()) {
            call.reject("Không có dữ liệu in");
            return;
        }

        final String printIp = ip.trim();
        // The getInt default only covers an absent key, so this also turns a null, zero or
        // negative value into the fallback, e.g. port -1 becomes 9100 and timeout 0 becomes 4000.
        final int printPort = (port != null && port > 0) ? port : 9100;
        final int printTimeout = (timeout != null && timeout > 0) ? timeout : 4000;

        new Thread(() -> {
            Socket socket = null;
            OutputStream outputStream = null;
            try {
                Log.d(TAG, "Connecting to LAN printer: " + printIp + ":" + printPort);
                // Decoding happens before connecting, so malformed Base64 throws into the catch
                // below and becomes a rejection without opening a socket.
                byte[] data = Base64.decode(base64Data, Base64.DEFAULT);

                socket = new Socket();
                // The same millisecond value bounds the connect wait, e.g. 4000 lets the connect
                // block for up to four seconds.
                socket.connect(new InetSocketAddress(printIp, printPort), printTimeout);
                socket.setSoTimeout(printTimeout);

                outputStream = socket.getOutputStream();
                // Resolving after flush reports only that the bytes were handed to the socket; no
                // reply is read from the printer.
                outputStream.write(data);
                outputStream.flush();

                Log.d(TAG, "Print job sent successfully to " + printIp + ":" + printPort + " (" + data.length + " bytes)");

                JSObject ret = new JSObject();
                ret.put("success", true);
                ret.put("message", "In thành công tới " + printIp + ":" + printPort);
                call.resolve(ret);

            } catch (Exception e) {
                Log.e(TAG, "Error printing to " + printIp + ":" + printPort, e);
                String err = e.getMessage();
                // Unreachable-host errors are matched by message text and replaced with guidance;
                // every other error message is passed through as is, and a null message is
                // concatenated as "null".
                if (err != null && (err.contains("No route to host") || err.contains("EHOSTUNREACH"))) {
                    err = "Lỗi 'No route to host': Điện thoại không kết nối được tới IP " + printIp + ". Vui lòng kiểm tra điện thoại đã bắt chung Wi-Fi với máy in chưa và kiểm tra lại IP chính xác của máy in Sapo.";
                }
                call.reject("Không thể in tới " + printIp + ":" + printPort + ": " + err);
            } finally {
                // Each close has its own try so a failure closing the stream does not skip closing
                // the socket.
                try {
                    if (outputStream != null) outputStream.close();
                } catch (Exception ignored) {}
                try {
                    if (socket != null && !socket.isClosed()) socket.close();
                } catch (Exception ignored) {}
            }
        }).start();
    }

    @PluginMethod
    public void testTcp(final PluginCall call) {
        final String ip = call.getString("ip");
        final Integer port = call.getInt("port", 9100);

        if (ip == null || ip.trim().isEmpty()) {
            call.reject("Vui lòng nhập địa chỉ IP");
            return;
        }

        final String printIp = ip.trim();
        final int printPort = (port != null && port > 0) ? port : 9100;

        new Thread(() -> {
            Socket socket = null;
            try {
                socket = new Socket();
                // A fixed 3000 ms connect is the whole test: no data is sent and success means the
                // port accepted a connection.
                socket.connect(new InetSocketAddress(printIp, printPort), 3000);
                JSObject ret = new JSObject();
                ret.put("success", true);
                ret.put("message", "Kết nối thành công tới máy in " + printIp + ":" + printPort);
                call.resolve(ret);
            } catch (Exception e) {
                String err = e.getMessage();
                if (err != null && (err.contains("No route to host") || err.contains("EHOSTUNREACH"))) {
                    err = "Lỗi 'No route to host': Không tìm thấy máy in tại IP " + printIp + ". Hãy kiểm tra lại IP của máy in Sapo (in tờ Self-test) hoặc quét tìm máy in.";
                }
                call.reject(err);
            } finally {
                try {
                    if (socket != null && !socket.isClosed()) socket.close();
                } catch (Exception ignored) {}
            }
        }).start();
    }

    @PluginMethod
    public void scanPrinters(final PluginCall call) {
        new Thread(() -> {
            try {
                String myIp = null;
                // The first up, non-loopback interface holding an IPv4 address with one of these
                // prefixes wins; the inner break ends the address loop and the check below ends
                // the interface loop.
                List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
                for (NetworkInterface intf : interfaces) {
                    if (intf.isLoopback() || !intf.isUp()) continue;
                    List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                    for (InetAddress addr : addrs) {
                        if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
                            String ip = addr.getHostAddress();
                            if (ip != null && (ip.startsWith("192.168.") || ip.startsWith("10.") || ip.startsWith("172."))) {
                                myIp = ip;
                                break;
                            }
                        }
                    }
                    if (myIp != null) break;
                }

                if (myIp == null) {
                    call.reject("Điện thoại chưa kết nối Wi-Fi. Vui lòng kết nối vào Wi-Fi của quán để quét máy in.");
                    return;
                }

                String subnet = myIp.substring(0, myIp.lastIndexOf('.') + 1);
                // With 40 threads, 254 probes at 450 ms each take at most 7 rounds, about 3.2 s,
                // which fits inside the 4 s wait below.
                ExecutorService executor = Executors.newFixedThreadPool(40);
                // Pool threads add to this list concurrently, hence the synchronized wrapper.
                final List<String> found = Collections.synchronizedList(new ArrayList<>());

                for (int i = 1; i <= 254; i++) {
                    final String host = subnet + i;
                    executor.execute(() -> {
                        Socket s = null;
                        try {
                            s = new Socket();
                            // A host counts as a printer only if port 9100 accepts a connection;
                            // every failure is silently ignored.
                            s.connect(new InetSocketAddress(host, 9100), 450);
                            found.add(host);
                        } catch (Exception ignored) {
                        } finally {
                            if (s != null) {
                                try { s.close(); } catch (Exception ignored) {}
                            }
                        }
                    });
                }

                // The extra host (plugins.ThermalPrinter.extraHost in capacitor.config.json) is
                // queued only when it lies outside the scanned subnet, so it is never probed twice.
                final String extraHost = getConfig().getString("extraHost", "192.168.123.100");
                // For example, with subnet "192.168.1." the default extra host is probed
                // separately, but with subnet "192.168.123." it is already covered by the loop.
                if (!extraHost.startsWith(subnet)) {
                    executor.execute(() -> {
                        Socket s = null;
                        try {
                            s = new Socket();
                            s.connect(new InetSocketAddress(extraHost, 9100), 500);
                            found.add(extraHost);
                        } catch (Exception ignored) {
                        } finally {
                            if (s != null) {
                                try { s.close(); } catch (Exception ignored) {}
                            }
                        }
                    });
                }

                // shutdown lets queued probes finish but accepts no new ones; the result of
                // awaitTermination is not checked, so the reply is built after at most 4 s whether
                // or not every probe is done.
                executor.shutdown();
                executor.awaitTermination(4, TimeUnit.SECONDS);

                JSObject ret = new JSObject();
                ret.put("myIp", myIp);
                // The subnet is reported with a trailing "x", e.g. "192.168.1.x".
                ret.put("subnet", subnet + "x");
                JSArray arr = new JSArray();
                // Hosts appear in the order their probes succeeded, not in address order.
                for (String p : found) arr.put(p);
                ret.put("printers", arr);
                call.resolve(ret);

            } catch (Exception e) {
                // Interface lookup failures and an interrupted wait both end up here as a single
                // rejection.
                call.reject("Lỗi khi quét mạng: " + e.getMessage());
            }
        }).start();
    }
}
