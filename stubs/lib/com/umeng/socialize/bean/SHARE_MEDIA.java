/*
 * Stand-in for the Umeng social SDK's platform list (com.umeng.socialize.bean.SHARE_MEDIA), which
 * is not served by any public repository. Own code written from HReaderSettingAct: the two
 * sign-in platforms it names.
 */
package com.umeng.socialize.bean;

/**
 * The Umeng enum lists many more platforms than these two, so values() and ordinal() here need not
 * match it.
 */
public enum SHARE_MEDIA {
    QQ,
    WEIXIN
}
