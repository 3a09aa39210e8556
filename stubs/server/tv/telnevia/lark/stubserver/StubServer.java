// Stand-in for the app's backend, written for this project; it keeps everything in memory and forgets it on stop.
package tv.telnevia.lark.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Serves the app's JSON API on 127.0.0.1. Every reply is HTTP 200 with {"code":0,"msg":"","data":...};
 * a failure is a non-zero code with a msg and no data key (CaptchaHelper would read a "data":null as
 * the text "null"). Unknown paths get HTTP 404. A route marked auth needs a known "token" header,
 * else code 20000. To add a path, add one route(...) line in addRoutes and one handler method; a path
 * whose methods do different things is routed as "METHOD /path" (that wins over the bare path).
 */
public class StubServer {
    public static final int BAD_PARAM = 10001;
    public static final int BAD_CAPTCHA = 10002;
    public static final int NOT_LOGGED_IN = 20000;
    public static final int NO_SUCH_USER = 20006;
    public static final int ALREADY_BIND = 21001, MSG_CODE_ERROR = 21002;

    static final int BANNER_PAGE_SIZE = 3;
    static final int ID_PHONE = 0, ID_WECHAT = 1, ID_QQ = 2;
    static final int PAGE_SIZE = 20;
    /** Likes one viewer may give one photo in a day. */
    static final int LIKES_PER_DAY = 50;

    /** One path's work: returns the value sent as data (null sends {}), or throws Fail. */
    interface Handler {
        Object handle(Call call);
    }

    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    static final class Route {
        final boolean auth;
        final Handler handler;

        Route(boolean auth, Handler handler) {
            this.auth = auth;
            this.handler = handler;
        }
    }

    /** One request: query and JSON body params merged (body wins), and the user behind the token. */
    static final class Call {
        final Map<String, String> params = new HashMap<>();
        User user;
        String type;
        byte[] body;  // kept only for a multipart upload
        String extra;

        String param(String name) {
            String v = params.get(name);
            return v == null ? "" : v.trim();
        }

        String require(String name, String msgIfMissing) {
            String v = param(name);
            if (v.isEmpty()) {
                throw new Fail(BAD_PARAM, msgIfMissing);
            }
            return v;
        }
    }

    /** Sent as api.model.MKUser; the field names are the JSON names. */
    static final class User {
        int uid;
        String token;
        String nick;
        int sex;
        String photo_url = "";
        String cover_url = "";
        String introduction = "";
        String birth_day = "";
        String location = "";
        List<Bind> binds = new ArrayList<>();
    }

    /** One album photo; its likes are kept per viewer and day. */
    static final class Photo {
        final int id;
        String photo_url;
        final List<Like> likes = new ArrayList<>();

        Photo(int id, String photoUrl) {
            this.id = id;
            this.photo_url = photoUrl;
        }
    }

    static final class Like {
        final int viewer;
        final LocalDate day;
        int times;

        Like(int viewer, LocalDate day) {
            this.viewer = viewer;
            this.day = day;
        }
    }

    static final class Bind {
        int id_source;
        String id;

        Bind(int idSource, String id) {
            this.id_source = idSource;
            this.id = id;
        }
    }

    /** Sent as api.model.Carousel. */
    static final class Banner {
        final String image_url;

        Banner(String imageUrl) {
            this.image_url = imageUrl;
        }
    }

    /** Sent as api.model.SettingBean. */
    static final class Config {
        List<About> about_us = new ArrayList<>();
    }

    /** type 0: android_key is a link the app opens; other types: a text row the user can copy. */
    static final class About {
        int type;
        String name;
        String content;
        String android_key;

        About(int type, String name, String content, String androidKey) {
            this.type = type;
            this.name = name;
            this.content = content;
            this.android_key = androidKey;
        }
    }

    /** Sent as game.model.SpecialTypeBean: a tag of game type 0 (snatch) or 1 (segue). */
    static final class Tag {
        final int tag_id;
        final String name;
        final String icon;

        Tag(int tagId, String name, String icon) {
            this.tag_id = tagId;
            this.name = name;
            this.icon = icon;
        }
    }

    /** Sent as game.model.UserGameRecord: today's score and the win streak; the rest goes out in userSimple's game_record. */
    static final class Record {
        int score;
        int first_count;
        transient int games, gets, success;
        transient int[] places = new int[3];
    }

    /** One report of a user: who sent it, whom it is about, the reasons ticked and the photos' URLs. */
    public static final class UserReport {
        public final int from, uid;
        public final List<String> reasons, images;

        UserReport(int from, int uid, List<String> reasons, List<String> images) {
            this.from = from;
            this.uid = uid;
            this.reasons = reasons;
            this.images = images;
        }
    }

    /** Sent as user.model.ReportReason. */
    static final class Reason {
        final long rid;
        final String content;

        Reason(long rid, String content) {
            this.rid = rid;
            this.content = content;
        }
    }

    static final List<Reason> REPORT_REASONS = Arrays.asList(new Reason(1, "色情低俗"), new Reason(2, "广告骚扰"),
            new Reason(3, "政治敏感"), new Reason(4, "欺诈骗钱"), new Reason(5, "违法犯罪"), new Reason(6, "侮辱谩骂"),
            new Reason(7, "头像或昵称违规"), new Reason(8, "其他"));

    /** One reportAppError call. */
    public static final class Report {
        public final String msg;

        Report(String msg) {
            this.msg = msg;
        }
    }

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final int requestedPort;
    private final Map<String, Route> routes = new HashMap<>();
    private HttpServer server;
    private GameSocket game;
    private volatile String base;

    // state, guarded by this
    private final Map<String, String> smsCodes = new HashMap<>();    // phone -> pending code
    private final Map<String, User> accounts = new HashMap<>();      // "idSource:id" -> user
    private final Map<String, User> sessions = new HashMap<>();      // token -> user
    private final Map<Integer, User> users = new TreeMap<>();        // uid -> user
    private final Map<Integer, Set<Integer>> follows = new HashMap<>(); // uid -> uids they follow, oldest first
    private final Map<Integer, List<Photo>> albums = new HashMap<>(); // uid -> album photos in their order
    private final List<Report> reports = new ArrayList<>();
    private final List<UserReport> userReports = new ArrayList<>();
    private final List<Banner> banners = new ArrayList<>();
    private final Config config = new Config();
    private final List<String> phrases = new ArrayList<>();          // the room chat's quick phrases
    private final Map<String, Integer> speakCounts = new HashMap<>(); // "uid:roomId" -> messages said
    private final Map<String, byte[]> files = new HashMap<>();       // name under static/files/ -> bytes
    private final Map<Integer, List<Tag>> tags = new HashMap<>();    // game type -> its tags
    private final Map<Integer, Record> records = new HashMap<>();    // uid -> game record
    private String latestVersion = "9.9.9";
    private int updateKind = 1;                                      // need_update when older: 1 optional, 2 forced
    private int nextUid = 10001;
    private int nextPhotoId = 1;

    public StubServer(int port) {
        this.requestedPort = port;
        addRoutes();
    }

    private void addRoutes() {
        route("/v2/user/auth/captcha", false, this::captcha);
        route("/v1/user/auth/get-phone-captcha", false, this::phoneCaptcha);
        route("/v1/user/auth/login", false, this::login);
        route("/v1/user/auth/wxlogin", false, this::wxLogin);
        route("/v1/user/auth/qqlogin", false, this::qqLogin);
        route("/v1/config/init/config", false, c -> config);
        route("/v1/history/reporter/apperr", false, this::reportAppError);
        route("/v1/home/banners", false, this::banners);
        route("/v1/user/user/im-token", true, this::imToken);
        route("/v1/config/quick-speak-list", false, this::quickSpeakList);
        route("/v1/music/speak-stat", true, this::speakStat);
        route("/v1/user/info/usersimple", true, this::userSimple);
        route("GET /v1/user/album", true, this::album);
        route("/v1/user/album/like", true, this::likeAlbum);
        route("/v1/user/friend/is-attention", true, c -> Collections.singletonMap("attention_status", status(c.user, user(c, "f_uid"))));
        route("/v1/user/friend/add", true, c -> follow(c, true));
        route("/v1/user/friend/cancel", true, c -> follow(c, false));
        route("/v1/user/info/userdetail", true, this::userDetail);
        route("/v1/user/user/modify", true, this::modifyUser);
        route("/v1/file/file/sign", true, this::fileSign);
        route("/v1/music/get-special-by-type", false, this::specialByType);
        route("/v1/music/matching/start", true, this::matchingStart);
        route("/v1/music/user-record", true, c -> records.computeIfAbsent(c.user.uid, uid -> new Record()));
        route("/v1/user/friend/mutual-concern-list", true, c -> followPage(c, 0));
        route("/v1/user/friend/attention-list", true, c -> followPage(c, 1));
        route("/v1/user/friend/fans-list", true, c -> followPage(c, 2));
        route("/v1/user/friend/user-search", true, this::searchUser);
        route("/v1/history/report-reason", true, c -> Collections.singletonMap("list", REPORT_REASONS));
        route("/v1/history/report", true, this::report);
        route("/v1/user/user/logout", true, this::logout);
        route("/v1/user/user/bind", true, this::bind);
        route("/v1/config/init/version", false, this::version);
        route("POST /v1/user/album", true, c -> shown(addPhoto(c.user.uid, c.require("photo_url", "请先上传照片"))));
        route("PUT /v1/user/album", true, this::albumToAvatar);
        route("DELETE /v1/user/album", true, c -> {
            albums.get(c.user.uid).remove(photo(c.user, number(c, "id")));
            return null;
        });
        route("/v1/user/album/update", true, this::updateAlbum);
        route("/v1/user/sort-album", true, this::sortAlbum);
    }

    private void route(String path, boolean auth, Handler handler) {
        routes.put(path, new Route(auth, handler));
    }

    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", requestedPort), 0);
        server.createContext("/", this::serve);
        server.start();
        buildContent("http://127.0.0.1:" + getPort() + "/");
        game = new GameSocket(this);
        try {
            game.open();
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    /** The game's socket side, at the addr that matchingStart hands out. */
    public GameSocket gameSocket() {
        return game;
    }

    synchronized User userByToken(String token) {
        return sessions.get(token);
    }

    /**
     * A player's finished game: today's score gains 10 a song sung; a first place adds to the win streak, else ends it;
     * the games, snatches, songs sung and top three places add up for the profile.
     */
    public synchronized void recordGame(int uid, int place, int snatches, int songs) {
        Record r = records.computeIfAbsent(uid, k -> new Record());
        r.score += 10 * songs;
        r.first_count = place == 1 ? r.first_count + 1 : 0;
        r.games++;
        r.gets += snatches;
        r.success += songs;
        if (place <= 3) {
            r.places[place - 1]++;
        }
    }

    /** A user with no account to sign in with, who fills a game seat: "玩家" and the uid, a sex, an avatar, a profile. */
    synchronized User addBot() {
        User u = new User();
        u.uid = nextUid++;
        u.nick = "玩家" + u.uid;
        u.sex = 1 + u.uid % 2;
        u.photo_url = staticUrl("avatar/" + u.uid + ".png");
        u.birth_day = "20000615";
        u.location = "北京";
        users.put(u.uid, u);
        return u;
    }

    String staticUrl(String path) {
        return base + "static/" + path;
    }

    public synchronized int getPort() {
        return server.getAddress().getPort();
    }

    /** The SMS code pending for a phone, or null. */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** How many chat messages the user last reported saying in the room, or 0. */
    public synchronized int speakCount(int uid, String roomId) {
        return speakCounts.getOrDefault(uid + ":" + roomId, 0);
    }

    /** Whether this token still signs a user in. */
    public synchronized boolean isSignedIn(String token) {
        return sessions.containsKey(token);
    }

    /** The version that the update check offers to older apps, and whether the update is forced. */
    public synchronized void setLatestVersion(String version, boolean forced) {
        latestVersion = version;
        updateKind = forced ? 2 : 1;
    }

    public synchronized List<Report> errorReports() {
        return new ArrayList<>(reports);
    }

    public synchronized List<UserReport> userReports() {
        return new ArrayList<>(userReports);
    }

    /** Adds a photo at the end of the user's album; returns it. */
    public synchronized Photo addPhoto(int uid, String photoUrl) {
        Photo p = new Photo(nextPhotoId++, photoUrl);
        albums.computeIfAbsent(uid, k -> new ArrayList<>()).add(p);
        return p;
    }

    public static void main(String[] args) throws IOException {
        StubServer s = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        s.start();
        System.out.println("stub server on http://127.0.0.1:" + s.getPort() + "/, game socket on " + s.gameSocket().addr());
    }

    // ---- content built at start ----

    private void buildContent(String base) {
        this.base = base;
        config.about_us.clear();
        config.about_us.add(new About(0, "联系我们", "在线反馈", base + "static/contact.html"));
        config.about_us.add(new About(1, "客服邮箱", "support@lark.invalid", ""));
        phrases.clear();
        Collections.addAll(phrases, "大家好", "快点准备呀", "这首我会唱", "厉害了", "再来一局");
        banners.clear();
        for (int id = 1; id <= 5; id++) {
            banners.add(new Banner(base + "static/banner/" + id + ".png"));
        }
        String[][] names = {{"流行", "经典", "影视"}, {"华语", "粤语", "民谣"}};
        tags.clear();
        for (int type = 0; type < names.length; type++) {
            List<Tag> list = new ArrayList<>();
            for (int i = 0; i < names[type].length; i++) {
                int id = type * 10 + i + 1;
                list.add(new Tag(id, names[type][i], base + "static/special/" + id + ".png"));
            }
            tags.put(type, list);
        }
    }

    // ---- handlers ----

    private Object captcha(Call c) {
        String phone = c.require("phonenum", "请输入手机号");
        c.require("ticket", "请先完成图形验证");
        if (!phone.matches("\\d{5,15}")) {
            throw new Fail(BAD_PARAM, "手机号格式不正确");
        }
        smsCodes.put(phone, String.format("%04d", random.nextInt(10000)));
        return null;
    }

    /** data is the code plus two filler characters: CaptchaHelper drops the last two of the data string. */
    private Object phoneCaptcha(Call c) {
        String code = smsCodes.get(c.require("phonenum", "请输入手机号"));
        if (code == null) {
            throw new Fail(BAD_CAPTCHA, "请先获取验证码");
        }
        return code + (char) ('a' + random.nextInt(26)) + (char) ('a' + random.nextInt(26));
    }

    private Object login(Call c) {
        String phone = c.require("phonenum", "请输入手机号");
        String given = c.require("phone_captcha", "请输入验证码");
        String pending = smsCodes.get(phone);
        if (pending == null) {
            throw new Fail(BAD_CAPTCHA, "请先获取验证码");
        }
        if (!pending.equals(given)) {
            throw new Fail(BAD_CAPTCHA, "验证码错误");
        }
        smsCodes.remove(phone);
        return signIn(ID_PHONE, phone);
    }

    private Object wxLogin(Call c) {
        c.require("access_token", "微信授权失败");
        return signIn(ID_WECHAT, c.require("openid", "微信授权失败"));
    }

    private Object qqLogin(Call c) {
        return signIn(ID_QQ, qqOpenId(c.require("access_token", "QQ授权失败")));
    }

    /** QQ sends only a token; the ShareSDK stand-in's token is "openid.secret", as QQ would resolve it. */
    private static String qqOpenId(String token) {
        return token.split("\\.")[0];
    }

    private Object logout(Call c) {
        sessions.remove(c.user.token);
        c.user.token = null;
        return null;
    }

    /** bind_type 0 phone (bind_code is its SMS code), 1 WeChat (bind_id the openid), 2 QQ (bind_code the token). */
    private Object bind(Call c) {
        int type = Integer.parseInt(c.require("bind_type", "绑定类型错误"));
        String code = c.require("bind_code", "绑定失败");
        String id = type == ID_QQ ? qqOpenId(code) : c.require("bind_id", "绑定失败");
        if (type == ID_PHONE && !code.equals(smsCodes.get(id))) {
            throw new Fail(MSG_CODE_ERROR, "验证码错误");
        }
        User holder = accounts.get(type + ":" + id);
        if (holder != null && holder != c.user) {
            throw new Fail(ALREADY_BIND, "该账号已被其他用户绑定");
        }
        smsCodes.remove(id);
        if (holder == null) {
            c.user.binds.add(new Bind(type, id));
            accounts.put(type + ":" + id, c.user);
        }
        return null;
    }

    /** AppUpdateInfo: an app whose extra header names an older version than latestVersion is offered it. */
    private Object version(Call c) {
        String app = c.extra == null ? "0" : new JsonParser().parse(c.extra).getAsJsonObject().get("app_version").getAsString();
        Map<String, Object> info = new HashMap<>();
        info.put("need_update", compareVersions(app, latestVersion) < 0 ? updateKind : 0);
        info.put("version", latestVersion);
        info.put("new_text", "新版本V" + latestVersion + "：修复问题，体验更流畅");
        return info;
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private Object reportAppError(Call c) {
        reports.add(new Report(c.param("msg")));
        return null;
    }

    private Object banners(Call c) {
        int page;
        try {
            page = Math.max(1, Integer.parseInt(c.param("page")));
        } catch (NumberFormatException e) {
            page = 1;
        }
        int from = Math.min(banners.size(), (page - 1) * BANNER_PAGE_SIZE);
        int to = Math.min(banners.size(), from + BANNER_PAGE_SIZE);
        return Collections.singletonMap("list", new ArrayList<>(banners.subList(from, to)));
    }

    /** Sent as game.model.QuickSpeechData. */
    private Object quickSpeakList(Call c) {
        List<Map<String, String>> list = new ArrayList<>();
        for (String p : phrases) {
            list.add(Collections.singletonMap("content", p));
        }
        return Collections.singletonMap("list", list);
    }

    private Object speakStat(Call c) {
        String room = c.require("room_id", "缺少房间号");
        try {
            speakCounts.put(c.user.uid + ":" + room, Integer.parseInt(c.param("speak_count")));
        } catch (NumberFormatException e) {
            throw new Fail(BAD_PARAM, "发言次数不正确");
        }
        return null;
    }

    private Object userSimple(Call c) {
        User u = user(c, "uid");
        Map<String, Object> out = brief(u, c.user);
        out.put("cover_url", u.cover_url);
        out.put("introduction", u.introduction);
        out.put("birth_day", u.birth_day);
        out.put("attention", attention(u));
        out.put("game_record", gameRecord(records.getOrDefault(u.uid, new Record())));
        return out;
    }

    /** Sent as SimpleUser.GameRecord: the first, second and third places, and the games, snatches and songs sung. */
    private static Map<String, Object> gameRecord(Record r) {
        Map<String, Integer> rank = new HashMap<>(), totals = new HashMap<>();
        for (int i = 0; i < 3; i++) {
            rank.put(String.valueOf(i + 1), r.places[i]);
        }
        totals.put("games", r.games);
        totals.put("gets", r.gets);
        totals.put("success", r.success);
        Map<String, Object> m = new HashMap<>();
        m.put("rank", rank);
        m.put("record", Collections.singletonList(totals));
        return m;
    }

    /** The user as signed in, with the follow counts. */
    private Object userDetail(Call c) {
        JsonObject out = gson.toJsonTree(c.user).getAsJsonObject();
        out.add("attention", gson.toJsonTree(attention(c.user)));
        return out;
    }

    /** Sent as SimpleUser.Attention: how many u follows mutually, follows, and is followed by. */
    private Map<String, Integer> attention(User u) {
        Map<String, Integer> counts = new HashMap<>();
        counts.put("concern_count", followList(u, 0).size());
        counts.put("initiative_count", followList(u, 1).size());
        counts.put("passive_count", followList(u, 2).size());
        return counts;
    }

    /** The photo wall as the viewer sees it: the avatar, and each photo with the viewer's likes. */
    private Object album(Call c) {
        User u = user(c, "uid");
        LocalDate today = LocalDate.now();
        List<Map<String, Object>> list = new ArrayList<>();
        for (Photo p : albums.getOrDefault(u.uid, Collections.emptyList())) {
            Map<String, Object> m = new HashMap<>();
            int all = 0, mine = 0, mineToday = 0;
            for (Like l : p.likes) {
                all += l.times;
                mine += l.viewer == c.user.uid ? l.times : 0;
                mineToday += l.viewer == c.user.uid && l.day.equals(today) ? l.times : 0;
            }
            m.put("id", p.id);
            m.put("photo_url", p.photo_url);
            m.put("like_count", all);
            m.put("has_like", mine > 0 ? 1 : 0);
            m.put("today_like_times", mineToday);
            list.add(m);
        }
        Map<String, Object> out = new HashMap<>();
        out.put("avatar", Collections.singletonMap("photo_url", u.photo_url));
        out.put("album", list);
        return out;
    }

    /** Adds "times" likes from the viewer to photo "id" of user "uid", up to LIKES_PER_DAY a day. */
    private Object likeAlbum(Call c) {
        Photo photo = photo(user(c, "uid"), number(c, "id"));
        Like today = null;
        for (Like l : photo.likes) {
            today = l.viewer == c.user.uid && l.day.equals(LocalDate.now()) ? l : today;
        }
        if (today == null) {
            today = new Like(c.user.uid, LocalDate.now());
            photo.likes.add(today);
        }
        today.times = Math.min(LIKES_PER_DAY, today.times + Math.max(0, number(c, "times")));
        return null;
    }

    /** The owner's album photo with this id, or BAD_PARAM. */
    private Photo photo(User owner, int id) {
        for (Photo p : albums.getOrDefault(owner.uid, Collections.emptyList())) {
            if (p.id == id) {
                return p;
            }
        }
        throw new Fail(BAD_PARAM, "照片不存在");
    }

    /** A photo as api UserAlbumBean.Album. */
    private static Map<String, Object> shown(Photo p) {
        Map<String, Object> m = new HashMap<>();
        m.put("id", p.id);
        m.put("photo_url", p.photo_url);
        return m;
    }

    /** Album photo "id" becomes the avatar; the old avatar takes its place, or it leaves the album if there was none. */
    private Object albumToAvatar(Call c) {
        Photo p = photo(c.user, number(c, "id"));
        String old = c.user.photo_url;
        c.user.photo_url = p.photo_url;
        if (old.isEmpty()) {
            albums.get(c.user.uid).remove(p);
        } else {
            p.photo_url = old;
        }
        return null;
    }

    private Object updateAlbum(Call c) {
        Photo p = photo(c.user, number(c, "id"));
        p.photo_url = c.require("photo_url", "请先上传照片");
        return shown(p);
    }

    /** The photos in "ids" (a JSON array) go first in that order; the others follow as they were. */
    private Object sortAlbum(Call c) {
        List<Photo> sorted = new ArrayList<>();
        for (JsonElement id : new JsonParser().parse(c.require("ids", "缺少照片顺序")).getAsJsonArray()) {
            sorted.add(photo(c.user, id.getAsInt()));
        }
        List<Photo> rest = albums.get(c.user.uid);
        rest.removeAll(sorted);
        sorted.addAll(rest);
        albums.put(c.user.uid, sorted);
        return null;
    }

    /** Follows (or unfollows) "f_uid" for the caller; returns that user as the caller now sees them. */
    private Object follow(Call c, boolean on) {
        User other = user(c, "f_uid");
        if (other == c.user) {
            throw new Fail(BAD_PARAM, "不能关注自己");
        }
        Set<Integer> mine = follows.computeIfAbsent(c.user.uid, k -> new LinkedHashSet<>());
        if (on) {
            mine.add(other.uid);
        } else {
            mine.remove(other.uid);
        }
        return brief(other, c.user);
    }

    /** One page (from "skip") of u's list of the kind, with the list's size. */
    private Object followPage(Call c, int kind) {
        List<User> all = followList(user(c, "uid"), kind);
        List<Map<String, Object>> list = new ArrayList<>();
        for (User u : page(all, c)) {
            Map<String, Object> m = brief(u, c.user);
            if (u.birth_day.matches("\\d{8}")) {
                LocalDate born = LocalDate.parse(u.birth_day, DateTimeFormatter.BASIC_ISO_DATE);
                m.put("age", String.valueOf(Period.between(born, LocalDate.now()).getYears()));
                m.put("constellation", constellation(born));
            }
            list.add(m);
        }
        Map<String, Object> out = new HashMap<>();
        out.put("list", list);
        out.put("total_counts", all.size());
        return out;
    }

    private static final String[] CONSTELLATIONS = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座",
            "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座"};
    /** The day of each month (January first) from which the month's second sign holds. */
    private static final int[] SIGN_CHANGES = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};

    private static String constellation(LocalDate d) {
        int m = d.getMonthValue() - 1;
        return CONSTELLATIONS[(d.getDayOfMonth() < SIGN_CHANGES[m] ? m : m + 1) % 12];
    }

    /** Signed-in users whose nick or uid holds the keyword, a page from "skip"; an empty page is NO_SUCH_USER. */
    private Object searchUser(Call c) {
        String keyword = c.require("keyword", "请输入关键字").toLowerCase();
        List<User> found = new ArrayList<>();
        for (User u : users.values()) {
            if (u.nick.toLowerCase().contains(keyword) || String.valueOf(u.uid).contains(keyword)) {
                found.add(u);
            }
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (User u : page(found, c)) {
            list.add(brief(u, c.user));
        }
        if (list.isEmpty()) {
            throw new Fail(NO_SUCH_USER, "用户不存在");
        }
        return Collections.singletonMap("list", list);
    }

    private static <T> List<T> page(List<T> all, Call c) {
        int skip = c.param("skip").isEmpty() ? 0 : Math.max(0, number(c, "skip"));
        return all.subList(Math.min(skip, all.size()), Math.min(skip + PAGE_SIZE, all.size()));
    }

    private Object report(Call c) {
        int reported = number(c, "report_uid");
        String reason = c.require("reason", "请选择举报原因");
        List<String> images = new ArrayList<>();
        String raw = c.param("images");
        if (!raw.isEmpty()) {
            for (JsonElement e : new JsonParser().parse(raw).getAsJsonArray()) {
                images.add(e.getAsString());
            }
        }
        userReports.add(new UserReport(c.user.uid, reported, Arrays.asList(reason.split(";")), images));
        return null;
    }

    /** 0 none, 1 the viewer follows u, 2 u follows the viewer, 3 both. */
    private int status(User viewer, User u) {
        return (follows(viewer, u) ? 1 : 0) + (follows(u, viewer) ? 2 : 0);
    }

    private boolean follows(User a, User b) {
        return follows.getOrDefault(a.uid, Collections.emptySet()).contains(b.uid);
    }

    /** Whom u follows mutually (kind 0), follows (1), or is followed by (2), in uid order. */
    private List<User> followList(User u, int kind) {
        List<User> out = new ArrayList<>();
        for (User o : users.values()) {
            boolean i = follows(u, o), they = follows(o, u);
            if (kind == 0 ? i && they : kind == 1 ? i : they) {
                out.add(o);
            }
        }
        return out;
    }

    /** A user as a list row (api FollowBean.User) seen by the viewer. */
    private Map<String, Object> brief(User u, User viewer) {
        Map<String, Object> m = new HashMap<>();
        m.put("uid", u.uid);
        m.put("nick", u.nick);
        m.put("sex", u.sex);
        m.put("photo_url", u.photo_url);
        m.put("location", u.location);
        m.put("attention_status", status(viewer, u));
        return m;
    }

    /** The user whose uid is in the param, or NO_SUCH_USER. */
    private User user(Call c, String param) {
        User u = users.get(number(c, param));
        if (u == null) {
            throw new Fail(NO_SUCH_USER, "用户不存在");
        }
        return u;
    }

    private static int number(Call c, String param) {
        try {
            return Integer.parseInt(c.param(param));
        } catch (NumberFormatException e) {
            throw new Fail(BAD_PARAM, "参数错误: " + param);
        }
    }

    private Object specialByType(Call c) {
        List<Tag> list = tags.get(number(c, "type"));
        return Collections.singletonMap("list", list == null ? new ArrayList<Tag>() : list);
    }

    /** A new room of the type and tag, and the socket address to join it at. */
    private Object matchingStart(Call c) {
        Map<String, String> room = new HashMap<>();
        room.put("addr", game.addr());
        room.put("room_id", game.newRoom(number(c, "room_type"), number(c, "tag_id")));
        return room;
    }

    private Object imToken(Call c) {
        return Collections.singletonMap("token", c.user.uid + ":" + newToken());
    }

    /** Sets the fields sent; the others stay. */
    private Object modifyUser(Call c) {
        User u = c.user;
        if (c.params.containsKey("nick")) {
            u.nick = c.require("nick", "昵称不能为空");
        }
        if (c.params.containsKey("sex")) {
            u.sex = Integer.parseInt(c.param("sex"));
        }
        u.introduction = c.params.getOrDefault("introduction", u.introduction);
        u.photo_url = c.params.getOrDefault("photo_url", u.photo_url);
        u.birth_day = c.params.getOrDefault("birth_day", u.birth_day);
        u.location = c.params.getOrDefault("location", u.location);
        return null;
    }

    /** Keeps the multipart part "file" and answers the url that serves it back. */
    private Object fileSign(Call c) {
        String body = new String(c.body == null ? new byte[0] : c.body, StandardCharsets.ISO_8859_1);
        String boundary = "--" + c.type.substring(c.type.indexOf("boundary=") + 9);
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head > 0 && part.substring(0, head).contains("name=\"file\"")) {
                String name = newToken();
                files.put(name, part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
                return Collections.singletonMap("url", base + "static/files/" + name);
            }
        }
        throw new Fail(BAD_PARAM, "请选择文件");
    }

    /** Finds or creates the user for this account, and gives it a new token (the old one stops working). */
    private User signIn(int idSource, String id) {
        User u = accounts.get(idSource + ":" + id);
        if (u == null) {
            u = new User();
            u.uid = nextUid++;
            u.nick = "用户" + u.uid;
            u.binds.add(new Bind(idSource, id));
            accounts.put(idSource + ":" + id, u);
            users.put(u.uid, u);
        }
        if (u.token != null) {
            sessions.remove(u.token);
        }
        u.token = newToken();
        sessions.put(u.token, u);
        return u;
    }

    private String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    // ---- HTTP plumbing ----

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/static/")) {
                serveStatic(ex, path);
                return;
            }
            if (path.equals("/v1/identify")) {
                Map<String, String> q = new HashMap<>();
                parseQuery(ex.getRequestURI().getRawQuery(), q);
                send(ex, 200, "application/json; charset=utf-8", SongClips.identify(readAll(ex.getRequestBody()),
                        Integer.parseInt(q.getOrDefault("sample_rate", "8000")), Integer.parseInt(q.getOrDefault("audio_channels", "1"))));
                return;
            }
            Route r = routes.getOrDefault(ex.getRequestMethod() + " " + path, routes.get(path));
            if (r == null) {
                send(ex, 404, "application/json; charset=utf-8", envelope(404, "no such path: " + path, null));
            } else {
                send(ex, 200, "application/json; charset=utf-8", call(r, ex));
            }
        } catch (RuntimeException bug) {
            bug.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8", envelope(500, String.valueOf(bug), null));
        } finally {
            ex.close();
        }
    }

    private String call(Route r, HttpExchange ex) throws IOException {
        Call c = new Call();
        byte[] body = readAll(ex.getRequestBody());
        c.type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        synchronized (this) {
            try {
                parseQuery(ex.getRequestURI().getRawQuery(), c.params);
                if (c.type.startsWith("multipart/")) {
                    c.body = body;
                } else {
                    parseBody(new String(body, StandardCharsets.UTF_8), c.params);
                }
                c.user = sessions.get(ex.getRequestHeaders().getFirst("token"));
                c.extra = ex.getRequestHeaders().getFirst("extra");
                if (r.auth && c.user == null) {
                    throw new Fail(NOT_LOGGED_IN, "登录已失效，请重新登录");
                }
                Object data = r.handler.handle(c);
                return envelope(0, "", data == null ? new JsonObject() : gson.toJsonTree(data));
            } catch (Fail f) {
                return envelope(f.code, f.getMessage(), null);
            }
        }
    }

    private String envelope(int code, String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        if (data != null) {
            o.add("data", data);
        }
        return o.toString();
    }

    /** The app does not URL-encode query values, so '+' is kept literally. */
    private static void parseQuery(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    private static void parseBody(String body, Map<String, String> into) {
        if (body.trim().isEmpty()) {
            return;
        }
        for (Map.Entry<String, JsonElement> m : new JsonParser().parse(body).getAsJsonObject().entrySet()) {
            JsonElement v = m.getValue();
            into.put(m.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
        }
    }

    /** The contact, user terms and Alipay download pages, uploaded files, song N's clip, and for banner, tag icon or avatar N a PNG of a colour of its own. */
    private void serveStatic(HttpExchange ex, String path) throws IOException {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("/static/(banner|special|avatar)/(\\d+)\\.png").matcher(path);
        java.util.regex.Matcher audio = java.util.regex.Pattern.compile("/static/audio/(\\d+)\\.wav").matcher(path);
        if (audio.matches() && SongClips.song(Integer.parseInt(audio.group(1))) != null) {
            send(ex, 200, "audio/wav", SongClips.wav(SongClips.song(Integer.parseInt(audio.group(1)))));
        } else if (path.equals("/static/contact.html")) {
            send(ex, 200, "text/html; charset=utf-8", page("联系我们", "请发送邮件至 support@lark.invalid"));
        } else if (path.equals("/static/terms.html")) {
            send(ex, 200, "text/html; charset=utf-8", page("用户协议", "使用本应用即表示你同意遵守本用户协议。"));
        } else if (path.equals("/static/alipay.html")) {
            send(ex, 200, "text/html; charset=utf-8", page("下载支付宝", "请安装支付宝后再完成认证。"));
        } else if (path.startsWith("/static/files/") && file(path.substring(14)) != null) {
            send(ex, 200, "application/octet-stream", file(path.substring(14)));
        } else if (!m.matches()) {
            send(ex, 404, "text/plain; charset=utf-8", "not found");
        } else {
            BufferedImage img = new BufferedImage(750, 300, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB(Integer.parseInt(m.group(2)) / 7f, 0.5f, 0.9f);
            for (int y = 0; y < img.getHeight(); y++) {
                for (int x = 0; x < img.getWidth(); x++) {
                    img.setRGB(x, y, rgb);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(img, "png", png);
            send(ex, 200, "image/png", png.toByteArray());
        }
    }

    private synchronized byte[] file(String name) {
        return files.get(name);
    }

    private static String page(String title, String text) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><p>" + text + "</p></body></html>";
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        send(ex, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
