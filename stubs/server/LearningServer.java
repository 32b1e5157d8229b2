/*
 * Stands in for the learning server the app reaches through the ServerURL setting
 * (PreferenceHelper.Settings.getServerURL, default https://www.learning-host.example/M/Napp/ML/V2/),
 * which can't be had. A plain JVM program on a loopback port: every answer is computed from
 * data.json (stubs/server) and from what earlier calls stored (in memory).
 */
package server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class LearningServer {

    static final String TRIAL = "mltests";
    static final long LIVE_WINDOW_MS = 6 * 60 * 1000;
    static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    static final DateTimeFormatter TERM = DateTimeFormatter.ofPattern("yy/MM/dd");

    private final Data d;
    private HttpServer http;
    private final Map<String, byte[]> media = new HashMap<>();
    private final Map<String, Set<String>> devices = new HashMap<>();
    private final Map<String, Progress> progress = new HashMap<>();
    private final Set<String> records = new HashSet<>();
    private final Map<String, Object[]> live = new HashMap<>();
    private final Map<String, Integer> flags = new HashMap<>();
    private final Map<String, Note> notes = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Set<String> downloads = new HashSet<>();
    private int nextPostId;

    private LearningServer() throws Exception {
        d = new Gson().fromJson(new String(Files.readAllBytes(new File("stubs/server/data.json").toPath()), StandardCharsets.UTF_8), Data.class);
        for (User u : d.users) {
            devices.put(u.id, new HashSet<>(u.devices));
        }
        for (Map.Entry<String, List<Post>> b : d.boards.entrySet()) {
            for (Post p : b.getValue()) {
                p.board = b.getKey();
                if (p.vid == 0) p.vid = p.id;
                nextPostId = Math.max(nextPostId, p.id + 1);
            }
        }
        for (Course c : d.courses) {
            for (Sec s : c.secs) {
                String text = c.name + " / " + s.no + ". " + s.name;
                for (int i = 0; i < s.segs; i++) {
                    byte[] ts = ts(text + " / part " + (i + 1));
                    media.put(c.code + "_" + s.no + "_" + i + ".ts", c.free ? ts : aes(contentKey(c, s), seqIv(i), ts));
                }
                if (s.mp4) media.put(c.code + "_sd_" + s.no + ".mp4", mp4(text));
            }
        }
    }

    /** Starts on 127.0.0.1 with the data of stubs/server/data.json under the working directory; port 0 picks a free one. */
    public static LearningServer start(int port) throws Exception {
        LearningServer s = new LearningServer();
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.http.createContext("/", s::handle);
        s.http.start();
        return s;
    }

    private int getPort() {
        return http.getAddress().getPort();
    }

    /** The value for the app's ServerURL setting. */
    public String getBaseUrl() {
        return "http://localhost:" + getPort() + "/M/Napp/ML/V2/";
    }

    /** Whether a CrsDownloadEvent reached the server for this user's course section (from any device). */
    public synchronized boolean wasDownloaded(String user, String crs, int secNo) {
        return downloads.contains(user + "|" + crs + "|" + secNo);
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws Exception {
        LearningServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("port " + s.getPort() + " ServerURL " + s.getBaseUrl());
    }

    // ------------------------------------------------------------------ HTTP

    static class Req {
        HttpExchange ex;
        Map<String, String> q = new HashMap<>();
        String user = "", dev = "", base;
        boolean sent;

        String p(String k) {
            String v = q.get(k);
            return v == null ? "" : v;
        }

        int i(String k) {
            return Integer.parseInt(p(k));
        }

        /** Query or form fields; the default message (ID!$!KEY!$!MODEL!$!DEVICEID!$!...) gives user and device. */
        void parse(String raw) {
            for (String c : raw.split("&")) {
                if (c.isEmpty()) continue;
                if (c.contains("!$!")) {
                    String[] f = dec(c.replace("+", "%2B")).split("!\\$!", -1);
                    user = f[0];
                    dev = f[3];
                    continue;
                }
                int e = c.indexOf('=');
                String k = dec(e < 0 ? c : c.substring(0, e)), v = e < 0 ? "" : dec(c.substring(e + 1));
                q.merge(k, v, (a, b) -> a + "," + b);
            }
        }
    }

    static String dec(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            String[] segs = path.split("/");
            String name = dec(segs[segs.length - 1]), dir = segs[segs.length - 2];
            switch (dir) {
                case "seg": case "media": case "files": case "img": case "lp":
                    file(ex, dir, name);
                    return;
            }
            Req r = new Req();
            r.ex = ex;
            r.base = "http://" + ex.getRequestHeaders().getFirst("Host") + path.substring(0, path.lastIndexOf('/') + 1);
            if (ex.getRequestURI().getRawQuery() != null) r.parse(ex.getRequestURI().getRawQuery());
            r.parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
            String out = route(r, name.toLowerCase());
            if (r.sent) {
                return;
            } else if (out == null) {
                send(ex, 404, "text/plain", new byte[0]);
            } else {
                send(ex, 200, (out.startsWith("<html") ? "text/html" : out.startsWith("<") ? "text/xml" : "text/plain")
                        + "; charset=utf-8", out.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", new byte[0]);
        } finally {
            ex.close();
        }
    }

    private String route(Req r, String name) throws Exception {
        switch (name) {
            case "loginchkv2.asp": return login(r);
            case "phoneauth.asp": return phoneAuth(r);
            case "devicesupportext.asp": return provision(r);
            case "loginsetcookie.asp": return selectPage(r);
            case "mycrs.asp": return myCrs(r);
            case "main.asp": return home(r);
            case "sectionlist.asp": return sections(r, false);
            case "getlaststudiedcrsurl.asp": return sections(r, true);
            case "crshiddenfavoriteyn.asp": return hiddenFavorite(r);
            case "crsplayrecord.asp": return playRecord(r);
            case "crsdownloadevent.asp": return downloadEvent(r);
            case "moviekeyreq.asp": return movieKey(r);
            case "istreamlist.m3u": return playlist(r);
            case "hlskey.asp": return hlsKey(r);
            case "lecplan.asp": return lecPlan(r);
            case "crsschedule.asp": return schedule(r);
            case "subnotel.asp": return noteList(r);
            case "subnotev.asp": case "subnotew.asp": case "subnoted.asp": return note(r, name.charAt(7));
            case "boardlist.asp": return boardList(r);
            case "boardview.asp": return boardView(r);
            case "boardsave.asp": return boardSave(r);
            case "banner.asp": case "banner_tablet.asp": case "banner_tablet_sub.asp":
                return banners(r, name.substring(0, name.length() - 4));
            case "version.asp": return "<Version><code>" + d.app.code + "</code></Version>";
            case "getpreviousversion.asp": {
                String f = d.app.previous.get(r.p("deviceType"));
                return f == null ? "" : r.base + f;
            }
            case "oneday_test.asp": return quiz(r);
        }
        return null;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) o.write(b, 0, n);
        return o.toByteArray();
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream o = ex.getResponseBody()) {
                o.write(body);
            }
        }
    }

    /** Static content; "Range: bytes=N-" (how DownloaderTask resumes) is answered with 206. */
    private void file(HttpExchange ex, String dir, String name) throws Exception {
        byte[] b = null;
        String type = "application/octet-stream";
        if (dir.equals("seg") || dir.equals("media")) {
            b = media.get(name);
            type = dir.equals("seg") ? "video/mp2t" : "video/mp4";
        } else if (dir.equals("files") && d.files.containsKey(name)) {
            b = d.files.get(name).getBytes(StandardCharsets.UTF_8);
        } else if (dir.equals("img") && name.matches("[0-9a-fA-F]{6}\\.png")) {
            BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
            for (int i = 0; i < 64; i++) img.setRGB(i % 8, i / 8, Integer.parseInt(name.substring(0, 6), 16));
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            ImageIO.write(img, "png", o);
            b = o.toByteArray();
            type = "image/png";
        } else if (dir.equals("lp") && name.matches(".+_\\d+\\.zip")) {
            int u = name.lastIndexOf('_');
            Course c = course(name.substring(0, u));
            Sec s = sec(c, Integer.parseInt(name.substring(u + 1, name.length() - 4)));
            if (s != null && !s.plan.isEmpty()) b = planZip(s);
        }
        if (b == null) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        String range = ex.getRequestHeaders().getFirst("Range");
        int from = range == null ? 0 : Integer.parseInt(range.substring(6, range.length() - 1));
        if (from > 0 && from < b.length) {
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (b.length - 1) + "/" + b.length);
            send(ex, 206, type, Arrays.copyOfRange(b, from, b.length));
            return;
        }
        send(ex, 200, type, b);
    }

    // ------------------------------------------------------------------ login and devices

    User user(String id) {
        for (User u : d.users) if (u.id.equals(id)) return u;
        return null;
    }

    /** Checks the i/k/t proof MsgScrambler builds from the password's SHA-256 hex. */
    boolean proofOk(Req r) throws Exception {
        User u = user(r.user);
        if (u == null || u.trial) return u != null;
        String t = r.p("t").toLowerCase(), k = r.p("k") + r.p("i");
        StringBuilder ts = new StringBuilder();
        for (int j = 0; j < 13; j++) ts.append(t.charAt(2 * j + 1));
        String md5 = hex(MessageDigest.getInstance("MD5").digest(ts.toString().getBytes(StandardCharsets.UTF_8)));
        if (!t.equals(interleave(md5.substring(0, 27), ts.toString()))) return false;
        String sha = hex(MessageDigest.getInstance("SHA-256").digest(ts.toString().getBytes(StandardCharsets.UTF_8)));
        return k.equalsIgnoreCase(interleave(sha, u.hash.toLowerCase()));
    }

    private String login(Req r) throws Exception {
        if (!proofOk(r)) return "<Login><LoginChk>1</LoginChk></Login>";
        return "<Login><LoginChk>0</LoginChk><LoginSite>" + esc(user(r.user).site) + "</LoginSite></Login>";
    }

    /** 0 known device, 1 newly registered, 999 past the user's device limit. */
    private String phoneAuth(Req r) {
        int code;
        User u = user(r.user);
        if (u.trial || devices.get(u.id).contains(r.dev)) code = 0;
        else if (devices.get(u.id).size() >= u.maxDevices) code = 999;
        else {
            devices.get(u.id).add(r.dev);
            code = 1;
        }
        return "<PhoneAuth><AuthChk>" + code + "</AuthChk></PhoneAuth>";
    }

    /** Keys per device (DM field 4), sent as DeviceProvisioner.provision decrypts them. */
    private String provision(Req r) throws Exception {
        String uid = r.user + r.user, n = r.p("token").substring(3, 13);
        String slug = uid.substring(uid.length() - 6);
        String p1 = interleave(hex(devKey(r.dev, "hk")), hex(devKey(r.dev, "mi"))).toUpperCase();
        String p2 = interleave(hex(devKey(r.dev, "mk")), hex(devKey(r.dev, "hi"))).toUpperCase();
        byte[] zero = new byte[16];
        String id = hex(aes((slug + n).getBytes(StandardCharsets.UTF_8), zero, p1.getBytes(StandardCharsets.US_ASCII)));
        String ext = hex(aes((n + slug).getBytes(StandardCharsets.UTF_8), zero, p2.getBytes(StandardCharsets.US_ASCII)));
        return "<Device>\n <DeviceId>\n<![CDATA[" + id.toUpperCase() + "]]>\n</DeviceId>\n <DeviceExtId>\n<![CDATA["
                + ext.toUpperCase() + "]]>\n</DeviceExtId>\n</Device>";
    }

    /** The web page where a member picks the professors of a package course; its form carries the session id. */
    private String selectPage(Req r) throws Exception {
        String sid = r.p("sid"), who = sessions.get(sid);
        if (r.q.containsKey("t")) {
            if (!proofOk(r) || user(r.user).trial) return page("", "<script>android.authFailedClose();</script>");
            sid = UUID.randomUUID().toString();
            sessions.put(sid, who = r.user);
        }
        if (who == null) return page("", "<script>android.authFailedClose();</script>");
        StringBuilder sb = new StringBuilder();
        String msg = "";
        for (Pack p : d.packages) {
            if (!p.user.equals(who)) continue;
            if (r.p("act").equals("save") && r.p("open").equals(p.open)) {
                List<String> pick = new ArrayList<>();
                for (String c : r.p("crs").split(",")) if (p.choices.contains(c)) pick.add(c);
                if (!pick.isEmpty() && pick.size() <= p.pick) {
                    p.chosen = pick;
                    return page("", "<p>저장되었습니다.</p><script>android.saveAndClose();</script>");
                }
                msg = "<p>1~" + p.pick + "개를 고르세요.</p>";
            }
            sb.append("<form action='LoginSetCookie.asp'><input type='hidden' name='act' value='save'>")
                    .append("<input type='hidden' name='sid' value='").append(sid).append("'><input type='hidden' name='open' value='")
                    .append(p.open).append("'><h3>").append(p.open).append(" (").append(p.pick).append("명 선택)</h3>");
            for (String c : p.choices) {
                Course co = course(c);
                sb.append("<label><input type='checkbox' name='crs' value='").append(c).append("'")
                        .append(p.chosen.contains(c) ? " checked" : "").append("> ").append(esc(co.prof)).append(" - ")
                        .append(esc(co.name)).append("</label><br>");
            }
            sb.append("<button type='submit'>저장</button></form>");
        }
        return page("강좌 선택", msg + sb + "<button onclick='android.cancelAndClose()'>닫기</button>");
    }

    // ------------------------------------------------------------------ courses

    Course course(String code) {
        for (Course c : d.courses) if (c.code.equals(code)) return c;
        return null;
    }

    Sec sec(Course c, int no) {
        if (c != null) for (Sec s : c.secs) if (s.no == no) return s;
        return null;
    }

    /** The paid user's enrolments, package choices included; the free catalogue for anyone else. */
    List<Enrol> enrolments(String user) {
        List<Enrol> list = new ArrayList<>();
        User u = user(user);
        if (u == null || !u.paid) {
            for (Course c : d.courses) if (c.free) list.add(freeEnrol(c));
            return list;
        }
        for (Enrol e : d.enrolments) if (e.user.equals(user)) list.add(e);
        for (Pack p : d.packages) {
            if (!p.user.equals(user)) continue;
            for (String c : p.chosen) {
                list.add(new Enrol(p.open, p.seq, c, p.from, p.to));
            }
        }
        return list;
    }

    Enrol freeEnrol(Course c) {
        return new Enrol(d.free.open, 0, c.code, d.free.from, d.free.to);
    }

    /** The caller's enrolment in a course (any open code when open is empty), or null. */
    Enrol find(String user, String open, String crs) {
        Course c = course(crs);
        if (c == null) return null;
        if (c.free) return freeEnrol(c);
        for (Enrol e : enrolments(user)) if (e.crs.equals(crs) && (open.isEmpty() || e.open.equals(open))) return e;
        return null;
    }

    static boolean ended(Enrol e) {
        return LocalDate.now().isAfter(LocalDate.parse(e.to));
    }

    static String term(Enrol e) {
        return LocalDate.parse(e.from).format(TERM) + "~" + LocalDate.parse(e.to).format(TERM);
    }

    Progress prog(String user, Course c, Sec s) {
        Progress p = progress.get(user + "|" + c.code + "|" + s.no);
        return p == null ? new Progress() : p;
    }

    int percent(String user, Course c) {
        double done = 0, all = 0;
        for (Sec s : c.secs) {
            done += Math.min(prog(user, c, s).min, s.min);
            all += s.min;
        }
        return all == 0 ? 0 : (int) (100 * done / all);
    }

    String lastStudy(String user, Course c) {
        String last = "";
        for (Sec s : c.secs) if (prog(user, c, s).last.compareTo(last) > 0) last = prog(user, c, s).last;
        return last;
    }

    String secUrl(Req r, Course c, Sec s) {
        return s.mp4 ? r.base + "media/" + c.code + "_sd_" + s.no + ".mp4" : r.base + "IStreamList.m3u?c=" + c.code + "&s=" + s.no;
    }

    private String myCrs(Req r) {
        User u = user(r.user);
        boolean paid = u != null && u.paid;
        List<Enrol> list = enrolments(r.user);
        int plc = r.i("PLC"), from = (r.i("CP") - 1) * plc;
        StringBuilder sb = new StringBuilder("<MyCrsList TotalCnt=\"" + list.size() + "\">");
        if (paid) {
            int sel = 0;
            for (Pack p : d.packages) if (p.user.equals(r.user)) sel = Math.max(sel, p.chosen.isEmpty() ? 3 : 2);
            sb.append("<meta><profSelStatus>").append(sel).append("</profSelStatus></meta>");
        }
        for (Enrol e : list.subList(Math.min(from, list.size()), Math.min(from + plc, list.size()))) {
            Course c = course(e.crs);
            int studied = 0, mins = 0;
            for (Sec s : c.secs) {
                if (prog(r.user, c, s).min > 0) studied++;
                mins += s.min;
            }
            Integer mode = flags.get(r.user + "|" + e.open + "|" + e.crs);
            sb.append("<CrsTurn>").append(el("CrsName", c.name)).append(el("CrsTerm", term(e)))
                    .append(el("OpenCrsCode", e.open)).append(el("ApplySeq", e.seq)).append(el("CrsCode", c.code))
                    .append(el("CrsProgress", percent(r.user, c)))
                    .append(el("CrsInfoUrl", r.base + "CrsInfo.asp?device=ML&CrsCode=" + c.code + "&"))
                    .append(el("CrsLimitTime", c.limit)).append(el("CrsStatus", ended(e) ? 1 : 0))
                    .append(el("subject", c.subject)).append(el("lastStudyTime", lastStudy(r.user, c)))
                    .append(el("numOfStudiedCourse", studied)).append(el("numOfCourse", c.secs.size()))
                    .append(el("courseTime", mins + "분")).append(el("profImagePath", r.base + c.img))
                    .append(el("profName", c.prof)).append(el("crsTypeName", c.type))
                    .append(el("CrsStatusMode", mode == null ? 0 : mode)).append("</CrsTurn>");
        }
        return sb.append("</MyCrsList>").toString();
    }

    private String home(Req r) {
        User u = user(r.user);
        boolean paid = u != null && u.paid;
        List<Enrol> list = new ArrayList<>();
        for (Enrol e : enrolments(r.user)) if (!ended(e)) list.add(e);
        list.sort(Comparator.comparing((Enrol e) -> lastStudy(r.user, course(e.crs))).reversed());
        StringBuilder sb = new StringBuilder("<MyCrsList>");
        for (Enrol e : list.subList(0, Math.min(3, list.size()))) {
            Course c = course(e.crs);
            sb.append("<CrsTurn>").append(el("CrsName", c.name)).append(el("OpenCrsCode", e.open))
                    .append(el("ApplySeq", e.seq)).append(el("CrsCode", c.code)).append(el("subject", c.subject))
                    .append(el("profImagePath", r.base + c.img)).append(el("type", paid ? "paid" : "free"))
                    .append(el("CrsTerm", term(e)));
            List<Sec> secs = new ArrayList<>(c.secs);
            secs.sort(Comparator.comparing((Sec s) -> prog(r.user, c, s).last).reversed());
            for (Sec s : secs.subList(0, Math.min(2, secs.size()))) {
                sb.append("<section>").append(el("sectionNo", s.no)).append(el("sectionName", s.name))
                        .append(el("playPosition", prog(r.user, c, s).pos * 1000)).append(el("SecUrl", secUrl(r, c, s)))
                        .append(el("SecLecPlan", s.plan.isEmpty() ? 0 : 1)).append("</section>");
            }
            sb.append("</CrsTurn>");
        }
        return sb.append("</MyCrsList>").toString();
    }

    private String sections(Req r, boolean lastOnly) {
        Enrol e = find(r.user, r.p("OpenCrsCode"), r.p("CrsCode"));
        if (e == null) return "<SectionList TotalCnt=\"0\"></SectionList>";
        Course c = course(e.crs);
        List<Sec> secs = new ArrayList<>(c.secs);
        if (lastOnly) {
            secs.removeIf(s -> prog(r.user, c, s).last.isEmpty());
            secs.sort(Comparator.comparing((Sec s) -> prog(r.user, c, s).last).reversed());
            secs = secs.subList(0, Math.min(1, secs.size()));
        }
        StringBuilder sb = new StringBuilder("<SectionList TotalCnt=\"" + secs.size() + "\">")
                .append(el("CrsProgress", percent(r.user, c))).append(el("NoticeName", c.notice));
        for (Sec s : secs) {
            Progress p = prog(r.user, c, s);
            Note n = notes.get(r.user + "|" + e.open + "|" + c.code + "|" + s.no);
            sb.append("<SecTurn SecNo=\"").append(s.no).append("\">").append(el("SecName", s.name))
                    .append(el("SecTime", s.min)).append(el("lastPlayedTime", p.pos))
                    .append(el("SecUrl", secUrl(r, c, s))).append(el("SecUrlDL", secUrl(r, c, s)))
                    .append(el("SecLecPlan", s.plan.isEmpty() ? 0 : 1)).append(el("SecProcType", s.mp4 ? "MP4" : "HLS"))
                    .append(el("SecStudyTime", Math.round(p.min))).append(el("SecStudyDuration", Math.round(p.min)))
                    .append("<AttachFiles>");
            for (String f : s.files) sb.append("<file url=\"").append(esc(r.base + "files/" + f)).append("\">").append(esc(f)).append("</file>");
            sb.append("</AttachFiles>").append(el("subnoteWroteTime", n == null ? "" : n.time)).append("</SecTurn>");
        }
        return sb.append("</SectionList>").toString();
    }

    private String hiddenFavorite(Req r) {
        String open = r.p("OpenCrsCode"), crs = r.p("CrsCode"), v = r.p("CrsHiddenFavoriteYN");
        String key = r.user + "|" + open + "|" + crs;
        int now = flags.getOrDefault(key, 0), res = -1;
        if (find(r.user, open, crs) != null) {
            int mode = v.startsWith("Favorite") ? 1 : 2;
            flags.put(key, v.endsWith("Y") ? mode : now == mode ? 0 : now);
            res = 1;
        }
        return "<CrsList><CrsTurn>" + el("OpenCrsCode", open) + el("CrsCode", crs) + el("update", res) + "</CrsTurn></CrsList>";
    }

    /** Licence codes: 14 not enrolled, 13 section unavailable, 3 term over, 4 another device live; else 0. */
    private String playRecord(Req r) {
        String type = r.p("uType");
        Enrol e = find(r.user, r.p("OpenCrsCode"), r.p("CrsCode"));
        Course c = e == null ? null : course(e.crs);
        Sec s = sec(c, r.i("CrsSecNo"));
        Object[] l = live.get(r.user);
        long now = Instant.now().toEpochMilli();
        int code = e == null ? 14 : s == null || s.closed ? 13 : ended(e) ? 3
                : !type.equals("offline") && !TRIAL.equals(r.user) && l != null && !l[0].equals(r.dev)
                && now - (Long) l[1] < LIVE_WINDOW_MS ? 4 : 0;
        if (code == 0 && !type.equals("check")) {
            if (type.equals("live")) live.put(r.user, new Object[]{r.dev, now});
            if (records.add(r.user + "|" + r.dev + "|" + r.ex.getRequestURI().getRawQuery().replaceAll("&[^&]*!\\$!.*", ""))) {
                String key = r.user + "|" + c.code + "|" + s.no;
                Progress p = progress.computeIfAbsent(key, k -> new Progress());
                // StreamingOnAnotherDeviceTest's "live" record carries none of the three.
                String play = r.p("PlayTime"), end = r.p("EndTime");
                if (!play.isEmpty()) p.min += Double.parseDouble(play);
                if (!r.p("AutoBookmarkTime").isEmpty()) p.pos = r.i("AutoBookmarkTime");
                p.last = (end.isEmpty() ? LocalDateTime.now() : LocalDateTime.parse(end, DateTimeFormatter.ofPattern("yyyyMMddHHmmss"))).format(MINUTE);
            }
        }
        return "<CrsPlayRecord><Result>" + code + "</Result></CrsPlayRecord>";
    }

    private String downloadEvent(Req r) {
        Enrol e = find(r.user, r.p("OpenCrsCode"), r.p("CrsCode"));
        if (e != null) downloads.add(r.user + "|" + e.crs + "|" + r.p("CrsSecNo"));
        return "<CrsDownloadEvent><Result>" + (e == null ? 14 : 0) + "</Result></CrsDownloadEvent>";
    }

    /** The content key, encrypted with the device's provisioned MES key, for an enrolled user only. */
    private String movieKey(Req r) throws Exception {
        Enrol e = find(r.user, r.p("OpenCrsCode"), r.p("CrsCode"));
        Course c = e == null ? null : course(e.crs);
        Sec s = sec(c, r.i("CrsSecNo"));
        String v = "";
        if (s != null && !s.closed) {
            v = c.free ? "NOT_ENCRYPTED" : Base64.getEncoder().encodeToString(
                    aes(devKey(r.dev, "mk"), devKey(r.dev, "mi"), contentKey(c, s)));
        }
        return "<MovieKey><keyData>\n<![CDATA[" + v + "]]>\n</keyData></MovieKey>";
    }

    /** AES-128 media playlist; its key URI carries a token bound to user, course and section. */
    private String playlist(Req r) throws Exception {
        Enrol e = find(r.user, "", r.p("c"));
        Course c = e == null ? null : course(e.crs);
        Sec s = sec(c, r.i("s"));
        if (s == null || s.closed) return null;
        double dur = s.min * 60.0 / s.segs;
        StringBuilder sb = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + (int) Math.ceil(dur)
                + "\n#EXT-X-MEDIA-SEQUENCE:0\n");
        if (!c.free) {
            sb.append("#EXT-X-KEY:METHOD=AES-128,URI=\"").append(r.base).append("HlsKey.asp?c=").append(c.code)
                    .append("&s=").append(s.no).append("&u=").append(URLEncoder.encode(r.user, "UTF-8"))
                    .append("&tk=").append(token(r.user, c, s)).append("\"\n");
        }
        for (int i = 0; i < s.segs; i++) {
            sb.append("#EXTINF:").append(dur).append(",\n").append(r.base).append("seg/").append(c.code).append('_')
                    .append(s.no).append('_').append(i).append(".ts\n");
        }
        return sb.append("#EXT-X-ENDLIST\n").toString();
    }

    private String hlsKey(Req r) throws Exception {
        Course c = course(r.p("c"));
        Sec s = sec(c, r.i("s"));
        if (s == null || c.free || !token(r.p("u"), c, s).equals(r.p("tk"))) return null;
        send(r.ex, 200, "application/octet-stream", contentKey(c, s));
        r.sent = true;
        return "";
    }

    private String lecPlan(Req r) {
        Enrol e = find(r.user, r.p("OpenCrsCode"), r.p("CrsCode"));
        Sec s = e == null ? null : sec(course(e.crs), r.i("CrsSecNo"));
        StringBuilder sb = new StringBuilder("<LecPlan>");
        if (s != null) {
            for (int i = 0; i < s.plan.size(); i++) {
                Plan p = s.plan.get(i);
                sb.append("<LPList><SubTitle t=\"").append(p.t).append("\" type=\"").append(esc(p.type)).append("\">")
                        .append(esc(p.title)).append("</SubTitle>").append(el("FileUrl", r.base + "lp/" + e.crs + "_" + s.no
                        + ".zip#p" + (i + 1) + ".html")).append("</LPList>");
            }
        }
        return sb.append("</LecPlan>").toString();
    }

    static byte[] planZip(Sec s) throws IOException {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(o)) {
            for (int i = 0; i < s.plan.size(); i++) {
                z.putNextEntry(new ZipEntry("p" + (i + 1) + ".html"));
                z.write(page(s.plan.get(i).title, s.plan.get(i).html).getBytes(StandardCharsets.UTF_8));
                z.closeEntry();
            }
        }
        return o.toByteArray();
    }

    private String schedule(Req r) {
        String from = r.p("sSDate"), to = r.p("eSDate");
        Map<String, StringBuilder> byCrs = new HashMap<>();
        Set<String> mine = new HashSet<>();
        for (Enrol e : enrolments(r.user)) mine.add(e.crs);
        for (Sched s : d.schedule) {
            if ((s.crs.equals("*") || mine.contains(s.crs)) && s.date.compareTo(from) >= 0 && s.date.compareTo(to) <= 0) {
                byCrs.computeIfAbsent(s.crs, k -> new StringBuilder()).append("<CrsSchTurn>").append(el("CSVdate", s.date))
                        .append(el("CSTitle", s.title)).append(el("CSMessage", s.msg)).append("</CrsSchTurn>");
            }
        }
        StringBuilder sb = new StringBuilder("<Schedule>");
        for (StringBuilder b : byCrs.values()) sb.append("<CrsTurn>").append(b).append("</CrsTurn>");
        return sb.append("</Schedule>").toString();
    }

    // ------------------------------------------------------------------ notes

    private String noteList(Req r) {
        Map<String, List<Note>> byCrs = new HashMap<>();
        for (Map.Entry<String, Note> n : notes.entrySet()) {
            if (n.getKey().startsWith(r.user + "|")) byCrs.computeIfAbsent(n.getValue().e.open + "|" + n.getValue().e.crs, k -> new ArrayList<>()).add(n.getValue());
        }
        StringBuilder sb = new StringBuilder("<CrsList TotalCnt=\"" + byCrs.size() + "\">");
        for (List<Note> list : byCrs.values()) {
            list.sort(Comparator.comparingInt(n -> n.sec));
            Note f = list.get(0);
            Course c = course(f.e.crs);
            String last = "";
            for (Note n : list) if (n.time.compareTo(last) > 0) last = n.time;
            sb.append("<CrsTurn>").append(el("CrsName", c.name)).append(el("OpenCrsCode", f.e.open)).append(el("CrsCode", c.code))
                    .append(el("ApplySeq", f.e.seq)).append(el("WriteTime", last)).append(el("profImagePath", r.base + c.img))
                    .append(el("SecCnt", list.size())).append("<SecList>");
            for (Note n : list) {
                sb.append("<SecTurn SecNo=\"").append(n.sec).append("\">").append(el("SecName", sec(c, n.sec).name))
                        .append("<NoteList><NoteTurn>").append(el("SecTime", n.time)).append(el("NoteContent", n.content))
                        .append("</NoteTurn></NoteList></SecTurn>");
            }
            sb.append("</SecList></CrsTurn>");
        }
        return sb.append("</CrsList>").toString();
    }

    /** V views, W creates or replaces (bmmemo), D deletes the caller's note on one section. */
    private String note(Req r, char mode) {
        Enrol e = find(r.user, r.p("OpenCrsCode"), r.p("CrsCode"));
        Sec s = e == null ? null : sec(course(e.crs), r.i("CrsSecNo"));
        String key = r.user + "|" + r.p("OpenCrsCode") + "|" + r.p("CrsCode") + "|" + r.p("CrsSecNo");
        boolean member = user(r.user) != null && !TRIAL.equals(r.user);
        if (mode == 'v') {
            Note n = notes.get(key);
            if (n == null || s == null) return "<SubNote><exist>0</exist></SubNote>";
            return "<SubNote><SecTurn>" + el("SecName", s.name) + el("SecTime", n.time) + el("NoteContent", n.content) + "</SecTurn></SubNote>";
        }
        if (mode == 'w') {
            String memo = r.p("bmmemo");
            boolean ok = s != null && member;
            String time = LocalDateTime.now().format(MINUTE);
            if (ok) {
                notes.put(key, new Note(e, s.no, memo, time));
            }
            return "<SubNote><SecTurn>" + el("SecTime", time) + el("update", ok ? 1 : 0) + "</SecTurn></SubNote>";
        }
        boolean ok = member && notes.remove(key) != null;
        return "<SubNote><SecTurn>" + el("delete", ok ? 1 : 0) + "</SecTurn></SubNote>";
    }

    // ------------------------------------------------------------------ boards

    List<Post> board(String id) {
        return d.boards.computeIfAbsent(id, k -> new ArrayList<>());
    }

    Post post(String bbs, String id) {
        for (Post p : board(bbs)) if (String.valueOf(p.id).equals(id)) return p;
        return null;
    }

    /** The writer of a Q&A thread's first post. */
    String owner(Post p) {
        Post root = post(p.board, String.valueOf(p.vid));
        return root == null ? p.writer : root.writer;
    }

    private String boardList(Req r) {
        String bbs = r.p("bbsid");
        boolean qna = bbs.equals("3609");
        int plc = r.i("PLC"), cp = r.i("CP");
        List<Post> notices = new ArrayList<>(), rows = new ArrayList<>();
        for (Post p : board(bbs)) {
            if (p.notice && !qna) notices.add(p);
            else if (!qna || owner(p).equals(r.user) && !TRIAL.equals(r.user)) rows.add(p);
        }
        rows.sort(Comparator.comparingInt((Post p) -> -p.vid).thenComparingInt(p -> p.depth).thenComparingInt(p -> p.id));
        int questions = 0;
        for (Post p : rows) if (p.depth <= 1) questions++;
        StringBuilder sb = new StringBuilder("<BoardList TotalCnt=\"" + rows.size() + "\" QCnt=\"" + questions
                + "\" ACnt=\"" + (rows.size() - questions) + "\">");
        if (cp == 1) for (Post p : notices) boardTurn(sb, p, "-");
        int from = (cp - 1) * plc;
        for (int i = from; i < Math.min(rows.size(), from + plc); i++) boardTurn(sb, rows.get(i), String.valueOf(rows.size() - i));
        return sb.append("</BoardList>").toString();
    }

    /** One row; a Q&A row names its writer by id (the app offers edit and delete when it is the user's). */
    private void boardTurn(StringBuilder sb, Post p, String num) {
        User w = user(p.writer);
        int replies = 0;
        for (Post o : board(p.board)) if (o.vid == p.id && o.id != p.id) replies++;
        sb.append("<BoardTurn>").append(el("BLID", p.id)).append(el("BLVID", p.vid)).append(el("BLTitle", p.title))
                .append(el("BLDepth", Math.max(1, p.depth))).append(el("BLWriter", w == null || p.board.equals("3609") ? p.writer : w.name))
                .append(el("BLDate", p.date)).append(el("BLReadCnt", p.read)).append(el("BLNoteCnt", replies))
                .append("<BLAttach1></BLAttach1><BLAttach2></BLAttach2>").append(el("BLDispNum", num)).append("</BoardTurn>");
    }

    private String boardView(Req r) {
        Post p = post(r.p("bbsid"), r.p("ID"));
        if (p == null || p.board.equals("3609") && !owner(p).equals(r.user)) return null;
        p.read++;
        String body = p.board.equals("3609") ? p.body : "<h3>" + esc(p.title) + "</h3><p>" + p.date + "</p>" + p.body;
        return "<html><head><meta charset=\"utf-8\"><title>" + esc(p.title) + "</title></head><!--<BLReadCnt>" + p.read
                + "</BLReadCnt>--><body>" + body + "</body></html>";
    }

    /** Insert, Update and Delete (own posts) on the Q&A board; members only. */
    private String boardSave(Req r) {
        String mode = r.p("mode"), bbs = r.p("bbsid");
        Post p = post(bbs, r.p("ID"));
        boolean ok = false, own = p != null && p.writer.equals(r.user);
        if (user(r.user) != null && !TRIAL.equals(r.user) && bbs.equals("3609")) {
            String subject = r.p("Subject"), message = r.p("Message");
            if (mode.equals("Insert")) {
                Post n = new Post();
                n.id = n.vid = nextPostId++;
                n.depth = 1;
                n.board = bbs;
                n.title = subject;
                n.body = message;
                n.writer = r.user;
                n.date = LocalDate.now().toString();
                board(bbs).add(n);
                ok = true;
            } else if (own && mode.equals("Update")) {
                p.title = subject;
                p.body = message;
                ok = true;
            } else if (own && mode.equals("Delete")) {
                board(bbs).removeIf(o -> o == p || p.id == p.vid && o.vid == p.id);
                ok = true;
            }
        }
        return "<Board><Result>" + (ok ? 1 : 0) + "</Result></Board>";
    }

    // ------------------------------------------------------------------ misc

    private String banners(Req r, String kind) {
        Banners b = d.banners.get(kind);
        StringBuilder sb = new StringBuilder("<mlBnrs ver=\"" + b.ver + "\" cnt=\"" + b.items.size() + "\" color=\"" + esc(b.color) + "\">");
        for (Banner i : b.items) {
            sb.append("<bnr>").append(el("img", r.base + i.img)).append(el("color", i.color)).append(el("url", r.base + i.url)).append("</bnr>");
        }
        return sb.append("</mlBnrs>").toString();
    }

    /** The day's quiz of one category; each question shows its answer on request. */
    private String quiz(Req r) {
        StringBuilder sb = new StringBuilder();
        for (Quiz q : d.quiz.getOrDefault(r.p("Cate"), new ArrayList<>())) {
            sb.append("<p>").append(esc(q.q)).append("</p><ol>");
            for (String a : q.a) sb.append("<li>").append(esc(a)).append("</li>");
            sb.append("</ol><details><summary>정답</summary>").append(q.ok + 1).append("</details>");
        }
        return page("", sb.length() == 0 ? "<p>오늘의 문제가 없습니다.</p>" : sb.toString());
    }

    static String page(String title, String body) {
        return "<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>" + esc(title)
                + "</title></head><body>" + (title.isEmpty() ? "" : "<h2>" + esc(title) + "</h2>") + body + "</body></html>";
    }

    // ------------------------------------------------------------------ crypto and media

    static String interleave(String a, String b) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < Math.max(a.length(), b.length()); i++) {
            if (i < a.length()) sb.append(a.charAt(i));
            if (i < b.length()) sb.append(b.charAt(i));
        }
        return sb.toString();
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    /** 16 bytes derived from the data's secret, so keys survive a restart. */
    byte[] derive(String... parts) throws Exception {
        byte[] h = MessageDigest.getInstance("SHA-256").digest((d.secret + "|" + String.join("|", parts)).getBytes(StandardCharsets.UTF_8));
        return Arrays.copyOf(h, 16);
    }

    byte[] devKey(String device, String which) throws Exception {
        return derive("device", device, which);
    }

    byte[] contentKey(Course c, Sec s) throws Exception {
        return derive("content", c.code, String.valueOf(s.no));
    }

    String token(String user, Course c, Sec s) throws Exception {
        return hex(derive("token", user, c.code, String.valueOf(s.no)));
    }

    static byte[] aes(byte[] key, byte[] iv, byte[] data) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return c.doFinal(data);
    }

    /** HLS AES-128 IV for a segment without an IV attribute: its media sequence number. */
    static byte[] seqIv(int seq) {
        byte[] iv = new byte[16];
        for (int i = 0; i < 4; i++) iv[15 - i] = (byte) (seq >>> (8 * i));
        return iv;
    }

    /** 16 MPEG-TS packets (null PID) carrying the section's text. */
    static byte[] ts(String text) {
        byte[] t = text.getBytes(StandardCharsets.UTF_8);
        byte[] b = new byte[188 * 16];
        for (int p = 0; p < 16; p++) {
            int o = 188 * p;
            b[o] = 0x47;
            b[o + 1] = 0x1F;
            b[o + 2] = (byte) 0xFF;
            b[o + 3] = (byte) (0x10 | (p & 15));
            for (int i = 4; i < 188; i++) b[o + i] = t[(i - 4) % t.length];
        }
        return b;
    }

    /** An ftyp box followed by a free box with the section's text. */
    static byte[] mp4(String text) {
        byte[] t = text.getBytes(StandardCharsets.UTF_8);
        byte[] b = ("\0\0\0\24ftypisom\0\0\2\0isom\0\0\0\0free").getBytes(StandardCharsets.ISO_8859_1);
        b = Arrays.copyOf(b, b.length + t.length);
        b[23] = (byte) (t.length + 8);
        b[22] = (byte) ((t.length + 8) >> 8);
        System.arraycopy(t, 0, b, 28, t.length);
        return b;
    }

    static String esc(Object o) {
        return o == null ? "" : o.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String el(String name, Object value) {
        return "<" + name + ">" + esc(value) + "</" + name + ">";
    }

    // ------------------------------------------------------------------ data (data.json) and state

    static class Data {
        String secret;
        App app;
        List<User> users;
        Enrol free;
        List<Course> courses;
        List<Enrol> enrolments;
        List<Pack> packages;
        List<Sched> schedule;
        Map<String, List<Post>> boards;
        Map<String, Banners> banners;
        Map<String, List<Quiz>> quiz;
        Map<String, String> files;
    }

    static class App {
        int code;
        Map<String, String> previous;
    }

    static class User {
        String id, name, hash, site;
        boolean paid, trial;
        int maxDevices;
        List<String> devices = new ArrayList<>();
    }

    static class Course {
        String code, name, subject, prof, img, type, notice;
        int limit;
        boolean free;
        List<Sec> secs;
    }

    static class Sec {
        int no, min, segs;
        String name;
        boolean mp4, closed;
        List<Plan> plan = new ArrayList<>();
        List<String> files = new ArrayList<>();
    }

    static class Plan {
        int t;
        String type, title, html;
    }

    static class Enrol {
        String user, open, crs, from, to;
        int seq;

        Enrol() {
        }

        Enrol(String open, int seq, String crs, String from, String to) {
            this.open = open;
            this.seq = seq;
            this.crs = crs;
            this.from = from;
            this.to = to;
        }
    }

    static class Pack {
        String user, open, from, to;
        int seq, pick;
        List<String> choices, chosen = new ArrayList<>();
    }

    static class Sched {
        String crs, date, title, msg;
    }

    static class Post {
        int id, vid, depth, read;
        String board, title, body, writer, date;
        boolean notice;
    }

    static class Banners {
        int ver;
        String color;
        List<Banner> items;
    }

    static class Banner {
        String img, color, url;
    }

    static class Quiz {
        String q;
        List<String> a;
        int ok;
    }

    static class Progress {
        double min;
        int pos;
        String last = "";
    }

    static class Note {
        final Enrol e;
        final int sec;
        final String content, time;

        Note(Enrol e, int sec, String content, String time) {
            this.e = e;
            this.sec = sec;
            this.content = content;
            this.time = time;
        }
    }
}
