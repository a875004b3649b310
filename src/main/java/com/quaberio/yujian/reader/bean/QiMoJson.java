/*
 * Carries user attributes as strings, each null until set, except client, which starts at a fixed
 * label.
 */
package com.quaberio.yujian.reader.bean;

import java.io.Serializable;

public class QiMoJson implements Serializable {

    public String isVip;
    public String client = "安卓";
    public String source;
    public String gender;
    public String createTime;
    public String vipExpireDate;
    public String channel;
    public String balance;

}
