/*
 * Stand-in for the fortune API server and the new-info server, whose hosts can't be had here.
 * It serves, on 127.0.0.1, the menus of menus.tsv beside this file and the version in new_app_info.json:
 *   GET  /getsugaku/{appCode}/contents_info         the menus of that app code
 *   GET  /getsugaku/{appCode}/{itemcd}/preresult    the menu's sub-menu titles and opening dates
 *   POST /getsugaku/{appCode}/{itemcd}/result       one body per sub-menu, computed from the profile sent
 *   GET  /NewAppInfoGenerator/json/show             the new-info version
 * Start it from the project's root with: java stubs/server/FortuneServer.java 8080
 * and point the app at it with the JVM system property fortune.server=http://127.0.0.1:8080.
 */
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
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FortuneServer {
    static final Path DATA = Path.of("stubs", "server");

    // One reading per fortune number (numerology's 1 to 9, 0 with no birthday)
    static final String[] READINGS = {
        "まだ形になっていない想いが、静かに動き始めています。焦らず、心の声に耳を澄ませてください。",
        "新しい始まりの光が差しています。あなたが先に一歩を踏み出すことで、流れが大きく変わるでしょう。",
        "人との繋がりが幸運を運びます。素直な言葉がそのまま相手の心に届く時です。",
        "明るい表現力が輝く時。楽しむ気持ちを大切にすると、周りも自然と笑顔になります。",
        "積み重ねてきたものが実を結び始めます。足元を固めることが、次の扉を開く鍵です。",
        "変化の風が吹いています。思い切った選択が、停滞していた状況をクリアにしてくれるでしょう。",
        "愛情と優しさに包まれる時。与えた思いやりが、何倍にもなってあなたに返ってきます。",
        "内面を見つめ直す時です。一人の時間の中に、本当に求めている答えが見えてきます。",
        "強い意志が現実を動かします。遠慮せずに望みを口にすることで、運が味方します。",
        "一つの区切りと完成の時。手放したものの分だけ、新しい光が入ってくるでしょう。"
    };

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args.length > 0 ? args[0] : "8080"));
        System.out.println("Fortune API stand-in on http://127.0.0.1:" + server.getAddress().getPort());
    }

    /** Starts the server on 127.0.0.1 and the given port (0: a free one). */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", FortuneServer::handle);
        server.start();
        return server;
    }

    static void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        String body = null;
        int status = 200;
        if (path.length == 4 && path[1].equals("NewAppInfoGenerator") && path[3].equals("show")) {
            body = Files.readString(DATA.resolve("new_app_info.json"));
        } else if (path.length == 4 && path[1].equals("getsugaku") && path[3].equals("contents_info")) {
            body = contentsInfo(menus(path[2]));
        } else if (path.length == 5 && path[1].equals("getsugaku")) {
            String[] menu = menus(path[2]).stream().filter(m -> m[1].equals(path[3])).findFirst().orElse(null);
            Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            if (menu != null && path[4].equals("preresult")) {
                body = preResult(menu);
            } else if (menu != null && path[4].equals("result")) {
                boolean authorised = !form.getOrDefault("auth_id", "").isEmpty() && !form.getOrDefault("auth_password", "").isEmpty();
                body = authorised ? result(menu, form) : "{\"error\": \"unauthorised\"}";
                status = authorised ? 200 : 401;
            }
        }
        if (body == null) {
            body = "{\"error\": \"not found\"}";
            status = 404;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // The rows of menus.tsv for one app code: appCode, itemcd, name, category, flags, price, person, orderNum, openedAt, closedAt, subMenus
    static List<String[]> menus(String appCode) throws IOException {
        List<String[]> menus = new ArrayList<>();
        for (String line : Files.readAllLines(DATA.resolve("menus.tsv"))) {
            String[] menu = line.split("\t", -1);
            if (!line.startsWith("#") && menu.length == 11 && menu[0].equals(appCode)) menus.add(menu);
        }
        return menus;
    }

    static String contentsInfo(List<String[]> menus) {
        List<String> items = new ArrayList<>();
        for (String[] m : menus) {
            items.add("{\"itemcd\": " + quote(m[1]) + ", \"name\": " + quote(m[2]) + ", \"category\": " + quote(m[3])
                + ", \"flags\": " + quote(m[4]) + ", \"price\": " + quote(m[5]) + ", \"person\": " + quote(m[6])
                + ", \"orderNum\": " + Integer.parseInt(m[7]) + ", \"openedAt\": " + quote(m[8]) + ", \"closedAt\": " + quote(m[9]) + "}");
        }
        return "[" + String.join(",\n", items) + "]";
    }

    // A sub-menu written "title+N" opens N days from now, the others with the menu
    static String preResult(String[] menu) {
        List<String> items = new ArrayList<>();
        for (String subMenu : menu[10].split("\\|")) {
            String[] parts = subMenu.split("\\+");
            String openedAt = parts.length == 1 ? menu[8]
                : LocalDateTime.now().plusDays(Integer.parseInt(parts[1])).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
            items.add("{\"subMenuTitle\": " + quote(parts[0]) + ", \"openedAt\": " + quote(openedAt) + "}");
        }
        return "[" + String.join(",\n", items) + "]";
    }

    /*
     * Each body reads the fortune numbers of the birthdays sent (for the daily fortune free001, of the
     * birthday and today's date), their sum picking the reading, one step further for each sub-menu.
     */
    static String result(String[] menu, Map<String, String> form) {
        boolean daily = menu[1].equals("free001");
        String today = LocalDate.now().toString();
        String name = form.getOrDefault("fullName", "");
        String gender = form.getOrDefault("gender", "");
        String who = (name.isEmpty() ? "あなた" : name + "さん") + (gender.isEmpty() ? "" : "（" + gender + "）");
        int own = fortuneNumber(form.getOrDefault("birthday", "") + (daily ? today : ""));
        String intro = (daily ? today + "の" : "") + who + "の運命数は" + own + "。";
        int target = 0;
        String targetName = form.getOrDefault("targetFullName", "");
        if (menu[6].equals("2") && !targetName.isEmpty()) {
            target = fortuneNumber(form.getOrDefault("targetBirthday", ""));
            intro += targetName + "さんの運命数は" + target + "、2人の相性数は" + fortuneNumber(String.valueOf(own + target)) + "。";
        }
        List<String> items = new ArrayList<>();
        String[] subMenus = menu[10].split("\\|");
        for (int i = 0; i < subMenus.length; i++) {
            String title = subMenus[i].split("\\+")[0];
            String reading = READINGS[(own + target + i) % READINGS.length];
            items.add("{\"body\": " + quote(intro + "「" + title + "」について。" + reading) + "}");
        }
        return "[" + String.join(",\n", items) + "]";
    }

    // The digits summed until one remains (0 when there are none)
    static int fortuneNumber(String text) {
        int number = text.chars().filter(Character::isDigit).map(c -> c - '0').sum();
        while (number > 9) number = String.valueOf(number).chars().map(c -> c - '0').sum();
        return number;
    }

    static Map<String, String> form(String text) {
        Map<String, String> form = new HashMap<>();
        for (String pair : text.split("&")) {
            String[] keyValue = pair.split("=", 2);
            if (keyValue.length == 2) form.put(keyValue[0], URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8));
        }
        return form;
    }

    static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
    }
}
