/*
 * Holds one record with exactly the same five string fields as RequestTrade. It is a separate type
 * with no shared parent, so an instance of one cannot be passed where the other is expected.
 */
package entity;

public class ScanRefund {
    private String reserve18;
    /**
     * Stored as text, never parsed, so an empty or null value is kept unchanged.
     */
    private String created_at;
    private String reserve13;
    private String reserve19;
    private String reserve30;

    public String getReserve18() {
        return reserve18;
    }

    public void setReserve18(String reserve18) {
        this.reserve18 = reserve18;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getReserve13() {
        return reserve13;
    }

    public void setReserve13(String reserve13) {
        this.reserve13 = reserve13;
    }

    public String getReserve19() {
        return reserve19;
    }

    public void setReserve19(String reserve19) {
        this.reserve19 = reserve19;
    }

    public String getReserve30() {
        return reserve30;
    }

    public void setReserve30(String reserve30) {
        this.reserve30 = reserve30;
    }
}
