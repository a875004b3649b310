/*
 * Serializable product entry of string fields, an is_recommend int and a mutable isSelect flag.
 */
package com.quaberio.yujian.reader.bean;

import java.io.Serializable;

public class OpenVipProduct implements Serializable {
    public String id, vip_name, original_money, money;
    public int is_recommend;
    public boolean isSelect;
}
