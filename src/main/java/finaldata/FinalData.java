/*
 * Gathers shared constants: integer codes and server request URL strings. A URL constant either
 * ends in a question mark, so parameters go after it, or is a format template whose %s and %d
 * placeholders are filled in order. Every integer code here has its own value, so two codes never
 * compare equal.
 */
package finaldata;

public class FinalData {
    public static final int QUEST_FAILED = 99;//请求失败
    public static final int QUEST_SUCCESS = 98;//请求成功

    /**
     * 主页面跳转到修改密码fragment
     */
    public static final int TO_CHANG_PASSWORD = 1;
    /**
     * 收银员查询退款单号
     */
    public static final String GETREFUNDNO = "https://www.paydemo.example/pay_app/requestoutno?";
    public static final String GETTRADEOUT = " https://www.paydemo.example/pay_app/gettradeout?";
    /**
     * 请求请求交易信息
     */
    public static final String REQUESTTRADE = " https://www.paydemo.example/pay_app/requesttrade?mchid=%s&username=%s&liststart=%d&listnum=10";
    public static final String REQUESTTRADINGOUT = "https://www.paydemo.example/pay_app/requesttradingout?";
    /**
     * 请求请求交易信息
     */
    public static final String REQUESTTRADETIME = " https://www.paydemo.example/pay_app/requesttrade?";
    public static final String REQUESTTRADEOUTTIME = "https://www.paydemo.example/pay_app/requesttradeout?";
    /**
     * 请求退款成功交易信息
     */
    public static final String REQUESTTRADEOUT = "https://www.paydemo.example/pay_app/requesttradeout?mchid=%s&username=%s&liststart=%d&listnum=10";
    /**
     * Uses the same path as DELETE_ORDER, so both constants produce an identical request prefix.
     */
    public static final String DELETE_REFUND_NO = "https://www.paydemo.example/pay_app/tradeout?";
    public static final String SAVE_ORDER = "  https://www.paydemo.example/pay_app/trade?";
    public static final String DELETE_ORDER = "https://www.paydemo.example/pay_app/tradeout?";
    public static final String PAY_RESULT = "https://www.paydemo.example/pay_app/trade?";
    public static final String LOGIN_OUT = " https://www.paydemo.example/pay_user/logout?";
    public static final String MOBILEURL = "https://www.paydemo.example/pay_user/login?";
    public static final String UPDATEPASSWORD = "https://www.paydemo.example/pay_app/updatekey?";
    /**
     * 系统更新
     */
    public static final String UPDATE = "https://www.paydemo.example/pay_app/getversion?";

    //活动成员
    public static final String PERSON_LIST = "https://www.paydemo.example/pay_app/adminrequest?";
    public static final String MONEY_DATA = "https://www.paydemo.example/pay_app/statistics?";

    /**
     * Takes mchid, username and date as strings, then liststart as an integer. String.format does
     * not URL-encode, so the date text is inserted as given.
     */
    public static final String DAY_DATA = "https://www.paydemo.example/pay_app/datestatistics?mchid=%s&username=%s&date=%s&liststart=%d&listnum=10";
    public static final String WEEK_DATA = "https://www.paydemo.example/pay_app/weekstatistics?mchid=%s&username=%s&date=%s&liststart=%d&listnum=10";
    /**
     * Filled with the same four arguments as DAY_DATA and WEEK_DATA, but the third goes into a
     * month parameter instead of date.
     */
    public static final String MONTH_DATA = "https://www.paydemo.example/pay_app/monthstatistics?mchid=%s&username=%s&month=%s&liststart=%d&listnum=10";
    public static final String REQUESTNO = "https://www.paydemo.example/pay_app/requestno?";
    public static final String ADMIN_CHANGE = "https://www.paydemo.example/pay_app/changesecret?";
    public static final int ADMIN_CHANGE_WHAT = 100;
    //邀请成员
    public static final String ADDMEMBER = "https://www.paydemo.example/pay_app/addmember?";
    public static final String DELETECASHIER = "https://www.paydemo.example/pay_app/deleteuser?";
    public static final int DELETECASHIER_WHAT = 101;

    //更新收银员级别
    public static final String AUTHCHANGE = "https://www.paydemo.example/pay_app/authchange?";
    public static final int AUTHCHANGE_WHAT = 104;

    public static final int UPDATEPASSWORD_WHAT = 102;

    public static final String AUTHCODE = "https://www.paydemo.example/pay_app/authcode?";
    public static final int AUTHCODE_WHAT = 103;
    /**
     * 扫码退款
     */
    public static final String SCANREFUND = "https://www.paydemo.example/pay_app/scansearch?mchid=%s&username=%s&transaction_id=%s";
    /**
     * Codes 105, 106 and 107 follow AUTHCHANGE_WHAT's 104 in sequence.
     */
    public static final int SCANREFUND_WHAT = 105;
    public static final int SCANREFUND_WHAT_FAILED = 106;
    public static final int SCANREFUND_WHAT_REFUNDING = 107;

}
