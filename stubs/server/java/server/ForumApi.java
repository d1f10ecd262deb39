package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.ForumServer.ApiError;
import server.ForumServer.H;
import server.ForumServer.Req;

/**
 * State and endpoints of the forum server stand-in. Every answer is computed from the seeded
 * state (stubs/server/seed.json) and the request; writes change that state. Callers hold the lock.
 */
final class ForumApi {
    /** Image host prefix the app itself puts before relative upload names (PhotographActivity). */
    static final String IMG = "http://image.res.example/get/flymebbs/bbs_app/";
    private static final Pattern IMG_TAG = Pattern.compile("\\[img\\](.*?)\\[/img\\]");

    final Map<String, H> routes = new HashMap<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<String, Long> tokens = new HashMap<>();
    private final Map<String, Long> codes = new HashMap<>();
    /** "uid:id" of reply notices the user has been sent once (message/thread). */
    private final Set<String> seen = new HashSet<>();
    /** Highest like id each user has listed (message/likes); newer likes count as new. */
    private final Map<Long, Long> likesSeen = new HashMap<>();
    private JSONObject db;
    private long nextId;

    interface F<T, R> {
        R f(T t) throws Exception;
    }

    ForumApi(JSONObject seed) {
        load(seed);
        r("advertisement/index", q -> db.optJSONObject("advert"));
        r("home/index", this::home);
        r("recommend/index", q -> map(cursor(recommended(), "recommend", q.s("display_order"), true, (int) q.l("count", 20)), this::recommendItem));
        r("community/index", this::forums);
        r("forum/threadList", this::threadList);
        r("forum/getCategoryList", this::categories);
        r("thread/hotThreads", q -> map(page(hot(), q), this::hotItem));
        r("thread/show", this::threadShow);
        r("thread/getComments", this::threadComments);
        r("thread/comment", this::threadComment);
        r("thread/create", this::threadCreate);
        r("thread/collect", this::collect);
        r("thread/cancelCollect", this::cancelCollect);
        r("thread/favour", this::favour);
        r("thread/cancelFavour", this::cancelFavour);
        r("comment/wonderfulComments", this::wonderfulComments);
        r("comment/action", this::commentAction);
        r("comment/lists", this::albumComments);
        r("comment/index", this::albumComment);
        r("attachment/download", this::attachment);
        r("search/searchkey", q -> db.optJSONArray("labels"));
        r("search/index", this::searchPosts);
        r("search/searchuser", this::searchUsers);
        r("image/upload", this::upload);
        r("album/recommend", this::albumsChosen);
        r("album/newest", this::albumsNewest);
        r("album/tagAlbums", this::tagAlbums);
        r("album/show", this::albumShow);
        r("album/create", this::albumCreate);
        r("like/index", q -> albumLike(q, true));
        r("like/cancel", q -> albumLike(q, false));
        r("tag/recommendedTags", q -> map(all("tags"), this::label));
        r("user/login", this::login);
        r("user/logout", q -> {
            tokens.remove(q.s("access_token"));
            return null;
        });
        r("user/extrainfo", this::extraInfo);
        r("user/checkIn", this::checkIn);
        r("user/threads", this::userThreads);
        r("user/albums", this::userAlbums);
        r("user/collections", this::userCollections);
        r("attention/create", q -> follow(q, true));
        r("attention/cancel", q -> follow(q, false));
        r("message/unread", this::unread);
        r("message/thread", this::correlation);
        r("message/likes", this::likes);
        r("message/myMessages", this::myMessages);
        r("message/privateMessages", this::privateMessages);
        r("message/systemList", this::systemList);
        r("message/send", this::send);
    }

    private void r(String path, H h) {
        routes.put(path, h);
    }

    /** (Re)starts from a seed: the tokens in the seed's users are valid, nothing else. */
    void load(JSONObject seed) {
        db = seed;
        nextId = 100000;
        uploads.clear();
        tokens.clear();
        codes.clear();
        seen.clear();
        likesSeen.clear();
        for (JSONObject u : all("users")) {
            if (!u.optString("token").isEmpty()) {
                tokens.put(u.optString("token"), u.optLong("uid"));
            }
        }
    }

    // ---- sign-in ---------------------------------------------------------------------------

    String issueCode(String name) throws Exception {
        JSONObject u = userByName(name);
        if (u == null) {
            u = new JSONObject().put("uid", ++nextId).put("name", name).put("group", "Newbie").put("gender", 0)
                    .put("credits", 0).put("check_in_days", 0).put("checked_in", 0).put("phone", "");
            db.getJSONArray("users").put(u);
        }
        String code = "code-" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        codes.put(code, u.optLong("uid"));
        return code;
    }

    String callbackUrl(String name) throws Exception {
        String code = issueCode(name);
        JSONObject u = user(codes.get(code));
        JSONObject account = new JSONObject().put("access_token", code).put("refresh_token", "refresh-" + code)
                .put("phone", u.optString("phone")).put("user_id", u.optString("uid")).put("flyme", u.optString("name"));
        return "https://callback.example/?access_token=" + ForumServer.enc(account.toString());
    }

    private Object login(Req q) throws Exception {
        if (q.s("code").isEmpty()) {
            throw err(10021, "code missing");
        }
        if (q.s("client_id").isEmpty()) {
            throw err(10022, "client_id missing");
        }
        Long uid = codes.remove(q.s("code"));
        if (uid == null) {
            throw err(10012, "code invalid or used");
        }
        String token = "tok-" + UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, uid);
        JSONObject u = user(uid);
        return new JSONObject().put("nickname", u.optString("name")).put("avatar", avatar(u)).put("uid", String.valueOf(uid))
                .put("access_token", token).put("refresh_token", "refresh-" + token).put("user_id", String.valueOf(uid))
                .put("phone", u.optString("phone")).put("flyme", u.optString("name"));
    }

    /** The caller's uid, 0 when no token was sent; an unknown token is 10004. */
    private long uid(Req q) {
        String t = q.s("access_token");
        if (t.isEmpty()) {
            return 0;
        }
        Long uid = tokens.get(t);
        if (uid == null) {
            throw err(10004, "access_token invalid or expired");
        }
        return uid;
    }

    /** The caller's uid where the endpoint needs login: no token is 10003. */
    private long need(Req q) {
        long uid = uid(q);
        if (uid == 0) {
            throw err(10003, "access_token missing");
        }
        return uid;
    }

    // ---- home, forums, threads ---------------------------------------------------------------

    private Object home(Req q) throws Exception {
        long me = uid(q);
        JSONObject d = new JSONObject().put("new_message", String.valueOf(me == 0 ? 0 : unreadMessages(me)));
        if (q.s("display_order").isEmpty()) {
            d.put("banner", db.optJSONArray("banners")).put("recommend_forum", db.optJSONArray("recommend_forums"))
                    .put("hot", map(limit(hot(), 0, 5), this::hotItem));
        }
        // 4 a page, so the small seed's recommended posts take more than one page
        return d.put("recommend", map(cursor(recommended(), "recommend", q.s("display_order"), true, 4), this::recommendItem));
    }

    private Object forums(Req q) throws Exception {
        uid(q);
        JSONArray out = new JSONArray();
        for (JSONObject g : list(db.optJSONArray("forums"))) {
            JSONArray items = new JSONArray();
            for (JSONObject f : list(g.optJSONArray("item"))) {
                items.put(new JSONObject().put("id", f.optString("id")).put("name", f.optString("name"))
                        .put("icon", "http://image.res.example/icon/" + f.optString("id") + ".png"));
            }
            out.put(new JSONObject().put("title", g.optString("title")).put("item", items));
        }
        return out;
    }

    private Object threadList(Req q) throws Exception {
        uid(q);
        JSONObject f = forum(q.s("forum_id"));
        List<JSONObject> ps = filter(posts(), p -> p.optString("fid").equals(f.optString("id")));
        boolean byPost = "post".equals(q.s("order"));
        ps.sort(Comparator.<JSONObject>comparingInt(p -> -p.optInt("is_stick"))
                .thenComparing(p -> byPost ? p.optString("created_on") : lastPost(p), Comparator.reverseOrder())
                .thenComparingLong(p -> -p.optLong("tid")));
        int from = (int) Math.max(0, q.l("last_postion", 0));
        List<JSONObject> page = limit(ps, from, 20);
        return new JSONObject().put("post_permission", f.optInt("post_permission", 1)).put("forum_name", f.optString("name"))
                .put("last_postion", from + page.size()).put("threads", map(page, this::postItem));
    }

    private Object categories(Req q) throws Exception {
        need(q);
        JSONArray out = new JSONArray();
        for (JSONObject c : list(forum(q.s("fid")).optJSONArray("categories"))) {
            out.put(new JSONObject().put("type_id", c.optString("type_id")).put("name", c.optString("name")));
        }
        return out;
    }

    private Object threadShow(Req q) throws Exception {
        long me = uid(q);
        JSONObject p = post(q.s("tid"));
        p.put("view_count", p.optLong("view_count") + 1);
        long tid = p.optLong("tid");
        JSONObject u = user(p.optLong("authorid"));
        List<JSONObject> wonderful = wonderful(tid);
        return new JSONObject().put("tid", String.valueOf(tid)).put("author", u.optString("name")).put("authorid", u.optString("uid"))
                .put("avatar", avatar(u)).put("subject", p.optString("subject")).put("view_count", p.optLong("view_count"))
                .put("comment_count", comments(tid).size()).put("collect_count", count("collections", "tid", tid))
                .put("favour_count", count("favours", "tid", tid)).put("created_on", p.optString("created_on"))
                .put("convert_time", friendly(p.optString("created_on"))).put("is_favour", has("favours", me, "tid", tid))
                .put("is_collected", has("collections", me, "tid", tid)).put("source", p.optString("source"))
                .put("content", p.optJSONArray("content"))
                .put("comments", map(limit(comments(tid), 0, 20), c -> commentItem(c, me)))
                .put("wonderful_comments", new JSONObject().put("count", wonderful.size())
                        .put("lists", map(limit(wonderful, 0, 3), c -> commentItem(c, me))));
    }

    private Object threadComments(Req q) throws Exception {
        long me = uid(q);
        JSONObject p = post(q.s("tid"));
        return map(cursor(comments(p.optLong("tid")), "pid", q.s("last_position"), false, (int) q.l("count", 20)), c -> commentItem(c, me));
    }

    private Object threadComment(Req q) throws Exception {
        long me = need(q);
        JSONObject p = post(q.s("tid"));
        JSONArray content = segments(q.s("content"));
        if (content.length() == 0) {
            throw err(10035, "reply content must not be empty");
        }
        long reply = replyId(q);
        if (reply > 0) {
            JSONObject target = find("comments", "pid", reply);
            if (target == null || target.optLong("tid") != p.optLong("tid")) {
                throw err(10042, "reply does not exist");
            }
        }
        boolean flagged = banned(q.s("content"));
        long pid = ++nextId;
        db.getJSONArray("comments").put(new JSONObject().put("pid", pid).put("tid", p.optLong("tid")).put("authorid", me)
                .put("created_on", now()).put("reply_id", reply).put("like_count", 0).put("step_count", 0)
                .put("source", q.s("source")).put("content", content).put("hidden", flagged ? 1 : 0));
        return credited(me, flagged, 2).put("pid", pid);
    }

    private Object threadCreate(Req q) throws Exception {
        long me = need(q);
        JSONObject f = forum(q.s("fid"));
        if (f.optInt("post_permission", 1) == 0) {
            throw err(10061, "no permission to post here");
        }
        if (q.s("subject").isEmpty()) {
            throw err(10044, "subject must not be empty");
        }
        JSONArray content = segments(q.s("content"));
        if (content.length() == 0) {
            throw err(10045, "content must not be empty");
        }
        String type = q.s("type_id");
        if (!type.isEmpty() && !type.equals("0") && list(f.optJSONArray("categories")).stream().noneMatch(c -> c.optString("type_id").equals(type))) {
            throw err(10046, "category does not exist");
        }
        boolean flagged = banned(q.s("subject") + q.s("content"));
        long tid = ++nextId;
        db.getJSONArray("posts").put(new JSONObject().put("tid", tid).put("fid", f.optString("id")).put("authorid", me)
                .put("type_id", type).put("subject", q.s("subject")).put("created_on", now()).put("view_count", 0)
                .put("source", q.s("source")).put("content", content).put("hidden", flagged ? 1 : 0));
        return credited(me, flagged, 5).put("tid", String.valueOf(tid));
    }

    private Object collect(Req q) throws Exception {
        long me = need(q);
        long tid = post(q.s("tid")).optLong("tid");
        if (has("collections", me, "tid", tid) == 1) {
            throw err(10053, "already collected");
        }
        db.getJSONArray("collections").put(new JSONObject().put("id", ++nextId).put("uid", me).put("tid", tid).put("created_on", now()));
        return null;
    }

    private Object cancelCollect(Req q) throws Exception {
        long me = need(q);
        int removed = 0;
        for (String t : q.s("tids").split(",")) {
            removed += remove("collections", me, "tid", parse(t.trim()));
        }
        if (removed == 0) {
            throw err(10054, "nothing to delete");
        }
        return null;
    }

    private Object favour(Req q) throws Exception {
        long me = need(q);
        long tid = post(q.s("tid")).optLong("tid");
        if (has("favours", me, "tid", tid) == 1) {
            throw err(10052, "already praised");
        }
        db.getJSONArray("favours").put(new JSONObject().put("id", ++nextId).put("uid", me).put("tid", tid).put("created_on", now()));
        return null;
    }

    private Object cancelFavour(Req q) throws Exception {
        long me = need(q);
        if (remove("favours", me, "tid", post(q.s("tid")).optLong("tid")) == 0) {
            throw err(10070, "not praised");
        }
        return null;
    }

    private Object attachment(Req q) throws Exception {
        need(q);
        List<JSONObject> holders = new ArrayList<>(all("posts"));
        holders.addAll(all("comments"));
        for (JSONObject h : holders) {
            for (JSONObject s : list(h.optJSONArray("content"))) {
                if (s.optInt("type") == 9 && s.optString("attachment_id").equals(q.s("attach_id"))) {
                    String name = s.optString("attachment_name");
                    return new JSONObject().put("file_name", name)
                            .put("url", "http://image.res.example/attachment/" + q.s("attach_id") + "/" + ForumServer.enc(name));
                }
            }
        }
        throw err(10079, "attachment id wrong");
    }

    // ---- comments on threads and albums --------------------------------------------------------

    private Object wonderfulComments(Req q) throws Exception {
        long me = uid(q);
        if (q.s("type").equals("2")) {
            JSONObject a = album(q.s("target_id"));
            return map(page(albumWonderful(a.optLong("album_id")), q), c -> albumCommentItem(c, me));
        }
        return map(page(wonderful(post(q.s("target_id")).optLong("tid")), q), c -> commentItem(c, me));
    }

    private Object commentAction(Req q) throws Exception {
        long me = need(q);
        boolean album = q.s("type").equals("2");
        JSONObject c = find(album ? "album_comments" : "comments", album ? "comment_id" : "pid", parse(q.s("target_id")));
        if (c == null) {
            throw album ? err(10106, "comment does not exist") : err(10042, "comment does not exist");
        }
        String action = q.s("action");
        if (!action.equals("1") && !action.equals("2")) {
            throw err(10067, "action must be 1 or 2");
        }
        int type = album ? 2 : 1;
        for (JSONObject a : all("comment_actions")) {
            if (a.optLong("uid") == me && a.optInt("type") == type && a.optLong("target_id") == parse(q.s("target_id"))) {
                throw err(10052, "already done");
            }
        }
        db.getJSONArray("comment_actions").put(new JSONObject().put("uid", me).put("type", type)
                .put("target_id", parse(q.s("target_id"))).put("action", Integer.parseInt(action)));
        String key = action.equals("1") ? "like_count" : "step_count";
        c.put(key, c.optInt(key) + 1);
        return new JSONObject().put("like_count", c.optInt("like_count")).put("step_count", c.optInt("step_count"));
    }

    private Object albumComments(Req q) throws Exception {
        long me = uid(q);
        long id = album(q.s("target_id")).optLong("album_id");
        List<JSONObject> all = albumCommentsOf(id);
        List<JSONObject> wonderful = albumWonderful(id);
        return new JSONObject().put("comment_count", all.size())
                .put("comments", map(cursor(all, "comment_id", q.s("last_position"), false, 20), c -> albumCommentItem(c, me)))
                .put("wonderful_comments", new JSONObject().put("count", wonderful.size())
                        .put("lists", map(limit(wonderful, 0, 3), c -> albumCommentItem(c, me))));
    }

    private Object albumComment(Req q) throws Exception {
        long me = need(q);
        long id = album(q.s("target_id")).optLong("album_id");
        if (q.s("content").isEmpty()) {
            throw err(10105, "comment must not be empty");
        }
        long reply = replyId(q);
        if (reply > 0) {
            JSONObject target = find("album_comments", "comment_id", reply);
            if (target == null || target.optLong("album_id") != id) {
                throw err(10106, "reply target does not exist");
            }
        }
        boolean flagged = banned(q.s("content"));
        long cid = ++nextId;
        db.getJSONArray("album_comments").put(new JSONObject().put("comment_id", cid).put("album_id", id).put("authorid", me)
                .put("created_on", now()).put("reply_id", reply).put("like_count", 0).put("step_count", 0)
                .put("source", q.s("source")).put("content", q.s("content")).put("hidden", flagged ? 1 : 0));
        return credited(me, flagged, 1).put("comment_id", cid);
    }

    // ---- search, upload ----------------------------------------------------------------------

    private Object searchPosts(Req q) throws Exception {
        String kw = q.s("keyword").toLowerCase(Locale.ROOT);
        if (kw.isEmpty()) {
            throw err(10067, "keyword missing");
        }
        List<JSONObject> hits = filter(sorted(posts(), "tid", true),
                p -> (p.optString("subject") + " " + text(p.optJSONArray("content"))).toLowerCase(Locale.ROOT).contains(kw));
        return map(page(hits, q), p -> new JSONObject().put("tid", p.optString("tid")).put("subject", p.optString("subject"))
                .put("author", user(p.optLong("authorid")).optString("name")).put("views", p.optString("view_count", "0"))
                .put("replies", String.valueOf(comments(p.optLong("tid")).size())).put("dateline", p.optString("created_on"))
                .put("message", text(p.optJSONArray("content"))));
    }

    private Object searchUsers(Req q) throws Exception {
        String kw = q.s("username").toLowerCase(Locale.ROOT);
        if (kw.isEmpty()) {
            throw err(10067, "username missing");
        }
        List<JSONObject> hits = filter(all("users"), u -> u.optString("name").toLowerCase(Locale.ROOT).contains(kw));
        return map(page(hits, q), u -> new JSONObject().put("uid", u.optString("uid")).put("username", u.optString("name"))
                .put("grouptitle", u.optString("group")).put("photo", avatar(u)));
    }

    private Object upload(Req q) throws Exception {
        need(q);
        byte[] pic = q.files.containsKey("pic") ? q.files.get("pic") : q.files.values().stream().findFirst().orElse(null);
        if (pic == null) {
            throw err(10036, "no image uploaded");
        }
        if (pic.length == 0) {
            throw err(10038, "image not usable");
        }
        String name = "upload/" + (++nextId) + ".jpg";
        uploads.put("get/flymebbs/bbs_app/" + name, pic);
        int[] size = imageSize(pic);
        return new JSONObject().put("image_url", q.s("type").equals("photo") ? name : IMG + name)
                .put("width", size[0]).put("height", size[1]);
    }

    // ---- albums ------------------------------------------------------------------------------

    private Object albumsChosen(Req q) throws Exception {
        long me = uid(q);
        List<JSONObject> chosen = sorted(filter(all("albums"), a -> a.optLong("display_order") > 0), "display_order", true);
        return map(cursor(chosen, "display_order", q.s("display_order"), true, (int) q.l("count", 20)), a -> {
            JSONArray photos = a.optJSONArray("photos");
            return new JSONObject().put("album_id", a.optLong("album_id")).put("author", user(a.optLong("authorid")).optString("name"))
                    .put("created_on", a.optString("created_on")).put("description", a.optString("description"))
                    .put("display_order", a.optLong("display_order")).put("image_url", cover(a).optString("image_url"))
                    .put("is_like", has("album_likes", me, "album_id", a.optLong("album_id")))
                    .put("like_count", count("album_likes", "album_id", a.optLong("album_id")))
                    .put("photo_count", photos == null ? 0 : photos.length()).put("tags", tagsOf(a));
        });
    }

    private Object albumsNewest(Req q) throws Exception {
        long me = uid(q);
        return map(cursor(sorted(all("albums"), "album_id", true), "album_id", q.s("last_position"), true, 20), a -> albumItem(a, me));
    }

    private Object tagAlbums(Req q) throws Exception {
        long me = uid(q);
        JSONObject tag = find("tags", "tag_id", parse(q.s("tag_id")));
        if (tag == null) {
            throw err(10067, "tag does not exist");
        }
        List<JSONObject> albums = filter(sorted(all("albums"), "album_id", true), a -> ids(a.optJSONArray("tags")).contains(tag.optLong("tag_id")));
        return new JSONObject().put("tag_name", tag.optString("tag_name")).put("tag_description", tag.optString("description"))
                .put("tag_photo", tag.optString("photo"))
                .put("list", map(cursor(albums, "album_id", q.s("last_position"), true, 20), a -> albumItem(a, me)));
    }

    private Object albumShow(Req q) throws Exception {
        long me = uid(q);
        JSONObject a = album(q.s("album_id"));
        long id = a.optLong("album_id");
        JSONObject u = user(a.optLong("authorid"));
        JSONArray images = new JSONArray();
        for (JSONObject p : list(a.optJSONArray("photos"))) {
            images.put(p.optString("image_url"));
        }
        return new JSONObject().put("album_id", String.valueOf(id)).put("author", u.optString("name")).put("authorid", u.optString("uid"))
                .put("avatar", avatar(u)).put("comment_count", albumCommentsOf(id).size())
                .put("favour_count", count("album_likes", "album_id", id)).put("created_on", a.optString("created_on"))
                .put("description", a.optString("description")).put("images", images)
                .put("is_favour", has("album_likes", me, "album_id", id)).put("tags", tagsOf(a));
    }

    private Object albumCreate(Req q) throws Exception {
        long me = need(q);
        JSONArray photos;
        JSONArray tags;
        try {
            photos = new JSONArray(q.s("photos").isEmpty() ? "[]" : q.s("photos"));
            tags = new JSONArray(q.s("tag_ids").isEmpty() ? "[]" : q.s("tag_ids"));
        } catch (Exception e) {
            throw err(10067, "photos or tag_ids is not JSON");
        }
        if (photos.length() == 0) {
            throw err(10036, "no image uploaded");
        }
        JSONArray stored = new JSONArray();
        for (JSONObject p : list(photos)) {
            String url = p.optString("image_url");
            stored.put(new JSONObject().put("image_url", url.startsWith("http") ? url : IMG + url)
                    .put("width", p.optInt("width")).put("height", p.optInt("height")));
        }
        long id = ++nextId;
        db.getJSONArray("albums").put(new JSONObject().put("album_id", id).put("authorid", me).put("description", q.s("description"))
                .put("created_on", now()).put("display_order", 0).put("tags", tags).put("photos", stored));
        return credited(me, false, 5).put("album_id", String.valueOf(id));
    }

    private Object albumLike(Req q, boolean like) throws Exception {
        long me = need(q);
        long id = album(q.s("target_id")).optLong("album_id");
        boolean liked = has("album_likes", me, "album_id", id) == 1;
        if (like && liked) {
            throw err(10099, "already liked");
        }
        if (!like && !liked) {
            throw err(10101, "not liked");
        }
        if (like) {
            db.getJSONArray("album_likes").put(new JSONObject().put("id", ++nextId).put("uid", me).put("album_id", id).put("created_on", now()));
        } else {
            remove("album_likes", me, "album_id", id);
        }
        return null;
    }

    // ---- the user's own pages ----------------------------------------------------------------

    /** view_uid names the user looked at; without it the endpoint is about the caller, who must be logged in. */
    private JSONObject owner(Req q) {
        if (q.s("view_uid").isEmpty()) {
            return user(need(q));
        }
        uid(q);
        JSONObject u = find("users", "uid", parse(q.s("view_uid")));
        if (u == null) {
            throw err(10011, "user does not exist");
        }
        return u;
    }

    private Object extraInfo(Req q) throws Exception {
        long me = uid(q);
        JSONObject u = owner(q);
        long uid = u.optLong("uid");
        return new JSONObject().put("avatar", avatar(u)).put("group", u.optString("group")).put("gender", u.optInt("gender"))
                .put("credits", u.optInt("credits")).put("continuous_check_in", u.optInt("check_in_days"))
                .put("is_check_in", u.optInt("checked_in")).put("nickname", u.optString("name"))
                .put("friend_count", count("follows", "uid", uid)).put("fans_count", count("follows", "target", uid))
                .put("is_attention", has("follows", me, "target", uid))
                .put("thread_count", filter(posts(), p -> p.optLong("authorid") == uid).size())
                .put("album_count", filter(all("albums"), a -> a.optLong("authorid") == uid).size());
    }

    private Object checkIn(Req q) throws Exception {
        JSONObject u = user(need(q));
        if (u.optInt("checked_in") == 1) {
            throw err(10056, "already checked in today");
        }
        u.put("checked_in", 1).put("check_in_days", u.optInt("check_in_days") + 1).put("credits", u.optInt("credits") + 5);
        return new JSONObject().put("continuous_check_in", String.valueOf(u.optInt("check_in_days"))).put("added_credits", 5);
    }

    private Object follow(Req q, boolean on) throws Exception {
        long me = need(q);
        JSONObject u = find("users", "uid", parse(q.s("attention_uid")));
        if (u == null) {
            throw err(10011, "user does not exist");
        }
        remove("follows", me, "target", u.optLong("uid"));
        if (on) {
            db.getJSONArray("follows").put(new JSONObject().put("uid", me).put("target", u.optLong("uid")));
        }
        return null;
    }

    private Object userThreads(Req q) throws Exception {
        long uid = owner(q).optLong("uid");
        if (q.s("type").equals("reply")) {
            List<JSONObject> mine = sorted(filter(all("comments"), c -> c.optLong("authorid") == uid && c.optInt("hidden") == 0
                    && visible(find("posts", "tid", c.optLong("tid")))), "pid", true);
            return new JSONObject().put("list", map(cursor(mine, "pid", q.s("last_position"), true, 20), c -> {
                JSONObject target = find("comments", "pid", c.optLong("reply_id"));
                JSONObject quote = new JSONObject().put("author", target == null ? "" : user(target.optLong("authorid")).optString("name"))
                        .put("content", target == null ? "" : text(target.optJSONArray("content")));
                String content = new JSONObject().put("quote", quote).put("reply", c.optJSONArray("content")).toString();
                return new JSONObject().put("pid", c.optLong("pid")).put("tid", c.optLong("tid")).put("created_on", c.optString("created_on"))
                        .put("convert_time", friendly(c.optString("created_on")))
                        .put("thread_subject", find("posts", "tid", c.optLong("tid")).optString("subject")).put("content", content);
            }));
        }
        if (!q.s("type").equals("thread")) {
            throw err(10067, "type must be thread or reply");
        }
        List<JSONObject> mine = sorted(filter(posts(), p -> p.optLong("authorid") == uid), "tid", true);
        return new JSONObject().put("list", map(cursor(mine, "tid", q.s("last_position"), true, 20), this::postItem));
    }

    private Object userAlbums(Req q) throws Exception {
        long uid = owner(q).optLong("uid");
        List<JSONObject> mine = sorted(filter(all("albums"), a -> a.optLong("authorid") == uid), "album_id", true);
        return map(cursor(mine, "album_id", q.s("last_position"), true, (int) q.l("count", 20)), a -> {
            long id = a.optLong("album_id");
            return new JSONObject().put("album_id", id).put("like_count", count("album_likes", "album_id", id))
                    .put("comment_count", albumCommentsOf(id).size()).put("description", a.optString("description"))
                    .put("created_on", a.optString("created_on")).put("photos", a.optJSONArray("photos"));
        });
    }

    private Object userCollections(Req q) throws Exception {
        long me = need(q);
        List<JSONObject> mine = sorted(filter(all("collections"), c -> c.optLong("uid") == me && visible(find("posts", "tid", c.optLong("tid")))), "id", true);
        return new JSONObject().put("list", map(cursor(mine, "id", q.s("last_position"), true, 20), c -> {
            JSONObject p = find("posts", "tid", c.optLong("tid"));
            JSONObject u = user(p.optLong("authorid"));
            return new JSONObject().put("id", c.optString("id")).put("tid", p.optString("tid")).put("author", u.optString("name"))
                    .put("authorid", u.optString("uid")).put("author_avatar", avatar(u)).put("subject", p.optString("subject"))
                    .put("created_on", p.optString("created_on")).put("convert_time", friendly(p.optString("created_on")))
                    .put("thumbnails", new JSONArray(limit(images(p.optJSONArray("content")), 0, 3)));
        }));
    }

    // ---- messages ----------------------------------------------------------------------------

    private Object unread(Req q) throws Exception {
        long me = need(q);
        int replies = filter(correlationOf(me), c -> !seen.contains(me + ":" + c.optLong("id"))).size();
        return new JSONObject().put("comment_count", replies).put("is_new_message", unreadMessages(me) > 0 ? 1 : 0);
    }

    private Object correlation(Req q) throws Exception {
        long me = need(q);
        JSONArray out = new JSONArray();
        for (JSONObject c : page(sorted(correlationOf(me), "id", true), q)) {
            out.put(c.put("is_unread", seen.add(me + ":" + c.optLong("id")) ? 1 : 0));
        }
        return out;
    }

    private Object likes(Req q) throws Exception {
        long me = need(q);
        List<JSONObject> all = likesOf(me);
        for (JSONObject l : all) {
            likesSeen.put(me, Math.max(likesSeen.getOrDefault(me, 0L), l.optLong("id")));
        }
        return new JSONArray(cursor(all, "id", q.s("last_position"), true, 20));
    }

    private Object myMessages(Req q) throws Exception {
        long me = need(q);
        Map<Long, JSONObject> last = new LinkedHashMap<>();
        for (JSONObject m : sorted(all("messages"), "id", false)) {
            if (m.optLong("from") == me || m.optLong("to") == me) {
                last.put(m.optLong("from") == me ? m.optLong("to") : m.optLong("from"), m);
            }
        }
        List<Map.Entry<Long, JSONObject>> newest = new ArrayList<>(last.entrySet());
        newest.sort(Comparator.comparingLong(e -> -e.getValue().optLong("id")));
        JSONArray conversations = new JSONArray();
        for (Map.Entry<Long, JSONObject> e : newest) {
            JSONObject u = user(e.getKey());
            long unread = filter(all("messages"), m -> m.optLong("from") == e.getKey() && m.optLong("to") == me && m.optInt("unread") == 1).size();
            conversations.put(new JSONObject().put("id", e.getValue().optLong("id")).put("from_uid", e.getKey()).put("nickname", u.optString("name"))
                    .put("avatar", avatar(u)).put("last_content", e.getValue().optString("content"))
                    .put("unread_count", String.valueOf(unread)).put("last_post", e.getValue().optString("created_on")));
        }
        List<JSONObject> notices = sorted(filter(all("notices"), n -> n.optLong("to") == me), "id", true);
        JSONObject system = new JSONObject().put("unread_count", filter(notices, n -> n.optInt("unread") == 1).size())
                .put("last_content", notices.isEmpty() ? "" : notices.get(0).optString("content"))
                .put("last_post", notices.isEmpty() ? "" : notices.get(0).optString("created_on"));
        long newLikes = filter(likesOf(me), l -> l.optLong("id") > likesSeen.getOrDefault(me, 0L)).size();
        return new JSONObject().put("new_like_count", newLikes).put("private_message", conversations).put("system_notice", system);
    }

    private Object privateMessages(Req q) throws Exception {
        long me = need(q);
        long other = user(q.s("to_uid"), 10011).optLong("uid");
        List<JSONObject> talk = sorted(filter(all("messages"), m -> (m.optLong("from") == me && m.optLong("to") == other)
                || (m.optLong("from") == other && m.optLong("to") == me)), "id", false);
        List<JSONObject> out;
        if (q.s("unread").equals("1")) {
            out = filter(talk, m -> m.optLong("to") == me && m.optInt("unread") == 1);
        } else {
            long before = q.l("last_position", 0);
            List<JSONObject> older = before > 0 ? filter(talk, m -> m.optLong("id") < before) : talk;
            out = limit(older, Math.max(0, older.size() - 20), 20);
        }
        JSONArray res = map(out, this::whisperItem);
        for (JSONObject m : talk) {
            if (m.optLong("to") == me) {
                m.put("unread", 0);
            }
        }
        return res;
    }

    private Object systemList(Req q) throws Exception {
        long me = need(q);
        List<JSONObject> page = page(sorted(filter(all("notices"), n -> n.optLong("to") == me), "id", true), q);
        JSONArray res = map(page, this::whisperItem);
        for (JSONObject n : page) {
            n.put("unread", 0);
        }
        return res;
    }

    private Object send(Req q) throws Exception {
        long me = need(q);
        long to = user(q.s("to_uid"), 10011).optLong("uid");
        if (to == me) {
            throw err(10009, "cannot write to yourself");
        }
        if (q.s("content").isEmpty()) {
            throw err(10035, "content must not be empty");
        }
        long id = ++nextId;
        db.getJSONArray("messages").put(new JSONObject().put("id", id).put("from", me).put("to", to)
                .put("content", q.s("content")).put("created_on", now()).put("unread", 1));
        return new JSONObject().put("id", id);
    }

    // ---- computed views ----------------------------------------------------------------------

    /** Replies to the user: comments on their threads, quotes of their comments, comments on their albums. */
    private List<JSONObject> correlationOf(long me) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject c : all("comments")) {
            JSONObject p = find("posts", "tid", c.optLong("tid"));
            JSONObject target = find("comments", "pid", c.optLong("reply_id"));
            boolean quoted = target != null && target.optLong("authorid") == me;
            if (c.optLong("authorid") == me || c.optInt("hidden") == 1 || !visible(p) || !(quoted || p.optLong("authorid") == me)) {
                continue;
            }
            JSONObject content = new JSONObject().put("quote", new JSONObject().put("content", quoted ? text(target.optJSONArray("content")) : ""))
                    .put("reply", new JSONArray().put(new JSONObject().put("text", text(c.optJSONArray("content")))));
            out.add(notice(c, c.optLong("pid"), quoted ? "comment" : "thread", content).put("thread_subject", p.optString("subject")).put("tid", p.optLong("tid")));
        }
        for (JSONObject c : all("album_comments")) {
            JSONObject a = find("albums", "album_id", c.optLong("album_id"));
            JSONObject target = find("album_comments", "comment_id", c.optLong("reply_id"));
            boolean quoted = target != null && target.optLong("authorid") == me;
            if (a == null || c.optLong("authorid") == me || c.optInt("hidden") == 1 || !(quoted || a.optLong("authorid") == me)) {
                continue;
            }
            JSONObject content = new JSONObject().put("quote", quoted ? target.optString("content") : a.optString("description")).put("reply", c.optString("content"));
            JSONArray photos = new JSONArray();
            for (JSONObject p : list(a.optJSONArray("photos"))) {
                photos.put(p.optString("image_url"));
            }
            out.add(notice(c, c.optLong("comment_id"), quoted ? "album_comment" : "album", content).put("thread_subject", "").put("tid", 0)
                    .put("description", a.optString("description")).put("album_id", a.optLong("album_id")).put("photos", photos));
        }
        return out;
    }

    private JSONObject notice(JSONObject c, long id, String type, JSONObject content) throws Exception {
        JSONObject u = user(c.optLong("authorid"));
        return new JSONObject().put("id", id).put("author", u.optString("name")).put("authorid", u.optLong("uid")).put("author_avatar", avatar(u))
                .put("created_on", c.optString("created_on")).put("convert_time", friendly(c.optString("created_on")))
                .put("type", type).put("content", content);
    }

    /** Praises of the user's threads (type 1) and likes of their albums (type 2), newest first. */
    private List<JSONObject> likesOf(long me) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject f : all("favours")) {
            JSONObject p = find("posts", "tid", f.optLong("tid"));
            if (visible(p) && p.optLong("authorid") == me && f.optLong("uid") != me) {
                out.add(like(f, 1, p.optLong("tid"), p.optString("subject"), new JSONArray(limit(images(p.optJSONArray("content")), 0, 3))));
            }
        }
        for (JSONObject l : all("album_likes")) {
            JSONObject a = find("albums", "album_id", l.optLong("album_id"));
            if (a != null && a.optLong("authorid") == me && l.optLong("uid") != me) {
                JSONArray photos = new JSONArray();
                for (JSONObject p : list(a.optJSONArray("photos"))) {
                    photos.put(p.optString("image_url"));
                }
                out.add(like(l, 2, a.optLong("album_id"), a.optString("description"), photos));
            }
        }
        return sorted(out, "id", true);
    }

    private JSONObject like(JSONObject l, int type, long target, String subject, JSONArray photos) throws Exception {
        JSONObject u = user(l.optLong("uid"));
        return new JSONObject().put("id", l.optLong("id")).put("authorid", u.optLong("uid")).put("username", u.optString("name"))
                .put("avatar", avatar(u)).put("created_on", l.optString("created_on")).put("type", type)
                .put("target_id", target).put("subject", subject).put("photos", photos);
    }

    private int unreadMessages(long me) {
        return filter(all("messages"), m -> m.optLong("to") == me && m.optInt("unread") == 1).size()
                + filter(all("notices"), n -> n.optLong("to") == me && n.optInt("unread") == 1).size();
    }

    private JSONObject whisperItem(JSONObject m) throws Exception {
        JSONObject u = m.has("from") ? user(m.optLong("from")) : new JSONObject().put("uid", 0).put("name", "System");
        return new JSONObject().put("id", m.optLong("id")).put("authorid", u.optLong("uid")).put("content", m.optString("content"))
                .put("created_on", m.optString("created_on")).put("nickname", u.optString("name")).put("avatar", u.optLong("uid") == 0 ? "" : avatar(u))
                .put("tid", m.optLong("tid")).put("album_id", m.optLong("album_id"))
                .put("photos", m.optJSONArray("photos") == null ? new JSONArray() : m.optJSONArray("photos"));
    }

    private JSONObject postItem(JSONObject p) throws Exception {
        JSONObject u = user(p.optLong("authorid"));
        JSONObject f = forum(p.optString("fid"));
        JSONObject cat = null;
        for (JSONObject c : list(f.optJSONArray("categories"))) {
            if (c.optString("type_id").equals(p.optString("type_id"))) {
                cat = c;
            }
        }
        List<String> thumbs = limit(images(p.optJSONArray("content")), 0, 3);
        return new JSONObject().put("tid", p.optString("tid")).put("fid", f.optString("id")).put("avatar", avatar(u))
                .put("subject", p.optString("subject")).put("author", u.optString("name")).put("authorid", u.optString("uid"))
                .put("created_on", p.optString("created_on")).put("convert_time", friendly(p.optString("created_on")))
                .put("view_count", p.optLong("view_count")).put("comment_count", comments(p.optLong("tid")).size())
                .put("category", cat == null ? "" : cat.optString("name")).put("category_color", cat == null ? "" : cat.optString("color"))
                .put("is_essential", p.optInt("is_essential")).put("is_image", thumbs.isEmpty() ? 0 : 1).put("status", p.optInt("status"))
                .put("forum_name", f.optString("name")).put("forum_color", f.optString("color")).put("is_stick", p.optInt("is_stick"))
                .put("last_post", seconds(lastPost(p))).put("thumbnails", new JSONArray(thumbs));
    }

    private JSONObject hotItem(JSONObject p) throws Exception {
        List<String> imgs = images(p.optJSONArray("content"));
        return new JSONObject().put("tid", p.optString("tid")).put("subject", p.optString("subject"))
                .put("author", user(p.optLong("authorid")).optString("name")).put("created_on", p.optString("created_on"))
                .put("view_count", p.optLong("view_count")).put("big_image", imgs.isEmpty() ? "" : imgs.get(0))
                .put("description", brief(p)).put("image_position", imgs.isEmpty() ? 0 : p.optInt("image_position"));
    }

    private JSONObject recommendItem(JSONObject p) throws Exception {
        return hotItem(p).put("convert_time", friendly(p.optString("created_on"))).put("display_order", p.optString("recommend"));
    }

    private JSONObject commentItem(JSONObject c, long me) throws Exception {
        JSONObject u = user(c.optLong("authorid"));
        JSONObject quote = new JSONObject().put("pid", 0).put("author", "").put("group_title", "").put("created_on", "").put("content", new JSONArray());
        JSONObject target = find("comments", "pid", c.optLong("reply_id"));
        if (target != null) {
            JSONObject tu = user(target.optLong("authorid"));
            quote.put("pid", target.optLong("pid")).put("author", tu.optString("name")).put("group_title", tu.optString("group"))
                    .put("created_on", target.optString("created_on")).put("content", target.optJSONArray("content"));
        }
        int floor = comments(c.optLong("tid")).indexOf(c) + 1;
        return new JSONObject().put("pid", c.optLong("pid")).put("author", u.optString("name")).put("authorid", u.optString("uid"))
                .put("group_title", u.optString("group")).put("avatar", avatar(u)).put("created_on", c.optString("created_on"))
                .put("convert_time", friendly(c.optString("created_on"))).put("source", c.optString("source"))
                .put("floor", floor == 1 ? "沙发" : floor == 2 ? "板凳" : floor == 3 ? "地板" : "#" + floor)
                .put("action", action(me, 1, c.optLong("pid"))).put("like_count", c.optInt("like_count")).put("step_count", c.optInt("step_count"))
                .put("content", new JSONObject().put("reply", c.optJSONArray("content")).put("quote", quote));
    }

    private JSONObject albumCommentItem(JSONObject c, long me) throws Exception {
        JSONObject u = user(c.optLong("authorid"));
        JSONObject quote = new JSONObject().put("comment_id", 0).put("author", "").put("group_title", "").put("created_on", "").put("content", "");
        JSONObject target = find("album_comments", "comment_id", c.optLong("reply_id"));
        if (target != null) {
            JSONObject tu = user(target.optLong("authorid"));
            quote.put("comment_id", target.optLong("comment_id")).put("author", tu.optString("name")).put("group_title", tu.optString("group"))
                    .put("created_on", target.optString("created_on")).put("content", target.optString("content"));
        }
        int floor = albumCommentsOf(c.optLong("album_id")).indexOf(c) + 1;
        return new JSONObject().put("comment_id", c.optLong("comment_id")).put("author", u.optString("name")).put("authorid", u.optString("uid"))
                .put("group_title", u.optString("group")).put("avatar", avatar(u)).put("created_on", c.optString("created_on"))
                .put("action", action(me, 2, c.optLong("comment_id"))).put("like_count", c.optInt("like_count"))
                .put("step_count", c.optInt("step_count")).put("source", c.optString("source")).put("floor", "#" + floor)
                .put("content", new JSONObject().put("reply", c.optString("content")).put("quote", quote));
    }

    private JSONObject albumItem(JSONObject a, long me) throws Exception {
        long id = a.optLong("album_id");
        return new JSONObject().put("album_id", String.valueOf(id)).put("like_count", count("album_likes", "album_id", id))
                .put("is_like", has("album_likes", me, "album_id", id)).put("cover_photo", cover(a));
    }

    private JSONObject label(JSONObject t) throws Exception {
        return new JSONObject().put("tag_id", t.optLong("tag_id")).put("tag_name", t.optString("tag_name")).put("status", 0)
                .put("type", "0").put("content", "");
    }

    private JSONArray tagsOf(JSONObject a) throws Exception {
        JSONArray out = new JSONArray();
        for (long id : ids(a.optJSONArray("tags"))) {
            JSONObject t = find("tags", "tag_id", id);
            if (t != null) {
                out.put(label(t));
            }
        }
        return out;
    }

    private JSONObject cover(JSONObject a) {
        JSONArray photos = a.optJSONArray("photos");
        return photos != null && photos.length() > 0 ? photos.optJSONObject(0) : new JSONObject();
    }

    private JSONObject credited(long me, boolean flagged, int credits) throws Exception {
        JSONObject u = user(me);
        if (!flagged) {
            u.put("credits", u.optInt("credits") + credits);
        }
        return new JSONObject().put("added_credits", String.valueOf(flagged ? 0 : credits))
                .put("extra_message", flagged ? "Your post contains words the forum rules forbid and waits for review" : "");
    }

    // ---- lookups -----------------------------------------------------------------------------

    private List<JSONObject> posts() {
        return filter(all("posts"), this::visible);
    }

    private boolean visible(JSONObject p) {
        return p != null && p.optInt("hidden") == 0 && p.optInt("deleted") == 0;
    }

    private JSONObject post(String tid) {
        if (!tid.matches("\\d+")) {
            throw err(10014, "tid illegal");
        }
        JSONObject p = find("posts", "tid", Long.parseLong(tid));
        if (p == null || p.optInt("hidden") == 1) {
            throw err(10015, "post does not exist");
        }
        if (p.optInt("deleted") == 1) {
            throw err(10020, "post deleted");
        }
        return p;
    }

    private JSONObject forum(String fid) {
        for (JSONObject g : all("forums")) {
            for (JSONObject f : list(g.optJSONArray("item"))) {
                if (f.optString("id").equals(fid)) {
                    return f;
                }
            }
        }
        throw err(10016, "forum does not exist");
    }

    private JSONObject album(String id) {
        if (!id.matches("\\d+")) {
            throw err(10092, "album id illegal");
        }
        JSONObject a = find("albums", "album_id", Long.parseLong(id));
        if (a == null) {
            throw err(10093, "album does not exist");
        }
        if (a.optInt("deleted") == 1) {
            throw err(10094, "album deleted");
        }
        return a;
    }

    private JSONObject user(long uid) {
        JSONObject u = find("users", "uid", uid);
        return u != null ? u : new JSONObject();
    }

    private JSONObject user(String uid, int code) {
        JSONObject u = find("users", "uid", parse(uid));
        if (u == null) {
            throw err(code, "user does not exist");
        }
        return u;
    }

    private JSONObject userByName(String name) {
        for (JSONObject u : all("users")) {
            if (u.optString("name").equals(name)) {
                return u;
            }
        }
        return null;
    }

    private String avatar(JSONObject u) {
        return "http://images.example/avatar/" + u.optLong("uid") + ".png";
    }

    private List<JSONObject> comments(long tid) {
        return sorted(filter(all("comments"), c -> c.optLong("tid") == tid && c.optInt("hidden") == 0), "pid", false);
    }

    /** Comments with 3 or more praises, most praised first. */
    private List<JSONObject> wonderful(long tid) {
        List<JSONObject> w = filter(comments(tid), c -> c.optInt("like_count") >= 3);
        w.sort(Comparator.comparingInt(c -> -c.optInt("like_count")));
        return w;
    }

    private List<JSONObject> albumCommentsOf(long id) {
        return sorted(filter(all("album_comments"), c -> c.optLong("album_id") == id && c.optInt("hidden") == 0), "comment_id", false);
    }

    private List<JSONObject> albumWonderful(long id) {
        List<JSONObject> w = filter(albumCommentsOf(id), c -> c.optInt("like_count") >= 3);
        w.sort(Comparator.comparingInt(c -> -c.optInt("like_count")));
        return w;
    }

    private List<JSONObject> recommended() {
        return sorted(filter(posts(), p -> p.optLong("recommend") > 0), "recommend", true);
    }

    /** Threads by heat: 10 points a reply plus the views. */
    private List<JSONObject> hot() {
        List<JSONObject> ps = posts();
        ps.sort(Comparator.comparingLong(p -> -(comments(p.optLong("tid")).size() * 10L + p.optLong("view_count"))));
        return ps;
    }

    private String lastPost(JSONObject p) {
        String last = p.optString("created_on");
        for (JSONObject c : comments(p.optLong("tid"))) {
            if (c.optString("created_on").compareTo(last) > 0) {
                last = c.optString("created_on");
            }
        }
        return last;
    }

    private int action(long me, int type, long id) {
        for (JSONObject a : all("comment_actions")) {
            if (a.optLong("uid") == me && a.optInt("type") == type && a.optLong("target_id") == id) {
                return a.optInt("action");
            }
        }
        return 0;
    }

    private long replyId(Req q) {
        for (String k : new String[]{"reply_id", "pid", "quote_id", "comment_id"}) {
            if (!q.s(k).isEmpty()) {
                return parse(q.s(k));
            }
        }
        return 0;
    }

    private boolean banned(String text) {
        for (int i = 0; i < db.optJSONArray("banned_words").length(); i++) {
            if (text.toLowerCase(Locale.ROOT).contains(db.optJSONArray("banned_words").optString(i))) {
                return true;
            }
        }
        return false;
    }

    // ---- generic helpers ---------------------------------------------------------------------

    private static ApiError err(int code, String message) {
        return new ApiError(code, message);
    }

    private List<JSONObject> all(String table) {
        JSONArray a = db.optJSONArray(table);
        if (a == null) {
            try {
                db.put(table, a = new JSONArray());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return list(a);
    }

    private static List<JSONObject> list(JSONArray a) {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) {
            if (a.optJSONObject(i) != null) {
                out.add(a.optJSONObject(i));
            }
        }
        return out;
    }

    private JSONObject find(String table, String key, long id) {
        for (JSONObject o : all(table)) {
            if (o.optLong(key) == id) {
                return o;
            }
        }
        return null;
    }

    private int count(String table, String key, long id) {
        return filter(all(table), o -> o.optLong(key) == id).size();
    }

    /** 1 when the table holds a row of this user for this target, else 0. */
    private int has(String table, long uid, String key, long id) {
        return uid != 0 && filter(all(table), o -> o.optLong("uid") == uid && o.optLong(key) == id).size() > 0 ? 1 : 0;
    }

    private int remove(String table, long uid, String key, long id) {
        JSONArray a = db.optJSONArray(table);
        int removed = 0;
        for (int i = a.length() - 1; i >= 0; i--) {
            if (a.optJSONObject(i).optLong("uid") == uid && a.optJSONObject(i).optLong(key) == id) {
                a.remove(i);
                removed++;
            }
        }
        return removed;
    }

    private static long parse(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static List<Long> ids(JSONArray a) {
        List<Long> out = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) {
            out.add(a.optLong(i));
        }
        return out;
    }

    private static List<JSONObject> filter(List<JSONObject> in, java.util.function.Predicate<JSONObject> keep) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : in) {
            if (keep.test(o)) {
                out.add(o);
            }
        }
        return out;
    }

    private static List<JSONObject> sorted(List<JSONObject> in, String key, boolean desc) {
        List<JSONObject> out = new ArrayList<>(in);
        out.sort(Comparator.comparingLong(o -> desc ? -o.optLong(key) : o.optLong(key)));
        return out;
    }

    private static <T> List<T> limit(List<T> in, int from, int count) {
        return from >= in.size() ? new ArrayList<>() : new ArrayList<>(in.subList(from, Math.min(in.size(), from + Math.max(0, count))));
    }

    /** Page N (from 1) of `count` items (20 when not sent). */
    private static List<JSONObject> page(List<JSONObject> in, Req q) {
        int count = (int) q.l("count", 20);
        return limit(in, (int) (Math.max(1, q.l("page", 1)) - 1) * count, count);
    }

    /** Items after the cursor `last` (its key value): key < last for a descending list, key > last for an ascending one. */
    private static List<JSONObject> cursor(List<JSONObject> in, String key, String last, boolean desc, int count) {
        long l = parse(last.isEmpty() ? "0" : last);
        List<JSONObject> rest = l <= 0 ? in : filter(in, o -> desc ? o.optLong(key) < l : o.optLong(key) > l);
        return limit(rest, 0, count);
    }

    private static <T> JSONArray map(List<T> in, F<T, JSONObject> f) throws Exception {
        JSONArray out = new JSONArray();
        for (T t : in) {
            out.put(f.f(t));
        }
        return out;
    }

    private static String text(JSONArray segments) {
        StringBuilder b = new StringBuilder();
        for (JSONObject s : list(segments)) {
            if (s.optInt("type") == 1) {
                b.append(s.optString("content"));
            }
        }
        return b.toString();
    }

    private static List<String> images(JSONArray segments) {
        List<String> out = new ArrayList<>();
        for (JSONObject s : list(segments)) {
            if (s.optInt("type") == 2 || s.optInt("type") == 3) {
                out.add(s.optString("content"));
            }
        }
        return out;
    }

    private static String brief(JSONObject p) {
        String t = text(p.optJSONArray("content"));
        return t.length() > 60 ? t.substring(0, 60) : t;
    }

    /** Posted text to segments: the text, then one image segment per [img]URL[/img]. */
    private static JSONArray segments(String raw) throws Exception {
        JSONArray out = new JSONArray();
        Matcher m = IMG_TAG.matcher(raw);
        String text = m.replaceAll("").trim();
        if (!text.isEmpty()) {
            out.put(new JSONObject().put("type", 1).put("content", text));
        }
        m.reset();
        while (m.find()) {
            String url = m.group(1).trim();
            out.put(new JSONObject().put("type", 2).put("content", url.startsWith("http") ? url : IMG + url));
        }
        return out;
    }

    private static SimpleDateFormat format() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
    }

    private static String now() {
        return format().format(new Date());
    }

    private static long seconds(String time) {
        try {
            return format().parse(time).getTime() / 1000;
        } catch (Exception e) {
            return 0;
        }
    }

    /** The short time text the lists show: just now, N min ago, N hr ago, or the date. */
    private static String friendly(String time) {
        long ago = System.currentTimeMillis() / 1000 - seconds(time);
        if (ago < 60) {
            return "just now";
        }
        if (ago < 3600) {
            return ago / 60 + " min ago";
        }
        if (ago < 86400) {
            return ago / 3600 + " hr ago";
        }
        return time.length() >= 10 ? time.substring(0, 10) : time;
    }

    /** Width and height of a PNG or JPEG; 640x480 when neither can be read. */
    private static int[] imageSize(byte[] b) {
        if (b.length > 24 && b[0] == (byte) 0x89 && b[1] == 'P') {
            return new int[]{be(b, 16, 4), be(b, 20, 4)};
        }
        for (int i = 2; b.length > 10 && (b[0] & 0xff) == 0xff && i + 9 < b.length; ) {
            int marker = b[i + 1] & 0xff;
            if (marker >= 0xc0 && marker <= 0xc3) {
                return new int[]{be(b, i + 7, 2), be(b, i + 5, 2)};
            }
            i += 2 + be(b, i + 2, 2);
        }
        return new int[]{640, 480};
    }

    private static int be(byte[] b, int at, int n) {
        int v = 0;
        for (int i = 0; i < n; i++) {
            v = (v << 8) | (b[at + i] & 0xff);
        }
        return v;
    }
}
