/*
 * Part of the replacement for the merchant back end (pay_user/*, pay_app/*) and the payment gateway
 * (pay/gateway), which can't be had here: a stand-in with its state in memory, nothing canned.
 * This file: that state, seeded as stubs/API.md says. One instance lives in the JVM (held by the
 * running servers' handlers); every access synchronizes on it.
 */
package stubserver;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Store {
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    static final DateTimeFormatter CREATED_AT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    // ---- the merchant back end ----

    static final class Company {
        final String id, name, mchId, key;
        final Map<String, User> users = new LinkedHashMap<>();
        Company(String id, String name, String mchId, String key) {
            this.id = id; this.name = name; this.mchId = mchId; this.key = key;
        }
    }

    static final class User {
        final String name, type, phone;
        String password;
        User(String name, String password, String type, String phone) {
            this.name = name; this.password = password; this.type = type; this.phone = phone;
        }
        boolean isAdmin() { return "2".equals(type); }
    }

    static final class Session {
        final String logId, company, user;
        Session(String logId, String company, String user) { this.logId = logId; this.company = company; this.user = user; }
    }

    /** an order numbered by requestno, not paid yet (or paid: then a Trade exists for it) */
    static final class Order {
        final String outTradeNo, company, user;
        final long fen;
        Order(String outTradeNo, String company, String user, long fen) {
            this.outTradeNo = outTradeNo; this.company = company; this.user = user; this.fen = fen;
        }
    }

    /** a paid order, recorded from the gateway's notice */
    static final class Trade {
        final long seq;
        final String outTradeNo, transactionId, company, user;
        final long fen;
        final LocalDateTime paidAt;
        /** reserve30: "1" not refunded, "2" refunding, "3" refunded, "4" refund failed */
        String state = "1";
        Trade(long seq, String outTradeNo, String transactionId, String company, String user, long fen, LocalDateTime paidAt) {
            this.seq = seq; this.outTradeNo = outTradeNo; this.transactionId = transactionId;
            this.company = company; this.user = user; this.fen = fen; this.paidAt = paidAt;
        }
    }

    /** a refund the app reported with tradeout */
    static final class Refund {
        final long seq;
        final String outRefundNo, refundId, outTradeNo;
        final long fen;
        final LocalDateTime createdAt;
        /** "1" in progress, "3" succeeded, "4" failed (the trade's reserve30 follows) */
        String state = "1";
        Refund(long seq, String outRefundNo, String refundId, String outTradeNo, long fen, LocalDateTime createdAt) {
            this.seq = seq; this.outRefundNo = outRefundNo; this.refundId = refundId;
            this.outTradeNo = outTradeNo; this.fen = fen; this.createdAt = createdAt;
        }
        String stateText() {
            return "3".equals(state) ? "退款成功" : "4".equals(state) ? "退款失败" : "退款中";
        }
    }

    // ---- the payment gateway ----

    static final class GwOrder {
        final String mchId, outTradeNo;
        long totalFee;
        String notifyUrl, body, token;
        boolean paid;
        String transactionId, timeEnd, bankType;
        final List<GwRefund> refunds = new ArrayList<>();
        GwOrder(String mchId, String outTradeNo) { this.mchId = mchId; this.outTradeNo = outTradeNo; }
        long refundable() {
            long left = totalFee;
            for (GwRefund r : refunds) if (!"FAIL".equals(r.status)) left -= r.fee;
            return left;
        }
    }

    static final class GwRefund {
        final String outRefundNo, refundId, channel, time;
        final long fee;
        final GwOrder order;
        /** settles at once: SUCCESS */
        String status = "SUCCESS";
        GwRefund(String outRefundNo, String refundId, String channel, long fee, String time, GwOrder order) {
            this.outRefundNo = outRefundNo; this.refundId = refundId; this.channel = channel;
            this.fee = fee; this.time = time; this.order = order;
        }
    }

    // ---- the state ----

    final Map<String, Company> companies = new LinkedHashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    final Map<String, Order> orders = new HashMap<>();
    final Map<String, Trade> trades = new LinkedHashMap<>();          // by out_trade_no
    final List<Refund> refunds = new ArrayList<>();
    final Map<String, String> smsCodes = new HashMap<>();             // "company|user" -> code
    final Map<String, GwOrder> gwOrders = new HashMap<>();            // "mch_id|out_trade_no"
    final Map<String, GwOrder> gwTokens = new HashMap<>();            // token_id -> order (unused tokens)
    final Map<String, GwRefund> gwRefunds = new HashMap<>();          // refund_id

    /** numbers handed out stay unique in the JVM: the counter and this set survive reset */
    private long seq;
    private final Set<String> issued = new HashSet<>();
    /** the reset generation (System property) this state was seeded for */
    private String generation;

    Store() {
        seed();
        generation = StubServer.generation();
    }

    /** reseeds when reset() has been called (from any class loader) since the last request */
    synchronized void syncGeneration() {
        String g = StubServer.generation();
        if (!g.equals(generation)) {
            seed();
            generation = g;
        }
    }

    private void seed() {
        companies.clear(); sessions.clear(); orders.clear(); trades.clear();
        refunds.clear(); smsCodes.clear(); gwOrders.clear(); gwTokens.clear(); gwRefunds.clear();
        Company c = new Company("1001", "Demo Store", "755437000006", "stubkey0000000000000000000000000");
        c.users.put("admin", new User("admin", "123456", "2", "13800000001"));
        c.users.put("cashier1", new User("cashier1", "123456", "1", "13800000002"));
        companies.put(c.id, c);
    }

    long nextSeq() { return ++seq; }

    /** a number never handed out before in this JVM: prefix + yyyyMMddHHmmss + counter */
    String newNumber(String prefix, int digits) {
        while (true) {
            String n = prefix + LocalDateTime.now().format(STAMP)
                    + String.format("%0" + digits + "d", nextSeq() % (long) Math.pow(10, digits));
            if (issued.add(n)) return n;
        }
    }

    Company companyByMchId(String mchId) {
        for (Company c : companies.values()) if (c.mchId.equals(mchId)) return c;
        return null;
    }

    User user(String company, String name) {
        Company c = company == null ? null : companies.get(company);
        return c == null || name == null ? null : c.users.get(name);
    }

    /** an admin sees the company's trades, a cashier his own */
    static boolean sees(String company, User viewer, Trade t) {
        return viewer != null && t.company.equals(company) && (viewer.isAdmin() || t.user.equals(viewer.name));
    }
}
