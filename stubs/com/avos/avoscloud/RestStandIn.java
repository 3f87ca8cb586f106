// Stand-in for LeanCloud's REST API: PUT /1.1/users/{id}/updatePassword served on 127.0.0.1 from the
// in-process cloud; it points LeanCloudRetrofitBuild at itself through the "leancloud.api.url" property.
package com.avos.avoscloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

final class RestStandIn {
    private static HttpServer server;

    static synchronized void start() {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            server.createContext("/1.1/users/", RestStandIn::handle);
            // Started from a daemon thread, so the server's threads are daemons and never keep the process alive.
            Thread starter = new Thread(server::start);
            starter.setDaemon(true);
            starter.start();
            try {
                starter.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // Set on every start too, as another Robolectric sandbox's server may have moved it.
        System.setProperty("leancloud.api.url", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/"); // "", "1.1", "users", id, "updatePassword"
        int status = 200;
        String reply;
        try {
            // Only a PUT to /1.1/users/{id}/updatePassword is served here; any other method or
            // path under /1.1/users/ is answered with code 404, unlike LeanCloud's REST API, which
            // serves more user routes under that path.
            if (!"PUT".equals(exchange.getRequestMethod()) || path.length != 5 || !"updatePassword".equals(path[4])) {
                throw new AVException(404, "Not found.");
            }
            if (!String.valueOf(AVOSCloud.appId).equals(exchange.getRequestHeaders().getFirst("X-LC-Id"))
                    || !String.valueOf(AVOSCloud.appKey).equals(exchange.getRequestHeaders().getFirst("X-LC-Key"))) {
                throw new AVException(401, "Unauthorized.");
            }
            JSONObject body;
            try {
                body = new JSONObject(read(exchange.getRequestBody()));
            } catch (JSONException e) {
                throw new AVException(107, "Malformed json object.");
            }
            Date at = CloudStore.updatePassword(path[3], exchange.getRequestHeaders().getFirst("X-LC-Session"),
                    body.optString("old_password", null), body.optString("new_password", null));
            SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            iso.setTimeZone(TimeZone.getTimeZone("UTC"));
            reply = "{\"objectId\":" + JSONObject.quote(path[3]) + ",\"updatedAt\":\"" + iso.format(at) + "\"}";
        } catch (AVException e) {
            int code = e.getCode();
            status = code == 404 || code == 211 ? 404 : code == 401 ? 401 : code == 206 ? 403 : 400;
            reply = "{\"code\":" + code + ",\"error\":" + JSONObject.quote(e.getMessage()) + "}";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }
}
