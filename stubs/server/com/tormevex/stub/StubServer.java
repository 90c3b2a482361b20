// Stand-in for the app's HTTP servers: one in-process JDK HTTP server that the JVM proxy setting
// sends every app request to; it routes on the host and path of the absolute URL and the h= handler.
package com.tormevex.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * The stand-in API server. {@link #start()} binds 127.0.0.1 on a free port and makes it the JVM's
 * HTTP proxy, so the app's requests arrive here with their absolute URL and are answered by the
 * route registered for their host, path and h= parameter. It is the HTTPS proxy too: a CONNECT
 * tunnel leads to an in-process HTTPS server (key in tls/stub.p12, which the JVM is made to trust)
 * with the same routes.
 */
public class StubServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");
    private static StubServer instance;

    private final HttpServer server;
    // https: the proxy's CONNECT tunnels lead to an in-process HTTPS server with the same routes
    private final HttpsServer httpsServer;
    private final ServerSocket tunnel;
    private final SSLContext clientContext;
    private final List<Entry> routes = new ArrayList<Entry>();

    private static class Entry {
        final String host;
        final String path;
        final String h;
        final Route route;

        Entry(String host, String path, String h, Route route) {
            this.host = host == null ? null : host.toLowerCase(Locale.ROOT);
            this.path = path;
            this.h = h;
            this.route = route;
        }

        boolean matches(Req req) {
            return (host == null || host.equals(req.host()))
                    && path.equals(req.path())
                    && (h == null || h.equals(req.param("h")));
        }
    }

    private StubServer() throws IOException, GeneralSecurityException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::dispatch);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        char[] pass = "stubpass".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = StubServer.class.getResourceAsStream("/tls/stub.p12")) {
            keys.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, pass);
        SSLContext serverContext = SSLContext.getInstance("TLS");
        serverContext.init(kmf.getKeyManagers(), null, null);
        httpsServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        httpsServer.setHttpsConfigurator(new HttpsConfigurator(serverContext));
        httpsServer.createContext("/", this::dispatch);
        httpsServer.setExecutor(Executors.newCachedThreadPool(r -> daemon(r, "stub-https")));
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        trusted.setCertificateEntry("stub", keys.getCertificate("stub"));
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trusted);
        clientContext = SSLContext.getInstance("TLS");
        clientContext.init(null, tmf.getTrustManagers(), null);
        tunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        // part routes
        DownloadRoutes.register(this);
        UserRoutes.register(this);
        TranslateRoutes.register(this);
        WordBookRoutes.register(this);
        RadioRoutes.register(this);
        TingliRoutes.register(this);
        ListenLineRoutes.register(this);
        ListenRoutes.register(this);
        PlayerRoutes.register(this);
        FollowReadRoutes.register(this);
    }

    /**
     * Starts the server once and points the JVM's proxy settings at it; later calls return the
     * running instance.
     */
    public static synchronized StubServer start() {
        if (instance == null) {
            try {
                StubServer s = new StubServer();
                s.server.start();
                s.httpsServer.start();
                daemon(s::acceptTunnels, "stub-tunnel").start();
                instance = s;
            } catch (IOException | GeneralSecurityException e) {
                throw new IllegalStateException("stand-in server did not start", e);
            }
        }
        String port = String.valueOf(instance.port());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(instance.tunnel.getLocalPort()));
        System.setProperty("http.nonProxyHosts", "");
        HttpsURLConnection.setDefaultSSLSocketFactory(instance.clientContext.getSocketFactory());
        return instance;
    }

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    private void acceptTunnels() {
        while (true) {
            try {
                Socket client = tunnel.accept();
                daemon(() -> tunnel(client), "stub-tunnel").start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /**
     * Answers the proxy's "CONNECT host:443" with 200 and then pipes the bytes both ways between
     * the app and the HTTPS server, which reads the host from the Host header.
     */
    private void tunnel(Socket client) {
        try (Socket c = client;
             Socket target = new Socket(InetAddress.getLoopbackAddress(), httpsServer.getAddress().getPort())) {
            InputStream in = c.getInputStream();
            int matched = 0;
            while (matched < 4) {
                int b = in.read();
                if (b < 0) return;
                matched = b == "\r\n\r\n".charAt(matched) ? matched + 1 : (b == '\r' ? 1 : 0);
            }
            OutputStream out = c.getOutputStream();
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            daemon(() -> pipe(in, target), "stub-tunnel").start();
            pipe(target.getInputStream(), c);
        } catch (IOException e) {
            // the app or the server closed the connection
        }
    }

    private static void pipe(InputStream from, Socket to) {
        try {
            byte[] buffer = new byte[8192];
            int n;
            OutputStream out = to.getOutputStream();
            while ((n = from.read(buffer)) > 0) {
                out.write(buffer, 0, n);
                out.flush();
            }
            to.shutdownOutput();
        } catch (IOException e) {
            // closed
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /**
     * Registers a route for a host (null = any host), a path and an h= handler name (null = any).
     * Routes naming an h= win over those that take any.
     */
    public synchronized StubServer route(String host, String path, String h, Route route) {
        Entry entry = new Entry(host, path, h, route);
        if (h != null) {
            routes.add(0, entry);
        } else {
            routes.add(entry);
        }
        return this;
    }

    private synchronized Route find(Req req) {
        for (Entry entry : routes) {
            if (entry.matches(req)) return entry.route;
        }
        return null;
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        Resp resp;
        try {
            Req req = new Req(exchange);
            Route route = find(req);
            if (route != null) {
                resp = toResp(route.handle(req));
            } else if (isMedia(req.path())) {
                resp = media(req);
            } else {
                resp = Resp.json(404, error(404, "no route for " + req.host() + req.path() + " h=" + req.param("h")));
            }
        } catch (Exception e) {
            resp = Resp.json(500, error(500, String.valueOf(e)));
        }
        send(exchange, resp);
    }

    private static JsonObject error(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        return o;
    }

    private static Resp toResp(Object value) {
        if (value instanceof Resp) return (Resp) value;
        if (value instanceof byte[]) return Resp.bytes("application/octet-stream", (byte[]) value);
        if (value == null) return Resp.json(200, "");
        return Resp.json(200, value instanceof String ? (String) value : GSON.toJson(value));
    }

    private static boolean isMedia(String path) {
        String p = path.toLowerCase(Locale.ROOT);
        return p.endsWith(".mp3") || p.endsWith(".png") || p.endsWith(".jpg") || p.endsWith(".jpeg")
                || p.endsWith(".apk");
    }

    /**
     * Any media URL is answered with the placeholder of its kind; a Range header gets the part
     * asked for (206 with Content-Range), so downloads that resume work.
     */
    private static Resp media(Req req) {
        String p = req.path().toLowerCase(Locale.ROOT);
        String file;
        String type;
        if (p.endsWith(".mp3")) {
            file = "media/placeholder.mp3";
            type = "audio/mpeg";
        } else if (p.endsWith(".apk")) {
            file = "media/placeholder.apk";
            type = "application/vnd.android.package-archive";
        } else {
            file = "media/placeholder.png";
            type = "image/png";
        }
        return ranged(req, type, Seed.bytes(file));
    }

    /** The bytes, or the part a Range header asks for (206 with Content-Range). */
    static Resp ranged(Req req, String type, byte[] all) {
        String range = req.header("Range");
        Matcher m = range == null ? null : RANGE.matcher(range.trim());
        if (m == null || !m.matches() || (m.group(1).isEmpty() && m.group(2).isEmpty())) {
            return Resp.bytes(type, all).header("Accept-Ranges", "bytes");
        }
        long total = all.length;
        long start;
        long end;
        if (m.group(1).isEmpty()) {
            start = Math.max(0, total - Long.parseLong(m.group(2)));
            end = total - 1;
        } else {
            start = Long.parseLong(m.group(1));
            end = m.group(2).isEmpty() ? total - 1 : Math.min(total - 1, Long.parseLong(m.group(2)));
        }
        if (start >= total || start > end) {
            return new Resp(416, type, new byte[0]).header("Content-Range", "bytes */" + total);
        }
        byte[] part = new byte[(int) (end - start + 1)];
        System.arraycopy(all, (int) start, part, 0, part.length);
        return new Resp(206, type, part)
                .header("Accept-Ranges", "bytes")
                .header("Content-Range", "bytes " + start + "-" + end + "/" + total);
    }

    private static void send(HttpExchange exchange, Resp resp) throws IOException {
        try {
            exchange.getResponseHeaders().set("Content-Type", resp.contentType);
            for (java.util.Map.Entry<String, String> h : resp.headers.entrySet()) {
                exchange.getResponseHeaders().set(h.getKey(), h.getValue());
            }
            boolean head = "HEAD".equalsIgnoreCase(exchange.getRequestMethod());
            if (head) {
                exchange.getResponseHeaders().set("Content-Length", String.valueOf(resp.body.length));
                exchange.sendResponseHeaders(resp.status, -1);
            } else {
                exchange.sendResponseHeaders(resp.status, resp.body.length == 0 ? -1 : resp.body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(resp.body);
                out.close();
            }
        } finally {
            exchange.close();
        }
    }
}
