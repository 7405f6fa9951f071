/*
 * Stand-in for the app's number server (https://api.example), which can't be had here: a small
 * HTTP server on this machine. POST /NC/v1/delete with the form fields num and key removes num
 * when the key matches and the server holds that number, and answers {"error":false}; otherwise
 * it changes nothing and answers {"error":true}.
 *
 * Run: java stubs/server/NumberServer.java PORT KEY [NUMBER ...]
 */
package server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class NumberServer {

    /** Starts the server on the loopback address; port 0 takes a free port. */
    public static HttpServer start(int port, String key, Set<String> numbers) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/NC/v1/delete", exchange -> {
            Map<String, String> form = new HashMap<>();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String field : body.split("&")) {
                String[] pair = field.split("=", 2);
                if (pair.length == 2)
                    form.put(URLDecoder.decode(pair[0], StandardCharsets.UTF_8), URLDecoder.decode(pair[1], StandardCharsets.UTF_8));
            }
            boolean removed = exchange.getRequestMethod().equals("POST")
                    && key.equals(form.get("key")) && numbers.remove(form.get("num"));
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " num=" + form.get("num")
                    + (removed ? ": removed" : ": not removed"));
            byte[] answer = ("{\"error\":" + !removed + "}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        Set<String> numbers = ConcurrentHashMap.newKeySet();
        numbers.addAll(Arrays.asList(args).subList(2, args.length));
        HttpServer server = start(Integer.parseInt(args[0]), args[1], numbers);
        System.out.println("Listening on http://127.0.0.1:" + server.getAddress().getPort() + " with " + numbers);
    }
}
