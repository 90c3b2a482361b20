// Stand-in for the app's HTTP servers: the user API (UserDataMan, http://api.example/userapi/api.s),
// the message service (MsgDataMan, http://user-api.example/serviceapi/api.s) and the file server
// the avatar is uploaded to (http://filesystem.upload.example/filesystem/file.s), over seed/user.json.
package com.tormevex.stub;

import com.google.gson.JsonObject;
import com.tormevex.base.util.Md5Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Accounts (by mobile), the SMS codes sent, the signed-in user of each device (LoginHandler binds
 * the device's auid to the user's openId; ModifyUserHandler and ReceiveMsgsHandler act for that
 * user), messages and uploaded files are kept in memory while the server runs. User API replies
 * are {"code":..,"msg":..}, 200 meaning done.
 */
public class UserRoutes {

    static final String HOST = "api.example";
    static final String PATH = "/userapi/api.s";
    static final String MSG_HOST = "user-api.example";
    static final String MSG_PATH = "/serviceapi/api.s";
    static final String FILE_HOST = "filesystem.upload.example";
    static final String FILE_PATH = "/filesystem/file.s";

    /** Accounts by mobile: mobile, passwd, name, openId, headImgUrl. */
    static final Map<String, JsonObject> ACCOUNTS = new ConcurrentHashMap<String, JsonObject>();
    /** Profiles of every user LoginHandler has seen, by openId (third-party and anonymous ones too). */
    static final Map<String, JsonObject> PROFILES = new ConcurrentHashMap<String, JsonObject>();
    /** The last code sent to each mobile; a code is used up by the request it serves. */
    static final Map<String, String> CODES = new ConcurrentHashMap<String, String>();
    /** The openId signed in on each device (auid). */
    static final Map<String, String> SESSIONS = new ConcurrentHashMap<String, String>();
    /** The push token each device gave. */
    static final Map<String, String> TOKENS = new ConcurrentHashMap<String, String>();
    static final List<JsonObject> MESSAGES = new CopyOnWriteArrayList<JsonObject>();
    static final List<byte[]> FILES = new CopyOnWriteArrayList<byte[]>();
    static String defaultHead;
    private static final Random RANDOM = new Random();
    private static int nextUser = 20001;

    static void register(StubServer s) {
        JsonObject seed = Seed.json("user.json").getAsJsonObject();
        defaultHead = Seed.text(seed, "defaultHead");
        for (JsonObject account : Seed.list(seed, "accounts")) {
            ACCOUNTS.put(Seed.text(account, "mobile"), account);
            PROFILES.put(Seed.text(account, "openId"), profile(account));
        }
        MESSAGES.addAll(Seed.list(seed, "messages"));

        s.route(HOST, PATH, "SendValidCodeUpdateHandler", UserRoutes::sendValidCode);
        s.route(HOST, PATH, "RegUserHandler", UserRoutes::register);
        s.route(HOST, PATH, "UpdateUserPasswdHandler", UserRoutes::updatePasswd);
        s.route(HOST, PATH, "LoginTataUserHandler", UserRoutes::loginTata);
        s.route(HOST, PATH, "LoginHandler", UserRoutes::login);
        s.route(HOST, PATH, "ModifyUserHandler", UserRoutes::modify);
        s.route(HOST, PATH, "UpdateTokenHandler", req -> {
            TOKENS.put(device(req), Req.decode(req.param("deviceToken", "")));
            return Seed.code(200, "ok");
        });
        s.route(MSG_HOST, MSG_PATH, "ReceiveMsgsHandler", UserRoutes::receiveMsgs);
        s.route(FILE_HOST, FILE_PATH, null, UserRoutes::file);
    }

    /** The code last sent to a mobile (the SMS the user would read), or null. */
    public static String codeFor(String mobile) {
        return CODES.get(mobile);
    }

    /** The account of a mobile as the server keeps it, or null. */
    public static JsonObject account(String mobile) {
        return ACCOUNTS.get(mobile);
    }

    /** digest must be MD5(salt + mobile + "2017"); then a new 4-digit code is "sent". */
    static Object sendValidCode(Req req) {
        String mobile = req.param("mobile", "");
        String salt = req.param("salt", "");
        if (!isMobile(mobile)) return Seed.code(400, "手机号码不正确");
        if (!Md5Util.MD5(salt + mobile + "2017").equals(req.param("digest"))) return Seed.code(403, "校验失败");
        CODES.put(mobile, String.format("%04d", RANDOM.nextInt(10000)));
        return Seed.code(200, "验证码已发送");
    }

    static synchronized Object register(Req req) {
        String mobile = req.param("mobile", "");
        String passwd = req.param("passwd", "");
        String name = Req.decode(req.param("name", "")).trim();
        if (!isMobile(mobile)) return Seed.code(400, "手机号码不正确");
        if (ACCOUNTS.containsKey(mobile)) return Seed.code(409, "该手机号已注册");
        if (!useCode(mobile, req.param("validCode"))) return Seed.code(401, "验证码错误");
        if (passwd.length() < 6) return Seed.code(400, "密码必须大于等于6位");
        if (name.isEmpty()) return Seed.code(400, "昵称不能为空");
        JsonObject account = new JsonObject();
        account.addProperty("mobile", mobile);
        account.addProperty("passwd", passwd);
        account.addProperty("name", name);
        account.addProperty("openId", "tata:" + (nextUser++));
        account.addProperty("headImgUrl", defaultHead);
        ACCOUNTS.put(mobile, account);
        PROFILES.put(Seed.text(account, "openId"), profile(account));
        return Seed.code(200, "注册成功");
    }

    static Object updatePasswd(Req req) {
        String mobile = req.param("mobile", "");
        String passwd = req.param("passwd", "");
        JsonObject account = ACCOUNTS.get(mobile);
        if (account == null) return Seed.code(404, "该手机号未注册");
        if (!useCode(mobile, req.param("validCode"))) return Seed.code(401, "验证码错误");
        if (passwd.length() < 6) return Seed.code(400, "密码必须大于等于6位");
        account.addProperty("passwd", passwd);
        return Seed.code(200, "修改成功");
    }

    static Object loginTata(Req req) {
        JsonObject account = ACCOUNTS.get(req.param("mobile", ""));
        if (account == null || !Seed.text(account, "passwd").equals(req.param("passwd"))) {
            return Seed.code(401, "手机号或密码错误");
        }
        JsonObject answer = Seed.code(200, "登录成功");
        answer.addProperty("openId", Seed.text(account, "openId"));
        answer.addProperty("name", Seed.text(account, "name"));
        answer.addProperty("headImgUrl", Seed.text(account, "headImgUrl"));
        return answer;
    }

    /** Signs the device in as the user the app sends (its User bean's fields). */
    static Object login(Req req) {
        String openId = req.param("openId", "");
        if (openId.isEmpty()) return Seed.code(400, "用户信息不完整");
        JsonObject profile = PROFILES.get(openId);
        if (profile == null) {
            if (openId.startsWith("tata:")) return Seed.code(404, "用户不存在");
            profile = new JsonObject();
            profile.addProperty("openId", openId);
            PROFILES.put(openId, profile);
        }
        for (String field : Arrays.asList("nickname", "headImgUrl", "loginType", "sex", "city", "province", "country")) {
            if (req.param(field) != null) profile.addProperty(field, req.param(field));
        }
        SESSIONS.put(device(req), openId);
        return Seed.code(200, "登录成功");
    }

    /** Changes the signed-in user's name and avatar. */
    static Object modify(Req req) {
        String openId = SESSIONS.get(device(req));
        if (openId == null) return Seed.code(401, "请先登录");
        String name = Req.decode(req.param("uName", "")).trim();
        String photo = Req.decode(req.param("uPhotoUrl", ""));
        if (name.isEmpty()) return Seed.code(400, "用户名称不能为空");
        JsonObject profile = PROFILES.get(openId);
        profile.addProperty("nickname", name);
        profile.addProperty("headImgUrl", photo);
        for (JsonObject account : ACCOUNTS.values()) {
            if (openId.equals(Seed.text(account, "openId"))) {
                account.addProperty("name", name);
                account.addProperty("headImgUrl", photo);
            }
        }
        return Seed.code(200, "修改成功");
    }

    /** {"datas":[Msg]}: the signed-in user's messages (and those to everyone) of the sources asked. */
    static Object receiveMsgs(Req req) {
        String openId = SESSIONS.get(device(req));
        List<JsonObject> out = new ArrayList<JsonObject>();
        if (openId == null) return Seed.datas(out);
        List<String> sources = Arrays.asList(req.param("source", "").split(","));
        for (JsonObject msg : MESSAGES) {
            String to = Seed.text(msg, "openId");
            if ((openId.equals(to) || "*".equals(to)) && sources.contains(Seed.text(msg, "source"))) {
                out.add(Seed.without(msg, "openId"));
            }
        }
        return Seed.datas(out);
    }

    /**
     * A multipart upload stores its file0 and answers {"code":"200","file0":url}; the url (?fid=n)
     * gives the bytes back.
     */
    static Object file(Req req) {
        String fid = req.param("fid");
        if (fid != null) {
            int i = Integer.parseInt(fid);
            if (i < 0 || i >= FILES.size()) return new Resp(404, "text/plain", new byte[0]);
            return Resp.bytes("image/jpeg", FILES.get(i));
        }
        byte[] data = req.fileBytes("file0");
        JsonObject answer = new JsonObject();
        if (data == null || data.length == 0) {
            answer.addProperty("code", "400");
            answer.addProperty("msg", "没有文件");
            return answer;
        }
        FILES.add(data);
        answer.addProperty("code", "200");
        answer.addProperty("file0", "http://" + FILE_HOST + FILE_PATH + "?fid=" + (FILES.size() - 1));
        return answer;
    }

    private static boolean useCode(String mobile, String code) {
        String sent = CODES.get(mobile);
        if (sent == null || !sent.equals(code)) return false;
        CODES.remove(mobile);
        return true;
    }

    private static boolean isMobile(String mobile) {
        return mobile.matches("1\\d{10}");
    }

    private static String device(Req req) {
        return req.param("auid", "") + "/" + req.param("imei", "");
    }

    private static JsonObject profile(JsonObject account) {
        JsonObject profile = new JsonObject();
        profile.addProperty("openId", Seed.text(account, "openId"));
        profile.addProperty("nickname", Seed.text(account, "name"));
        profile.addProperty("headImgUrl", Seed.text(account, "headImgUrl"));
        profile.addProperty("loginType", "tata");
        return profile;
    }
}
