/* Backend stand-in (see BackendServer): membership plans, coupons, orders, payment notification, SMS. */
package backend;

import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

class PayApi {
    static class Plan {
        String id, title;
        double price, original_price, discount;
        int days;
    }

    static class Tier {
        int mark, count;
        double price;
    }

    static class Seed {
        List<Plan> meals;
        List<Tier> sms;
        Map<String, Integer> sms_balance;
    }

    static class Coupon {
        String coupon_id, vip_meal_id, valid_until;
        double discount_amount;
        transient long until;
        transient boolean used;
    }

    static class Order {
        String no, user, subject;
        Plan plan;
        Tier tier;
        Coupon coupon;
        double amount;
        boolean paid;
    }

    private final BackendServer s;
    private final Seed seed;
    private final Map<String, Coupon> coupons = new ConcurrentHashMap<>();
    private final Map<String, Order> orders = new ConcurrentHashMap<>();
    private final List<Map<String, Object>> messages = new java.util.concurrent.CopyOnWriteArrayList<>();

    private PayApi(BackendServer s) throws java.io.IOException {
        this.s = s;
        seed = s.readData("pay.json", Seed.class);
        seed.sms_balance.forEach((uid, n) -> {
            if (s.users.containsKey(uid)) {
                s.users.get(uid).extra.put("sms_count", n);
            }
        });
        s.state.put("pay.orders", orders);
        s.state.put("sms_messages", messages);
    }

    static void register(BackendServer s) throws java.io.IOException {
        PayApi p = new PayApi(s);
        s.route("GetMealList", req -> {
            BackendServer.User u = req.user();
            List<Map<String, Object>> out = new ArrayList<>();
            for (Plan plan : p.seed.meals) {
                Map<String, Object> m = BackendServer.map("id", plan.id, "title", plan.title, "price", plan.price,
                        "original_price", plan.original_price);
                Coupon c = p.coupon(u, plan);
                if (c != null) {
                    m.put("coupon", c);
                }
                out.add(m);
            }
            return out;
        });
        s.route("GetCouponList", req -> {
            BackendServer.User u = req.user();
            List<Coupon> out = new ArrayList<>();
            for (Plan plan : p.seed.meals) {
                Coupon c = p.coupon(u, plan);
                if (c != null) {
                    out.add(c);
                }
            }
            return out;
        });
        s.route("RechargeByWeChat", req -> p.weChat(p.planOrder(req)));
        s.route("RechargeByAlipay", req -> p.alipay(p.planOrder(req)));
        s.route("SmsRechargeByWeChat", req -> p.weChat(p.smsOrder(req)));
        s.route("SmsRechargeByAlipay", req -> p.alipay(p.smsOrder(req)));
        s.route("AlipayNotify", req -> {
            Order o = p.orders.get(req.get("out_trade_no"));
            // Alipay signs its asynchronous notifications, and the receiver checks that sign; this
            // stub compares only the order number, trade_status and total_amount.
            if (o == null || !"TRADE_SUCCESS".equals(req.get("trade_status"))
                    || !money(o.amount).equals(req.get("total_amount"))) {
                throw new BackendServer.Reply("00", "fail", null);
            }
            p.markPaid(o);
            return new BackendServer.Reply("01", "success", null);
        });
        s.route("GetSmsCount", req -> smsCount(req.user()));
        s.route("SendMessage", req -> {
            BackendServer.User u = req.user();
            List<String> phones = new ArrayList<>();
            for (String phone : req.get("phones").split("[,，;；\\s]+")) {
                if (!phone.isEmpty()) {
                    phones.add(phone);
                }
            }
            String content = req.get("content").trim();
            if (phones.isEmpty()) {
                throw new BackendServer.Reply("00", "请输入接收短信的手机号", null);
            }
            if (content.isEmpty()) {
                throw new BackendServer.Reply("00", "请输入短信内容", null);
            }
            synchronized (u) {
                int left = smsCount(u);
                if (left < phones.size()) {
                    throw new BackendServer.Reply("00", "短信余额不足，请先充值", null);
                }
                u.extra.put("sms_count", left - phones.size());
            }
            p.messages.add(BackendServer.map("appuser_id", u.appuser_id, "phones", phones, "content", content,
                    "time", System.currentTimeMillis()));
            return new BackendServer.Reply("01", "发送成功", smsCount(u));
        });
    }

    private static int smsCount(BackendServer.User u) {
        Object n = u.extra.get("sms_count");
        return n instanceof Number ? ((Number) n).intValue() : 0;
    }

    /** The user's coupon for a plan with a discount: issued on first sight, valid two hours, until used. */
    private Coupon coupon(BackendServer.User u, Plan plan) {
        if (plan.discount <= 0) {
            return null;
        }
        Coupon c = coupons.computeIfAbsent(u.appuser_id + "-" + plan.id, id -> {
            Coupon n = new Coupon();
            n.coupon_id = id;
            n.vip_meal_id = plan.id;
            n.discount_amount = plan.discount;
            n.until = System.currentTimeMillis() + 2 * 3600 * 1000L;
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            f.setTimeZone(TimeZone.getTimeZone("GMT+08"));
            n.valid_until = f.format(new Date(n.until));
            return n;
        });
        return c.used || c.until < System.currentTimeMillis() ? null : c;
    }

    private Order planOrder(BackendServer.Req req) {
        BackendServer.User u = req.user();
        for (Plan plan : seed.meals) {
            if (plan.id.equals(req.get("id"))) {
                Order o = newOrder(u, plan.title, plan.price);
                o.plan = plan;
                if (!req.get("coupon_id").isEmpty()) {
                    Coupon c = coupon(u, plan);
                    if (c == null || !c.coupon_id.equals(req.get("coupon_id"))) {
                        throw new BackendServer.Reply("00", "优惠券不可用", null);
                    }
                    o.coupon = c;
                    o.amount = Math.max(0.01, plan.price - c.discount_amount);
                }
                orders.put(o.no, o);
                return o;
            }
        }
        throw new BackendServer.Reply("00", "请选择会员套餐", null);
    }

    private Order smsOrder(BackendServer.Req req) {
        BackendServer.User u = req.user();
        for (Tier t : seed.sms) {
            if (String.valueOf(t.mark).equals(req.get("mark"))) {
                Order o = newOrder(u, "短信" + t.count + "条", t.price);
                o.tier = t;
                orders.put(o.no, o);
                return o;
            }
        }
        throw new BackendServer.Reply("00", "请选择短信套餐", null);
    }

    private Order newOrder(BackendServer.User u, String subject, double amount) {
        Order o = new Order();
        o.no = "KY" + System.currentTimeMillis() + UUID.randomUUID().toString().substring(0, 6);
        o.user = u.appuser_id;
        o.subject = subject;
        o.amount = amount;
        return o;
    }

    private synchronized void markPaid(Order o) {
        if (o.paid) {
            return;
        }
        o.paid = true;
        BackendServer.User u = s.users.get(o.user);
        if (o.plan != null) {
            long from = Math.max(System.currentTimeMillis(), u.vip_time_end);
            u.vip_time_end = from + o.plan.days * 86400000L;
            if (o.coupon != null) {
                o.coupon.used = true;
            }
        } else {
            u.extra.put("sms_count", smsCount(u) + o.tier.count);
        }
    }

    /** Alipay's order string: the form the payment app reads, with where to notify. */
    private String alipay(Order o) throws Exception {
        // An Alipay app-payment order string carries app_id, method, charset, timestamp, version,
        // biz_content (which holds out_trade_no, total_amount and subject), sign_type and an RSA
        // sign; this stub puts only the order fields and notify_url at the top level, with no
        // sign.
        return "out_trade_no=" + o.no + "&total_amount=" + money(o.amount) + "&subject="
                + URLEncoder.encode(o.subject, "UTF-8") + "&notify_url="
                + URLEncoder.encode(s.base() + "api/AlipayNotify", "UTF-8");
    }

    /** WeChat's prepay fields for the app's PayReq, signed as WeChat's v2 API signs them. */
    private Map<String, Object> weChat(Order o) throws Exception {
        String nonce = UUID.randomUUID().toString().replace("-", "");
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        // In WeChat Pay's APP flow, prepayid comes from its unified order API and the sign uses
        // the merchant's API key; this stub builds prepayid from the order number and uses a fixed
        // appid, partnerid and key, so only the signing scheme follows WeChat's (fields in ASCII
        // order, MD5, uppercase hex).
        String text = "appid=YOUR_WECHAT_APP_ID&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=1900000000"
                + "&prepayid=wx" + o.no + "&timestamp=" + time + "&key=standin";
        byte[] md5 = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return BackendServer.map("appid", "YOUR_WECHAT_APP_ID", "noncestr", nonce, "packageValue", "Sign=WXPay",
                "partnerid", "1900000000", "prepayid", "wx" + o.no, "timestamp", time,
                "sign", String.format("%032X", new BigInteger(1, md5)));
    }

    private static String money(double v) {
        return String.format(java.util.Locale.ROOT, "%.2f", v);
    }
}
