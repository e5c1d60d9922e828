// Stand-in back-end for tests and manual runs: a plain JDK HTTP server on a loopback port that
// answers every path the app calls, routed by path only (the host is ignored), with real state in
// memory seeded from stubs/server/seed.txt. Current API /api/... replies {statusCode,message,result}
// (ApiHandler), /user/ /data/ /pay/ reply {err_code,err_msg,data} (UserHandler), the oldest
// /mosjoyapi/audiocure/*.php reply {"return":"SUCCESS"|"FAIL",...} (OldApiHandler); pages, music
// files and pictures come from FilesHandler. Nothing here pays a bill or grants points.
//
// By hand:  javac -d /tmp/srv stubs/server/java/stubserver/*.java
//           java -cp /tmp/srv stubserver.StubServer [port]        (run from the project root)
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {
    /** Minutes of therapy allowed per member per day ("每天总治疗时间为2小时"). */
    public static final int DAILY_MINUTES = 120;
    /** SMS and picture codes stay valid this long. */
    static final long CODE_MS = 10 * 60 * 1000L;
    /** A new member's, or a new hearing test's, retest falls due this long after. */
    static final long RETEST_MS = 30 * 86400 * 1000L;

    private HttpServer http;
    private ExecutorService pool;
    private String baseUrl;
    final File home;
    /** Print every request line (on for manual runs). */
    public volatile boolean verbose;
    final SecureRandom random = new SecureRandom();

    // ---- state (guarded by this) ----
    final Map<String, Member> members = new LinkedHashMap<>();
    final List<Model.Category> categories = new ArrayList<>();
    final List<Model.Music> music = new ArrayList<>();
    final List<Model.Article> articles = new ArrayList<>();
    final List<Model.Goods> goods = new ArrayList<>();
    final List<Model.PayType> payTypes = new ArrayList<>();
    final List<Model.Bill> bills = new ArrayList<>();
    final List<Model.CurePackage> packages = new ArrayList<>();
    final List<Model.PointsProduct> pointsProducts = new ArrayList<>();
    final List<Model.Suggest> suggests = new ArrayList<>();
    final List<Model.TestLog> testLogs = new ArrayList<>();
    final List<Model.Survey> surveys = new ArrayList<>();
    final List<Model.Msg> msgs = new ArrayList<>();
    final List<Model.Income> incomes = new ArrayList<>();
    final List<Model.Withdraw> withdraws = new ArrayList<>();
    final List<Model.Feedback> feedbacks = new ArrayList<>();
    /** vipId -> day (yyyy-MM-dd) -> seconds played. */
    final Map<String, TreeMap<String, Integer>> playSec = new HashMap<>();
    /** mobile -> purpose ("1" forgot password, "2" register, "0" bind phone) -> code. */
    final Map<String, Map<String, Code>> sms = new HashMap<>();
    final Map<String, String> lastSms = new HashMap<>();
    /** mobile -> the SMS code code_verify.php accepted (the old phone bind uses it up). */
    final Map<String, Code> verified = new HashMap<>();
    /** Old sign-in session cookie value -> uid. */
    final Map<String, String> sessions = new HashMap<>();
    final Map<String, Code> captchas = new HashMap<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    private int nextId = 5000;

    static final class Code {
        final String code;
        final long until;

        Code(String code, long until) {
            this.code = code;
            this.until = until;
        }
    }

    private final ApiHandler api = new ApiHandler(this);
    private final UserHandler user = new UserHandler(this);
    private final OldApiHandler old = new OldApiHandler(this);
    private final FilesHandler files = new FilesHandler(this);

    StubServer(File home) throws IOException {
        this.home = home;
        Seed.load(this, new File(home, "seed.txt"));
    }

    // ---------------------------------------------------------------- public API for tests

    /** Starts on a free loopback port with the seed data. */
    public static StubServer start() throws IOException {
        return start(0);
    }

    public static StubServer start(int port) throws IOException {
        if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
        StubServer s = new StubServer(findHome());
        s.listen(port);
        return s;
    }

    /** "http://127.0.0.1:PORT" */
    public String baseUrl() {
        return baseUrl;
    }

    public void stop() {
        if (http != null) http.stop(0);
        if (pool != null) pool.shutdownNow();
        http = null;
    }

    /** The last SMS code sent to this mobile (any purpose), or null. */
    public synchronized String lastSmsCode(String mobile) {
        return lastSms.get(mobile);
    }

    /** The code drawn on the last picture captcha for this mobile (/user/captcha/), or null. */
    public synchronized String lastCaptcha(String mobile) {
        Code c = captchas.get(mobile);
        return c == null ? null : c.code;
    }

    /** The live member object (change its public fields to set up a test), or null. */
    public synchronized Member member(String mobile) {
        if (mobile == null || mobile.isEmpty()) return null;
        for (Member m : members.values()) if (mobile.equals(m.mobile)) return m;
        return null;
    }

    /** This member's bills, oldest first. */
    public synchronized List<Model.Bill> bills(String mobile) {
        Member m = member(mobile);
        List<Model.Bill> out = new ArrayList<>();
        for (Model.Bill b : bills) if (m != null && b.vipId.equals(m.vipId)) out.add(b);
        return out;
    }

    /** This member's test logs, oldest first. */
    public synchronized List<Model.TestLog> testLogs(String mobile) {
        Member m = member(mobile);
        List<Model.TestLog> out = new ArrayList<>();
        for (Model.TestLog t : testLogs) if (m != null && t.vipId.equals(m.vipId)) out.add(t);
        return out;
    }

    /** The live list of articles and pages (tests add or take out articles; restore it after). */
    public synchronized List<Model.Article> articles() {
        return articles;
    }

    /** Adds a new member (type 1, not paid), as registering does; tests set its other fields. */
    public synchronized Member addMember(String mobile, String password, String nick) {
        return newMember(mobile, password, nick);
    }

    /** Seconds of play counted today for this member. */
    public synchronized int playSecondsToday(String mobile) {
        Member m = member(mobile);
        return m == null ? 0 : secOn(m.vipId, day(now()));
    }

    /** Adds a listed music category (type 1), e.g. to make the category list longer than a page. */
    public synchronized Model.Category addCategory(String id, String name, String description) {
        Model.Category c = new Model.Category();
        c.id = id;
        c.name = name;
        c.description = description;
        categories.add(c);
        return c;
    }

    /** Adds a song served from data/FILE (e.g. "tone_440.mp3"), tagged with the given category ids. */
    public synchronized Model.Music addMusic(String id, String name, String file, String... categoryIds) {
        Model.Music mu = new Model.Music();
        mu.id = id;
        mu.name = name;
        mu.file = file;
        mu.categories.addAll(asList(categoryIds));
        music.add(mu);
        return mu;
    }

    public static void main(String[] args) throws Exception {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        s.verbose = true;
        System.out.println("stand-in server: " + s.baseUrl());
        System.out.println("seed members:");
        for (Member m : s.members.values())
            System.out.println("  " + m.mobile + " / " + m.password + "  " + m.nick + "  type=" + m.type + " is_doctor=" + m.is_doctor);
        System.out.println("run the app with -Dmusictherapy.server=" + s.baseUrl() + "   (Ctrl-C stops)");
    }

    // ---------------------------------------------------------------- plumbing

    private void listen(int port) throws IOException {
        InetAddress lo = InetAddress.getByName("127.0.0.1");
        http = HttpServer.create(new InetSocketAddress(lo, port), 50);
        pool = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        http.start();
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            Req r = new Req(ex, baseUrl);
            if (verbose) System.out.println("[stubserver] " + r.method + " " + r.path + " " + r.params.keySet());
            try {
                synchronized (this) {
                    route(r);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                r.status = 500;
                r.type = "text/plain; charset=utf-8";
                r.body = ("server error: " + e).getBytes(StandardCharsets.UTF_8);
            }
            for (Map.Entry<String, String> h : r.headers.entrySet()) ex.getResponseHeaders().set(h.getKey(), h.getValue());
            ex.getResponseHeaders().set("Content-Type", r.type);
            boolean head = r.method.equals("HEAD");
            if (head) ex.getResponseHeaders().set("Content-Length", String.valueOf(r.body.length));
            ex.sendResponseHeaders(r.status, head ? -1 : (r.body.length == 0 ? -1 : r.body.length));
            if (!head && r.body.length > 0) {
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(r.body);
                }
            }
        } finally {
            ex.close();
        }
    }

    private void route(Req r) {
        String p = r.path;
        if (p.startsWith("/api/") && !p.startsWith("/api/static/")) api.handle(r);
        else if (p.startsWith("/user/") || p.startsWith("/data/") || p.startsWith("/pay/")) user.handle(r);
        else if (p.startsWith("/mosjoyapi/audiocure/")) old.handle(r);
        else files.handle(r);
    }

    /** stubs/server: -Dstubserver.home, else found from the working directory or the class files upward. */
    static File findHome() {
        String prop = System.getProperty("stubserver.home");
        if (prop != null) return new File(prop);
        List<File> starts = new ArrayList<>();
        starts.add(new File(System.getProperty("user.dir")).getAbsoluteFile());
        try {
            starts.add(new File(StubServer.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
        } catch (URISyntaxException | RuntimeException ignored) {
        }
        for (File f : starts) {
            for (File d = f; d != null; d = d.getParentFile()) {
                File h = new File(d, "stubs/server");
                if (new File(h, "seed.txt").isFile()) return h;
                if (new File(d, "seed.txt").isFile() && new File(d, "data").isDirectory()) return d;
            }
        }
        throw new IllegalStateException("stubs/server/seed.txt not found; set -Dstubserver.home");
    }

    // ---------------------------------------------------------------- helpers for the handlers

    static long now() {
        return System.currentTimeMillis();
    }

    static String fmt(long ms, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(ms));
    }

    static String dateTime(long ms) {
        return fmt(ms, "yyyy-MM-dd HH:mm:ss");
    }

    static String day(long ms) {
        return fmt(ms, "yyyy-MM-dd");
    }

    /** "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm" or "yyyy-MM-dd" to ms; -1 when none fits. */
    static long parseTime(String s) {
        for (String f : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"}) {
            SimpleDateFormat df = new SimpleDateFormat(f);
            df.setLenient(false);
            ParsePosition pos = new ParsePosition(0);
            Date d = df.parse(s.trim(), pos);
            if (d != null && pos.getIndex() == s.trim().length()) return d.getTime();
        }
        return -1;
    }

    synchronized String newId() {
        return String.valueOf(++nextId);
    }

    String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(random.nextInt(10));
        return sb.toString();
    }

    String token() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 32; i++) sb.append("0123456789abcdef".charAt(random.nextInt(16)));
        return sb.toString();
    }

    static boolean isMobile(String m) {
        return m != null && m.matches("1[0-9]{10}");
    }

    Member byId(String id) {
        if (id == null) return null;
        Member m = members.get(id);
        if (m != null) return m;
        for (Member x : members.values()) if (id.equals(x.uid)) return x;
        return null;
    }

    Member byMobile(String mobile) {
        return member(mobile);
    }

    Member byCode(String code) {
        for (Member m : members.values()) if (!code.isEmpty() && code.equalsIgnoreCase(m.code)) return m;
        return null;
    }

    List<Member> doctors() {
        List<Member> out = new ArrayList<>();
        for (Member m : members.values()) if (m.is_doctor == 1) out.add(m);
        return out;
    }

    List<Member> patientsOf(Member doctor) {
        List<Member> out = new ArrayList<>();
        for (Member m : members.values()) if (doctor.vipId.equals(m.doctorId)) out.add(m);
        return out;
    }

    Member newMember(String mobile, String password, String nick) {
        Member m = new Member();
        m.vipId = newId();
        m.uid = m.vipId;
        m.mobile = mobile;
        m.password = password;
        m.nick = nick;
        m.reg_time = now();
        m.vip_time = m.reg_time;      // not a paid member
        m.test_time = m.reg_time + RETEST_MS; // > now: no retest asked yet
        m.service_type = 1;
        String code;
        do code = "MT" + digits(6); while (byCode(code) != null);
        m.code = code;
        members.put(m.vipId, m);
        return m;
    }

    /** Makes a new code for mobile and purpose, prints it, and returns it. */
    String sendSms(String mobile, String purpose) {
        String c = digits(6);
        sms.computeIfAbsent(mobile, k -> new HashMap<>()).put(purpose, new Code(c, now() + CODE_MS));
        lastSms.put(mobile, c);
        System.out.println("[stubserver] SMS to " + mobile + " (type " + purpose + "): " + c);
        return c;
    }

    /** True when code is the live code for mobile and purpose (any purpose when purpose is null). */
    boolean smsOk(String mobile, String purpose, String code) {
        return liveSms(mobile, purpose, code) != null;
    }

    /** The live code for mobile and purpose (any purpose when purpose is null) that equals code, or null. */
    Code liveSms(String mobile, String purpose, String code) {
        Map<String, Code> m = sms.get(mobile);
        if (m == null || code.isEmpty()) return null;
        for (Map.Entry<String, Code> e : m.entrySet()) {
            if (purpose != null && !purpose.equals(e.getKey())) continue;
            if (e.getValue().code.equals(code) && e.getValue().until > now()) return e.getValue();
        }
        return null;
    }

    /** True when code_verify.php accepted a code for mobile that is still live; uses the mark up. */
    boolean useVerified(String mobile) {
        Code c = verified.remove(mobile);
        return c != null && c.until > now();
    }

    void smsUsed(String mobile, String purpose) {
        Map<String, Code> m = sms.get(mobile);
        if (m != null) m.remove(purpose);
    }

    int secOn(String vipId, String day) {
        TreeMap<String, Integer> m = playSec.get(vipId);
        Integer v = m == null ? null : m.get(day);
        return v == null ? 0 : v;
    }

    int minutesToday(Member m) {
        return secOn(m.vipId, day(now())) / 60;
    }

    static <T> List<T> page(List<T> all, int page, int size) {
        if (size <= 0) size = 20;
        if (page <= 0) page = 1;
        int from = (page - 1) * size;
        if (from >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    static <T> List<T> slice(List<T> all, int start, int limit) {
        if (limit <= 0) limit = 20;
        start = Math.max(0, start);
        if (start >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList(start, Math.min(all.size(), start + limit)));
    }

    static <T> List<T> reversed(List<T> l) {
        List<T> r = new ArrayList<>(l);
        Collections.reverse(r);
        return r;
    }

    /** The hearing result title for an average threshold (system_test_suggest ranges). */
    String hearingResult(double avg) {
        for (Model.Suggest s : suggests) if (avg >= s.min && avg <= s.max) return s.title;
        return "";
    }

    String avatarUrl(String host, Member m) {
        return m.icon != null && !m.icon.isEmpty() ? m.icon : host + "/img/avatar/" + m.vipId + ".png";
    }

    String musicUrl(String host, Model.Music mu) {
        return host + "/music/" + mu.file;
    }

    String coverUrl(String host, Model.Music mu) {
        return host + "/img/cover/" + mu.id + ".png";
    }

    Model.Music musicById(String id) {
        for (Model.Music mu : music) if (mu.id.equals(id)) return mu;
        return null;
    }

    Model.Article article(String id) {
        for (Model.Article a : articles) if (a.id.equals(id)) return a;
        return null;
    }

    static String money(double v) {
        return String.format("%.2f", v);
    }

    /** Points as the numeric string the old parsers feed to Double.valueOf. */
    static String points(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
    }

    static List<String> csv(String s) {
        List<String> out = new ArrayList<>();
        if (s != null) for (String x : s.split(",")) if (!x.trim().isEmpty()) out.add(x.trim());
        return out;
    }

    byte[] dataFile(String name) throws IOException {
        File f = new File(new File(home, "data"), name);
        if (!f.isFile() || !f.getCanonicalPath().startsWith(new File(home, "data").getCanonicalPath())) return null;
        return Files.readAllBytes(f.toPath());
    }

    long dataSize(String name) {
        return new File(new File(home, "data"), name).length();
    }

    static boolean contains(String hay, String needle) {
        return needle.isEmpty() || (hay != null && hay.contains(needle));
    }

    static List<String> asList(String... s) {
        return Arrays.asList(s);
    }
}
