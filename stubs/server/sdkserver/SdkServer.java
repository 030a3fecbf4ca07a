/*
 * Stand-in for the H5 game platform's SDK server (a game platform's server, not rebuilt here).
 * It answers each request with the body that its data gives for the request's path and the
 * parameter that tells that path's calls apart (postfix, else pid), "[]" where none is given,
 * and prints each request that it gets.
 *
 * Data: a UTF-8 properties file, one answer a line, keyed "path" or "path#postfix-or-pid":
 *   /h5/api/sdk.php#aclick2=[{"ext4":"http://127.0.0.1:8090/game.html?a=1","ext3":"1","ext1":"1","ext8":""}]
 * Run on its own: java -cp target/test-classes sdkserver.SdkServer PORT DATA_FILE
 */
package sdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

public class SdkServer {

    /** One request as the server got it: its path and its query and body parameters, undecoded. */
    public static class Request {
        public final String path;
        public final Map<String, String> params;

        Request(String path, Map<String, String> params) {
            this.path = path;
            this.params = params;
        }

        @Override
        public String toString() {
            return path + " " + params;
        }
    }

    private final HttpServer server;
    private final Properties data;
    private final List<Request> requests = new CopyOnWriteArrayList<>();

    public SdkServer(int port, Properties data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static Properties load(String file) throws IOException {
        Properties data = new Properties();
        try (InputStreamReader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            data.load(reader);
        }
        return data;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Sets the answer for a key ("path" or "path#postfix-or-pid"). */
    public void answer(String key, String body) {
        data.setProperty(key, body);
    }

    public List<Request> requests() {
        return requests;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = new LinkedHashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
        Request request = new Request(path, params);
        requests.add(request);
        System.out.println("[sdk-server] " + exchange.getRequestMethod() + " " + request);

        String which = params.containsKey("postfix") ? params.get("postfix") : params.get("pid");
        String body = which == null ? null : data.getProperty(path + "#" + which);
        if (body == null) {
            body = data.getProperty(path, "[]");
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void parse(String text, Map<String, String> params) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), pair.substring(eq + 1));
            } else if (!pair.isEmpty()) {
                params.put(pair, "");
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: SdkServer PORT DATA_FILE");
            System.exit(2);
        }
        SdkServer server = new SdkServer(Integer.parseInt(args[0]), load(args[1]));
        System.out.println("[sdk-server] listening on " + server.url());
    }
}
