/*
 * Plain holder of a cashier's reserve2 and reserve3 strings, with unchecked getters and setters.
 */
package entity;

/**
 * Description :收银员信息
 */
public class Person {
    private String reserve2;//用户名
    private String reserve3;//手机号

    public String getReserve2() {
        return reserve2;
    }

    public void setReserve2(String reserve2) {
        this.reserve2 = reserve2;
    }

    public String getReserve3() {
        return reserve3;
    }

    public void setReserve3(String reserve3) {
        this.reserve3 = reserve3;
    }
}
