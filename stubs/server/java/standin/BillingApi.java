// Server stand-in: billing and payments; answers unpaid unless a test's own call sets a balance or approves a payment.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * The account SDK's billing service. An account's Vxu balance ("balance") starts at zero; only a
 * test's own call raises it (setBalance, or approve of a bank top-up); a Vxu purchase is paid from it.
 * Cards and wallets are refused. ATM, Visa, MoMo and Google Play open an unpaid order ("orders"): the
 * bank page pays it only after approve (a test's own call), MoMo never, Google Play on a store purchase
 * that matches it (the billing helper stand-in makes one only when a test sets it). Paid products are
 * kept on the account: "albums" (bought album ids), "package_id" (the VIP package, with
 * "package_expires"), and "history" (every payment attempt).
 */
public class BillingApi {
    /** the app's client secret (res/values/settings.xml client_secret), shared to read the "data" field */
    static final String SECRET = "local-test-secret";
    static final int OK = 0, FAIL = -1, BAD_TOKEN = -102;
    /** a refused card top-up: the top-up screen reads -1 there as "pending" */
    static final int CARD_REFUSED = -2;
    /** a refused Google Play confirmation: the app reads -1 there as paid */
    static final int GOOGLE_REFUSED = -3;
    private static int orderCount;

    /** A test's own call: the account's Vxu balance becomes total. */
    public static synchronized void setBalance(JsonObject account, int total) {
        account.addProperty("balance", total);
    }

    static void register(final ServerStandIn s) {
        s.route("billing", "billing/getbalance", new ServerStandIn.Route() {
            public Object handle(ServerStandIn.Req r) {
                JsonObject a = s.accounts.byToken(r.get("access_token"));
                if (a == null) {
                    return billing(BAD_TOKEN, "Phiên đăng nhập không hợp lệ", null);
                }
                JsonObject d = new JsonObject();
                d.addProperty("total", balance(a));
                return billing(OK, "", d);
            }
        });
        s.route("billing", "listrechargetypepackage", new ServerStandIn.Route() {
            public Object handle(ServerStandIn.Req r) {
                JsonArray list = new JsonArray();
                list.add(method("vxu", "Thanh toán bằng Vxu"));
                list.add(method("card", "Thẻ điện thoại"));
                list.add(method("atm", "Thẻ ATM nội địa"));
                list.add(method("visa", "Thẻ Visa/Master"));
                list.add(method("wallet", "Ví điện tử"));
                list.add(method("momo", "Ví MoMo"));
                list.add(method("google", "Google Play"));
                return billing(OK, "", list);
            }
        });
        // the ways to top up the Vxu balance (account screens)
        s.route("billing", "listrechargetypevxu", new ServerStandIn.Route() {
            public Object handle(ServerStandIn.Req r) {
                JsonArray list = new JsonArray();
                list.add(method("card", "Thẻ điện thoại", "addvxu"));
                list.add(method("atm", "Thẻ ATM nội địa", "addvxu"));
                list.add(method("visa", "Thẻ Visa/Master", "addvxu"));
                list.add(method("momo", "Ví MoMo", "addvxu"));
                return billing(OK, "", list);
            }
        });
        s.route("billing", "listcardtype", new ServerStandIn.Route() {
            public Object handle(ServerStandIn.Req r) {
                JsonArray list = new JsonArray();
                String[] names = {"Viettel", "Mobifone", "Vinaphone"};
                for (int i = 0; i < names.length; i++) {
                    JsonObject o = new JsonObject();
                    o.addProperty("CardType", String.valueOf(i + 1));
                    o.addProperty("CardName", names[i]);
                    list.add(o);
                }
                return billing(OK, "", list);
            }
        });
        // Vxu: paid from the balance when it covers the product's price.
        s.route("billing", "vxu_addpackage", new ServerStandIn.Route() {
            public Object handle(ServerStandIn.Req r) throws Exception {
                JsonObject a = s.accounts.byToken(r.get("access_token"));
                if (a == null) {
                    return billing(BAD_TOKEN, "Phiên đăng nhập không hợp lệ", null);
                }
                // clientKey|productId|productType|productName|amount|vxu|amount|ip|secret
                String[] f = data(r);
                int price = price(s, f[2], f[1], f[4]);
                synchronized (BillingApi.class) {
                    if (price < 0 || balance(a) < price) {
                        record(a, "vxu", f[1], price, false, f[3]);
                        return billing(FAIL, "Số dư Vxu không đủ để thanh toán", null);
                    }
                    a.addProperty("balance", balance(a) - price);
                    grant(a, f[2], f[1]);
                    record(a, "vxu", f[1], price, true, f[3]);
                }
                return billing(OK, "Thanh toán thành công " + f[3], null);
            }
        });
        // The account's paid transactions, newest first, as the history tabs read them (offset/limit).
        s.route("billing", "getHistory", new ServerStandIn.Route() {
            public Object handle(ServerStandIn.Req r) {
                JsonObject a = s.accounts.byToken(r.get("access_token"));
                if (a == null) {
                    return billing(BAD_TOKEN, "Phiên đăng nhập không hợp lệ", null);
                }
                JsonArray out = new JsonArray();
                JsonArray all = a.has("history") ? a.getAsJsonArray("history") : new JsonArray();
                for (int i = all.size() - 1; i >= 0; i--) {
                    JsonObject h = all.get(i).getAsJsonObject();
                    if (h.get("paid").getAsBoolean()) {
                        JsonObject o = new JsonObject();
                        o.addProperty("ServiceName", h.get("method").getAsString());
                        o.addProperty("ServiceID", h.get("product").getAsString());
                        o.addProperty("Amount", h.get("amount").getAsString());
                        o.addProperty("CreatedTime", new java.text.SimpleDateFormat("dd/MM/yyyy HH:mm").format(new java.util.Date(h.get("time").getAsLong())));
                        o.addProperty("Description", h.get("description").getAsString());
                        o.addProperty("ReferenceID", String.valueOf(h.get("time").getAsLong()));
                        out.add(o);
                    }
                }
                int offset = r.getInt("offset", 0), limit = r.getInt("limit", 20);
                JsonArray page = new JsonArray();
                for (int i = offset; i < out.size() && i < offset + limit; i++) {
                    page.add(out.get(i));
                }
                return billing(OK, "", page);
            }
        });
        ServerStandIn.Route refuse = new ServerStandIn.Route() {
            public Object handle(ServerStandIn.Req r) {
                JsonObject a = s.accounts.byToken(r.get("access_token"));
                if (a == null) {
                    return billing(BAD_TOKEN, "Phiên đăng nhập không hợp lệ", null);
                }
                record(a, r.method, null, 0, false, "");
                return billing(r.method.equals("card_addvxu") ? CARD_REFUSED : FAIL, r.method.startsWith("card") ? "Thẻ không hợp lệ hoặc đã được sử dụng"
                        : "Giao dịch bị từ chối", null);
            }
        };
        for (String m : new String[]{"card_addpackage", "card_addcoin", "card_addvxu", "wallet_addpackage"}) {
            s.route("billing", m, refuse);
        }
        // ATM/Visa/MoMo: an unpaid order for the product or the Vxu top-up; the bank page (webpay) or the MoMo app takes the payment.
        ServerStandIn.Route order = new ServerStandIn.Route() {
            public Object handle(ServerStandIn.Req r) throws Exception {
                JsonObject a = s.accounts.byToken(r.get("access_token"));
                if (a == null) {
                    return billing(BAD_TOKEN, "Phiên đăng nhập không hợp lệ", null);
                }
                // clientKey|productId|productType|productName|amount|... (a top-up: clientKey|amount|ip|secret)
                String[] f = data(r);
                String method = r.method.startsWith("Momo") ? "momo" : r.method.substring(0, r.method.indexOf('_'));
                JsonObject o = r.method.endsWith("vxu") ? newOrder(s, a, method, "", "vxu", "Nạp " + f[1] + " Vxu", f[1])
                        : newOrder(s, a, method, f[1], f[2], f[3], f[4]);
                if (o == null) {
                    return billing(FAIL, "Sản phẩm không tồn tại", null);
                }
                String id = o.get("id").getAsString();
                return billing(OK, "", method.equals("momo") ? id : "http://127.0.0.1:" + ServerStandIn.PORT + "/billing/webpay?order=" + id);
            }
        };
        for (String m : new String[]{"atm_addpackage", "visa_addpackage", "atm_addvxu", "visa_addvxu", "MomoPurchasePackageInit"}) {
            s.route("billing", m, order);
        }
        // The bank's payment page: it sends the browser back to the app with the order's state.
        s.route("billing", "webpay", new ServerStandIn.Route() {
            public Object handle(ServerStandIn.Req r) throws Exception {
                JsonObject o = findOrder(s, r.get("order"));
                if (o == null) {
                    return new ServerStandIn.Raw(404, "<html><body>Không tìm thấy giao dịch</body></html>");
                }
                boolean paid = o.get("state").getAsString().equals("paid");
                String msg = paid ? "Thanh toán thành công " + o.get("name").getAsString() : "Giao dịch chưa được thanh toán";
                return new ServerStandIn.Raw(200, "<html><body><p>" + o.get("name").getAsString() + " - " + o.get("amount").getAsInt()
                        + " VNĐ</p><a href=\"inapp:///?action=result_addpackage&order=" + o.get("id").getAsString() + "&message="
                        + java.net.URLEncoder.encode(msg, "UTF-8") + "&status=" + (paid ? 0 : -1) + "\">Quay lại ứng dụng</a></body></html>");
            }
        });
        // Google Play: the store's products (data set), an order for one, and the purchase's confirmation.
        s.route("billing", "ListInAppProducts", new ServerStandIn.Route() {
            public Object handle(ServerStandIn.Req r) {
                return billing(OK, "", s.data.get("inapp_products").toString());
            }
        });
        s.route("billing", "rechargepackagemobileinit", new ServerStandIn.Route() {
            public Object handle(ServerStandIn.Req r) throws Exception {
                JsonObject a = s.accounts.byToken(r.get("access_token"));
                if (a == null) {
                    return billing(BAD_TOKEN, "Phiên đăng nhập không hợp lệ", null);
                }
                // clientKey|sku|productId|productType|productName|amount|amount|ip|secret
                String[] f = data(r);
                JsonObject sku = null;
                for (JsonElement e : s.data.get("inapp_products")) {
                    sku = e.getAsJsonObject().get("product_id").getAsString().equals(f[1]) ? e.getAsJsonObject() : sku;
                }
                JsonObject o = sku == null ? null : newOrder(s, a, "google", f[2], f[3], f[4], f[5]);
                if (o == null || sku.get("price_vnd").getAsInt() < o.get("amount").getAsInt()) {
                    return billing(FAIL, "Gói Google Play không đủ để thanh toán", null);
                }
                o.addProperty("sku", f[1]);
                return billing(OK, "", o.get("id").getAsString());
            }
        });
        s.route("billing", "rechargegoogleplayconfirm", new ServerStandIn.Route() {
            public Object handle(ServerStandIn.Req r) throws Exception {
                JsonObject a = s.accounts.byToken(r.get("access_token"));
                if (a == null) {
                    return billing(BAD_TOKEN, "Phiên đăng nhập không hợp lệ", null);
                }
                // data: clientKey|orderId|sku|ip|secret; the purchase as the store gave it, URL-encoded by the app
                String[] f = data(r);
                JsonObject p = new com.google.gson.JsonParser().parse(URLDecoder.decode(r.get("inapp_purchase_data"), "UTF-8")).getAsJsonObject();
                JsonObject o = findOrder(s, f[1]);
                synchronized (BillingApi.class) {
                    if (o == null || !orders(a).contains(o) || !o.has("sku") || !o.get("sku").getAsString().equals(p.get("productId").getAsString())
                            || !f[1].equals(p.get("developerPayload").getAsString()) || r.get("inapp_data_signature").isEmpty()) {
                        return billing(GOOGLE_REFUSED, "Giao dịch Google Play không hợp lệ", null);
                    }
                    if (o.get("state").getAsString().equals("paid")) {
                        return billing(OK, "Giao dịch đã được xác nhận", null);
                    }
                    pay(a, o);
                }
                return billing(OK, "Thanh toán thành công " + o.get("name").getAsString(), null);
            }
        });
    }

    /** A test's own call: the bank approves the account's pending ATM/Visa orders, which pays them. */
    public static synchronized void approve(JsonObject account) {
        for (JsonElement e : orders(account)) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("state").getAsString().equals("pending") && o.get("method").getAsString().matches("atm|visa")) {
                pay(account, o);
            }
        }
    }

    static synchronized JsonObject newOrder(ServerStandIn s, JsonObject a, String method, String product, String type, String name, String asked) {
        int price = price(s, type, product, asked);
        if (price < 0) {
            return null;
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", "DH" + (++orderCount));
        o.addProperty("method", method);
        o.addProperty("type", type);
        o.addProperty("product", product);
        o.addProperty("name", name);
        o.addProperty("amount", price);
        o.addProperty("state", "pending");
        orders(a).add(o);
        return o;
    }

    static synchronized JsonArray orders(JsonObject a) {
        if (!a.has("orders")) {
            a.add("orders", new JsonArray());
        }
        return a.getAsJsonArray("orders");
    }

    static synchronized JsonObject findOrder(ServerStandIn s, String id) {
        synchronized (s.accounts) {
            for (JsonObject a : s.accounts.all) {
                for (JsonElement e : a.has("orders") ? orders(a) : new JsonArray()) {
                    if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                        return e.getAsJsonObject();
                    }
                }
            }
        }
        return null;
    }

    /** The order is paid: the account gets the product (or the Vxu), and the payment goes into its history. */
    static synchronized void pay(JsonObject a, JsonObject o) {
        o.addProperty("state", "paid");
        if (o.get("type").getAsString().equals("vxu")) {
            a.addProperty("balance", balance(a) + o.get("amount").getAsInt());
        } else {
            grant(a, o.get("type").getAsString(), o.get("product").getAsString());
        }
        record(a, o.get("method").getAsString(), o.get("product").getAsString(), o.get("amount").getAsInt(), true, o.get("name").getAsString());
    }

    static JsonObject billing(int code, String msg, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", msg);
        if (data instanceof JsonElement) {
            o.add("data", (JsonElement) data);
        } else if (data != null) {
            o.addProperty("data", data.toString());
        }
        return o;
    }

    static JsonObject method(String kind, String name) {
        return method(kind, name, "addpackage");
    }

    static JsonObject method(String kind, String name, String action) {
        JsonObject o = new JsonObject();
        o.addProperty("icon", "");
        o.addProperty("url", "inapp://?action=" + kind + "_" + action);
        o.addProperty("type", kind);
        o.addProperty("name", name);
        return o;
    }

    static int balance(JsonObject a) {
        return a.has("balance") ? a.get("balance").getAsInt() : 0;
    }

    /** The price the stand-in's own records give: an album's (type "3") or a package's (type "1") from the data set. */
    static int price(ServerStandIn s, String type, String id, String asked) {
        if ("3".equals(type) || "1".equals(type)) {
            JsonObject item = MusicApi.find(s.data.get("3".equals(type) ? "albums" : "packages"), id);
            return item == null ? -1 : item.get("price").getAsInt();
        }
        try {
            return Integer.parseInt(asked);
        } catch (Exception e) {
            return -1;
        }
    }

    static void grant(JsonObject a, String type, String id) {
        if ("3".equals(type)) {
            if (!a.has("albums")) {
                a.add("albums", new JsonArray());
            }
            a.getAsJsonArray("albums").add(id);
        } else {
            a.addProperty("package_id", id);
            JsonObject p = MusicApi.find(ServerStandIn.start().data.get("packages"), id);
            a.addProperty("package_expires", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(
                    new java.util.Date(System.currentTimeMillis() + p.get("days").getAsLong() * 24 * 3600 * 1000)));
        }
    }

    static void record(JsonObject a, String method, String product, int amount, boolean paid, String name) {
        if (!a.has("history")) {
            a.add("history", new JsonArray());
        }
        JsonObject h = new JsonObject();
        h.addProperty("method", method);
        h.addProperty("product", product);
        h.addProperty("amount", amount);
        h.addProperty("paid", paid);
        h.addProperty("description", "Thanh toán " + name);
        h.addProperty("time", System.currentTimeMillis());
        a.getAsJsonArray("history").add(h);
    }

    /** The request's "data" field, decrypted (3DES/ECB, key = the first 24 chars of md5hex(secret)) and split on '|'. */
    static String[] data(ServerStandIn.Req r) throws Exception {
        String enc = URLDecoder.decode(r.get("data"), "UTF-8");
        byte[] key = md5Hex(SECRET).substring(0, 24).getBytes("UTF-8");
        Cipher c = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(key)));
        String plain = new String(c.doFinal(Base64.getMimeDecoder().decode(enc)), "UTF-8");
        return plain.split("\\|", -1);
    }

    static String md5Hex(String s) throws Exception {
        StringBuilder b = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
            b.append(String.format("%02x", x));
        }
        return b.toString();
    }
}
