/*
 * Holds one record as six string fields with plain getters and setters and no checks. Five fields,
 * reserve8, reserve9, created_at, reserve11 and reserve17, match RequestTradingOut one for one,
 * and reserve21 is extra.
 */
package entity;

public class RequestTradeOut {
    /**
     * reserve21 is the only field RequestTradingOut lacks, so values copied between the two types
     * lose it.
     */
    private String reserve21;
    private String reserve8;//微信订单号
    private String reserve9;//支付宝订单号
    /**
     * Kept as a string, so its format is whatever the setter was given.
     */
    private String created_at;
    private String reserve11;
    private String reserve17;

    public String getReserve21() {
        return reserve21;
    }

    public void setReserve21(String reserve21) {
        this.reserve21 = reserve21;
    }

    public String getReserve8() {
        return reserve8;
    }

    public void setReserve8(String reserve8) {
        this.reserve8 = reserve8;
    }

    public String getReserve9() {
        return reserve9;
    }

    public void setReserve9(String reserve9) {
        this.reserve9 = reserve9;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getReserve11() {
        return reserve11;
    }

    public void setReserve11(String reserve11) {
        this.reserve11 = reserve11;
    }

    public String getReserve17() {
        return reserve17;
    }

    public void setReserve17(String reserve17) {
        this.reserve17 = reserve17;
    }
}
