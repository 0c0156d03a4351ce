/*
 * Stand-in for the Steam Community site: a loopback HttpServer with 37 generated guides, set as the
 * JVM's HTTP proxy, so the app's URLs stay as its code builds them. It serves the guides pages
 * (/app/<id>/guides/); anything else is 404.
 */
package steamcommunity;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SteamCommunityServer {

    private static final String SITE = "http://steamcommunity.com";
    private static final String[] TOPICS = {"Boss rush", "Speedrun route", "All achievements",
            "Hidden secrets", "Endless mode", "Katana throws", "Beginner basics", "Perfect runs"};
    private static final String[] TAGS = {"Achievements", "Walkthroughs", "Secrets", "Gameplay Basics",
            "Speedruns", "English", "English", "English", "Russian", "German", "French"};

    private HttpServer mServer;

    public void start() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String query = String.valueOf(exchange.getRequestURI().getRawQuery());
            // Only guides listing pages are answered. The guide detail pages and preview images
            // that these pages link to get 404 here, unlike on the real site.
            String body = path.matches("/app/\\d+/guides/") ? guidesPage(path, query) : null;
            byte[] bytes = (body == null ? "Not found" : body).getBytes("UTF-8");
            // No Content-Type header is sent, where the real site marks its pages as text/html.
            exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        mServer.start();
        System.setProperty("http.proxyHost", mServer.getAddress().getHostString());
        System.setProperty("http.proxyPort", "" + mServer.getAddress().getPort());
    }

    public void stop() {
        mServer.stop(0);
    }

    // Guide i: a title, a description, two tags and a language; its rating, date or popularity.
    private static String title(int i) {
        return TOPICS[i % 8] + (i < 8 ? "" : ", part " + (i / 8 + 1));
    }

    private static String description(int i) {
        return "Level " + (i % 12 + 1) + ": " + TOPICS[i * 5 % 8].toLowerCase() + " step by step.";
    }

    private static List<String> tags(int i) {
        return Arrays.asList(TAGS[i % 5], TAGS[i / 5 % 5], TAGS[5 + i % 6]);
    }

    private static int rank(int i, String sort) {
        return sort.equals("toprated") ? i * 17 % 37 : sort.equals("mostrecent") ? i * 11 % 37 : i * 23 % 41;
    }

    private String guidesPage(String path, String query) throws IOException {
        String search = param(query, "searchText", "").toLowerCase();
        List<String> required = new ArrayList<>();
        for (String pair : query.split("&")) {
            if (pair.startsWith("requiredtags%5B%5D=")) required.add(URLDecoder.decode(pair.substring(19), "UTF-8"));
        }
        List<Integer> found = new ArrayList<>();
        for (int i = 0; i < 37; i++) {
            if (tags(i).containsAll(required)
                    && (title(i) + " " + description(i)).toLowerCase().contains(search)) found.add(i);
        }
        String sort = param(query, "browsesort", "trend");
        found.sort((a, b) -> rank(b, sort) - rank(a, sort));
        int perPage = Integer.parseInt(param(query, "numperpage", "30"));
        int page = Integer.parseInt(param(query, "p", "1"));
        int from = Math.min((page - 1) * perPage, found.size());
        int to = Math.min(from + perPage, found.size());

        StringBuilder html = new StringBuilder("<html><body><div class=\"workshopBrowseItems\">\n");
        for (int i : found.subList(from, to)) {
            html.append("<a class=\"workshopItemCollection\" href=\"" + SITE + "/sharedfiles/filedetails/?id=" + i
                    + "\"><img class=\"workshopItemPreviewImage\" src=\"" + SITE + "/images/" + i + ".png\">"
                    + "<div class=\"workshopItemTitle\">" + title(i) + "</div><div class=\"workshopItemShortDesc\">"
                    + description(i) + "</div></a>\n");
        }
        String link = SITE + path + "?" + query.replaceAll("&p=\\d+", "").replace("&", "&amp;") + "&amp;p=";
        return html.append("</div><div class=\"workshopBrowsePagingInfo\">Showing " + (to == 0 ? 0 : from + 1)
                + "-" + to + " of " + found.size() + " entries</div><div class=\"workshopBrowsePagingControls\">"
                + (page > 1 ? "<a class=\"pagebtn\" href=\"" + link + (page - 1) + "\">&lt;</a>" : "")
                + (to < found.size() ? "<a class=\"pagebtn\" href=\"" + link + (page + 1) + "\">&gt;</a>" : "")
                + "</div></body></html>").toString();
    }

    private static String param(String query, String key, String fallback) throws IOException {
        for (String pair : query.split("&")) {
            if (pair.startsWith(key + "=")) return URLDecoder.decode(pair.substring(key.length() + 1), "UTF-8");
        }
        return fallback;
    }
}
