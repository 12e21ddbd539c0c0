// Stand-in of the UC server for runs and tests: the TLS main channel, the alarm port and the HTTP image downloads on 127.0.0.1.
package uc_server;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class UcServer {
    static final char[] KEYSTORE_PASSWORD = "ucserver".toCharArray();
    final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    final List<Socket> sockets = Collections.synchronizedList(new ArrayList<Socket>());
    final List<Socket> alarm_clients = Collections.synchronizedList(new ArrayList<Socket>());
    Store store;
    Requests requests;
    ServerSocket tls, alarm, http;
    String thumbprint;

    // Starts the three listeners on 127.0.0.1 with the data file and, beside it, the keystore uc-server.p12; port 0 = any free port
    public static UcServer start(Path dataFile, int tlsPort, int alarmPort, int httpPort) throws Exception {
        UcServer s = new UcServer();
        s.store = new Store(dataFile);
        s.requests = new Requests(s.store, s.log);
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(dataFile.resolveSibling("uc-server.p12").toFile())) {
            keys.load(in, KEYSTORE_PASSWORD);
        }
        X509Certificate certificate = (X509Certificate) keys.getCertificate(keys.aliases().nextElement());
        s.thumbprint = Requests.hex(MessageDigest.getInstance("SHA-1").digest(certificate.getEncoded()));
        // Default providers only: inside Robolectric the first one is Conscrypt
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, KEYSTORE_PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        // a loopback address: 127.0.0.1 unless the property uc.server.ip names another (parallel runs on one machine)
        InetAddress localhost = InetAddress.getByName(System.getProperty("uc.server.ip", "127.0.0.1"));
        s.tls = s.listen(context.getServerSocketFactory().createServerSocket(tlsPort, 50, localhost), s::serve);
        s.alarm = s.listen(new ServerSocket(alarmPort, 50, localhost), s::alarms);
        s.http = s.listen(new ServerSocket(httpPort, 50, localhost), s::download);
        return s;
    }

    public int tls_port() {
        return tls.getLocalPort();
    }

    public int alarm_port() {
        return alarm.getLocalPort();
    }

    public int http_port() {
        return http.getLocalPort();
    }

    // SHA-1 of the certificate as lowercase hex, the form of UC_commons.mpt_ssl_thumbprint
    public String thumbprint() {
        return thumbprint;
    }

    // One line per request received, with the values the app sent
    public List<String> received() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    // Sends an alarm port frame (kind 0 = alarm lines, other = status lines) to every connected app; returns how many got it
    public int push(int site_id, int kind, String text) {
        int sent = 0;
        for (Socket c : alarm_clients.toArray(new Socket[0])) {
            if (push_to(c, site_id, kind, text)) sent++;
        }
        return sent;
    }

    // Closes the apps' alarm port connections, as a server restart would
    public void drop_alarm_clients() {
        for (Socket c : alarm_clients.toArray(new Socket[0])) close(c);
    }

    public void stop() {
        for (ServerSocket ss : new ServerSocket[]{tls, alarm, http}) close(ss);
        for (Socket c : sockets.toArray(new Socket[0])) close(c);
    }

    ServerSocket listen(ServerSocket ss, Consumer<Socket> serve) {
        thread(() -> {
            try {
                while (true) {
                    Socket c = ss.accept();
                    sockets.add(c);
                    thread(() -> {
                        serve.accept(c);
                        close(c);
                        sockets.remove(c);
                    });
                }
            } catch (IOException e) {
                // closed by stop()
            }
        });
        return ss;
    }

    // Main channel: answers each request in order on the connection, which stays open until the app closes it
    void serve(Socket c) {
        try {
            InputStream in = c.getInputStream();
            OutputStream out = c.getOutputStream();
            byte[] buf = new byte[65536];
            int len = 0;
            while (true) {
                if (len == buf.length) buf = Arrays.copyOf(buf, len * 2);
                int n = in.read(buf, len, buf.length - len);
                if (n < 0) return;
                len += n;
                while (len > 0) {
                    ByteBuffer r = ByteBuffer.wrap(buf, 0, len).order(ByteOrder.LITTLE_ENDIAN);
                    try {
                        out.write(requests.handle(r));
                    } catch (BufferUnderflowException e) {
                        break;    // the rest of the request is still on its way
                    }
                    out.flush();
                    len -= r.position();
                    System.arraycopy(buf, r.position(), buf, 0, len);
                }
            }
        } catch (IOException e) {
            // the app closed the connection
        }
    }

    // Alarm port: a heartbeat after each 6-byte hello of the app; after the first, the data file's frames for the client's sites
    void alarms(Socket c) {
        try {
            DataInputStream in = new DataInputStream(c.getInputStream());
            byte[] hello = new byte[6];
            for (boolean first = true; ; first = false) {
                in.readFully(hello);
                int client = ByteBuffer.wrap(hello).order(ByteOrder.LITTLE_ENDIAN).getShort();
                log.add("alarm_port hello client=" + client);
                if (first) {
                    alarm_clients.add(c);
                    List<String[]> frames = new ArrayList<>();
                    synchronized (requests) {
                        for (String[] site : store.find("site", null, client)) frames.addAll(store.find("push", site[1]));
                    }
                    for (String[] f : frames) {
                        push_to(c, Integer.parseInt(f[1]), Integer.parseInt(f[2]), String.join("\t", Arrays.copyOfRange(f, 3, f.length)) + "\n");
                    }
                }
                send(c, new byte[]{6, 0, (byte) 0xEA, (byte) 0xFC, 0x3E, 0x34});
            }
        } catch (IOException e) {
            alarm_clients.remove(c);
        }
    }

    boolean push_to(Socket c, int site_id, int kind, String text) {
        byte[] t = text.getBytes(StandardCharsets.UTF_8);
        ByteBuffer frame = ByteBuffer.allocate(12 + t.length).order(ByteOrder.LITTLE_ENDIAN);
        frame.putShort((short) (12 + t.length)).putInt(site_id).put((byte) kind).put(t).put((byte) 0).putInt(Requests.END);
        return send(c, frame.array());
    }

    boolean send(Socket c, byte[] bytes) {
        synchronized (c) {
            try {
                c.getOutputStream().write(bytes);
                c.getOutputStream().flush();
                return true;
            } catch (IOException e) {
                return false;
            }
        }
    }

    // Plain HTTP: GET /Installation/{Logo,Maps,status_maps}/<file>.png from the folder of the data file
    void download(Socket c) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.ISO_8859_1));
            String[] request = in.readLine().split(" ");
            for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) ;
            log.add("http " + request[0] + " " + request[1]);
            byte[] body = request[1].startsWith("/Installation/") ? store.file(request[1].substring(1)) : null;
            OutputStream out = c.getOutputStream();
            out.write(((body == null ? "HTTP/1.1 404 Not Found" : "HTTP/1.1 200 OK") + "\r\nContent-Type: image/png\r\nContent-Length: "
                    + (body == null ? 0 : body.length) + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            if (body != null) out.write(body);
            out.flush();
        } catch (Exception e) {
            // a broken request gets no answer
        }
    }

    static void thread(Runnable r) {
        Thread t = new Thread(r, "uc-server");
        t.setDaemon(true);
        t.start();
    }

    static void close(Closeable c) {
        try {
            if (c != null) c.close();
        } catch (IOException e) {
            // already closed
        }
    }

    // java uc_server.UcServer [data file] [TLS port] [alarm port] [HTTP port]
    public static void main(String[] args) throws Exception {
        UcServer s = start(Paths.get(args.length > 0 ? args[0] : "stubs/uc-server/data.txt"),
                args.length > 1 ? Integer.parseInt(args[1]) : 2415, args.length > 2 ? Integer.parseInt(args[2]) : 2416, args.length > 3 ? Integer.parseInt(args[3]) : 80);
        System.out.println("UC server stand-in on 127.0.0.1: TLS port " + s.tls_port() + ", alarm port " + s.alarm_port() + ", HTTP port " + s.http_port()
                + ", thumbprint " + s.thumbprint());
        Thread.currentThread().join();
    }
}
