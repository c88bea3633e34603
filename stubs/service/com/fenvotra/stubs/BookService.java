/*
 * Stand-in for the app's book service and search service (the two addresses in
 * com.fenvotra.android.network.PSService), which can't be reached here. It answers what
 * PSServiceInterface asks, on 127.0.0.1, computed from its data folder (stubs/service-data):
 * catalog.json lists the books (id, title, author, description, tags, revision, daysAgo, and
 * store for the store's books), books/ holds their texts as sefer_<id>.txt, and the texts of the
 * books bundled with the app are read from src/main/assets/powerUserFiles/sefers.
 *
 *   GET  store?version=7    the store's books as a JSON array (Gson's form of model.Book)
 *   GET  catalog?version=7  the other books as <library><book>...</book></library> (model.Library)
 *   GET  books?book=ID      the book's text
 *   POST match              form fields terms, distance, inOrder, prefix, suffix: the books whose
 *                           text holds the terms, as <results><match>...</match></results>
 *                           (model.Results), most hits first
 *
 * A book's "created" date is computed when served, daysAgo days before today, so the catalog
 * always has new books. Start it from a test with start(port) (port 0 takes a free one) or from
 * the command line with main([port]); point the app at it with the system property
 * fenvotra.service=http://127.0.0.1:PORT/ before PSService is first used.
 */
package com.fenvotra.stubs;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BookService {

    public static final int DEFAULT_PORT = 8765;

    /** Letters that may stand before a term when prefixes are allowed (ו ה ש ב כ ל מ). */
    private static final String PREFIX_LETTERS = "והשבכלמ";
    /** Letters that may follow a term when suffixes are allowed, final forms folded. */
    private static final String SUFFIX_LETTERS = "ויהכמנת";
    private static final int MAX_AFFIX = 3;

    /** One line of catalog.json. */
    private static class Entry {
        String id;
        String title;
        String author;
        String description;
        String tags;
        String revision;
        int daysAgo;
        boolean store;
    }

    private final List<Entry> entries;
    private final Map<String, Path> texts = new HashMap<>();
    private final Map<String, List<String>> words = new HashMap<>();

    private BookService(Path data, Path bundled) throws IOException {
        String json = new String(Files.readAllBytes(data.resolve("catalog.json")), StandardCharsets.UTF_8);
        entries = new Gson().fromJson(json, new TypeToken<List<Entry>>() {}.getType());
        for (Entry entry : entries) {
            String name = "sefer_" + entry.id + ".txt";
            Path text = Files.isRegularFile(data.resolve("books").resolve(name))
                    ? data.resolve("books").resolve(name) : bundled.resolve(name);
            if (!Files.isRegularFile(text)) {
                throw new IOException("No text for book " + entry.id + ": " + text);
            }
            texts.put(entry.id, text);
            words.put(entry.id, words(bodyText(new String(Files.readAllBytes(text), StandardCharsets.UTF_8))));
        }
    }

    /**
     * Serves on 127.0.0.1 at the given port (0 takes a free one: read it from getAddress()). The
     * data folder is stubs/service-data under the working directory unless the system property
     * fenvotra.service.data names another.
     */
    public static HttpServer start(int port) throws IOException {
        Path data = Paths.get(System.getProperty("fenvotra.service.data", "stubs/service-data"));
        BookService service = new BookService(data, Paths.get("src/main/assets/powerUserFiles/sefers"));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", service::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        HttpServer server = start(port);
        System.out.println("Book and search service on http://127.0.0.1:" + server.getAddress().getPort()
                + "/ (run the app with -Dfenvotra.service=http://127.0.0.1:" + server.getAddress().getPort() + "/)");
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            // The app's own base address ends in "//", so leading slashes are not significant.
            String path = exchange.getRequestURI().getPath().replaceAll("^/+", "");
            String method = exchange.getRequestMethod();
            if (path.equals("store") && method.equals("GET")) {
                send(exchange, 200, "application/json", store());
            } else if (path.equals("catalog") && method.equals("GET")) {
                send(exchange, 200, "text/xml", catalog());
            } else if (path.equals("books") && method.equals("GET")) {
                String id = query(exchange.getRequestURI().getRawQuery()).get("book");
                Path text = id == null ? null : texts.get(id);
                if (text == null) {
                    send(exchange, 404, "text/plain", "No book " + id);
                } else {
                    send(exchange, 200, "text/plain", new String(Files.readAllBytes(text), StandardCharsets.UTF_8));
                }
            } else if (path.equals("match") && method.equals("POST")) {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                send(exchange, 200, "text/xml", match(query(body)));
            } else {
                send(exchange, 404, "text/plain", "Not found: " + method + " /" + path);
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Form or query fields, URL-decoded as UTF-8. */
    private static Map<String, String> query(String raw) {
        Map<String, String> fields = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return fields;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return fields;
    }

    private static String created(Entry entry) {
        return LocalDate.now().minusDays(entry.daysAgo).toString();
    }

    private String store() {
        List<Map<String, String>> books = new ArrayList<>();
        for (Entry entry : entries) {
            if (entry.store) {
                Map<String, String> book = new LinkedHashMap<>();
                book.put("ID", entry.id);
                book.put("tags", entry.tags);
                book.put("title", entry.title);
                book.put("created", created(entry));
                book.put("description", entry.description);
                book.put("revision", entry.revision);
                book.put("author", entry.author);
                books.add(book);
            }
        }
        return new Gson().toJson(books);
    }

    private String catalog() {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<library>\n");
        for (Entry entry : entries) {
            if (!entry.store) {
                xml.append("<book>");
                element(xml, "ID", entry.id);
                element(xml, "tags", entry.tags);
                element(xml, "title", entry.title);
                element(xml, "created", created(entry));
                element(xml, "description", entry.description);
                element(xml, "revision", entry.revision);
                element(xml, "author", entry.author);
                xml.append("</book>\n");
            }
        }
        return xml.append("</library>\n").toString();
    }

    private String match(Map<String, String> form) {
        List<String> terms = words(form.getOrDefault("terms", ""));
        int distance = Math.max(0, parseInt(form.get("distance"), 1));
        boolean inOrder = Boolean.parseBoolean(form.get("inOrder"));
        boolean prefix = Boolean.parseBoolean(form.get("prefix"));
        boolean suffix = Boolean.parseBoolean(form.get("suffix"));

        List<Entry> found = new ArrayList<>();
        Map<String, Integer> hits = new HashMap<>();
        for (Entry entry : entries) {
            int count = terms.isEmpty() ? 0 : hits(words.get(entry.id), terms, distance, inOrder, prefix, suffix);
            if (count > 0) {
                found.add(entry);
                hits.put(entry.id, count);
            }
        }
        found.sort((a, b) -> hits.get(b.id) - hits.get(a.id));

        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<results>\n");
        for (Entry entry : found) {
            xml.append("<match>");
            element(xml, "ID", entry.id);
            element(xml, "tags", entry.tags);
            element(xml, "title", entry.title);
            element(xml, "description", entry.description);
            element(xml, "revision", entry.revision);
            element(xml, "author", entry.author);
            element(xml, "hits", String.valueOf(hits.get(entry.id)));
            xml.append("</match>\n");
        }
        return xml.append("</results>\n").toString();
    }

    private static int parseInt(String value, int otherwise) {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    private static void element(StringBuilder xml, String name, String value) {
        xml.append('<').append(name).append('>')
                .append(value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
                .append("</").append(name).append('>');
    }

    /** The text after the book's metadata, without its markup. */
    private static String bodyText(String book) {
        int meta = book.indexOf("</meta>");
        return book.substring(meta < 0 ? 0 : meta).replaceAll("<[^>]*>", " ");
    }

    /**
     * Words for matching: vowels and cantillation dropped, maqaf splits words, quote marks (as in
     * רש"י) dropped, final letters folded to their plain forms, lower case.
     */
    private static List<String> words(String text) {
        StringBuilder plain = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c == '\u05be') {
                plain.append(' ');
            } else if ((c >= '\u0591' && c <= '\u05c7') || c == '\u05f3' || c == '\u05f4' || c == '"' || c == '\'') {
                continue;
            } else {
                int fin = "ךםןףץ".indexOf(c);
                plain.append(fin >= 0 ? "כמנפצ".charAt(fin) : Character.toLowerCase(c));
            }
        }
        List<String> result = new ArrayList<>();
        for (String word : plain.toString().split("[^\\p{L}\\p{Nd}]+")) {
            if (!word.isEmpty()) {
                result.add(word);
            }
        }
        return result;
    }

    /**
     * The word is the term, or with prefix the term after up to three of ו ה ש ב כ ל מ, and with
     * suffix the term followed by up to three suffix letters.
     */
    private static boolean matches(String word, String term, boolean prefix, boolean suffix) {
        for (int start = 0; start <= Math.min(MAX_AFFIX, word.length() - term.length()); start++) {
            if (word.startsWith(term, start)) {
                String before = word.substring(0, start);
                String after = word.substring(start + term.length());
                if ((before.isEmpty() || (prefix && onlyOf(before, PREFIX_LETTERS)))
                        && (after.isEmpty() || (suffix && after.length() <= MAX_AFFIX && onlyOf(after, SUFFIX_LETTERS)))) {
                    return true;
                }
            }
            if (!prefix) {
                break;
            }
        }
        return false;
    }

    private static boolean onlyOf(String part, String letters) {
        for (char c : part.toCharArray()) {
            if (letters.indexOf(c) < 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * With one term, the words that match it. With more, the places where every term matches a
     * word and each matched word is at most distance words after the one before it; inOrder keeps
     * the terms' given order, otherwise any order. Found places don't overlap.
     */
    private static int hits(List<String> text, List<String> terms, int distance, boolean inOrder, boolean prefix, boolean suffix) {
        int count = 0;
        int i = 0;
        while (i < text.size()) {
            int end = placeAt(text, i, terms, distance, inOrder, prefix, suffix);
            if (end >= 0) {
                count++;
                i = end + 1;
            } else {
                i++;
            }
        }
        return count;
    }

    /** The index of the last word of a place starting at word i, or -1. */
    private static int placeAt(List<String> text, int i, List<String> terms, int distance, boolean inOrder,
                               boolean prefix, boolean suffix) {
        boolean[] used = new boolean[terms.size()];
        int first = next(text.get(i), terms, used, inOrder, prefix, suffix);
        if (first < 0) {
            return -1;
        }
        used[first] = true;
        int position = i;
        for (int matched = 1; matched < terms.size(); matched++) {
            int found = -1;
            for (int j = position + 1; j <= position + distance + 1 && j < text.size() && found < 0; j++) {
                int term = next(text.get(j), terms, used, inOrder, prefix, suffix);
                if (term >= 0) {
                    used[term] = true;
                    found = j;
                }
            }
            if (found < 0) {
                return -1;
            }
            position = found;
        }
        return position;
    }

    /** The index of the term this word matches among those not yet used (in order: only the next one). */
    private static int next(String word, List<String> terms, boolean[] used, boolean inOrder, boolean prefix, boolean suffix) {
        for (int t = 0; t < terms.size(); t++) {
            if (!used[t]) {
                if (matches(word, terms.get(t), prefix, suffix)) {
                    return t;
                }
                if (inOrder) {
                    return -1;
                }
            }
        }
        return -1;
    }
}
