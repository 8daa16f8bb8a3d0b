/*
 * Stand-in for a LAN thermal printer, a device that this project does not rebuild. It listens on a
 * TCP port (9100 when none is given), accepts each connection, keeps the bytes that each print job
 * sends until the sender closes it, and prints them.
 * Run it with: java stubs/PrinterStandIn.java [port]
 */
package stubs;

import java.io.Closeable;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class PrinterStandIn implements Closeable {

    /** The bytes of each connection, in the order the jobs ended. */
    public final BlockingQueue<byte[]> jobs = new LinkedBlockingQueue<>();
    private final ServerSocket server;

    public PrinterStandIn(int port) throws IOException {
        server = new ServerSocket(port);
        Thread thread = new Thread(this::serve, "printer-stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    private void serve() {
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                byte[] job = socket.getInputStream().readAllBytes();
                jobs.add(job);
                System.out.println("Job from " + socket.getInetAddress().getHostAddress() + ": " + job.length + " bytes");
                // The job is shown as UTF-8 text with its control bytes, whereas a thermal printer
                // would act on those commands.
                System.out.println(new String(job, StandardCharsets.UTF_8));
            } catch (IOException e) {
                if (!server.isClosed()) System.err.println("Printer stand-in: " + e);
            }
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        PrinterStandIn printer = new PrinterStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 9100);
        System.out.println("Printer stand-in listening on port " + printer.port());
        Thread.sleep(Long.MAX_VALUE);
    }
}
