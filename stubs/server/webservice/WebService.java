/*
 * Stand-in for the news webservice (webservice.php) that Const.URL names, which can't be had here.
 * It serves on 127.0.0.1 the queries the app sends, over a JSON data file of categories and posts
 * (stubs/server/news.json, or the file the system property webservice.data names):
 *   method=categories                              every category
 *   cat=C&offset=O&top=T                           posts of category C (0: all), newest first, O to O+T
 *   cat=0&pid=P                                    post P with its post_content
 *   method=searchnews&search=K&offset=O&top=T      posts whose title or content contains K
 *   lastnews=-1&date=yyyy-MM-dd&time=kk:mm:ss      posts published after that moment
 * An empty result is the body null. /placeholder.png serves the posts' image.
 */
package webservice;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class WebService {

    static class Category {
        String name;
        int term_id;
    }

    static class Post {
        int pid, category;
        String post_title, post_date, post_url, post_content;
    }

    static class Data {
        List<Category> categories;
        List<Post> posts;
    }

    final Data data;
    final HttpServer server;

    public WebService(String dataFile) throws IOException {
        data = new Gson().fromJson(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8), Data.class);
        data.posts.sort(Comparator.comparing((Post p) -> p.post_date).thenComparingInt(p -> p.pid).reversed());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/webservice/webservice.php", exchange -> send(exchange, answer(query(exchange)).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8"));
        server.createContext("/placeholder.png", exchange -> send(exchange, Files.readAllBytes(Paths.get("stubs/server/placeholder.png")), "image/png"));
        server.start();
    }

    public static WebService start() throws IOException {
        return new WebService(System.getProperty("webservice.data", "stubs/server/news.json"));
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/webservice/webservice.php";
    }

    public void stop() {
        server.stop(0);
    }

    String answer(Map<String, String> q) {
        List<Object> result = new ArrayList<>();
        if ("categories".equals(q.get("method"))) {
            result.addAll(data.categories);
        } else if ("searchnews".equals(q.get("method"))) {
            String keyword = q.get("search");
            result = page(p -> p.post_title.contains(keyword) || p.post_content.contains(keyword), q, false);
        } else if (q.containsKey("lastnews")) {
            try {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
                long after = format.parse(q.get("date") + " " + q.get("time")).getTime();
                for (Post p : data.posts)
                    if (format.parse(p.post_date).getTime() > after)
                        result.add(row(p, false));
            } catch (ParseException e) {
                return "null";
            }
        } else if (q.containsKey("pid")) {
            int pid = Integer.parseInt(q.get("pid"));
            result = page(p -> p.pid == pid, q, true);
        } else {
            int cat = Integer.parseInt(q.get("cat"));
            result = page(p -> cat == 0 || p.category == cat, q, false);
        }
        return result.isEmpty() ? "null" : new Gson().toJson(result);
    }

    List<Object> page(Predicate<Post> filter, Map<String, String> q, boolean content) {
        int offset = Integer.parseInt(q.getOrDefault("offset", "0"));
        int top = Integer.parseInt(q.getOrDefault("top", "1"));
        List<Object> result = new ArrayList<>();
        for (Post p : data.posts)
            if (filter.test(p) && offset-- <= 0 && result.size() < top)
                result.add(row(p, content));
        return result;
    }

    Map<String, Object> row(Post p, boolean content) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("pid", p.pid);
        row.put("post_title", p.post_title);
        row.put("post_date", p.post_date);
        row.put("post_url", p.post_url);
        row.put("post_image", "http://127.0.0.1:" + server.getAddress().getPort() + "/placeholder.png");
        if (content)
            row.put("post_content", p.post_content);
        return row;
    }

    static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> q = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null)
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        return q;
    }

    static void send(HttpExchange exchange, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
