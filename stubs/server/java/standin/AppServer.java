/*
 * Stand-in for the app's own server, http://www.service.example/Tiku/ (utils/HttpActionUtil,
 * retrofit/RetrofitService), which cannot be had. A small working replacement on port 80 of the
 * address the JVM's hosts file (src/test/hosts, -Dhosts.file) gives www.service.example, that
 * keeps users, lectures and feedback in memory. getPhoneCode "sends" its code by printing it to
 * stdout (the SMS gateway). Test scope only; uses the JDK's HttpServer and Gson.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AppServer {

    /** A user of the app, signed in by phone or by a third-party account. */
    static class User {
        String user_id;
        String class_id;
        String phone;
        String openId, logo, touxiang, nicheng, from;
        /** Lectures in upload order; the list answers them newest first. */
        final List<Map<String, String>> lectures = new ArrayList<>();
    }

    private static final Gson GSON = new Gson();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, User> USERS = new HashMap<>();      // by user_id
    private static final Map<String, User> BY_PHONE = new HashMap<>();
    private static final Map<String, User> BY_OPENID = new HashMap<>();
    private static final List<Map<String, String>> FEEDBACK = new ArrayList<>();
    private static int nextUserId = 1001;
    private static int nextClassId = 501;
    private static HttpServer server;

    /**
     * Starts the server once on port 80 of the address the hosts file gives www.service.example.
     * Robolectric may load this class in more than one class loader: a port already taken means
     * another copy runs, and this returns.
     */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        final HttpServer s;
        try {
            s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("www.service.example"), 80), 0);
        } catch (BindException e) {
            return;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        s.createContext("/Tiku/Weike/", AppServer::handle);
        // The dispatcher thread inherits the daemon flag, so the server never keeps a JVM alive.
        Thread starter = new Thread(s::start, "AppServer-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        server = s;
        System.out.println("[AppServer] listening on " + s.getAddress());
    }

    /** The last code sent to this phone, from any class loader's copy (null if none). */
    public static String lastCode(String phone) {
        return System.getProperty("appserver.code." + phone);
    }

    /**
     * A server that does not answer (true): each request's connection is closed unanswered, as
     * when the host is down; read on each request, so every class loader's copy sees it.
     */
    public static void setFailing(boolean failing) {
        if (failing) {
            System.setProperty("appserver.fail", "true");
        } else {
            System.clearProperty("appserver.fail");
        }
    }

    /** The last feedback received as JSON, from any class loader's copy (null if none). */
    public static String lastFeedback() {
        return System.getProperty("appserver.feedback.last");
    }

    private static void handle(HttpExchange ex) throws IOException {
        if (Boolean.getBoolean("appserver.fail")) {
            ex.close();
            return;
        }
        String answer;
        int status = 200;
        try {
            Map<String, String> p = params(ex);
            String name = ex.getRequestURI().getPath().substring("/Tiku/Weike/".length());
            synchronized (AppServer.class) {
                switch (name) {
                    case "getPhoneCode": answer = getPhoneCode(p); break;
                    case "getUserVideoList": answer = getUserVideoList(p); break;
                    case "getFeedback": answer = getFeedback(p); break;
                    case "uploadVideoInfo": answer = uploadVideoInfo(p); break;
                    case "delCloudFile": answer = delCloudFile(p); break;
                    case "otherLogin": answer = otherLogin(p); break;
                    default: status = 404; answer = state(1);
                }
            }
            System.out.println("[AppServer] " + name + " " + p + " -> " + answer);
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            answer = state(1);
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Form fields of the body (application/x-www-form-urlencoded) and of the query string. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
        return p;
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                    URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static String state(int state) {
        return "{\"state\":" + state + "}";
    }

    private static User newUser() {
        User u = new User();
        u.user_id = String.valueOf(nextUserId++);
        u.class_id = String.valueOf(nextClassId++);
        USERS.put(u.user_id, u);
        return u;
    }

    private static Map<String, Object> userAnswer(User u) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("state", 0);
        m.put("user_id", u.user_id);
        m.put("class_id", u.class_id);
        return m;
    }

    /** phone: makes a code, texts it (prints it) and answers its MD5 as pwd with the user's ids. */
    private static String getPhoneCode(Map<String, String> p) {
        String phone = p.get("phone");
        if (phone == null || phone.isEmpty()) {
            return state(1);
        }
        User u = BY_PHONE.get(phone);
        if (u == null) {
            u = newUser();
            u.phone = phone;
            BY_PHONE.put(phone, u);
        }
        String code = String.valueOf(1000 + RANDOM.nextInt(9000));
        System.setProperty("appserver.code." + phone, code);
        System.out.println("[AppServer] code for " + phone + ": " + code);
        Map<String, Object> m = userAnswer(u);
        m.put("pwd", md5(code));
        return GSON.toJson(m);
    }

    /** openId, logo, touxiang, nicheng, from: finds or registers the account; answers its ids. */
    private static String otherLogin(Map<String, String> p) {
        String openId = p.get("openId");
        if (openId == null || openId.isEmpty()) {
            return state(1);
        }
        User u = BY_OPENID.get(openId);
        if (u == null) {
            u = newUser();
            u.openId = openId;
            BY_OPENID.put(openId, u);
        }
        u.logo = p.get("logo");
        u.touxiang = p.get("touxiang");
        u.nicheng = p.get("nicheng");
        u.from = p.get("from");
        return GSON.toJson(userAnswer(u));
    }

    /** userId, page (from 1), pageCount: that page of the user's lectures, newest first, or null. */
    private static String getUserVideoList(Map<String, String> p) {
        User u = USERS.get(p.get("userId"));
        int page = parse(p.get("page"), 1);
        int count = parse(p.get("pageCount"), 10);
        List<Map<String, String>> answer = new ArrayList<>();
        if (u != null && page >= 1 && count >= 1) {
            int n = u.lectures.size();
            for (int i = (page - 1) * count; i < page * count && i < n; i++) {
                answer.add(u.lectures.get(n - 1 - i));
            }
        }
        return answer.isEmpty() ? "null" : GSON.toJson(answer);
    }

    /** type, idea, information, serial_number: stores the feedback. */
    private static String getFeedback(Map<String, String> p) {
        if (p.get("idea") == null || p.get("idea").isEmpty()) {
            return state(1);
        }
        FEEDBACK.add(p);
        System.setProperty("appserver.feedback.last", GSON.toJson(p));
        return state(0);
    }

    /** userId, videoName, createTime, videoImage, filedId, videoDuration: stores the lecture. */
    private static String uploadVideoInfo(Map<String, String> p) {
        String userId = p.get("userId");
        String fileId = p.get("filedId");
        if (userId == null || fileId == null || fileId.isEmpty()) {
            return state(1);
        }
        User u = USERS.get(userId);
        if (u == null) {
            u = new User();
            u.user_id = userId;
            USERS.put(userId, u);
        }
        Map<String, String> lecture = new LinkedHashMap<>();
        for (String key : new String[]{"videoName", "createTime", "videoImage", "filedId", "videoDuration"}) {
            lecture.put(key, p.get(key));
        }
        u.lectures.removeIf(l -> fileId.equals(l.get("filedId")));
        u.lectures.add(lecture);
        return state(0);
    }

    /** userId, fileId (a JSON array of file ids): removes those lectures of the user. */
    private static String delCloudFile(Map<String, String> p) {
        User u = USERS.get(p.get("userId"));
        List<String> ids;
        try {
            ids = GSON.fromJson(p.get("fileId"), new TypeToken<List<String>>() { }.getType());
        } catch (RuntimeException e) {
            return state(1);
        }
        if (u == null || ids == null) {
            return state(1);
        }
        int before = u.lectures.size();
        u.lectures.removeIf(l -> ids.contains(l.get("filedId")));
        return state(u.lectures.size() < before ? 0 : 1);
    }

    private static int parse(String s, int fallback) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** Lowercase hex MD5 of the text, as the app's MD5Util.generatePassword makes it. */
    private static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
