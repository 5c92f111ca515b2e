// Server stand-in: the account SDK's API (log-in, register, OTP, passwords, profile).
// Envelope code/message/data (0 = success). The request's "data" is 3DES (key = first 24 chars of md5hex(client
// secret), ECB, PKCS5, base64) of "client_key|field|...|ip|secret"; the handlers read the fields between.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Random;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

class AccountApi {
    static final String SECRET = "local-test-secret";
    static final String CLIENT_KEY = "local-client-key";
    static final int OK = 0, FAIL = -1, TOKEN_INVALID = -102, TOKEN_EXPIRED = -103, REFRESH_INVALID = -213;
    private static final Random RANDOM = new Random();

    static void register(final ServerStandIn s) {
        final String g = "account";
        // a salt before each log-in, register and payment request
        s.route(g, "authorize/salt", new ServerStandIn.Route() {
            public Object handle(ServerStandIn.Req r) throws Exception {
                fields(r);
                return envelope(OK, "", UUID.randomUUID().toString().replace("-", ""));
            }
        });
        s.route(g, "authorize/login", new ServerStandIn.Route() {
            public Object handle(ServerStandIn.Req r) throws Exception {
                String[] f = fields(r);
                JsonObject a = s.accounts.byLogin(f[0]);
                if (a == null || !passwordHash(a).equals(f[1])) {
                    return envelope(FAIL, "Tên đăng nhập hoặc mật khẩu không đúng", null);
                }
                return envelope(OK, "Đăng nhập thành công", signIn(s, a));
            }
        });
        s.route(g, "register", new ServerStandIn.Route() {
            public Object handle(ServerStandIn.Req r) throws Exception {
                // user name | md5(password) | contact
                String[] f = fields(r);
                if (f[0].isEmpty() || s.accounts.byLogin(f[0]) != null) {
                    return envelope(FAIL, "Tên đăng nhập đã tồn tại", null);
                }
                JsonObject a = s.accounts.create(f[0], null, null);
                setPasswordHash(a, f[1]);
                setContact(a, f.length > 2 ? f[2] : "");
                return envelope(OK, "Đăng ký thành công", signIn(s, a));
            }
        });
        s.route(g, "otpregister", new ServerStandIn.Route() {
            public Object handle(ServerStandIn.Req r) throws Exception {
                String contact = fields(r)[0];
                if (s.accounts.byLogin(contact) != null) {
                    return envelope(FAIL, "Số điện thoại hoặc email đã được đăng ký", null);
                }
                sendOtp(s, contact);
                return envelope(OK, "Mã xác thực đã được gửi tới " + contact, contact);
            }
        });
        s.route(g, "verifyotpregister", new ServerStandIn.Route() {
            public Object handle(ServerStandIn.Req r) throws Exception {
                String[] f = fields(r);
                if (!takeOtp(s, f[0], f[1])) {
                    return envelope(FAIL, "Mã xác thực không đúng", null);
                }
                JsonObject a = s.accounts.byLogin(f[0]);
                if (a == null) {
                    a = s.accounts.create(f[0], null, null);
                    setPasswordHash(a, md5(UUID.randomUUID().toString()));
                    setContact(a, f[0]);
                }
                return envelope(OK, "Đăng ký thành công", signIn(s, a));
            }
        });
        s.route(g, "quickregister", new ServerStandIn.Route() {
            public Object handle(ServerStandIn.Req r) throws Exception {
                String device = fields(r)[0];
                JsonObject a = s.accounts.byLogin(device + "_device");
                if (a == null) {
                    a = s.accounts.create(device + "_device", null, null);
                    setPasswordHash(a, md5(UUID.randomUUID().toString()));
                }
                JsonObject p = signIn(s, a);
                p.addProperty("password_md5", passwordHash(a));
                return envelope(OK, "", p);
            }
        });
        s.route(g, "quicklogin", new ServerStandIn.Route() {
            public Object handle(ServerStandIn.Req r) throws Exception {
                JsonObject a = s.accounts.byLogin(fields(r)[0] + "_device");
                if (a == null) {
                    return envelope(FAIL, "Thiết bị chưa có tài khoản", null);
                }
                return envelope(OK, "", signIn(s, a));
            }
        });
        s.route(g, "authorizeOpenid", new ServerStandIn.Route() {
            public Object handle(ServerStandIn.Req r) throws Exception {
                // the social token names the user; login_type 4 Facebook, 8 Google
                String social = r.get("login_type") + ":" + fields(r)[0];
                JsonObject a = null;
                synchronized (s.accounts) {
                    for (JsonObject x : s.accounts.all) {
                        if (x.has("social") && x.get("social").getAsString().equals(social)
                                || x.has("links") && social.equals(r.get("login_type") + ":" + str(x.getAsJsonObject("links"), r.get("login_type")))) {
                            a = x;
                        }
                    }
                    if (a == null) {
                        a = s.accounts.create(("8".equals(r.get("login_type")) ? "gg_" : "fb_") + (1000 + s.accounts.all.size()), null, null);
                        a.addProperty("social", social);
                        setPasswordHash(a, md5(UUID.randomUUID().toString()));
                    }
                }
                return envelope(OK, "", signIn(s, a));
            }
        });
        s.route(g, "getprofile", new ServerStandIn.Route() {
            public Object handle(ServerStandIn.Req r) throws Exception {
                Object err = tokenError(s, r);
                if (err != null) {
                    return err;
                }
                JsonObject a = s.accounts.byToken(r.get("access_token"));
                return envelope(OK, "", profile(a, r.get("access_token"), refreshOf(s, a)));
            }
        });
        s.route(g, "authorize/refreshtoken", new ServerStandIn.Route() {
            public Object handle(ServerStandIn.Req r) throws Exception {
                JsonObject a;
                synchronized (s.accounts) {
                    a = s.accounts.refreshTokens.remove(r.get("refresh_token"));
                }
                if (a == null) {
                    return envelope(REFRESH_INVALID, "Phiên làm việc đã hết hạn", null);
                }
                return envelope(OK, "", signIn(s, a));
            }
        });
        s.route(g, "logout", new ServerStandIn.Route() {
            public Object handle(ServerStandIn.Req r) throws Exception {
                synchronized (s.accounts) {
                    JsonObject a = s.accounts.tokens.remove(r.get("access_token"));
                    if (a != null) {
                        s.accounts.refreshTokens.values().removeAll(Arrays.asList(a));
                    }
                }
                return envelope(OK, "Đăng xuất thành công", null);
            }
        });
        // the music API's log-out: its session ends (the SDK forgets its own token)
        s.route("music", "account/logout", new ServerStandIn.Route() {
            public Object handle(ServerStandIn.Req r) {
                s.accounts.musicSession = null;
                return ServerStandIn.envelope(OK, "Đăng xuất thành công", null);
            }
        });
        s.route(g, "forgotpwd", new ServerStandIn.Route() {
            public Object handle(ServerStandIn.Req r) throws Exception {
                JsonObject a = s.accounts.byLogin(fields(r)[0]);
                if (a == null) {
                    return envelope(FAIL, "Tài khoản không tồn tại", null);
                }
                String contact = contactOf(a);
                if (contact == null) {
                    return envelope(FAIL, "Tài khoản chưa có email hoặc số điện thoại", null);
                }
                sendOtp(s, contact);
                return envelope(OK, "Mã xác thực đã được gửi", contact);
            }
        });
        s.route(g, "pwd_reset", new ServerStandIn.Route() {
            public Object handle(ServerStandIn.Req r) throws Exception {
                // md5(new password) | otp | where the otp went
                String[] f = fields(r);
                JsonObject a = s.accounts.byLogin(f[2]);
                if (a == null || !takeOtp(s, f[2], f[1])) {
                    return envelope(FAIL, "Mã xác thực không đúng", null);
                }
                setPasswordHash(a, f[0]);
                return envelope(OK, "Đặt lại mật khẩu thành công", null);
            }
        });
        s.route(g, "changepwd", new ServerStandIn.Route() {
            public Object handle(ServerStandIn.Req r) throws Exception {
                Object err = tokenError(s, r);
                if (err != null) {
                    return err;
                }
                String[] f = fields(r);
                JsonObject a = s.accounts.byToken(r.get("access_token"));
                // md5(old) | md5(new)
                if (!passwordHash(a).equals(f[0])) {
                    return envelope(-53, "Mật khẩu cũ không đúng", null);
                }
                setPasswordHash(a, f[1]);
                return envelope(OK, "Đổi mật khẩu thành công", null);
            }
        });
        s.route(g, "changeuserinfo", new ServerStandIn.Route() {
            public Object handle(ServerStandIn.Req r) throws Exception {
                Object err = tokenError(s, r);
                if (err != null) {
                    return err;
                }
                // full name | birthday | gender | address
                String[] f = fields(r);
                JsonObject a = s.accounts.byToken(r.get("access_token"));
                a.addProperty("full_name", f[0]);
                a.addProperty("birthday", f[1]);
                a.addProperty("sex", f[2]);
                a.addProperty("address", f[3]);
                return envelope(OK, "Cập nhật thành công", profile(a, r.get("access_token"), refreshOf(s, a)));
            }
        });
        // account info: avatar, identity card, phone/e-mail change confirmed by OTPs, social links, device account upgrade
        s.route(g, "changeavatar", new ServerStandIn.Route() {
            public Object handle(ServerStandIn.Req r) throws Exception {
                Object err = tokenError(s, r);
                if (err != null) {
                    return err;
                }
                // data: the cropped picture as base64 PNG (URL-encoded by the app before the form encoding)
                String data = r.get("data");
                byte[] png = Base64.getMimeDecoder().decode(data.contains("%") ? URLDecoder.decode(data, "UTF-8") : data);
                JsonObject a = s.accounts.byToken(r.get("access_token"));
                a.addProperty("avatar_png", Base64.getEncoder().encodeToString(png));
                a.addProperty("avatar", "http://127.0.0.1:" + ServerStandIn.PORT + "/vegaid/avatar?id=" + a.get("id").getAsString()
                        + "&v=" + md5(a.get("avatar_png").getAsString()).substring(0, 8));
                return envelope(OK, "Cập nhật ảnh đại diện thành công", a.get("avatar").getAsString());
            }
        });
        s.route(g, "addcard", new ServerStandIn.Route() {
            public Object handle(ServerStandIn.Req r) throws Exception {
                Object err = tokenError(s, r);
                if (err != null) {
                    return err;
                }
                // number | issue date | issue place; a card once given is kept
                String[] f = fields(r);
                JsonObject a = s.accounts.byToken(r.get("access_token"));
                if (!str(a, "identity_card").isEmpty()) {
                    return envelope(FAIL, "Tài khoản đã có CMND/CCCD", null);
                }
                if (!f[0].matches("[0-9]{9}|[0-9]{12}")) {
                    return envelope(FAIL, "Số CMND/CCCD không hợp lệ", null);
                }
                a.addProperty("identity_card", f[0]);
                a.addProperty("identity_card_date", f[1]);
                a.addProperty("identity_card_loc", f[2]);
                return envelope(OK, "Cập nhật CMND/CCCD thành công", profile(a, r.get("access_token"), refreshOf(s, a)));
            }
        });
        for (final String kind : new String[]{"mobile", "email"}) {
            final String key = kind.equals("email") ? "email" : "phone_number";
            // new contact | identity card: an OTP to the new contact, and one to the current (verified) contact
            s.route(g, "change" + kind, new ServerStandIn.Route() {
                public Object handle(ServerStandIn.Req r) throws Exception {
                    Object err = tokenError(s, r);
                    if (err != null) {
                        return err;
                    }
                    String[] f = fields(r);
                    JsonObject a = s.accounts.byToken(r.get("access_token"));
                    if (!f[0].matches(kind.equals("email") ? "[^@\\s]+@[^@\\s]+\\.[^@\\s]+" : "\\+?[0-9]{8,15}")) {
                        return envelope(FAIL, kind.equals("email") ? "Email không hợp lệ" : "Số điện thoại không hợp lệ", null);
                    }
                    JsonObject other = s.accounts.byLogin(f[0]);
                    if (other != null && other != a) {
                        return envelope(FAIL, f[0] + " đã được sử dụng cho tài khoản khác", null);
                    }
                    if (!str(a, "identity_card").isEmpty() && !str(a, "identity_card").equals(f[1])) {
                        return envelope(FAIL, "Số CMND/CCCD không đúng", null);
                    }
                    sendOtp(s, f[0]);
                    String old = str(a, key).equals(f[0]) ? "" : str(a, key);
                    if (!old.isEmpty()) {
                        sendOtp(s, old);
                    }
                    String msg = "Mã xác thực đã được gửi tới " + f[0] + (old.isEmpty() ? "" : " và " + old);
                    return envelope(OK, msg, msg);
                }
            });
            // new contact | its OTP | the current contact's OTP | identity card
            s.route(g, "verify" + kind, new ServerStandIn.Route() {
                public Object handle(ServerStandIn.Req r) throws Exception {
                    Object err = tokenError(s, r);
                    if (err != null) {
                        return err;
                    }
                    String[] f = fields(r);
                    JsonObject a = s.accounts.byToken(r.get("access_token"));
                    if (!str(a, "identity_card").isEmpty() && !str(a, "identity_card").equals(f[3])) {
                        return envelope(FAIL, "Số CMND/CCCD không đúng", null);
                    }
                    String old = str(a, key).equals(f[0]) ? "" : str(a, key);
                    synchronized (s.accounts) {
                        if (!f[1].equals(s.accounts.otps.get(f[0])) || !old.isEmpty() && !f[2].equals(s.accounts.otps.get(old))) {
                            return envelope(FAIL, "Mã xác thực không đúng", null);
                        }
                        s.accounts.otps.remove(f[0]);
                        s.accounts.otps.remove(old);
                    }
                    a.addProperty(key, f[0]);
                    return envelope(OK, "Cập nhật thành công", profile(a, r.get("access_token"), refreshOf(s, a)));
                }
            });
        }
        // social links: "links" holds login type ("4" Facebook, "8" Google) -> the social user (the stand-ins' token names it)
        s.route(g, "getinfoconnectsocial", new ServerStandIn.Route() {
            public Object handle(ServerStandIn.Req r) throws Exception {
                Object err = tokenError(s, r);
                if (err != null) {
                    return err;
                }
                JsonArray out = new JsonArray();
                for (java.util.Map.Entry<String, JsonElement> e : links(s.accounts.byToken(r.get("access_token"))).entrySet()) {
                    JsonObject o = new JsonObject();
                    o.addProperty("connecttype", e.getKey());
                    o.addProperty("socialid", e.getValue().getAsString());
                    o.addProperty("socialname", e.getValue().getAsString());
                    o.addProperty("socialemail", "");
                    out.add(o);
                }
                return envelope(OK, "", out);
            }
        });
        // check, then connect: social token | login type
        for (final String m : new String[]{"checkconnectsocial", "VerifyConnectSocial"}) {
            s.route(g, m, new ServerStandIn.Route() {
                public Object handle(ServerStandIn.Req r) throws Exception {
                    Object err = tokenError(s, r);
                    if (err != null) {
                        return err;
                    }
                    String[] f = fields(r);
                    JsonObject a = s.accounts.byToken(r.get("access_token"));
                    if (links(a).has(f[1])) {
                        return envelope(FAIL, "Tài khoản đã có liên kết này", null);
                    }
                    synchronized (s.accounts) {
                        for (JsonObject x : s.accounts.all) {
                            if (str(x, "social").equals(f[1] + ":" + f[0]) || x.has("links") && str(x.getAsJsonObject("links"), f[1]).equals(f[0])) {
                                return envelope(FAIL, "Tài khoản mạng xã hội đã liên kết với tài khoản khác", null);
                            }
                        }
                    }
                    if (m.equals("VerifyConnectSocial")) {
                        links(a).addProperty(f[1], f[0]);
                    }
                    return envelope(OK, "Liên kết tài khoản thành công", null);
                }
            });
        }
        // fresh social token | login type | the linked social user: the fresh sign-in must be that user
        s.route(g, "cancelconnectsocial", new ServerStandIn.Route() {
            public Object handle(ServerStandIn.Req r) throws Exception {
                Object err = tokenError(s, r);
                if (err != null) {
                    return err;
                }
                String[] f = fields(r);
                JsonObject links = links(s.accounts.byToken(r.get("access_token")));
                if (f[0].isEmpty() || !f[0].equals(f[2]) || !f[2].equals(str(links, f[1]))) {
                    return envelope(FAIL, "Tài khoản mạng xã hội không khớp với liên kết", null);
                }
                links.remove(f[1]);
                return envelope(OK, "Hủy liên kết thành công", null);
            }
        });
        // a device account ("..._device", from quick register) gets a user name and password: username | md5(password)
        s.route(g, "changeaccount", new ServerStandIn.Route() {
            public Object handle(ServerStandIn.Req r) throws Exception {
                Object err = tokenError(s, r);
                if (err != null) {
                    return err;
                }
                String[] f = fields(r);
                JsonObject a = s.accounts.byToken(r.get("access_token"));
                if (!str(a, "login_name").endsWith("_device")) {
                    return envelope(FAIL, "Tài khoản không phải tài khoản thiết bị", null);
                }
                if (f[0].isEmpty() || s.accounts.byLogin(f[0]) != null) {
                    return envelope(FAIL, "Tên đăng nhập đã tồn tại", null);
                }
                a.addProperty("login_name", f[0]);
                setPasswordHash(a, f[1]);
                return envelope(OK, "Nâng cấp tài khoản thành công", signIn(s, a));
            }
        });
    }

    /** The account SDK's envelope. */
    static JsonObject envelope(int code, String msg, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", msg);
        if (data != null) {
            o.add("data", data instanceof JsonElement ? (JsonElement) data : ServerStandIn.GSON.toJsonTree(data));
        }
        return o;
    }

    /** The fields of the request's encrypted data, without the client key, the ip and the secret. */
    static String[] fields(ServerStandIn.Req r) throws Exception {
        String data = r.get("data");
        if (data == null) {
            throw new IllegalArgumentException("no data");
        }
        if (data.contains("%")) {
            data = URLDecoder.decode(data, "UTF-8");
        }
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key());
        String plain = new String(cipher.doFinal(Base64.getMimeDecoder().decode(data)), StandardCharsets.UTF_8);
        String[] all = plain.split("\\|", -1);
        if (all.length < 3 || !CLIENT_KEY.equals(all[0]) || !SECRET.equals(all[all.length - 1])) {
            throw new IllegalArgumentException("bad data");
        }
        return Arrays.copyOfRange(all, 1, all.length - 2);
    }

    private static SecretKey key() throws Exception {
        byte[] k = Arrays.copyOf(md5(SECRET).getBytes(StandardCharsets.US_ASCII), 24);
        return SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(k));
    }

    static String md5(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /** The stored password as the app sends it (md5 hex); accounts a test created carry it plain. */
    static String passwordHash(JsonObject a) throws Exception {
        if (a.has("password_md5")) {
            return a.get("password_md5").getAsString();
        }
        return a.has("password") && !a.get("password").isJsonNull() ? md5(a.get("password").getAsString()) : "";
    }

    static void setPasswordHash(JsonObject a, String hash) {
        a.remove("password");
        a.addProperty("password_md5", hash);
    }

    private static void setContact(JsonObject a, String contact) {
        if (contact.contains("@")) {
            a.addProperty("email", contact);
        } else if (contact.matches("\\+?[0-9]{8,15}")) {
            a.addProperty("phone_number", contact);
        }
    }

    private static String contactOf(JsonObject a) {
        for (String k : new String[]{"email", "phone_number"}) {
            if (a.has(k) && !a.get(k).isJsonNull() && !a.get(k).getAsString().isEmpty()) {
                return a.get(k).getAsString();
            }
        }
        return null;
    }

    /** A new OTP for this phone or e-mail (kept in accounts.otps, where a test reads it; nothing is sent). */
    private static void sendOtp(ServerStandIn s, String contact) {
        synchronized (s.accounts) {
            s.accounts.otps.put(contact, String.valueOf(100000 + RANDOM.nextInt(900000)));
        }
    }

    private static boolean takeOtp(ServerStandIn s, String contact, String otp) {
        synchronized (s.accounts) {
            if (otp != null && otp.equals(s.accounts.otps.get(contact))) {
                s.accounts.otps.remove(contact);
                return true;
            }
            return false;
        }
    }

    /** -103 for an access token past its time, -102 for an unknown one; null when it is good. */
    private static Object tokenError(ServerStandIn s, ServerStandIn.Req r) {
        String token = r.get("access_token");
        synchronized (s.accounts) {
            if (token != null && s.accounts.expired.contains(token) && s.accounts.tokens.containsKey(token)) {
                return envelope(TOKEN_EXPIRED, "Access token hết hạn", null);
            }
        }
        if (s.accounts.byToken(token) == null) {
            return envelope(TOKEN_INVALID, "Access token không hợp lệ", null);
        }
        return null;
    }

    /** New access and refresh tokens for the account; its profile with them. */
    private static JsonObject signIn(ServerStandIn s, JsonObject a) {
        String access = s.accounts.issueToken(a);
        String refresh = UUID.randomUUID().toString();
        synchronized (s.accounts) {
            s.accounts.refreshTokens.put(refresh, a);
        }
        return profile(a, access, refresh);
    }

    private static String refreshOf(ServerStandIn s, JsonObject a) {
        synchronized (s.accounts) {
            for (java.util.Map.Entry<String, JsonObject> e : s.accounts.refreshTokens.entrySet()) {
                if (e.getValue() == a) {
                    return e.getKey();
                }
            }
        }
        return "";
    }

    /** The account as the SDK reads it (VegaIDAccountObject's keys). */
    static JsonObject profile(JsonObject a, String access, String refresh) {
        JsonObject p = new JsonObject();
        p.addProperty("accountid", a.get("id").getAsString());
        p.addProperty("name", a.get("login_name").getAsString());
        p.addProperty("access_token", access);
        p.addProperty("refresh_token", refresh);
        p.addProperty("fullname", str(a, "full_name"));
        p.addProperty("email", str(a, "email"));
        p.addProperty("mobile", str(a, "phone_number"));
        p.addProperty("verifyemailstatus", a.has("email") ? 1 : 0);
        p.addProperty("verifymobilestatus", a.has("phone_number") && !a.get("phone_number").isJsonNull() ? 1 : 0);
        p.addProperty("sex", a.has("sex") ? a.get("sex").getAsInt() : 0);
        p.addProperty("bird_day", str(a, "birthday"));
        p.addProperty("address", str(a, "address"));
        p.addProperty("avatar", str(a, "avatar"));
        p.addProperty("nickname", str(a, "nickname"));
        p.addProperty("identity_card", str(a, "identity_card"));
        p.addProperty("identity_card_date", str(a, "identity_card_date"));
        p.addProperty("identity_card_loc", str(a, "identity_card_loc"));
        return p;
    }

    /** The account's social links (login type -> social user). */
    private static JsonObject links(JsonObject a) {
        if (!a.has("links")) {
            a.add("links", new JsonObject());
        }
        return a.getAsJsonObject("links");
    }

    private static String str(JsonObject a, String k) {
        return a.has(k) && !a.get(k).isJsonNull() ? a.get(k).getAsString() : "";
    }
}
