/*
 * Part of the replacement for the merchant back end (pay_user/*, pay_app/*) and the payment gateway
 * (pay/gateway), which can't be had here: a stand-in with its state in memory, nothing canned.
 * This file: the merchant back end. Parameters come in the query string (GET or POST alike), answers
 * are JSON computed from the state (stubs/API.md).
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class BackEnd {
    static final String APK_URL = "http://www.paydemo.example/pay_app/app.apk";

    private final Store s;
    private final SecureRandom random = new SecureRandom();

    BackEnd(Store s) { this.s = s; }

    /** path without the leading slash, e.g. "pay_user/login"; null when the path is not the back end's */
    StubServer.Answer handle(String path, Map<String, String> q, String body) {
        switch (path) {
            case "pay_user/login": return json(login(q));
            case "pay_user/logout": return json(logout(q));
            case "pay_app/requestno": return json(requestNo(q));
            case "pay_app/requesttrade": return json(requestTrade(q));
            case "pay_app/scansearch": return json(scanSearch(q));
            case "pay_app/requestoutno": return json(requestOutNo(q));
            case "pay_app/tradeout": return json(tradeOut(q));
            case "pay_app/requesttradeout": return json(requestTradeOut(q));
            case "pay_app/requesttradingout": return json(requestTradingOut(q));
            case "pay_app/gettradeout": return json(getTradeOut(q));
            case "pay_app/statistics": return json(statistics(q));
            case "pay_app/datestatistics": return json(periodStatistics(q, "day"));
            case "pay_app/weekstatistics": return json(periodStatistics(q, "week"));
            case "pay_app/monthstatistics": return json(periodStatistics(q, "month"));
            case "pay_app/addmember": return json(addMember(q));
            case "pay_app/adminrequest": return json(adminRequest(q));
            case "pay_app/deleteuser": return json(deleteUser(q));
            case "pay_app/changesecret": return json(changeSecret(q));
            case "pay_app/updatekey": return json(updateKey(q));
            case "pay_app/authcode": return json(authCode(q));
            case "pay_app/authchange": return json(authChange(q));
            case "pay_app/getversion": return getVersion();
            case "pay_app/app.apk": return download();
            case "pay_app/callback": return callback(body);
            default: return null;
        }
    }

    private static StubServer.Answer json(Map<String, Object> m) {
        return StubServer.Answer.json(m);
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    // ---- pay_user ----

    private Map<String, Object> login(Map<String, String> q) {
        synchronized (s) {
            Store.Company c = s.companies.get(q.get("mchid"));
            Store.User u = s.user(q.get("mchid"), q.get("username"));
            if (c == null || u == null) return obj("isLogin", "0");
            if (!u.password.equals(q.get("password"))) return obj("isLogin", "1");
            String logId = s.newNumber("", 4);
            s.sessions.put(logId, new Store.Session(logId, c.id, u.name));
            return obj("isLogin", "3", "validflag", u.type, "log_id", logId, "mch_id", c.mchId,
                    "key", c.key, "mch_name", c.name);
        }
    }

    private Map<String, Object> logout(Map<String, String> q) {
        synchronized (s) {
            Store.Session session = s.sessions.get(q.get("log_id"));
            if (session == null || !session.company.equals(q.get("mchid"))) return obj("isLogout", "1");
            s.sessions.remove(session.logId);
            return obj("isLogout", "0");
        }
    }

    // ---- orders and trades ----

    private Map<String, Object> requestNo(Map<String, String> q) {
        synchronized (s) {
            Store.User u = s.user(q.get("mchid"), q.get("username"));
            if (u == null) return obj("error", "unknown company or user");
            long fen;
            try {
                fen = Codec.fenOfYuan(q.getOrDefault("money", ""));
            } catch (NumberFormatException e) {
                return obj("error", "money must be a positive amount of yuan with at most two decimals");
            }
            String no = s.newNumber(q.get("mchid"), 4);
            s.orders.put(no, new Store.Order(no, q.get("mchid"), u.name, fen));
            return obj("out_trade_no", no);
        }
    }

    private static Map<String, Object> tradeJson(Store.Trade t) {
        return obj("created_at", t.paidAt.format(Store.CREATED_AT), "reserve13", t.transactionId,
                "reserve18", t.outTradeNo, "reserve19", Codec.yuan(t.fen), "reserve30", t.state);
    }

    /** the trades the user sees, newest first */
    private List<Store.Trade> visibleTrades(Map<String, String> q, Predicate<Store.Trade> filter) {
        String company = q.get("mchid");
        Store.User viewer = s.user(company, q.get("username"));
        List<Store.Trade> out = new ArrayList<>();
        for (Store.Trade t : s.trades.values()) if (Store.sees(company, viewer, t) && filter.test(t)) out.add(t);
        out.sort(Comparator.comparing((Store.Trade t) -> t.paidAt).thenComparingLong(t -> t.seq).reversed());
        return out;
    }

    /** liststart/listnum paging; without either parameter all when allByDefault, else the first 10 */
    private static <T> List<T> page(List<T> all, Map<String, String> q, boolean allByDefault) {
        if (allByDefault && q.get("liststart") == null && q.get("listnum") == null) return all;
        int start = intParam(q.get("liststart"), 0), num = intParam(q.get("listnum"), 10);
        if (start < 0 || num <= 0 || start >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList(start, Math.min(all.size(), start + num)));
    }

    private static int intParam(String v, int dflt) {
        try {
            return v == null || v.isEmpty() ? dflt : Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private Map<String, Object> requestTrade(Map<String, String> q) {
        synchronized (s) {
            Predicate<Store.Trade> filter;
            if (q.get("out_trade_no") != null) {
                String no = q.get("out_trade_no").trim();
                filter = t -> t.outTradeNo.equals(no);
            } else if (q.get("start_date") != null || q.get("end_date") != null) {
                LocalDate from = date(q.get("start_date")), to = date(q.get("end_date"));
                if (from == null || to == null) return obj("error", "start_date and end_date are yyyyMMdd", "data", new ArrayList<>());
                filter = t -> !t.paidAt.toLocalDate().isBefore(from) && !t.paidAt.toLocalDate().isAfter(to);
            } else {
                filter = t -> true;
            }
            List<Object> data = new ArrayList<>();
            for (Store.Trade t : page(visibleTrades(q, filter), q, true)) data.add(tradeJson(t));
            return obj("data", data);
        }
    }

    private Map<String, Object> scanSearch(Map<String, String> q) {
        synchronized (s) {
            String id = q.getOrDefault("transaction_id", "").trim();
            List<Store.Trade> found = visibleTrades(q, t -> t.transactionId.equals(id));
            if (found.isEmpty()) return obj("status", "1", "data", new ArrayList<>());
            Store.Trade t = found.get(0);
            List<Object> data = new ArrayList<>();
            data.add(tradeJson(t));
            return obj("status", "2".equals(t.state) ? "2" : "0", "data", data);
        }
    }

    // ---- refunds ----

    private Map<String, Object> requestOutNo(Map<String, String> q) {
        synchronized (s) {
            Store.Trade t = s.trades.get(q.getOrDefault("out_trade_no", ""));
            if (t == null || !t.company.equals(q.get("mchid"))) return obj("error", "no such trade of this company");
            try {
                Codec.fen(q.getOrDefault("refund_fee", ""));
            } catch (NumberFormatException e) {
                return obj("error", "refund_fee must be a positive number of fen");
            }
            return obj("out_refund_no", s.newNumber("R" + t.company, 4));
        }
    }

    private Map<String, Object> tradeOut(Map<String, String> q) {
        synchronized (s) {
            Store.Trade t = s.trades.get(q.getOrDefault("out_trade_no", ""));
            String refundId = q.getOrDefault("refund_id", "");
            if (t == null || refundId.isEmpty()) return obj("isTradeout", "1");
            for (Store.Refund r : s.refunds) if (r.refundId.equals(refundId)) return obj("isTradeout", "0");
            long fen;
            try {
                fen = Codec.fen(q.getOrDefault("refund_fee", ""));
            } catch (NumberFormatException e) {
                return obj("isTradeout", "1");
            }
            // the refund number: the one the gateway knows for this refund_id
            Store.GwRefund gw = s.gwRefunds.get(refundId);
            if (gw == null || !gw.order.outTradeNo.equals(t.outTradeNo)) return obj("isTradeout", "1");
            s.refunds.add(new Store.Refund(s.nextSeq(), gw.outRefundNo, refundId, t.outTradeNo, fen, LocalDateTime.now()));
            t.state = "2";
            return obj("isTradeout", "0");
        }
    }

    private static Map<String, Object> refundJson(Store.Refund r, Store.Trade t) {
        return obj("created_at", r.createdAt.format(Store.CREATED_AT), "reserve8", t.transactionId,
                "reserve9", r.refundId, "reserve11", Codec.yuan(r.fen), "reserve17", r.stateText(),
                "reserve21", r.outRefundNo);
    }

    /** the refunds of trades the user sees, newest first */
    private List<Store.Refund> visibleRefunds(Map<String, String> q, Predicate<Store.Refund> filter) {
        String company = q.get("mchid");
        Store.User viewer = s.user(company, q.get("username"));
        List<Store.Refund> out = new ArrayList<>();
        for (Store.Refund r : s.refunds) {
            Store.Trade t = s.trades.get(r.outTradeNo);
            if (t != null && Store.sees(company, viewer, t) && filter.test(r)) out.add(r);
        }
        out.sort(Comparator.comparing((Store.Refund r) -> r.createdAt).thenComparingLong(r -> r.seq).reversed());
        return out;
    }

    private Map<String, Object> requestTradeOut(Map<String, String> q) {
        synchronized (s) {
            Predicate<Store.Refund> filter;
            if (q.get("out_refund_no") != null) {
                String no = q.get("out_refund_no").trim();
                filter = r -> r.outRefundNo.equals(no);
            } else if (q.get("start_date") != null || q.get("end_date") != null) {
                LocalDate from = date(q.get("start_date")), to = date(q.get("end_date"));
                if (from == null || to == null)
                    return obj("error", "start_date and end_date are yyyyMMdd", "data", new ArrayList<>(), "total_fee", "0.00", "total_num", "0");
                filter = r -> !r.createdAt.toLocalDate().isBefore(from) && !r.createdAt.toLocalDate().isAfter(to);
            } else {
                filter = r -> true;
            }
            List<Store.Refund> all = visibleRefunds(q, filter);
            long sum = 0;
            for (Store.Refund r : all) sum += r.fen;
            List<Object> data = new ArrayList<>();
            for (Store.Refund r : page(all, q, true)) data.add(refundJson(r, s.trades.get(r.outTradeNo)));
            return obj("data", data, "total_fee", Codec.yuan(sum), "total_num", String.valueOf(all.size()));
        }
    }

    private Map<String, Object> requestTradingOut(Map<String, String> q) {
        synchronized (s) {
            List<Object> data = new ArrayList<>();
            for (Store.Refund r : visibleRefunds(q, r -> "1".equals(r.state)))
                data.add(obj("reserve9", r.refundId, "reserve21", r.outRefundNo));
            return obj("data", data);
        }
    }

    private Map<String, Object> getTradeOut(Map<String, String> q) {
        synchronized (s) {
            String info = q.get("info");
            if (!"1".equals(info) && !"2".equals(info)) return obj("isUpdate", "1");
            for (Store.Refund r : s.refunds) {
                if (r.outRefundNo.equals(q.get("out_refund_no"))) {
                    r.state = "1".equals(info) ? "3" : "4";
                    Store.Trade t = s.trades.get(r.outTradeNo);
                    if (t != null) t.state = r.state;
                    return obj("isUpdate", "0");
                }
            }
            return obj("isUpdate", "1");
        }
    }

    // ---- statistics ----

    /** yyyy-MM-dd or yyyyMMdd (also yyyy-M-d); null when neither */
    private static LocalDate date(String v) {
        if (v == null) return null;
        v = v.trim();
        try {
            if (v.matches("\\d{8}")) return LocalDate.parse(v, DateTimeFormatter.BASIC_ISO_DATE);
            String[] p = v.split("-");
            if (p.length == 3) return LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
        } catch (RuntimeException e) {
            return null;
        }
        return null;
    }

    /** yyyy-MM or yyyyMM, or a date as above; null when none */
    private static YearMonth month(String v) {
        if (v == null) return null;
        v = v.trim();
        LocalDate d = date(v);
        if (d != null) return YearMonth.from(d);
        try {
            if (v.matches("\\d{6}")) return YearMonth.of(Integer.parseInt(v.substring(0, 4)), Integer.parseInt(v.substring(4)));
            String[] p = v.split("-");
            if (p.length == 2) return YearMonth.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]));
        } catch (RuntimeException e) {
            return null;
        }
        return null;
    }

    private static Predicate<Store.Trade> inDay(LocalDate d) {
        return t -> t.paidAt.toLocalDate().equals(d);
    }

    /** the ISO week (Monday to Sunday) holding the date */
    private static Predicate<Store.Trade> inWeek(LocalDate d) {
        LocalDate monday = d.with(DayOfWeek.MONDAY), sunday = monday.plusDays(6);
        return t -> !t.paidAt.toLocalDate().isBefore(monday) && !t.paidAt.toLocalDate().isAfter(sunday);
    }

    private static Predicate<Store.Trade> inMonth(YearMonth m) {
        return t -> YearMonth.from(t.paidAt).equals(m);
    }

    private static long sum(List<Store.Trade> trades) {
        long sum = 0;
        for (Store.Trade t : trades) sum += t.fen;
        return sum;
    }

    private Map<String, Object> statistics(Map<String, String> q) {
        synchronized (s) {
            LocalDate d = q.get("date") == null ? LocalDate.now() : date(q.get("date"));
            if (d == null) return obj("error", "date is yyyy-MM-dd", "data", new ArrayList<>());
            List<Object> data = new ArrayList<>();
            data.add(obj("day_total", Codec.yuan(sum(visibleTrades(q, inDay(d)))),
                    "week_total", Codec.yuan(sum(visibleTrades(q, inWeek(d)))),
                    "month_total", Codec.yuan(sum(visibleTrades(q, inMonth(YearMonth.from(d)))))));
            return obj("data", data);
        }
    }

    private Map<String, Object> periodStatistics(Map<String, String> q, String period) {
        synchronized (s) {
            Predicate<Store.Trade> filter;
            if ("month".equals(period)) {
                String v = q.get("month") != null ? q.get("month") : q.get("date");
                YearMonth m = v == null ? YearMonth.now() : month(v);
                if (m == null) return obj("error", "month is yyyy-MM", "data", new ArrayList<>(), "data2", new ArrayList<>(), "total_num", "0", "total_fee", "0.00");
                filter = inMonth(m);
            } else {
                LocalDate d = q.get("date") == null ? LocalDate.now() : date(q.get("date"));
                if (d == null) return obj("error", "date is yyyy-MM-dd", "data", new ArrayList<>(), "data2", new ArrayList<>(), "total_num", "0", "total_fee", "0.00");
                filter = "week".equals(period) ? inWeek(d) : inDay(d);
            }
            List<Store.Trade> all = visibleTrades(q, filter);
            List<Object> data2 = new ArrayList<>();
            for (Store.Trade t : page(all, q, false)) data2.add(tradeJson(t));
            return obj("data", new ArrayList<>(), "data2", data2, "total_num", String.valueOf(all.size()),
                    "total_fee", Codec.yuan(sum(all)));
        }
    }

    // ---- users ----

    private Map<String, Object> addMember(Map<String, String> q) {
        synchronized (s) {
            Store.Company c = s.companies.get(q.get("mchid"));
            String name = q.getOrDefault("username", "").trim(), pwd = q.getOrDefault("pwd", "");
            if (c == null) return obj("isAdd", "1", "info", "no such company");
            if (name.isEmpty() || pwd.isEmpty()) return obj("isAdd", "1", "info", "user name and password are required");
            if (c.users.containsKey(name)) return obj("isAdd", "1", "info", "user name taken");
            c.users.put(name, new Store.User(name, pwd, "1", ""));
            return obj("isAdd", "0", "info", "cashier added", "username", name);
        }
    }

    private Map<String, Object> adminRequest(Map<String, String> q) {
        synchronized (s) {
            List<Object> data = new ArrayList<>();
            Store.User admin = s.user(q.get("mchid"), q.get("uname"));
            if (admin != null && admin.isAdmin()) {
                for (Store.User u : s.companies.get(q.get("mchid")).users.values())
                    if (!u.isAdmin()) data.add(obj("reserve2", u.name, "reserve3", u.phone));
            }
            return obj("data", data);
        }
    }

    private Map<String, Object> deleteUser(Map<String, String> q) {
        synchronized (s) {
            Store.User admin = s.user(q.get("mchid"), q.get("uname"));
            Store.User u = s.user(q.get("mchid"), q.get("username"));
            if (admin == null || !admin.isAdmin() || u == null || u.isAdmin()) return obj("isDelete", "1");
            s.companies.get(q.get("mchid")).users.remove(u.name);
            s.sessions.values().removeIf(x -> x.company.equals(q.get("mchid")) && x.user.equals(u.name));
            return obj("isDelete", "0");
        }
    }

    private Map<String, Object> changeSecret(Map<String, String> q) {
        synchronized (s) {
            Store.User admin = s.user(q.get("mchid"), q.get("uname"));
            Store.User u = s.user(q.get("mchid"), q.get("username"));
            String pwd = q.getOrDefault("newpassword", "");
            if (admin == null || u == null || pwd.isEmpty() || !admin.password.equals(q.get("secret"))
                    || !(admin.isAdmin() || admin == u)) return obj("isChange", "1");
            u.password = pwd;
            return obj("isChange", "0");
        }
    }

    private Map<String, Object> updateKey(Map<String, String> q) {
        synchronized (s) {
            Store.User u = s.user(q.get("mchid"), q.get("username"));
            String pwd = q.getOrDefault("newpassword", "");
            if (u == null || pwd.isEmpty() || !u.password.equals(q.get("password"))) return obj("isUpdate", "1");
            u.password = pwd;
            return obj("isUpdate", "0");
        }
    }

    private Map<String, Object> authCode(Map<String, String> q) {
        String phone, code;
        synchronized (s) {
            Store.User u = s.user(q.get("mchid"), q.get("username"));
            if (u == null || u.phone.isEmpty()) return obj("isSend", "1");
            phone = u.phone;
            code = String.format("%06d", random.nextInt(1000000));
            s.smsCodes.put(q.get("mchid") + "|" + u.name, code);
        }
        StubServer.smsSent(phone, code);
        return obj("isSend", "0", "phone", phone);
    }

    private Map<String, Object> authChange(Map<String, String> q) {
        synchronized (s) {
            Store.User u = s.user(q.get("mchid"), q.get("username"));
            String key = q.get("mchid") + "|" + q.get("username");
            String pwd = q.getOrDefault("newpassword", "");
            String code = s.smsCodes.get(key);
            if (u == null || code == null || pwd.isEmpty() || !code.equals(q.getOrDefault("code", "").trim()))
                return obj("isChange", "1");
            s.smsCodes.remove(key);
            u.password = pwd;
            return obj("isChange", "0");
        }
    }

    // ---- the app's update ----

    private static StubServer.Answer getVersion() {
        int v = StubServer.version();
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<update><version>" + v + "</version><name>wxpay-" + v
                + ".apk</name><url>" + APK_URL + "</url></update>";
        return StubServer.Answer.of(200, "text/xml; charset=utf-8", xml);
    }

    /** the update package: a small zip naming the version, a few KB */
    private static StubServer.Answer download() {
        int v = StubServer.version();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("VERSION"));
            zip.write(("versionCode=" + v + "\n").getBytes("UTF-8"));
            zip.closeEntry();
            byte[] filler = new byte[4096];
            new Random(v).nextBytes(filler);
            zip.putNextEntry(new ZipEntry("assets/payload.bin"));
            zip.write(filler);
            zip.closeEntry();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new StubServer.Answer(200, "application/vnd.android.package-archive", bytes.toByteArray());
    }

    // ---- the gateway's payment notice ----

    private StubServer.Answer callback(String body) {
        Map<String, String> n;
        try {
            n = Codec.parseXml(body);
        } catch (IllegalArgumentException e) {
            return StubServer.Answer.of(200, "text/plain; charset=utf-8", "fail");
        }
        synchronized (s) {
            Store.Company c = s.companyByMchId(n.getOrDefault("mch_id", ""));
            Store.Order o = s.orders.get(n.getOrDefault("out_trade_no", ""));
            boolean ok = c != null && o != null && o.company.equals(c.id)
                    && Codec.sign(n, c.key).equalsIgnoreCase(n.getOrDefault("sign", ""))
                    && "0".equals(n.get("status")) && "0".equals(n.get("result_code"))
                    && "0".equals(n.getOrDefault("pay_result", "0"));
            long fen = 0;
            try {
                fen = Codec.fen(n.getOrDefault("total_fee", ""));
            } catch (NumberFormatException e) {
                ok = false;
            }
            String transactionId = n.getOrDefault("transaction_id", "");
            if (!ok || transactionId.isEmpty()) {
                System.err.println("stubserver: payment notice refused: " + body);
                return StubServer.Answer.of(200, "text/plain; charset=utf-8", "fail");
            }
            if (!s.trades.containsKey(o.outTradeNo)) {
                LocalDateTime paidAt;
                try {
                    paidAt = LocalDateTime.parse(n.getOrDefault("time_end", ""), Store.STAMP);
                } catch (RuntimeException e) {
                    paidAt = LocalDateTime.now();
                }
                s.trades.put(o.outTradeNo, new Store.Trade(s.nextSeq(), o.outTradeNo, transactionId, o.company, o.user, fen, paidAt));
            }
            return StubServer.Answer.of(200, "text/plain; charset=utf-8", "success");
        }
    }
}
