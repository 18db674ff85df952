// StubServer: a small stand-in for the outside servers the app calls (the beach-count API, the
// group-code sign-in/expiry check, the photo upload and photo feed, the tweet feed), for runs and
// tests on this machine only. It binds 127.0.0.1, keeps its state in memory and serves until killed.
// Start from the repo root: java stubs/server/StubServer.java PORT
// Data, read at start: stubs/server/locations.xml (beach locations) and stubs/server/tweets.txt.
// Paths: /index.php?action=locaties|lijst_submit|groepscode|foto_upload, /services/rest/ (photo feed),
// /photos/ID.jpg, /1/statuses/user_timeline.xml (tweets); anything else is 404.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.*;
import java.nio.charset.*;
import java.nio.file.*;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.*;
import javax.xml.XMLConstants;
import javax.xml.parsers.*;
import org.w3c.dom.*;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

public class StubServer {
    static class Location { int id; String name, xStart, yStart, xEnd, yEnd; long bio, trash; List<String> myBeach = new ArrayList<>(); }
    record Photo(int id, long uploaded, byte[] jpeg) { }
    record Tweet(LocalDateTime time, String text) { }

    static final DateTimeFormatter TWEET_IN = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    static final DateTimeFormatter TWEET_OUT = DateTimeFormatter.ofPattern("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);

    // The location set and the tweets are fixed after start; totals, last location and photos change under LOCK.
    static final Object LOCK = new Object();
    static final Map<Integer, Location> LOCATIONS = new LinkedHashMap<>();
    static final List<Photo> PHOTOS = new ArrayList<>();
    static final List<Tweet> TWEETS = new ArrayList<>();
    static long globalBio, globalTrash;
    static int lastLocationId;

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        loadLocations(Paths.get("stubs", "server", "locations.xml"));
        loadTweets(Paths.get("stubs", "server", "tweets.txt"));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", StubServer::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        System.out.println("stub server on http://127.0.0.1:" + port);
        System.out.flush();
    }

    static void loadLocations(Path file) throws Exception {
        for (Element e : children(parseXml(new InputSource(file.toUri().toString())).getDocumentElement())) {
            Location l = new Location();
            l.id = Integer.parseInt(text(child(e, "locatieID")));
            l.name = text(child(e, "blok_naam"));
            l.xStart = text(child(e, "x_start")); l.yStart = text(child(e, "y_start"));
            l.xEnd = text(child(e, "x_eind")); l.yEnd = text(child(e, "y_eind"));
            l.bio = Long.parseLong(text(child(e, "aantal_dieren")));
            l.trash = Long.parseLong(text(child(e, "aantal_afval")));
            for (Element n : children(child(e, "mybeachlocaties"))) l.myBeach.add(text(n));
            LOCATIONS.put(l.id, l);
            globalBio += l.bio; globalTrash += l.trash;
        }
        lastLocationId = LOCATIONS.keySet().iterator().next();
    }

    // Lines "yyyy-MM-dd HH:mm|text" (UTC), kept newest first.
    static void loadTweets(Path file) throws IOException {
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            int bar = line.indexOf('|');
            TWEETS.add(new Tweet(LocalDateTime.parse(line.substring(0, bar).trim(), TWEET_IN), line.substring(bar + 1).trim()));
        }
        TWEETS.sort((a, b) -> b.time().compareTo(a.time()));
    }

    static void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = form(ex.getRequestURI().getRawQuery());
            Matcher photo = Pattern.compile("/photos/(\\d{1,9})\\.jpg").matcher(path);
            if (path.equals("/index.php")) api(ex, query);
            else if (path.equals("/services/rest/") || path.equals("/services/rest")) send(ex, 200, photoFeed(ex, query));
            else if (photo.matches()) photo(ex, Integer.parseInt(photo.group(1)));
            else if (path.equals("/1/statuses/user_timeline.xml")) send(ex, 200, tweets(query));
            else send(ex, 404, "<fout>onbekend adres</fout>");
        } catch (Exception e) {
            e.printStackTrace();
            try { send(ex, 500, "<fout>interne fout</fout>"); } catch (IOException ignored) { } // unless already answered
        } finally {
            ex.close();
        }
    }

    static void api(HttpExchange ex, Map<String, String> query) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        switch (query.getOrDefault("action", "")) {
            case "locaties": send(ex, 200, locaties()); break;
            case "lijst_submit":
                boolean ok;
                try {
                    String xml = form(new String(body, StandardCharsets.ISO_8859_1)).get("xml");
                    ok = xml != null && submit(xml);
                } catch (IllegalArgumentException e) { // a bad %-escape
                    ok = false;
                }
                send(ex, ok ? 200 : 400, ok ? "<resultaat>ok</resultaat>" : "<resultaat>onleesbare lijst</resultaat>");
                break;
            case "groepscode": // a sign-in/expiry stand-in: it knows no code
                send(ex, 403, "<resultaat>onbekende groepscode</resultaat>");
                break;
            case "foto_upload":
                if (body.length < 2 || body[0] != (byte) 0xFF || body[1] != (byte) 0xD8) {
                    send(ex, 400, "<resultaat>geen JPEG</resultaat>");
                    break;
                }
                synchronized (LOCK) {
                    PHOTOS.add(new Photo(PHOTOS.size() + 1, System.currentTimeMillis() / 1000, body));
                }
                send(ex, 200, "<resultaat>ok</resultaat>");
                break;
            default: send(ex, 404, "<fout>onbekende actie</fout>");
        }
    }

    static String locaties() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<locaties>\n");
        synchronized (LOCK) {
            sb.append("  <global>").append(tag("locatie_laatste_meting", lastLocationId))
                .append(tag("aantal_dieren", globalBio)).append(tag("aantal_afval", globalTrash)).append("</global>\n");
            for (Location l : LOCATIONS.values()) {
                sb.append("  <strandlocatie>").append(tag("locatieID", l.id)).append(tag("blok_naam", l.name))
                    .append(tag("x_start", l.xStart)).append(tag("y_start", l.yStart))
                    .append(tag("x_eind", l.xEnd)).append(tag("y_eind", l.yEnd))
                    .append(tag("aantal_dieren", l.bio)).append(tag("aantal_afval", l.trash)).append("<mybeachlocaties>");
                for (String name : l.myBeach) sb.append(tag("naam", name));
                sb.append("</mybeachlocaties></strandlocatie>\n");
            }
        }
        return sb.append("</locaties>\n").toString();
    }

    // Checks the document MeasurementPoster writes and adds its counts; false when it can't be read.
    static boolean submit(String xml) {
        Element root;
        try {
            root = parseXml(new InputSource(new StringReader(xml))).getDocumentElement();
        } catch (Exception e) {
            return false;
        }
        Element header = child(root, "header"), lijst = child(root, "lijst");
        if (!root.getTagName().equals("xml") || header == null || lijst == null) return false;
        String listName = text(child(header, "api_lijst_naam"));
        boolean bio = "biologische_lijst".equals(listName);
        Integer id = count(text(child(header, "strandpaal_id")));
        if (!bio && !"afval_lijst".equals(listName) || id == null) return false;
        long sum = 0;
        for (Element l : children(lijst)) {
            Integer n = count(text(l));
            if (!l.getTagName().matches("l\\d+") || n == null) return false;
            sum += n;
        }
        synchronized (LOCK) {
            Location loc = LOCATIONS.get(id);
            if (loc == null) return false;
            if (bio) { loc.bio += sum; globalBio += sum; } else { loc.trash += sum; globalTrash += sum; }
            lastLocationId = id;
        }
        return true;
    }

    /**
     * Unlike the Flickr REST API, which rejects a call without a valid API key and answers the
     * method named, this needs no key, ignores every parameter but per_page and always lists the
     * newest uploads; a missing per_page gives one photo here, where Flickr gives 100.
     */
    static String photoFeed(HttpExchange ex, Map<String, String> query) {
        Integer perPage = count(query.get("per_page"));
        int per = perPage == null || perPage < 1 ? 1 : perPage;
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null) host = "127.0.0.1:" + ex.getLocalAddress().getPort();
        StringBuilder photos = new StringBuilder();
        int total;
        synchronized (LOCK) {
            total = PHOTOS.size();
            for (int i = total - 1; i >= 0 && i >= total - per; i--) {
                Photo p = PHOTOS.get(i);
                // Each photo element lacks the owner, secret, server and farm attributes Flickr
                // sends, and its title is always empty.
                photos.append("<photo id=\"").append(p.id()).append("\" title=\"\" dateupload=\"").append(p.uploaded())
                    .append("\" url_m=\"").append(esc("http://" + host + "/photos/" + p.id() + ".jpg")).append("\" />\n");
            }
        }
        // Only page 1 is ever served and a page parameter is ignored, whereas Flickr returns the
        // page asked for.
        int pages = Math.max(1, (total + per - 1) / per);
        return "<?xml version=\"1.0\" encoding=\"utf-8\" ?>\n<rsp stat=\"ok\">\n<photos page=\"1\" pages=\"" + pages
            + "\" perpage=\"" + per + "\" total=\"" + total + "\">\n" + photos + "</photos>\n</rsp>\n";
    }

    static void photo(HttpExchange ex, int id) throws IOException {
        byte[] jpeg;
        synchronized (LOCK) {
            jpeg = id >= 1 && id <= PHOTOS.size() ? PHOTOS.get(id - 1).jpeg() : null;
        }
        if (jpeg == null) send(ex, 404, "<fout>onbekende foto</fout>");
        else send(ex, 200, "image/jpeg", jpeg);
    }

    /**
     * Unlike the Twitter timeline, this serves the same list whichever user is asked for and puts
     * no upper limit on count, where Twitter gave at most 200 statuses.
     */
    static String tweets(Map<String, String> query) {
        Integer count = count(query.get("count"));
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<statuses type=\"array\">\n");
        for (int i = 0; i < TWEETS.size() && (count == null || i < count); i++) { // the newest has the highest id
            Tweet t = TWEETS.get(i);
            // Each status carries only created_at, id and text, without the user element and other
            // fields Twitter sends, and ids run from 1 for the oldest tweet upward rather than
            // being Twitter's large ids.
            sb.append("<status>").append(tag("created_at", TWEET_OUT.format(t.time().atOffset(ZoneOffset.UTC))))
                .append(tag("id", TWEETS.size() - i)).append(tag("text", t.text())).append("</status>\n");
        }
        return sb.append("</statuses>\n").toString();
    }

    // --- helpers ---

    static void send(HttpExchange ex, int code, String body) throws IOException {
        send(ex, code, "text/xml; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
    }

    // Decodes "a=1&b=2" (query or urlencoded form, UTF-8); the first value of a name wins.
    static Map<String, String> form(String raw) {
        Charset cs = StandardCharsets.UTF_8;
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), cs);
            map.putIfAbsent(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), cs));
        }
        return map;
    }

    // DOM parse with no DTDs and no external entities.
    static Document parseXml(InputSource in) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        f.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        f.setXIncludeAware(false);
        f.setExpandEntityReferences(false);
        DocumentBuilder b = f.newDocumentBuilder();
        b.setErrorHandler(new DefaultHandler()); // throws on fatal errors, prints nothing
        return b.parse(in);
    }

    static List<Element> children(Element parent) {
        List<Element> list = new ArrayList<>();
        for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element) list.add((Element) n);
        return list;
    }

    // The one child element with this name, or null when there is none or more than one.
    static Element child(Element parent, String name) {
        List<Element> found = children(parent).stream().filter(e -> e.getTagName().equals(name)).toList();
        return found.size() == 1 ? found.get(0) : null;
    }

    static String text(Element e) {
        return e == null ? null : e.getTextContent().trim();
    }

    // A non-negative int, or null.
    static Integer count(String s) {
        return s != null && s.matches("\\d{1,9}") ? Integer.valueOf(s) : null;
    }

    static String tag(String name, Object value) {
        return "<" + name + ">" + esc(String.valueOf(value)) + "</" + name + ">";
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
