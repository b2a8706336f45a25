// Stands in for the app's remote more-apps feeds (https://moreapps.example/moreapps/apps.php,
// https://apps-feed.example/moreapps/list.php) and its idea image host (http://images.example/).
// It listens on 127.0.0.1 and is this JVM's HTTP proxy, so the app's fixed URLs stay as they are:
// proxied "GET http://images.example/..." gets a generated placeholder image, "CONNECT <feed host>:443"
// is answered 200 and the tunnel is ended with TLS (self-signed certificate made by keytool) and the
// request inside is answered with feeds.json. Nothing else is served and no other host is contacted.
// feeds.json is read from the folder named by the system property "standin.dir", by default
// <user.dir>/stubs/standin/server (user.dir is the project root under Maven).
package standin.server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

public final class StandInServer {

    /** Tunnels the proxy accepts, and the feed paths served inside them. */
    private static final List<String> FEED_HOSTS = List.of("moreapps.example:443", "apps-feed.example:443");
    private static final List<String> FEEDS = List.of("moreapps.example/moreapps/apps.php",
            "apps-feed.example/moreapps/list.php");
    /** Idea categories and how many images each holds ("1 (1).jpg" up to "1 (n).jpg"). */
    private static final List<String> CATEGORIES = List.of("love", "English", "hug", "Hindi");
    private static final int[] COUNTS = {90, 144, 144, 60};
    private static final Pattern IDEA = Pattern.compile("/idea/(\\w+)/1 \\((\\d{1,4})\\)\\.jpg");
    private static final Pattern LOGO = Pattern.compile("/logo/(\\d{1,4})\\.png");
    private static final Pattern LENGTH = Pattern.compile("(?im)^content-length:\\s*(\\d{1,7})");
    private static final String PASS = "standin";
    /** At most this many connections are served at once; accept waits for a free slot. */
    private static final Semaphore SLOTS = new Semaphore(16);

    private static ServerSocket server;
    private static SSLContext tls;
    private static byte[] feed;

    private StandInServer() {
    }

    /** Starts the server once and points this JVM's proxy and TLS trust at it. */
    public static synchronized void start() throws Exception {
        if (server == null) {
            Path dir = Paths.get(System.getProperty("standin.dir",
                    System.getProperty("user.dir") + "/stubs/standin/server"));
            feed = Files.readAllBytes(dir.resolve("feeds.json"));
            tls = makeTls();
            ServerSocket socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            Thread accept = new Thread(() -> acceptLoop(socket), "standin-accept");
            accept.setDaemon(true);
            accept.start();
            server = socket;
        }
        String port = String.valueOf(server.getLocalPort());
        for (String scheme : new String[] {"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", port);
        }
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
    }

    /** Makes a key pair whose certificate names both feed hosts; the context trusts only that certificate. */
    private static SSLContext makeTls() throws Exception {
        Path dir = Files.createTempDirectory("standin");
        Path store = dir.resolve("standin.p12");
        dir.toFile().deleteOnExit();
        store.toFile().deleteOnExit();
        Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=moreapps.example", "-ext", "SAN=dns:moreapps.example,dns:apps-feed.example",
                "-storetype", "PKCS12", "-keystore", store.toString(), "-storepass", PASS, "-keypass", PASS)
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed: " + keytool.exitValue());
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(store)) {
            keys.load(in, PASS.toCharArray());
        }
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("standin", keys.getCertificate("standin"));
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASS.toCharArray());
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(trust);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        return context;
    }

    private static void acceptLoop(ServerSocket socket) {
        while (!socket.isClosed()) {
            try {
                SLOTS.acquire();
            } catch (InterruptedException e) {
                return;
            }
            try {
                Socket client = socket.accept();
                Thread worker = new Thread(() -> {
                    try (Socket s = client) {
                        serve(s);
                    } catch (Exception e) {
                        // A broken or timed-out connection just ends.
                    } finally {
                        SLOTS.release();
                    }
                }, "standin-conn");
                worker.setDaemon(true);
                worker.start();
            } catch (Exception e) {
                SLOTS.release();
            }
        }
    }

    /** Answers one proxy request: an image over plain HTTP, or a feed inside a TLS tunnel. */
    private static void serve(Socket socket) throws Exception {
        socket.setSoTimeout(30000);
        String[] request = readRequest(socket.getInputStream());
        OutputStream out = socket.getOutputStream();
        if (request[0].equals("CONNECT")) {
            if (!FEED_HOSTS.contains(request[1])) {
                reply(out, 404, "text/plain", "not served".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            String host = request[1].substring(0, request[1].indexOf(':'));
            try (SSLSocket tunnel = (SSLSocket) tls.getSocketFactory().createSocket(socket, host, 443, true)) {
                tunnel.setUseClientMode(false);
                String[] inner = readRequest(tunnel.getInputStream());
                boolean known = FEEDS.contains(host + new URI(inner[1]).getPath());
                reply(tunnel.getOutputStream(), known ? 200 : 404, "application/json", known ? feed : new byte[0]);
            }
            return;
        }
        URI uri = new URI(request[1]);
        byte[] image = "images.example".equals(uri.getHost()) ? image(uri.getPath()) : null;
        reply(out, image == null ? 404 : 200, uri.getPath().endsWith(".png") ? "image/png" : "image/jpeg",
                image == null ? new byte[0] : image);
    }

    /** An idea image of a known category and number, or a logo that feeds.json names; else null. */
    private static byte[] image(String path) throws IOException {
        Matcher idea = IDEA.matcher(path);
        int category = idea.matches() ? CATEGORIES.indexOf(idea.group(1)) : -1;
        if (category >= 0) {
            int n = Integer.parseInt(idea.group(2));
            return n >= 1 && n <= COUNTS[category]
                    ? paint(category * 0.25f + n * 0.618034f, 0.5f + (n % 5) * 0.1f, "jpg") : null;
        }
        Matcher logo = LOGO.matcher(path);
        if (logo.matches() && new String(feed, StandardCharsets.UTF_8).contains("\"http://images.example" + path + "\"")) {
            return paint(Integer.parseInt(logo.group(1)) * 0.13f, 0.85f, "png");
        }
        return null;
    }

    /** A solid single-colour image of the given hue and brightness. */
    private static byte[] paint(float hue, float brightness, String format) throws IOException {
        BufferedImage img = new BufferedImage(96, 128, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[96 * 128];
        Arrays.fill(pixels, Color.HSBtoRGB(hue % 1f, 0.75f, brightness));
        img.setRGB(0, 0, 96, 128, pixels, 0, 96);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(img, format, bytes);
        return bytes.toByteArray();
    }

    /** Reads a request head and skips its body; returns the method, the target and the rest of the line. */
    private static String[] readRequest(InputStream in) throws IOException {
        StringBuilder head = new StringBuilder();
        while (head.length() < 4 || head.lastIndexOf("\r\n\r\n") != head.length() - 4) {
            int c = in.read();
            if (c < 0 || head.length() > 16384) {
                throw new EOFException("incomplete request");
            }
            head.append((char) c);
        }
        Matcher length = LENGTH.matcher(head);
        if (length.find()) {
            in.readNBytes(Integer.parseInt(length.group(1)));
        }
        String[] line = head.substring(0, head.indexOf("\r\n")).split(" ", 3);
        if (line.length < 3) {
            throw new IOException("bad request line");
        }
        return line;
    }

    private static void reply(OutputStream out, int code, String type, byte[] body) throws IOException {
        out.write(("HTTP/1.1 " + code + (code == 200 ? " OK" : " Not Found") + "\r\nContent-Type: " + type
                + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.flush();
    }
}
