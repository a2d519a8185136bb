/*
 * Part of the replacement for the merchant back end (pay_user/*, pay_app/*) and the payment gateway
 * (pay/gateway), which can't be had here: a stand-in with its state in memory, nothing canned.
 * This file: the payment gateway (signed XML in and out) and the payer's wallet that the app's WeChat
 * stand-in pays a token_id with (pay/wallet); a paid order's notify_url is then called over HTTP, as
 * the real gateway does.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class Gateway {
    private final Store s;

    Gateway(Store s) { this.s = s; }

    private static StubServer.Answer xml(Map<String, String> m) {
        return StubServer.Answer.of(200, "text/xml; charset=utf-8", Codec.xml(m));
    }

    private static Map<String, String> map(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    /** a refused request: status 400 and why */
    private static StubServer.Answer refused(String message) {
        return xml(map("status", "400", "message", message));
    }

    /** a taken request with its business answer, signed with the merchant's key */
    private static StubServer.Answer answer(Store.Company c, Map<String, String> fields) {
        Map<String, String> m = map("version", "2.0", "charset", "UTF-8", "sign_type", "MD5", "status", "0",
                "mch_id", c.mchId, "nonce_str", UUID.randomUUID().toString().replace("-", ""));
        m.putAll(fields);
        m.put("sign", Codec.sign(m, c.key));
        return xml(m);
    }

    private static StubServer.Answer failed(Store.Company c, String errCode, String errMsg) {
        return answer(c, map("result_code", "1", "err_code", errCode, "err_msg", errMsg));
    }

    /** POST /pay/gateway */
    StubServer.Answer gateway(String body) {
        Map<String, String> p;
        try {
            p = Codec.parseXml(body);
        } catch (IllegalArgumentException e) {
            return refused("malformed XML: " + e.getMessage());
        }
        synchronized (s) {
            Store.Company c = s.companyByMchId(p.getOrDefault("mch_id", ""));
            if (c == null) return refused("unknown mch_id");
            if (!Codec.sign(p, c.key).equalsIgnoreCase(p.getOrDefault("sign", ""))) return refused("sign check failed");
            String service = p.getOrDefault("service", "");
            switch (service) {
                case "unified.trade.pay": return pay(c, p);
                case "unified.trade.query": return query(c, p);
                case "trade.single.refund": return refund(c, p);
                case "trade.refund.query": return refundQuery(c, p);
                default: return refused("unknown service: " + service);
            }
        }
    }

    private Store.GwOrder order(Store.Company c, Map<String, String> p) {
        String outTradeNo = p.getOrDefault("out_trade_no", "");
        if (!outTradeNo.isEmpty()) return s.gwOrders.get(c.mchId + "|" + outTradeNo);
        String transactionId = p.getOrDefault("transaction_id", "");
        for (Store.GwOrder o : s.gwOrders.values())
            if (o.mchId.equals(c.mchId) && !transactionId.isEmpty() && transactionId.equals(o.transactionId)) return o;
        return null;
    }

    private StubServer.Answer pay(Store.Company c, Map<String, String> p) {
        String outTradeNo = p.getOrDefault("out_trade_no", "");
        if (outTradeNo.isEmpty()) return failed(c, "PARAM_ERROR", "out_trade_no is required");
        long fee;
        try {
            fee = Codec.fen(p.getOrDefault("total_fee", ""));
        } catch (NumberFormatException e) {
            return failed(c, "PARAM_ERROR", "total_fee must be a positive number of fen");
        }
        Store.GwOrder o = s.gwOrders.computeIfAbsent(c.mchId + "|" + outTradeNo, k -> new Store.GwOrder(c.mchId, outTradeNo));
        if (o.paid) return failed(c, "ORDERPAID", "order already paid");
        if (o.token != null) s.gwTokens.remove(o.token);
        o.totalFee = fee;
        o.notifyUrl = p.getOrDefault("notify_url", "");
        o.body = p.getOrDefault("body", "");
        o.token = UUID.randomUUID().toString().replace("-", "");
        s.gwTokens.put(o.token, o);
        return answer(c, map("result_code", "0", "token_id", o.token, "out_trade_no", outTradeNo));
    }

    private StubServer.Answer query(Store.Company c, Map<String, String> p) {
        Store.GwOrder o = order(c, p);
        if (o == null) return failed(c, "ORDERNOTEXIST", "no such order");
        Map<String, String> m = map("result_code", "0", "trade_state", o.paid ? "SUCCESS" : "NOTPAY",
                "out_trade_no", o.outTradeNo, "total_fee", String.valueOf(o.totalFee), "trade_type", "pay.weixin.app");
        if (o.paid) {
            m.put("transaction_id", o.transactionId);
            m.put("time_end", o.timeEnd);
            m.put("bank_type", o.bankType);
        }
        return answer(c, m);
    }

    private StubServer.Answer refund(Store.Company c, Map<String, String> p) {
        Store.GwOrder o = order(c, p);
        String outRefundNo = p.getOrDefault("out_refund_no", "");
        if (o == null) return failed(c, "ORDERNOTEXIST", "no such order");
        if (!o.paid) return failed(c, "ORDERNOTPAID", "order not paid");
        if (outRefundNo.isEmpty()) return failed(c, "PARAM_ERROR", "out_refund_no is required");
        long fee;
        try {
            fee = Codec.fen(p.getOrDefault("refund_fee", ""));
        } catch (NumberFormatException e) {
            return failed(c, "PARAM_ERROR", "refund_fee must be a positive number of fen");
        }
        Store.GwRefund r = null;
        for (Store.GwRefund x : o.refunds) if (x.outRefundNo.equals(outRefundNo)) r = x;
        if (r == null) {
            if (fee > o.refundable())
                return failed(c, "REFUND_FEE_EXCEEDED", "refund_fee " + fee + " is more than the " + o.refundable() + " fen left to refund");
            r = new Store.GwRefund(outRefundNo, s.newNumber("7551", 6), "ORIGINAL", fee,
                    LocalDateTime.now().format(Store.STAMP), o);
            o.refunds.add(r);
            s.gwRefunds.put(r.refundId, r);
        }
        return answer(c, map("result_code", "0", "transaction_id", o.transactionId, "out_trade_no", o.outTradeNo,
                "out_refund_no", r.outRefundNo, "refund_id", r.refundId, "refund_channel", r.channel,
                "refund_fee", String.valueOf(r.fee)));
    }

    private StubServer.Answer refundQuery(Store.Company c, Map<String, String> p) {
        List<Store.GwRefund> found = new java.util.ArrayList<>();
        Store.GwOrder o;
        String refundId = p.getOrDefault("refund_id", ""), outRefundNo = p.getOrDefault("out_refund_no", "");
        if (!refundId.isEmpty() || !outRefundNo.isEmpty()) {
            o = null;
            for (Store.GwRefund r : s.gwRefunds.values()) {
                if (r.order.mchId.equals(c.mchId)
                        && (refundId.isEmpty() || r.refundId.equals(refundId))
                        && (outRefundNo.isEmpty() || r.outRefundNo.equals(outRefundNo))) {
                    found.add(r);
                    o = r.order;
                }
            }
        } else {
            o = order(c, p);
            if (o != null) found.addAll(o.refunds);
        }
        if (o == null || found.isEmpty()) return failed(c, "REFUNDNOTEXIST", "no refund found");
        Map<String, String> m = map("result_code", "0", "transaction_id", o.transactionId, "out_trade_no", o.outTradeNo,
                "refund_count", String.valueOf(found.size()));
        for (int i = 0; i < found.size(); i++) {
            Store.GwRefund r = found.get(i);
            m.put("out_refund_no_" + i, r.outRefundNo);
            m.put("refund_id_" + i, r.refundId);
            m.put("refund_channel_" + i, r.channel);
            m.put("refund_fee_" + i, String.valueOf(r.fee));
            m.put("refund_status_" + i, r.status);
            m.put("refund_time_" + i, r.time);
        }
        return answer(c, m);
    }

    /** GET /pay/wallet?token_id=X: the payer pays the order of an unused token */
    StubServer.Answer wallet(Map<String, String> q) {
        String token = q.getOrDefault("token_id", "");
        Store.GwOrder o;
        Map<String, String> notice;
        Store.Company c;
        synchronized (s) {
            o = s.gwTokens.remove(token);
            if (o == null || o.paid) {
                return xml(map("status", "0", "result_code", "1",
                        "err_msg", token.isEmpty() ? "token_id is required" : "unknown or used token_id"));
            }
            c = s.companyByMchId(o.mchId);
            o.paid = true;
            o.token = null;
            LocalDateTime now = LocalDateTime.now();
            o.transactionId = s.newNumber("4200", 10);
            o.timeEnd = now.format(Store.STAMP);
            o.bankType = "CFT";
            notice = map("version", "2.0", "charset", "UTF-8", "sign_type", "MD5", "status", "0", "result_code", "0",
                    "mch_id", o.mchId, "nonce_str", UUID.randomUUID().toString().replace("-", ""),
                    "trade_type", "pay.weixin.app", "transaction_id", o.transactionId,
                    "out_transaction_id", o.transactionId, "out_trade_no", o.outTradeNo,
                    "total_fee", String.valueOf(o.totalFee), "fee_type", "CNY", "bank_type", o.bankType,
                    "time_end", o.timeEnd, "pay_result", "0");
            if (c != null) notice.put("sign", Codec.sign(notice, c.key));
        }
        // outside the lock: the notice comes back to this server's back end
        notify(o.notifyUrl, Codec.xml(notice));
        return xml(map("status", "0", "result_code", "0", "transaction_id", o.transactionId,
                "out_trade_no", o.outTradeNo, "total_fee", String.valueOf(o.totalFee), "time_end", o.timeEnd));
    }

    /** POSTs the payment notice to notify_url; the answer must be "success" */
    private static void notify(String notifyUrl, String xml) {
        if (notifyUrl == null || notifyUrl.trim().isEmpty()) return;
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(notifyUrl.trim()).openConnection(Proxy.NO_PROXY);
            con.setConnectTimeout(5000);
            con.setReadTimeout(10000);
            con.setDoOutput(true);
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            byte[] out = xml.getBytes(StandardCharsets.UTF_8);
            con.setFixedLengthStreamingMode(out.length);
            try (OutputStream os = con.getOutputStream()) {
                os.write(out);
            }
            int code = con.getResponseCode();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            try (InputStream in = code < 400 ? con.getInputStream() : con.getErrorStream()) {
                if (in != null) in.transferTo(answer);
            }
            String text = answer.toString("UTF-8").trim();
            if (code != 200 || !"success".equalsIgnoreCase(text))
                System.err.println("stubserver: notify_url " + notifyUrl + " answered " + code + " " + text);
        } catch (Exception e) {
            System.err.println("stubserver: notify_url " + notifyUrl + " failed: " + e);
        }
    }
}
