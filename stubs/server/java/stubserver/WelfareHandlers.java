// Stand-in for the app's backend (which can't be had here): the welfare shop: goods, participating
// companies, buyer details, welfare orders; and the Alipay sign and notify of the pay base, which sign
// and settle welfare orders and, through the hooks below, social-insurance orders.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

final class WelfareHandlers {
    private WelfareHandlers() {
    }

    /**
     * Social-insurance orders, for the pay sign and notify (PaymentHandlers sets these). soinOrder:
     * order_no → {user_id, subject, amount ("0.00"), paid ("1"/"0")}, or null when no such order (it
     * throws the refusal of an order that can't be paid);
     * soinPaid: order_no of an order Alipay has notified paid (amount already checked).
     */
    static volatile Function<String, String[]> soinOrder;
    static volatile Consumer<String> soinPaid;

    /** One welfare order, kept per user. */
    static final class Order {
        final String id, no, userId, goodsId, subject;
        final int count;
        final BigDecimal amount;
        boolean paid;

        Order(String id, String no, String userId, String goodsId, String subject, int count, BigDecimal amount) {
            this.id = id;
            this.no = no;
            this.userId = userId;
            this.goodsId = goodsId;
            this.subject = subject;
            this.count = count;
            this.amount = amount;
        }
    }

    static final String VALIDATION_FAIL = "2001", NO_PERMISSION = "2003", REQUIRED = "3100",
            ORDER_NOT_FOUND = "3230", MONEY_WRONG = "3234";

    static void register(StubServer s) {
        final Seed seed = s.seed();
        final Store store = s.store();
        final Map<String, Order> orders = new LinkedHashMap<>(); // by order_no
        final Map<String, JsonObject> personal = new HashMap<>(); // by user id
        final PrivateKey key;
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(1024);
            key = g.generateKeyPair().getPrivate();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }

        s.get(StubServer.ARYA + "api/welfare/goods/list", req -> {
            JsonObject notice = seed.object("welfare_notice");
            notice.addProperty("on_sale", onSale(seed) ? "1" : "0");
            JsonArray goods = new JsonArray();
            for (JsonObject g : seed.list("welfare_goods")) {
                JsonObject o = new JsonObject();
                for (String f : new String[]{"id", "name", "thumb_url", "marked_price", "deal_price"}) {
                    o.add(f, g.get(f));
                }
                goods.add(o);
            }
            JsonObject r = new JsonObject();
            r.add("notice", Seed.publish(notice, req));
            r.add("goods", Seed.publish(goods, req));
            return Reply.ok(r);
        });
        s.get(StubServer.ARYA + "api/welfare/activity/corporation/list", req ->
                Reply.ok(Seed.publish(seed.list("welfare_corps"), req)));
        s.get(StubServer.ARYA + "api/welfare/goods/detail", req -> Reply.ok(Seed.publish(goods(seed, req.text("id")), req)));

        s.get(StubServer.ARYA + "api/welfare/personal/info", req -> {
            User u = caller(store, req);
            synchronized (personal) {
                JsonObject p = personal.get(u.userId);
                if (p == null) {
                    p = new JsonObject();
                    for (String f : new String[]{"corp_id", "corp_name", "department_name", "receiver_name", "receiver_phone"}) {
                        p.addProperty(f, "");
                    }
                }
                return Reply.ok(p);
            }
        });
        s.get(StubServer.ARYA + "api/welfare/order/bought", req -> {
            User u = caller(store, req);
            boolean bought = false;
            synchronized (orders) {
                for (Order o : orders.values()) {
                    bought |= o.paid && o.userId.equals(u.userId);
                }
            }
            Map<String, String> r = new HashMap<>();
            r.put("is_bought", bought ? "1" : "0");
            return Reply.ok(r);
        });

        s.post(StubServer.ARYA + "api/welfare/order/commit", req -> {
            User u = caller(store, req);
            JsonObject g = goods(seed, req.text("goods_id"));
            if (!onSale(seed)) {
                throw new ApiException(VALIDATION_FAIL, "本期特卖不在销售时间内");
            }
            JsonObject corp = seed.find("welfare_corps", "id", req.text("corp_id"));
            if (corp == null) {
                throw new ApiException(Codes.PARAMS_ERROR, "请选择参与活动的公司");
            }
            String dep = req.text("department_name"), name = req.text("receiver_name"), phone = req.text("receiver_phone");
            if (dep == null || name == null) {
                throw new ApiException(REQUIRED, dep == null ? "请填写部门" : "请填写收货人姓名");
            }
            if (phone == null || !phone.matches("1\\d{10}")) {
                throw new ApiException(Codes.VALID_PHONENO_WRONG, "收货人手机号格式不正确");
            }
            int count = req.intParam("count", 0);
            if (count < 1) {
                throw new ApiException(Codes.PARAMS_ERROR, "请选择购买数量");
            }
            checkSpecs(g, req.param("categories"));
            BigDecimal amount = new BigDecimal(Seed.str(g, "deal_price")).multiply(new BigDecimal(count));
            String payment = req.text("payment");
            if (payment == null || !payment.matches("\\d+(\\.\\d+)?") || new BigDecimal(payment).compareTo(amount) != 0) {
                throw new ApiException(MONEY_WRONG, "合计金额有误，应为" + amount.setScale(2));
            }
            JsonObject p = new JsonObject();
            p.addProperty("corp_id", Seed.str(corp, "id"));
            p.addProperty("corp_name", Seed.str(corp, "name"));
            p.addProperty("department_name", dep);
            p.addProperty("receiver_name", name);
            p.addProperty("receiver_phone", phone);
            int limit = Integer.parseInt(Seed.str(g, "limit"));
            Order o;
            synchronized (orders) {
                int had = 0;
                for (Order x : orders.values()) {
                    had += x.paid && x.userId.equals(u.userId) && x.goodsId.equals(Seed.str(g, "id")) ? x.count : 0;
                }
                if (limit > 0 && had + count > limit) {
                    throw new ApiException(VALIDATION_FAIL, "每人限购" + limit + "件" + (had > 0 ? "，您已购买" + had + "件" : ""));
                }
                String id = store.newId();
                o = new Order(id, "FL" + System.currentTimeMillis() + id, u.userId, Seed.str(g, "id"),
                        "员工福利 " + Seed.str(g, "name"), count, amount.setScale(2));
                orders.put(o.no, o);
            }
            synchronized (personal) {
                personal.put(u.userId, p);
            }
            Map<String, String> r = new HashMap<>();
            r.put("order_id", o.id);
            r.put("order_no", o.no);
            return Reply.ok(r);
        });

        // Pay sign (PayApi.generateRsaSign, BaseApi.URL_PAY): {"orderNum": order_no} with the buyer's
        // session → result.sign, the signed Alipay order string PayTask.pay takes.
        s.post(StubServer.PAY + "api/v2/alipay/generate/rsa/sign", req -> {
            User u = store.requireUser(req);
            String no = req.text("orderNum");
            String[] o = payOrder(orders, no);
            if (o == null || !o[0].equals(u.userId)) {
                throw new ApiException(ORDER_NOT_FOUND, "未查询到该订单");
            }
            if ("1".equals(o[3])) {
                throw new ApiException(VALIDATION_FAIL, "该订单已支付");
            }
            String info = "partner=\"2088000000000000\"&seller_id=\"pay@dorrofen.com\"&out_trade_no=\"" + no
                    + "\"&subject=\"" + o[1] + "\"&body=\"" + o[1] + "\"&total_fee=\"" + o[2]
                    + "\"&notify_url=\"" + req.server() + StubServer.PAY + "api/v2/alipay/notify"
                    + "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initSign(key);
            sig.update(info.getBytes(StandardCharsets.UTF_8));
            String sign = URLEncoder.encode(Base64.getEncoder().encodeToString(sig.sign()), "UTF-8");
            Map<String, String> r = new HashMap<>();
            r.put("sign", info + "&sign=\"" + sign + "\"&sign_type=\"RSA\"");
            r.put("signType", "RSA");
            return Reply.ok(r);
        });
        // Alipay's asynchronous notice (the notify_url above): a paid trade settles the order of that
        // number when the amount matches. Answers "success" or "fail", as Alipay expects.
        s.post(StubServer.PAY + "api/v2/alipay/notify", req -> {
            String no = req.text("out_trade_no"), status = req.text("trade_status"), fee = req.text("total_fee");
            String[] o;
            try {
                o = payOrder(orders, no);
            } catch (ApiException e) {
                o = null;
            }
            boolean ok = o != null && ("TRADE_SUCCESS".equals(status) || "TRADE_FINISHED".equals(status))
                    && fee != null && fee.matches("\\d+(\\.\\d+)?") && new BigDecimal(fee).compareTo(new BigDecimal(o[2])) == 0;
            if (ok) {
                synchronized (orders) {
                    if (orders.containsKey(no)) {
                        orders.get(no).paid = true;
                    } else if (soinPaid != null) {
                        soinPaid.accept(no);
                    }
                }
            }
            return Reply.bytes("text/plain", (ok ? "success" : "fail").getBytes(StandardCharsets.UTF_8));
        });
    }

    /** {user_id, subject, amount, paid} of a welfare or social-insurance order, or null. */
    static String[] payOrder(Map<String, Order> orders, String no) {
        synchronized (orders) {
            Order o = no == null ? null : orders.get(no);
            if (o != null) {
                return new String[]{o.userId, o.subject, o.amount.toPlainString(), o.paid ? "1" : "0"};
            }
        }
        Function<String, String[]> soin = soinOrder;
        return no == null || soin == null ? null : soin.apply(no);
    }

    /** The caller from the session, who must be the user_id the request names. */
    static User caller(Store store, Request req) {
        User u = store.requireUser(req);
        if (!u.userId.equals(req.text("user_id"))) {
            throw new ApiException(NO_PERMISSION, "用户不允许操作");
        }
        return u;
    }

    static JsonObject goods(Seed seed, String id) {
        JsonObject g = seed.find("welfare_goods", "id", id);
        if (g == null) {
            throw new ApiException(Codes.PARAMS_ERROR, "商品不存在");
        }
        return g;
    }

    /** Now within the campaign's days (China time), begin_time to end_time inclusive. */
    static boolean onSale(Seed seed) {
        JsonObject n = seed.object("welfare_notice");
        long now = System.currentTimeMillis();
        return now >= Store.parseDay(Seed.str(n, "begin_time")) && now < Store.parseDay(Seed.str(n, "end_time")) + 86400000L;
    }

    /** One valid spec for each category of the goods that has specs, and no other category. */
    static void checkSpecs(JsonObject g, String sent) {
        JsonArray chosen = sent == null ? new JsonArray() : JsonParser.parseString(sent).getAsJsonArray();
        int needed = 0;
        for (JsonElement c : g.getAsJsonArray("categories")) {
            JsonArray specs = c.getAsJsonObject().getAsJsonArray("specs");
            if (specs.size() == 0) {
                continue;
            }
            needed++;
            String pick = null;
            for (JsonElement x : chosen) {
                if (Seed.str(c.getAsJsonObject(), "id").equals(Seed.str(x.getAsJsonObject(), "id"))) {
                    pick = Seed.str(x.getAsJsonObject(), "spec_id");
                }
            }
            boolean valid = false;
            for (JsonElement sp : specs) {
                valid |= Seed.str(sp.getAsJsonObject(), "id").equals(pick);
            }
            if (!valid) {
                throw new ApiException(Codes.PARAMS_ERROR, "请选择" + Seed.str(c.getAsJsonObject(), "name"));
            }
        }
        if (chosen.size() != needed) {
            throw new ApiException(Codes.PARAMS_ERROR, "商品属性有误");
        }
    }
}
