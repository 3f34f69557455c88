/*
 * A stand-in for the game's servers, not the servers themselves: one small HTTP server on
 * 127.0.0.1 that answers the four pages the app calls, in the formats the app's callers parse.
 * Answers are computed from the request and the server's own store: news lines and map sets come
 * from the data files under stubs/data, net records and rankings from what it was sent (kept in
 * memory only). The app reaches it through the system property game.server (see httpGetBytes).
 *
 *   java stubs/src/stubserver/GameServer.java [dataDir]     prints the base URL, serves until killed
 */
package stubserver;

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
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public final class GameServer {
    /** Stage parameters of a map text file, with their offset and size in the 200-byte record. */
    static final String[] KEYS = {"funds", "type", "clear", "hp", "interval", "first", "last", "sell", "water", "air"};
    static final int[] OFFSETS = {4, 8, 9, 11, 12, 14, 16, 18, 19, 20};
    static final int[] SIZES = {4, 1, 2, 1, 2, 2, 2, 1, 1, 1};
    static final int TERRAIN = 21;
    static final Pattern CODE = Pattern.compile("(\\d)DY(\\d{6,})XU(\\d+)");

    private final Path dataDir;
    private HttpServer server;
    /** nettopreg: best record per "map-slot" key. */
    private final Map<String, Integer> netRecords = new HashMap<>();
    /** rankingreg: best score and comment per ranking id; ids are handed out from 1. */
    private final Map<Integer, Integer> rankScores = new HashMap<>();
    private final Map<Integer, String> comments = new HashMap<>();
    private int lastId;

    public GameServer() {
        this(Paths.get("stubs", "data"));
    }

    public GameServer(Path dataDir) {
        this.dataDir = dataDir;
    }

    /** Starts on a free loopback port and returns the base URL, e.g. http://127.0.0.1:40123. */
    public synchronized String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The comment stored for a ranking id, or null. */
    public synchronized String comment(int id) {
        return comments.get(id);
    }

    public static void main(String[] args) throws IOException {
        GameServer stub = args.length > 0 ? new GameServer(Paths.get(args[0])) : new GameServer();
        System.out.println(stub.start());
    }

    /** A reply other than 200: 400 bad request, 404 unknown page or map. */
    static final class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String type = "text/plain; charset=UTF-8";
        byte[] body;
        try {
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            switch (exchange.getRequestURI().getPath()) {
                case "/common/getinfo.php":
                    body = text(getinfo(query));
                    break;
                case "/app/getdata.php":
                    body = getdata(query);
                    type = "application/octet-stream";
                    break;
                case "/app/UBoei/nettopreg.php":
                    body = text(nettopreg(query));
                    break;
                case "/app/Boei/rankingreg.php":
                    body = text(rankingreg(query));
                    break;
                default:
                    throw new Fail(404, "no such page");
            }
        } catch (Fail e) {
            status = e.status;
            body = text(e.getMessage() + "\n");
        } catch (IOException | IllegalStateException e) {
            status = 500;
            body = text("data file: " + e + "\n");
        } catch (RuntimeException e) {
            status = 400;
            body = text("bad request: " + e + "\n");
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    // getinfo.php: type=2 news "OK|nextMonth|note|link|...(10 pairs)|", type=1 map list "OK|id|name|...|".
    private String getinfo(Map<String, String> q) throws IOException {
        need(q, "app", "BoeiU");
        StringBuilder reply = new StringBuilder("OK|");
        switch (param(q, "type")) {
            case "2": {
                if (!param(q, "last").matches("\\d{1,6}")) {
                    throw new Fail(400, "bad last");
                }
                // The app fetches again once its month reaches this one: three months from now.
                YearMonth next = YearMonth.now().plusMonths(3);
                reply.append(next.getYear() * 100 + next.getMonthValue()).append('|');
                int pairs = 0;
                for (String line : lines(dataDir.resolve("news.txt"))) {
                    String[] linkNote = line.split(" ", 2);
                    if (pairs < 10 && linkNote.length == 2) {
                        reply.append(linkNote[1].trim()).append('|').append(linkNote[0]).append('|');
                        pairs++;
                    }
                }
                for (; pairs < 10; pairs++) {
                    reply.append("||");
                }
                return reply.toString();
            }
            case "1": {
                for (Map.Entry<Integer, Path> map : mapFiles().entrySet()) {
                    reply.append(map.getKey()).append('|').append(mapName(map.getValue())).append('|');
                }
                // The app reads id/name pairs until an empty id field.
                return reply.append('|').toString();
            }
            default:
                throw new Fail(400, "bad type");
        }
    }

    // getdata.php?xu=<score code of the map id>: the map set as 10 stage records of 200 bytes.
    private byte[] getdata(Map<String, String> q) throws IOException {
        int id = decodeScoreCode(param(q, "xu"));
        Path file = mapFiles().get(id);
        if (file == null) {
            throw new Fail(404, "no map set " + id);
        }
        return mapSet(file);
    }

    // nettopreg.php?key=<map>-<slot>&score=<code>: "OK|<best record held before this one, -1 if none>".
    private synchronized String nettopreg(Map<String, String> q) {
        need(q, "app", "UBoei");
        String key = param(q, "key");
        if (!key.matches("\\d{1,9}-([1-9]|10)")) {
            throw new Fail(400, "bad key");
        }
        int score = decodeScoreCode(param(q, "score"));
        if (score < 0) {
            throw new Fail(400, "bad score");
        }
        int held = netRecords.getOrDefault(key, -1);
        if (score > held) {
            netRecords.put(key, score);
        }
        return "OK|" + held;
    }

    // rankingreg.php?score=<code>&id=<id>[&getonly=on][&comment=<UTF-8 percent-encoded>]:
    // "OK|rank|registered|entries|1st|2nd|3rd|id|previous best|" (see ranking()).
    private synchronized String rankingreg(Map<String, String> q) {
        need(q, "app", "Boei");
        int score = decodeScoreCode(param(q, "score"));
        int id = Integer.parseInt(param(q, "id"));
        String comment = q.get("comment");
        Integer best = rankScores.get(id);
        int previous = best == null ? 0 : best;
        boolean registered = false;
        if (comment != null) {
            // A comment is taken for an entry high enough on the list (the app's own rule).
            if (best == null || !mayComment(rank(best))) {
                return "NG|" + ranking(id, false, previous);
            }
            comments.put(id, comment.length() > 20 ? comment.substring(0, 20) : comment);
        } else if (score >= 0 && !"on".equals(q.get("getonly"))) {
            if (best == null) {
                id = ++lastId;
                rankScores.put(id, score);
                registered = true;
            } else if (score > best) {
                rankScores.put(id, score);
                registered = true;
            }
        }
        return "OK|" + ranking(id, registered, previous);
    }

    // rank of the id's entry (0 none) | 1 if this request registered or raised it | number of
    // entries | top three scores (0 if fewer) | the entry's id (0 none) | its best before the request.
    private String ranking(int id, boolean registered, int previous) {
        List<Integer> scores = new ArrayList<>(rankScores.values());
        scores.sort((a, b) -> b - a);
        Integer best = rankScores.get(id);
        StringBuilder fields = new StringBuilder();
        fields.append(best == null ? 0 : rank(best)).append('|').append(registered ? 1 : 0).append('|')
                .append(scores.size()).append('|');
        for (int place = 0; place < 3; place++) {
            fields.append(place < scores.size() ? scores.get(place) : 0).append('|');
        }
        return fields.append(best == null ? 0 : id).append('|').append(previous).append('|').toString();
    }

    /** 1 + the number of entries with a higher score. */
    private int rank(int score) {
        return 1 + (int) rankScores.values().stream().filter(s -> s > score).count();
    }

    /** The app offers the comment only for rank below entries / 20 + 3. */
    private boolean mayComment(int rank) {
        return rank < rankScores.size() / 20 + 3;
    }

    /**
     * Inverse of the app's buildScoreCode: "c DY code XU d" where c and d are the digit sum of
     * code mod 10 and div 10, and code is one digit, the multiplier m (1-9), (score * 2 + s) * m,
     * the two digits s (10-99) and one digit.
     */
    static int decodeScoreCode(String text) {
        Matcher m = CODE.matcher(text);
        if (!m.matches()) {
            throw new Fail(400, "bad score code");
        }
        String code = m.group(2);
        int sum = 0;
        for (char c : code.toCharArray()) {
            sum += c - '0';
        }
        if (sum % 10 != Integer.parseInt(m.group(1)) || sum / 10 != Integer.parseInt(m.group(3))) {
            throw new Fail(400, "bad checksum");
        }
        int multiplier = code.charAt(1) - '0';
        int salt = Integer.parseInt(code.substring(code.length() - 3, code.length() - 1));
        long encoded = Long.parseLong(code.substring(2, code.length() - 3));
        long twice = multiplier == 0 ? -1 : encoded / multiplier - salt;
        if (multiplier == 0 || salt < 10 || encoded % multiplier != 0 || twice % 2 != 0 || twice > 2L * Integer.MAX_VALUE) {
            throw new Fail(400, "bad score code");
        }
        return (int) (twice / 2);
    }

    /** Map set files maps/<id>.txt by id. */
    private Map<Integer, Path> mapFiles() throws IOException {
        Map<Integer, Path> maps = new TreeMap<>();
        try (Stream<Path> files = Files.list(dataDir.resolve("maps"))) {
            files.forEach(file -> {
                Matcher m = Pattern.compile("(\\d{1,9})\\.txt").matcher(file.getFileName().toString());
                if (m.matches()) {
                    maps.put(Integer.parseInt(m.group(1)), file);
                }
            });
        }
        return maps;
    }

    private static String mapName(Path file) throws IOException {
        for (String line : lines(file)) {
            if (line.startsWith("name ")) {
                return line.substring(5).trim();
            }
        }
        throw new IllegalStateException(file + ": no name line");
    }

    /**
     * A map text file as the app stores it: 10 stages, each a line "stage key=value ..." with all
     * of KEYS and then 11 rows of 12 hex terrain codes, become 10 records of 200 bytes (big-endian
     * numbers at OFFSETS, terrain row by row from byte 21, the rest 0).
     */
    public static byte[] mapSet(Path file) throws IOException {
        byte[] data = new byte[2000];
        int stage = -1;
        int row = 11;
        for (String line : lines(file)) {
            if (line.startsWith("name ")) {
                continue;
            }
            if (line.startsWith("stage ")) {
                if (row != 11 || ++stage >= 10) {
                    throw new IllegalStateException(file + ": stage " + (stage + 1) + " out of place");
                }
                row = 0;
                Map<String, String> values = new HashMap<>();
                for (String pair : line.substring(6).trim().split("\\s+")) {
                    String[] kv = pair.split("=", 2);
                    values.put(kv[0], kv.length == 2 ? kv[1] : "");
                }
                for (int k = 0; k < KEYS.length; k++) {
                    String value = values.get(KEYS[k]);
                    if (value == null) {
                        throw new IllegalStateException(file + ": stage " + (stage + 1) + " lacks " + KEYS[k]);
                    }
                    put(data, stage * 200 + OFFSETS[k], SIZES[k], Integer.parseInt(value));
                }
                continue;
            }
            String[] cells = line.split("\\s+");
            if (stage < 0 || row >= 11 || cells.length != 12) {
                throw new IllegalStateException(file + ": bad terrain line: " + line);
            }
            for (int column = 0; column < 12; column++) {
                data[stage * 200 + TERRAIN + row * 12 + column] = (byte) Integer.parseInt(cells[column], 16);
            }
            row++;
        }
        if (stage != 9 || row != 11) {
            throw new IllegalStateException(file + ": needs 10 stages of 11 rows");
        }
        return data;
    }

    private static void put(byte[] data, int offset, int size, int value) {
        for (int i = size - 1; i >= 0; i--) {
            data[offset + i] = (byte) value;
            value >>= 8;
        }
    }

    /** Lines of a UTF-8 data file without blank lines and '#' comments, trimmed. */
    private static List<String> lines(Path file) throws IOException {
        List<String> lines = new ArrayList<>();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            line = line.trim().replace('|', '/');
            if (!line.isEmpty() && !line.startsWith("#")) {
                lines.add(line);
            }
        }
        return lines;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length == 2 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private static String param(Map<String, String> query, String name) {
        String value = query.get(name);
        if (value == null) {
            throw new Fail(400, "missing " + name);
        }
        return value;
    }

    private static void need(Map<String, String> query, String name, String value) {
        if (!value.equals(param(query, name))) {
            throw new Fail(400, "bad " + name);
        }
    }

    private static byte[] text(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }
}
