package cn.sollatix.wxpay;

public final class R
{

    public static final class anim
    {

        public static final int error_frame_in = 0x7f040000;

        public static final int error_x_in = 0x7f040001;

        public static final int modal_in = 0x7f040002;

        public static final int modal_out = 0x7f040003;

        public static final int success_bow_roate = 0x7f040004;

        public static final int success_mask_layout = 0x7f040005;

    }

    public static final class array
    {

        public static final int pay = 0x7f0b0001;

        public static final int payTypes = 0x7f0b0000;

    }

    public static final class attr
    {

        public static final int fromDeg = 0x7f010001;

        public static final int matProg_barColor = 0x7f010006;

        public static final int matProg_barSpinCycleTime = 0x7f01000a;

        public static final int matProg_barWidth = 0x7f01000d;

        public static final int matProg_circleRadius = 0x7f01000b;

        public static final int matProg_fillRadius = 0x7f01000c;

        public static final int matProg_linearProgress = 0x7f01000e;

        public static final int matProg_progressIndeterminate = 0x7f010005;

        public static final int matProg_rimColor = 0x7f010007;

        public static final int matProg_rimWidth = 0x7f010008;

        public static final int matProg_spinSpeed = 0x7f010009;

        public static final int pivotX = 0x7f010003;

        public static final int pivotY = 0x7f010004;

        public static final int rollType = 0x7f010000;

        public static final int toDeg = 0x7f010002;

    }

    public static final class color
    {

        public static final int TextColorBlack = 0x7f070013;

        public static final int TextColorGray = 0x7f070015;

        public static final int TextColorWhite = 0x7f070014;

        public static final int ToastBgColor = 0x7f070016;

        public static final int bgColor = 0x7f07001b;

        public static final int bg_color = 0x7f070027;

        public static final int bg_setting_right_text = 0x7f070032;

        public static final int black = 0x7f07002d;

        public static final int blue = 0x7f070034;

        public static final int blue_btn_bg_color = 0x7f070005;

        public static final int blue_btn_bg_pressed_color = 0x7f070006;

        public static final int btnColor = 0x7f070017;

        public static final int button_text_color = 0x7f070002;

        public static final int citem_tx_color = 0x7f07002f;

        public static final int dialog_tiltle_blue = 0x7f070021;

        public static final int downLoadBackFocus = 0x7f07001f;

        public static final int downLoadBackNomal = 0x7f07001e;

        public static final int downLoadBackPressed = 0x7f070020;

        public static final int downLoadTextNomal = 0x7f07001c;

        public static final int downLoadTextPressed = 0x7f07001d;

        public static final int error_stroke_color = 0x7f070009;

        public static final int float_transparent = 0x7f070000;

        public static final int gray_btn_bg_color = 0x7f070003;

        public static final int gray_btn_bg_pressed_color = 0x7f070004;

        public static final int item_left_color = 0x7f07002e;

        public static final int material_blue_grey_80 = 0x7f07000e;

        public static final int material_blue_grey_90 = 0x7f07000f;

        public static final int material_blue_grey_95 = 0x7f070010;

        public static final int material_deep_teal_20 = 0x7f070011;

        public static final int material_deep_teal_50 = 0x7f070012;

        public static final int oreder_success = 0x7f07002c;

        public static final int possible_result_points = 0x7f070025;

        public static final int red = 0x7f070029;

        public static final int red_btn_bg_color = 0x7f070007;

        public static final int red_btn_bg_pressed_color = 0x7f070008;

        public static final int result_view = 0x7f070023;

        public static final int secondbtntextColor = 0x7f070019;

        public static final int setting_tx_color = 0x7f070031;

        public static final int success_stroke_color = 0x7f07000a;

        public static final int sweet_dialog_bg_color = 0x7f070001;

        public static final int textColorforCheckBox = 0x7f07001a;

        public static final int textColorforItemTitle = 0x7f070018;

        public static final int text_color = 0x7f07000d;

        public static final int text_lable_color = 0x7f070033;

        public static final int trans_success_stroke_color = 0x7f07000b;

        public static final int transparent = 0x7f070026;

        public static final int tv_color_stream = 0x7f070028;

        public static final int tx_color = 0x7f070030;

        public static final int viewfinder_frame = 0x7f070024;

        public static final int viewfinder_mask = 0x7f070022;

        public static final int warning_stroke_color = 0x7f07000c;

        public static final int white = 0x7f07002b;

        public static final int white_gray = 0x7f07002a;

    }

    public static final class dimen
    {

        public static final int about_top_height = 0x7f080012;

        public static final int activity_add_coupon_iv_img = 0x7f080024;

        public static final int activity_horizontal_margin = 0x7f080000;

        public static final int activity_order_details_item_height = 0x7f08003b;

        public static final int activity_order_details_item_height_1 = 0x7f08003c;

        public static final int activity_order_suceess_height = 0x7f08003a;

        public static final int activity_pay_margin_top = 0x7f080058;

        public static final int activity_pindding_bottom = 0x7f080026;

        public static final int activity_pindding_top = 0x7f080025;

        public static final int activity_vertical_margin = 0x7f080001;

        public static final int alert_width = 0x7f080002;

        public static final int bottom_bar_height = 0x7f080063;

        public static final int bottom_qrcode_width = 0x7f08004e;

        public static final int bottom_size = 0x7f080041;

        public static final int bottom_text_size_small = 0x7f080016;

        public static final int bottombar_height = 0x7f080042;

        public static final int bottombar_text_size = 0x7f08004f;

        public static final int button_height = 0x7f080010;

        public static final int button_login_height = 0x7f080019;

        public static final int button_pay_height = 0x7f08000c;

        public static final int button_pay_result_bottom = 0x7f08001a;

        public static final int button_pay_result_height = 0x7f080011;

        public static final int button_textsize = 0x7f080013;

        public static final int common_circle_width = 0x7f080003;

        public static final int coupon_detail_text_size = 0x7f08003f;

        public static final int coupon_listview_height = 0x7f080051;

        public static final int coupon_listview_item_bottom = 0x7f08001c;

        public static final int coupon_listview_item_img_hight = 0x7f080021;

        public static final int coupon_listview_item_img_margin = 0x7f08001e;

        public static final int coupon_listview_item_img_width = 0x7f080020;

        public static final int coupon_listview_item_iv_coupon_check_hight = 0x7f080023;

        public static final int coupon_listview_item_iv_coupon_check_width = 0x7f080022;

        public static final int coupon_listview_item_top = 0x7f08001d;

        public static final int coupon_listview_item_tv_money = 0x7f08003e;

        public static final int coupon_listview_item_tv_size = 0x7f08001f;

        public static final int framelayout_height = 0x7f080009;

        public static final int gap_small = 0x7f080050;

        public static final int guide_height = 0x7f080048;

        public static final int guide_size = 0x7f080049;

        public static final int guide_size_input = 0x7f08004a;

        public static final int guide_top = 0x7f08004b;

        public static final int guide_top_height = 0x7f080015;

        public static final int image_marginBottom = 0x7f080055;

        public static final int image_margin_top = 0x7f080018;

        public static final int introd_botm_height = 0x7f08002c;

        public static final int introd_title = 0x7f080029;

        public static final int introd_title1 = 0x7f08002a;

        public static final int introd_top_height = 0x7f08002b;

        public static final int item_size = 0x7f080017;

        public static final int keyborad_height = 0x7f08000b;

        public static final int layout_left = 0x7f080030;

        public static final int layout_n_line_margin_left = 0x7f080032;

        public static final int layout_n_line_margin_right = 0x7f080033;

        public static final int layout_right = 0x7f080031;

        public static final int list_head_textsize = 0x7f080040;

        public static final int login_margin_height = 0x7f080057;

        public static final int margin_large = 0x7f08005e;

        public static final int margin_larger = 0x7f08005f;

        public static final int margin_normal = 0x7f08005d;

        public static final int money_text_size = 0x7f080034;

        public static final int money_uppercase_text_size = 0x7f080035;

        public static final int order_item_height = 0x7f080044;

        public static final int order_item_width = 0x7f080047;

        public static final int order_money_height = 0x7f080045;

        public static final int padding_large = 0x7f080061;

        public static final int padding_larger = 0x7f080062;

        public static final int padding_normal = 0x7f080060;

        public static final int pay_bottom = 0x7f08002e;

        public static final int pay_displaymoney_height = 0x7f08000a;

        public static final int pay_keyboard_view = 0x7f08002d;

        public static final int pay_order_stream_ll_height = 0x7f080027;

        public static final int pay_titlebar_height = 0x7f080046;

        public static final int pay_type_height = 0x7f080054;

        public static final int person_detail_gridlayout_height = 0x7f080053;

        public static final int progress_circle_radius = 0x7f080004;

        public static final int setting_ll_height = 0x7f080028;

        public static final int shop_keeper_popwindow_height = 0x7f080052;

        public static final int tap_heght = 0x7f08000f;

        public static final int text_paint_marginBottom = 0x7f080056;

        public static final int textsize_content = 0x7f080043;

        public static final int textsize_title = 0x7f08004d;

        public static final int title_centre_textsize = 0x7f08002f;

        public static final int title_text_size = 0x7f08004c;

        public static final int title_textsize = 0x7f08001b;

        public static final int top_qrcode_width = 0x7f080014;

        public static final int tv_money_uppercase_top = 0x7f080036;

        public static final int tv_order_details_size = 0x7f080059;

        public static final int tv_order_success_title_paddingLeft = 0x7f080006;

        public static final int tv_pay_state_marginTop = 0x7f080005;

        public static final int view_qrcode_height = 0x7f080038;

        public static final int view_qrcode_titlebar_height = 0x7f080037;

        public static final int view_qrcode_width = 0x7f080039;

        public static final int view_titlear_left_height = 0x7f080008;

        public static final int view_titlear_left_width = 0x7f080007;

        public static final int view_titlear_right = 0x7f08005a;

        public static final int view_titlear_right_height = 0x7f08005c;

        public static final int view_titlear_right_width = 0x7f08005b;

        public static final int weblcome_image_height = 0x7f08000e;

        public static final int welcome_forget_pwd = 0x7f08003d;

        public static final int welcome_margin_height = 0x7f08000d;

    }

    public static final class drawable
    {

        public static final int account_number_cancel = 0x7f020000;

        public static final int add_person = 0x7f020001;

        public static final int addressbar_refresh = 0x7f020002;

        public static final int arrow = 0x7f020003;

        public static final int back = 0x7f020004;

        public static final int back_arrow = 0x7f020005;

        public static final int back_on = 0x7f020006;

        public static final int backspace = 0x7f020007;

        public static final int bg = 0x7f020008;

        public static final int bg_details_down = 0x7f020009;

        public static final int bg_details_up = 0x7f02000a;

        public static final int bg_title = 0x7f02000b;

        public static final int bg_top_back = 0x7f02000c;

        public static final int bg_top_back_on = 0x7f02000d;

        public static final int bg_top_bar = 0x7f02000e;

        public static final int bg_wallet = 0x7f02000f;

        public static final int bg_wallet_up = 0x7f020010;

        public static final int blue_button_background = 0x7f020011;

        public static final int box = 0x7f020012;

        public static final int btn_cancel = 0x7f020013;

        public static final int btn_top = 0x7f020014;

        public static final int btn_top_back = 0x7f020015;

        public static final int btn_top_shared = 0x7f020016;

        public static final int button_02_choose = 0x7f020017;

        public static final int button_02_default = 0x7f020018;

        public static final int button_rromp_bg = 0x7f020019;

        public static final int button_rromp_press_left = 0x7f02001a;

        public static final int capture = 0x7f02001b;

        public static final int code_normal = 0x7f02001c;

        public static final int code_press = 0x7f02001d;

        public static final int details_bg_on = 0x7f02001e;

        public static final int details_bg_under = 0x7f02001f;

        public static final int details_bg_white = 0x7f020020;

        public static final int dialog_background = 0x7f020021;

        public static final int dialog_bg_click = 0x7f020022;

        public static final int dialog_bg_normal = 0x7f020023;

        public static final int dialog_button_colorlist = 0x7f020024;

        public static final int dialog_button_submit = 0x7f020025;

        public static final int dialog_cut_line = 0x7f020026;

        public static final int dialog_split_h = 0x7f020027;

        public static final int dialog_split_v = 0x7f020028;

        public static final int error_center_x = 0x7f020029;

        public static final int error_circle = 0x7f02002a;

        public static final int gray_button_background = 0x7f02002b;

        public static final int guide1 = 0x7f02002c;

        public static final int guide2 = 0x7f02002d;

        public static final int guide3 = 0x7f02002e;

        public static final int home = 0x7f02002f;

        public static final int home_bg = 0x7f020030;

        public static final int home_normal = 0x7f020031;

        public static final int home_press = 0x7f020032;

        public static final int ic_08_48 = 0x7f020033;

        public static final int ic_home_normal = 0x7f020034;

        public static final int ic_launcher = 0x7f020035;

        public static final int ic_my_normal = 0x7f020036;

        public static final int ic_vouchers_arrow = 0x7f020037;

        public static final int ico_business = 0x7f020038;

        public static final int ico_manage = 0x7f020039;

        public static final int ico_password = 0x7f02003a;

        public static final int icon = 0x7f02003b;

        public static final int icon_arrow_03 = 0x7f02003c;

        public static final int icon_back = 0x7f02003d;

        public static final int icon_flicking_default = 0x7f02003e;

        public static final int icon_input_box_delete = 0x7f02003f;

        public static final int icon_pay_color = 0x7f020040;

        public static final int icon_pay_successful = 0x7f020041;

        public static final int icon_qq_color = 0x7f020042;

        public static final int icon_question = 0x7f020043;

        public static final int icon_wechat_color = 0x7f020044;

        public static final int input_money = 0x7f020045;

        public static final int insert_editetext_style = 0x7f020046;

        public static final int line_rromp = 0x7f020047;

        public static final int login_input = 0x7f020048;

        public static final int login_out = 0x7f020049;

        public static final int logo = 0x7f02004a;

        public static final int menu_share = 0x7f02004b;

        public static final int micro_pay_ = 0x7f02004c;

        public static final int micropay_help_qq = 0x7f02004d;

        public static final int micropay_help_weixin = 0x7f02004e;

        public static final int micropay_help_zfb = 0x7f02004f;

        public static final int mine_month = 0x7f020050;

        public static final int mine_normal = 0x7f020051;

        public static final int mine_pay = 0x7f020052;

        public static final int mine_press = 0x7f020053;

        public static final int mine_today = 0x7f020054;

        public static final int mine_week = 0x7f020055;

        public static final int more_text_clicked_background = 0x7f020056;

        public static final int my_process_loading = 0x7f020057;

        public static final int n_code_bg = 0x7f020058;

        public static final int n_code_blue_bg = 0x7f020059;

        public static final int n_code_green_bg = 0x7f02005a;

        public static final int n_icon_rotating = 0x7f02005b;

        public static final int n_icon_share = 0x7f02005c;

        public static final int n_icon_share_on = 0x7f02005d;

        public static final int n_info_bottom_bg = 0x7f02005e;

        public static final int n_info_bottom_bg_up = 0x7f02005f;

        public static final int n_line = 0x7f020060;

        public static final int n_pay_right = 0x7f020061;

        public static final int n_pay_weixin = 0x7f020062;

        public static final int n_right_select = 0x7f020063;

        public static final int n_top_buttom = 0x7f020064;

        public static final int n_top_buttom_on = 0x7f020065;

        public static final int no_data = 0x7f020066;

        public static final int pay_bar_bg = 0x7f020067;

        public static final int pay_bar_choose = 0x7f020068;

        public static final int pay_success = 0x7f020069;

        public static final int popup_bg = 0x7f02006a;

        public static final int process_loading = 0x7f02006b;

        public static final int qq = 0x7f02006c;

        public static final int qq_logo = 0x7f02006d;

        public static final int qq_scan_logo = 0x7f02006e;

        public static final int red_button_background = 0x7f02006f;

        public static final int refresh = 0x7f020070;

        public static final int refresh_button = 0x7f020071;

        public static final int refresh_push = 0x7f020072;

        public static final int refund = 0x7f020073;

        public static final int return_to_main = 0x7f020074;

        public static final int scan_line = 0x7f020075;

        public static final int scan_mask = 0x7f020076;

        public static final int search = 0x7f020077;

        public static final int select_data = 0x7f020078;

        public static final int selector_button_login = 0x7f020079;

        public static final int selector_radiobutton = 0x7f02007a;

        public static final int shape_bg = 0x7f02007b;

        public static final int shape_button = 0x7f02007c;

        public static final int shape_button1 = 0x7f02007d;

        public static final int shape_linkman = 0x7f02007e;

        public static final int shape_pay_button = 0x7f02007f;

        public static final int shape_reg = 0x7f020080;

        public static final int shape_reg_down = 0x7f020081;

        public static final int sm_qq = 0x7f020082;

        public static final int sm_wx = 0x7f020083;

        public static final int sm_zfb = 0x7f020084;

        public static final int success_bow = 0x7f020085;

        public static final int success_circle = 0x7f020086;

        public static final int text_clicked_background = 0x7f020087;

        public static final int text_color = 0x7f020088;

        public static final int title = 0x7f020089;

        public static final int title_background = 0x7f02008a;

        public static final int title_bg = 0x7f02008b;

        public static final int update = 0x7f02008c;

        public static final int update_bg1 = 0x7f02008d;

        public static final int warning_circle = 0x7f02008e;

        public static final int warning_sigh = 0x7f02008f;

        public static final int welcome_go_btn_pressed = 0x7f020090;

        public static final int wrong = 0x7f020091;

        public static final int wx = 0x7f020092;

        public static final int wx_logo = 0x7f020093;

        public static final int wx_scan_logo = 0x7f020094;

        public static final int xlistview_arrow = 0x7f020095;

        public static final int zfb = 0x7f020096;

        public static final int zfb_logo = 0x7f020097;

        public static final int zfb_scan_logo = 0x7f020098;

        public static final int zx_code_line = 0x7f020099;

    }

    public static final class id
    {

        public static final int AlipayTitle = 0x7f060066;

        public static final int action_share = 0x7f0600f3;

        public static final int as_tv_money = 0x7f06004a;

        public static final int as_tv_ordernum = 0x7f060048;

        public static final int as_tv_othernum = 0x7f060049;

        public static final int as_tv_state = 0x7f06004b;

        public static final int as_tv_time = 0x7f060047;

        public static final int at_lv_moneydetail = 0x7f060053;

        public static final int at_tv_trademoney = 0x7f060052;

        public static final int at_tv_tradenum = 0x7f060051;

        public static final int auto_focus = 0x7f060003;

        public static final int back = 0x7f060016;

        public static final int backLogin = 0x7f06009b;

        public static final int body = 0x7f0600a6;

        public static final int bottom_mask = 0x7f060036;

        public static final int bt_commit = 0x7f06001a;

        public static final int btnCancel = 0x7f060074;

        public static final int btnOk = 0x7f060076;

        public static final int btn_jump = 0x7f06001c;

        public static final int btn_query_tuikuan = 0x7f060096;

        public static final int btn_refresh = 0x7f060067;

        public static final int btn_register = 0x7f060046;

        public static final int btn_start = 0x7f06001d;

        public static final int cancel_button = 0x7f060062;

        public static final int capture_containter = 0x7f060031;

        public static final int capture_crop_layout = 0x7f060034;

        public static final int capture_preview = 0x7f060032;

        public static final int capture_scan_line = 0x7f060035;

        public static final int choice = 0x7f0600aa;

        public static final int company = 0x7f060095;

        public static final int confirm_button = 0x7f060063;

        public static final int content = 0x7f060072;

        public static final int content_text = 0x7f060061;

        public static final int custom_image = 0x7f060056;

        public static final int decode = 0x7f060004;

        public static final int decode_failed = 0x7f060005;

        public static final int decode_succeeded = 0x7f060006;

        public static final int del_img = 0x7f0600e8;

        public static final int del_rl = 0x7f0600e7;

        public static final int delete = 0x7f060085;

        public static final int dialog = 0x7f060078;

        public static final int dialog_button_group = 0x7f06006c;

        public static final int dialog_content_view = 0x7f06006b;

        public static final int dialog_divider = 0x7f060069;

        public static final int dialog_message = 0x7f06006a;

        public static final int dialog_prompt = 0x7f0600a4;

        public static final int dialog_split_v = 0x7f06006e;

        public static final int dialog_title = 0x7f060068;

        public static final int edit = 0x7f060084;

        public static final int eight_button = 0x7f0600e3;

        public static final int encode_failed = 0x7f060007;

        public static final int encode_succeeded = 0x7f060008;

        public static final int error_frame = 0x7f060057;

        public static final int error_x = 0x7f060058;

        public static final int etInputMoney = 0x7f06000f;

        public static final int etInputOrder = 0x7f060013;

        public static final int et_already_password = 0x7f060017;

        public static final int et_company = 0x7f060043;

        public static final int et_conpamy_number = 0x7f06004e;

        public static final int et_money = 0x7f0600d8;

        public static final int et_new_password = 0x7f060018;

        public static final int et_pwd = 0x7f060045;

        public static final int et_refund_money = 0x7f06007b;

        public static final int et_search = 0x7f0600d2;

        public static final int et_search_refund = 0x7f06003b;

        public static final int et_username = 0x7f060044;

        public static final int exit_money = 0x7f06004c;

        public static final int five_button = 0x7f0600e0;

        public static final int forget_password = 0x7f060019;

        public static final int four_button = 0x7f0600df;

        public static final int home_vp = 0x7f06001e;

        public static final int imageView1 = 0x7f06009d;

        public static final int imageView2 = 0x7f06009f;

        public static final int img = 0x7f0600cb;

        public static final int img_no_data = 0x7f0600d7;

        public static final int img_search = 0x7f0600d3;

        public static final int img_search_back = 0x7f06003a;

        public static final int img_search_refund = 0x7f06003c;

        public static final int img_txt = 0x7f0600c7;

        public static final int insert_person = 0x7f060097;

        public static final int insert_person_list = 0x7f060098;

        public static final int iv_code = 0x7f060023;

        public static final int iv_home = 0x7f060020;

        public static final int iv_imgstate = 0x7f0600cd;

        public static final int iv_mine = 0x7f060026;

        public static final int iv_payType = 0x7f0600c2;

        public static final int iv_pay_image = 0x7f0600af;

        public static final int launch_product_query = 0x7f060009;

        public static final int layBack = 0x7f0600ac;

        public static final int left_button = 0x7f06006d;

        public static final int left_mask = 0x7f060037;

        public static final int line_img = 0x7f060075;

        public static final int linearLayout1 = 0x7f060028;

        public static final int list = 0x7f060086;

        public static final int list_back_button = 0x7f06008d;

        public static final int list_transaction_tv1 = 0x7f060088;

        public static final int list_transaction_tv1_refund = 0x7f06007c;

        public static final int list_transaction_tv2 = 0x7f060089;

        public static final int list_transaction_tv2_refund = 0x7f06007d;

        public static final int list_transaction_tv3 = 0x7f06008a;

        public static final int list_transaction_tv3_refund = 0x7f06007e;

        public static final int list_transaction_tv4 = 0x7f06008b;

        public static final int list_transaction_tv4_refund = 0x7f06007f;

        public static final int list_transaction_tv5 = 0x7f06008c;

        public static final int list_transaction_tv5_refund = 0x7f060081;

        public static final int ll_bottom = 0x7f060073;

        public static final int ll_month_money = 0x7f060093;

        public static final int ll_state = 0x7f0600cc;

        public static final int ll_title = 0x7f060070;

        public static final int ll_today_money = 0x7f06008f;

        public static final int ll_week_money = 0x7f060091;

        public static final int ln_bottom = 0x7f060087;

        public static final int loading = 0x7f060055;

        public static final int login = 0x7f060030;

        public static final int lv_refund = 0x7f060039;

        public static final int lv_search = 0x7f0600d6;

        public static final int lv_search_refund = 0x7f060041;

        public static final int mainView = 0x7f060064;

        public static final int mask_left = 0x7f06005b;

        public static final int mask_right = 0x7f06005a;

        public static final int mchId = 0x7f0600a7;

        public static final int micropay_help_img = 0x7f06008e;

        public static final int nine_button = 0x7f0600e4;

        public static final int one_button = 0x7f0600dc;

        public static final int orderNo = 0x7f0600a8;

        public static final int order_back = 0x7f0600a5;

        public static final int order_list = 0x7f060015;

        public static final int order_query = 0x7f060014;

        public static final int password = 0x7f060083;

        public static final int pay_complete = 0x7f0600c4;

        public static final int pay_finsh = 0x7f0600ad;

        public static final int pay_help_ico = 0x7f0600c8;

        public static final int pay_img_lay = 0x7f0600ae;

        public static final int pay_lay_back = 0x7f0600c6;

        public static final int pay_lay_titlebar = 0x7f0600c5;

        public static final int pay_logo_lay = 0x7f0600b1;

        public static final int pay_logo_title = 0x7f0600b2;

        public static final int pay_money = 0x7f0600da;

        public static final int pay_stop = 0x7f060077;

        public static final int pay_title = 0x7f0600c9;

        public static final int pay_tv_dialog = 0x7f060079;

        public static final int pay_tv_info = 0x7f0600d1;

        public static final int pay_wx_str = 0x7f0600ce;

        public static final int personManager = 0x7f060099;

        public static final int phoneNumber = 0x7f06004d;

        public static final int please_input_company_num = 0x7f06002c;

        public static final int please_input_password = 0x7f06002a;

        public static final int please_input_userName = 0x7f06002e;

        public static final int point_button = 0x7f0600e6;

        public static final int pos_pay = 0x7f0600ab;

        public static final int progress = 0x7f0600e9;

        public static final int progressWheel = 0x7f06005f;

        public static final int progress_dialog = 0x7f06005e;

        public static final int qq_scan = 0x7f0600a0;

        public static final int quit = 0x7f06000a;

        public static final int refund = 0x7f0600db;

        public static final int refund_number = 0x7f06003f;

        public static final int refund_total = 0x7f060040;

        public static final int register_back = 0x7f060042;

        public static final int restart_preview = 0x7f06000b;

        public static final int return_scan_result = 0x7f06000c;

        public static final int right_button = 0x7f06006f;

        public static final int right_mask = 0x7f060038;

        public static final int rl_pay_mch = 0x7f0600b7;

        public static final int rl_pay_success_orderNo = 0x7f0600b3;

        public static final int rl_pay_success_state = 0x7f0600bb;

        public static final int rl_pay_success_time = 0x7f0600bf;

        public static final int search_book_contents_failed = 0x7f06000d;

        public static final int search_book_contents_succeeded = 0x7f06000e;

        public static final int send = 0x7f060050;

        public static final int seven_button = 0x7f0600e2;

        public static final int six_button = 0x7f0600e1;

        public static final int sms = 0x7f06004f;

        public static final int spinnerPayType = 0x7f060010;

        public static final int spinnerText = 0x7f060011;

        public static final int submitPay = 0x7f060012;

        public static final int success_frame = 0x7f060059;

        public static final int success_tick = 0x7f06005c;

        public static final int tab_code = 0x7f060022;

        public static final int tab_home = 0x7f06001f;

        public static final int tab_mine = 0x7f060025;

        public static final int textView1 = 0x7f06002d;

        public static final int three_button = 0x7f0600de;

        public static final int title = 0x7f060071;

        public static final int title_text = 0x7f060060;

        public static final int top_mask = 0x7f060033;

        public static final int total = 0x7f060080;

        public static final int total_fee = 0x7f0600a9;

        public static final int transaction_lv = 0x7f060054;

        public static final int tv_bank = 0x7f0600c3;

        public static final int tv_code = 0x7f060024;

        public static final int tv_company_num = 0x7f06002b;

        public static final int tv_end_time = 0x7f0600d5;

        public static final int tv_end_time_refund = 0x7f06003e;

        public static final int tv_home = 0x7f060021;

        public static final int tv_info = 0x7f0600b0;

        public static final int tv_mine = 0x7f060027;

        public static final int tv_money = 0x7f06007a;

        public static final int tv_month_money = 0x7f060094;

        public static final int tv_orderNo = 0x7f0600b9;

        public static final int tv_order_state = 0x7f0600be;

        public static final int tv_order_success_time_title = 0x7f0600c0;

        public static final int tv_order_success_title = 0x7f0600b4;

        public static final int tv_order_time = 0x7f0600c1;

        public static final int tv_payMoney = 0x7f0600ca;

        public static final int tv_pay_body = 0x7f0600b5;

        public static final int tv_pay_info = 0x7f0600cf;

        public static final int tv_pay_mch = 0x7f0600b6;

        public static final int tv_pay_mch_order = 0x7f0600b8;

        public static final int tv_pay_tel = 0x7f0600d0;

        public static final int tv_pay_transNo = 0x7f0600ba;

        public static final int tv_pay_wx_order = 0x7f0600bd;

        public static final int tv_start_time = 0x7f0600d4;

        public static final int tv_start_time_refund = 0x7f06003d;

        public static final int tv_title = 0x7f060029;

        public static final int tv_today_money = 0x7f060090;

        public static final int tv_userName = 0x7f06002f;

        public static final int tv_week_money = 0x7f060092;

        public static final int two_button = 0x7f0600dd;

        public static final int tx_pay_wx_title = 0x7f0600bc;

        public static final int updateapplication = 0x7f06009a;

        public static final int user = 0x7f060082;

        public static final int viewPager = 0x7f06001b;

        public static final int warning_frame = 0x7f06005d;

        public static final int webView = 0x7f060065;

        public static final int wrong_img = 0x7f0600d9;

        public static final int wx_app = 0x7f0600a2;

        public static final int wx_scan = 0x7f06009c;

        public static final int wxpay = 0x7f06009e;

        public static final int x = 0x7f060000;

        public static final int xlistview_footer_content = 0x7f0600ea;

        public static final int xlistview_footer_hint_textview = 0x7f0600ec;

        public static final int xlistview_footer_progressbar = 0x7f0600eb;

        public static final int xlistview_header_arrow = 0x7f0600f1;

        public static final int xlistview_header_content = 0x7f0600ed;

        public static final int xlistview_header_hint_textview = 0x7f0600ef;

        public static final int xlistview_header_progressbar = 0x7f0600f2;

        public static final int xlistview_header_text = 0x7f0600ee;

        public static final int xlistview_header_time = 0x7f0600f0;

        public static final int y = 0x7f060001;

        public static final int z = 0x7f060002;

        public static final int zero_button = 0x7f0600e5;

        public static final int zfb_app = 0x7f0600a3;

        public static final int zfb_scan = 0x7f0600a1;

    }

    public static final class layout
    {

        public static final int activity_edit_password = 0x7f030000;

        public static final int activity_guide = 0x7f030001;

        public static final int activity_home = 0x7f030002;

        public static final int activity_home_bottom = 0x7f030003;

        public static final int activity_login = 0x7f030004;

        public static final int activity_main = 0x7f030005;

        public static final int activity_mine = 0x7f030006;

        public static final int activity_qr_scan = 0x7f030007;

        public static final int activity_refund = 0x7f030008;

        public static final int activity_refund_list = 0x7f030009;

        public static final int activity_register_person = 0x7f03000a;

        public static final int activity_scanrefund = 0x7f03000b;

        public static final int activity_smsforget = 0x7f03000c;

        public static final int activity_splash = 0x7f03000d;

        public static final int activity_todaydetail = 0x7f03000e;

        public static final int activity_transaction = 0x7f03000f;

        public static final int admin_change_person_password = 0x7f030010;

        public static final int alert_dialog = 0x7f030011;

        public static final int alipay = 0x7f030012;

        public static final int alipay_title = 0x7f030013;

        public static final int dialog_alert = 0x7f030014;

        public static final int dialog_info = 0x7f030015;

        public static final int dialog_progressinfo = 0x7f030016;

        public static final int dialog_refund_cord = 0x7f030017;

        public static final int item_list_refund = 0x7f030018;

        public static final int item_person = 0x7f030019;

        public static final int list_activity_refund = 0x7f03001a;

        public static final int list_person = 0x7f03001b;

        public static final int list_transaction = 0x7f03001c;

        public static final int micropay_help_layout = 0x7f03001d;

        public static final int mysetting = 0x7f03001e;

        public static final int no_update = 0x7f03001f;

        public static final int pay_dialog_check = 0x7f030020;

        public static final int pay_main = 0x7f030021;

        public static final int pay_result = 0x7f030022;

        public static final int pay_results = 0x7f030023;

        public static final int pay_show_qrcode = 0x7f030024;

        public static final int search_data = 0x7f030025;

        public static final int tab_home = 0x7f030026;

        public static final int tt_update_progress = 0x7f030027;

        public static final int xlistview_footer = 0x7f030028;

        public static final int xlistview_header = 0x7f030029;

    }

    public static final class menu
    {

        public static final int main = 0x7f0c0000;

    }

    public static final class raw
    {

        public static final int beep = 0x7f050000;

    }

    public static final class string
    {

        public static final int LOADING = 0x7f090007;

        public static final int action_cancel = 0x7f090034;

        public static final int action_count = 0x7f09002f;

        public static final int action_pay = 0x7f09002d;

        public static final int action_settings = 0x7f090002;

        public static final int action_share = 0x7f090030;

        public static final int action_sourch_null = 0x7f090035;

        public static final int action_stream = 0x7f09002e;

        public static final int app_name = 0x7f090000;

        public static final int app_send = 0x7f090017;

        public static final int app_tip = 0x7f090016;

        public static final int buy = 0x7f090029;

        public static final int cancel = 0x7f09000a;

        public static final int cancel_install_alipay = 0x7f090011;

        public static final int cancel_install_msp = 0x7f090010;

        public static final int click_bt_submit = 0x7f090025;

        public static final int close_order_dialog_text = 0x7f090050;

        public static final int confirm_title = 0x7f090008;

        public static final int content_description_icon = 0x7f09000b;

        public static final int default_progressbar = 0x7f090003;

        public static final int dialog_cancel = 0x7f090006;

        public static final int dialog_default_title = 0x7f090004;

        public static final int dialog_ok = 0x7f090005;

        public static final int dialog_title_prompt = 0x7f090037;

        public static final int download = 0x7f09000e;

        public static final int download_fail = 0x7f09000f;

        public static final int ensure = 0x7f090009;

        public static final int et_input_money = 0x7f09001f;

        public static final int et_input_order_des = 0x7f090020;

        public static final int get_access_token_fail = 0x7f09001a;

        public static final int get_access_token_succ = 0x7f090019;

        public static final int get_close_order_interface = 0x7f09005a;

        public static final int get_order_details_fail = 0x7f090052;

        public static final int get_order_details_success = 0x7f090051;

        public static final int get_order_jiekou_fail = 0x7f090054;

        public static final int get_order_jiekou_success = 0x7f090053;

        public static final int get_order_query_interface = 0x7f090059;

        public static final int get_prepayid_fail = 0x7f09001c;

        public static final int get_prepayid_succ = 0x7f09001b;

        public static final int get_query_refund_interface = 0x7f09005b;

        public static final int get_reveres_fail = 0x7f090056;

        public static final int get_reveres_succ = 0x7f090055;

        public static final int getting_access_token = 0x7f090018;

        public static final int getting_all_access = 0x7f090031;

        public static final int getting_prepayid = 0x7f09001d;

        public static final int greater_one = 0x7f090026;

        public static final int hello_world = 0x7f090001;

        public static final int home_bottom_first = 0x7f090049;

        public static final int home_bottom_second = 0x7f09004a;

        public static final int home_bottom_third = 0x7f09004b;

        public static final int install_alipay = 0x7f090014;

        public static final int install_msp = 0x7f090013;

        public static final int loading = 0x7f09002a;

        public static final int new_token = 0x7f090028;

        public static final int no_token_id = 0x7f090027;

        public static final int order_close_fail = 0x7f090058;

        public static final int order_close_success = 0x7f090057;

        public static final int order_id = 0x7f09002c;

        public static final int order_query = 0x7f09002b;

        public static final int order_success = 0x7f090033;

        public static final int pay_qq_order_no = 0x7f090041;

        public static final int pay_rcode_info = 0x7f090039;

        public static final int pay_result_callback_msg = 0x7f090032;

        public static final int pay_spay_info = 0x7f090042;

        public static final int pay_str_btnOk = 0x7f09003c;

        public static final int pay_str_txtCancel = 0x7f09003d;

        public static final int pay_success_prompt = 0x7f090038;

        public static final int pay_title = 0x7f090015;

        public static final int pay_title_qq = 0x7f090044;

        public static final int pay_title_zfb = 0x7f090043;

        public static final int pay_unFinished = 0x7f09003b;

        public static final int pay_wx_state_info = 0x7f09003e;

        public static final int pay_zfb_order_no = 0x7f090040;

        public static final int pay_zfb_rcode_info = 0x7f09003a;

        public static final int pay_zfb_scan_state_info = 0x7f09003f;

        public static final int paying = 0x7f09001e;

        public static final int processing = 0x7f09000d;

        public static final int query_order_success = 0x7f09004d;

        public static final int receive_card = 0x7f09005d;

        public static final int redo = 0x7f090012;

        public static final int refresh = 0x7f09000c;

        public static final int refund_money = 0x7f090060;

        public static final int result_bottom = 0x7f09005e;

        public static final int reveres = 0x7f09004f;

        public static final int scan_text = 0x7f090048;

        public static final int scan_tips = 0x7f09004c;

        public static final int select_pay_type = 0x7f090024;

        public static final int splash = 0x7f09005c;

        public static final int st_pay_info = 0x7f090045;

        public static final int st_pay_info_dg = 0x7f090046;

        public static final int st_pay_tel_dg = 0x7f090047;

        public static final int submit_pay = 0x7f090021;

        public static final int tel_phone = 0x7f09005f;

        public static final int use_cancel = 0x7f09004e;

        public static final int versions_check_no = 0x7f090023;

        public static final int versions_check_ok = 0x7f090022;

        public static final int wft_title = 0x7f090036;

        public static final int xlistview_footer_hint_normal = 0x7f090065;

        public static final int xlistview_footer_hint_ready = 0x7f090066;

        public static final int xlistview_header_hint_loading = 0x7f090063;

        public static final int xlistview_header_hint_normal = 0x7f090061;

        public static final int xlistview_header_hint_ready = 0x7f090062;

        public static final int xlistview_header_last_time = 0x7f090064;

    }

    public static final class style
    {

        public static final int AlertDialog = 0x7f0a0004;

        public static final int AllText_simple = 0x7f0a0005;

        public static final int AppBaseTheme = 0x7f0a0002;

        public static final int AppTheme = 0x7f0a0003;

        public static final int MoreText = 0x7f0a0006;

        public static final int TitleBar = 0x7f0a0008;

        public static final int add_person_tv_style = 0x7f0a000d;

        public static final int alert_dialog = 0x7f0a0000;

        public static final int dialog_blue_button = 0x7f0a0001;

        public static final int my_dialog = 0x7f0a0009;

        public static final int pay_SettingMoreText = 0x7f0a0007;

        public static final int radio_button = 0x7f0a000c;

        public static final int text_lable = 0x7f0a000b;

        public static final int title_style = 0x7f0a000a;

    }

    public static final class styleable
    {

        public static final int[] ProgressWheel;

        public static final int ProgressWheel_matProg_barColor = 0x00000001;

        public static final int ProgressWheel_matProg_barSpinCycleTime = 0x00000005;

        public static final int ProgressWheel_matProg_barWidth = 0x00000008;

        public static final int ProgressWheel_matProg_circleRadius = 0x00000006;

        public static final int ProgressWheel_matProg_fillRadius = 0x00000007;

        public static final int ProgressWheel_matProg_linearProgress = 0x00000009;

        public static final int ProgressWheel_matProg_progressIndeterminate = 0x00000000;

        public static final int ProgressWheel_matProg_rimColor = 0x00000002;

        public static final int ProgressWheel_matProg_rimWidth = 0x00000003;

        public static final int ProgressWheel_matProg_spinSpeed = 0x00000004;

        public static final int[] Rotate3dAnimation;

        public static final int Rotate3dAnimation_fromDeg = 0x00000001;

        public static final int Rotate3dAnimation_pivotX = 0x00000003;

        public static final int Rotate3dAnimation_pivotY = 0x00000004;

        public static final int Rotate3dAnimation_rollType = 0x00000000;

        public static final int Rotate3dAnimation_toDeg = 0x00000002;



        static
        {
            int[] progressWheelAttrs = new int[10];
            progressWheelAttrs[0] = 0x7f010005;
            progressWheelAttrs[1] = 0x7f010006;
            progressWheelAttrs[2] = 0x7f010007;
            progressWheelAttrs[3] = 0x7f010008;
            progressWheelAttrs[4] = 0x7f010009;
            progressWheelAttrs[5] = 0x7f01000a;
            progressWheelAttrs[6] = 0x7f01000b;
            progressWheelAttrs[7] = 0x7f01000c;
            progressWheelAttrs[8] = 0x7f01000d;
            progressWheelAttrs[9] = 0x7f01000e;
            ProgressWheel = progressWheelAttrs;
            int[] rotateAttrs = new int[5];
            rotateAttrs[0] = 0x7f010000;
            rotateAttrs[1] = 0x7f010001;
            rotateAttrs[2] = 0x7f010002;
            rotateAttrs[3] = 0x7f010003;
            rotateAttrs[4] = 0x7f010004;
            Rotate3dAnimation = rotateAttrs;
        }



    }
}
