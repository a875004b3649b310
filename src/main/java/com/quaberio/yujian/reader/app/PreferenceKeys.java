/*
 * Keys for stored preferences. Each value is pre_key_ followed by the lower-cased constant name
 * without its KEY_ prefix. Changing a value leaves anything already saved under the old key
 * unreachable.
 */
package com.quaberio.yujian.reader.app;

public class PreferenceKeys {
    public static final String KEY_DELETE_BOOK_RESOURCE = "pre_key_delete_book_resource";
    public static final String KEY_SCREEN_LIGHT = "pre_key_screen_light";
    public static final String KEY_FOLLOW_SETTING_LIGHT = "pre_key_follow_setting_light";
    public static final String KEY_KT_VIP_CLICK_TIME = "pre_key_kt_vip_click_time";
    public static final String KEY_PAY_COIN_CLICK_TIME = "pre_key_pay_coin_click_time";
    public static final String KEY_USERCENTER_CLICK_TIME = "pre_key_usercenter_click_time";
    public static final String KEY_LQJB_CLICK_TIME = "pre_key_lqjb_click_time";
    public static final String KEY_APP_CHECK_VERSION = "pre_key_app_check_version";
    
    /**
     * This key is distinct from KEY_LQJB_CLICK_TIME and is stored separately.
     */
    public static final String KEY_LQJB = "pre_key_lqjb";
    
    public static final String KEY_DRAWER_OPEN = "pre_key_drawer_open";
    public static final String KEY_AUTO_BUY = "pre_key_auto_buy";
    public static final String KEY_FIRST_AUTO_BUY = "pre_key_first_auto_buy";

    public static final String KEY_FIRST_SHOW_READ_HELP = "pre_key_first_show_read_help";
    
    public static final String KEY_DOWN_CHAPTER = "pre_key_down_chapter";
}
