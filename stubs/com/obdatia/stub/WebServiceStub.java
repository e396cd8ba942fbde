/*
 * Answers form posts under /Webservices/ on a loopback port; from the first start, https URLs
 * reach the last server started, over http. Login.php trades a matching e-mail and password for a
 * session token; other paths save a deviceToken for a known token, else return 401.
 */
package com.obdatia.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.*;
import java.util.*;

/** Stand-in for the app's web service, which can't be had here; once started, this JVM's https URLs open it */
public class WebServiceStub {

    private static int port;

    /** By e-mail: password hash and fields; by session token: e-mail */
    private final Map<String, String[]> accounts = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    public final Map<String, String> deviceTokens = new HashMap<>();

    public void addAccount(String email, String passwordHash, String userID, String name, String surname, String fantaTeamName, String countryCode) {
        accounts.put(email, new String[] {passwordHash, userID, name, surname, fantaTeamName, countryCode});
    }

    public void start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/Webservices/", this::handle);
        server.start();
        if (port == 0) {
            URLStreamHandler https = new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    return new URL("http", "127.0.0.1", port, u.getFile()).openConnection();
                }
            };
            URL.setURLStreamHandlerFactory(p -> "https".equals(p) ? https : null);
        }
        port = server.getAddress().getPort();
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes()).split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
        }
        String body = "{\"data\":null}";
        int status = 200;
        if (exchange.getRequestURI().getPath().endsWith("/Login.php")) {
            String[] account = accounts.get(form.get("email"));
            if (account != null && account[0].equals(form.get("password"))) {
                Object[] login = account.clone();
                login[0] = UUID.randomUUID().toString();
                sessions.put((String) login[0], form.get("email"));
                body = String.format("{\"data\":{\"token\":\"%s\",\"userID\":\"%s\",\"name\":\"%s\",\"surname\":\"%s\",\"fantaTeamName\":\"%s\",\"countryCode\":\"%s\"}}", login);
            }
        } else if (sessions.containsKey(form.get("token"))) {
            deviceTokens.put(sessions.get(form.get("token")), form.get("deviceToken"));
        } else {
            status = 401;
        }
        exchange.sendResponseHeaders(status, 0);
        exchange.getResponseBody().write(body.getBytes());
        exchange.close();
    }
}
