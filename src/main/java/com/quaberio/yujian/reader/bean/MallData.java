/*
 * Serializable payload grouping banner, menu and section lists. toString joins the three lists, so
 * each one renders through its elements' own toString, and a list that was never set prints as
 * null.
 */
package com.quaberio.yujian.reader.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 商城页面数据
 */
public class MallData implements Serializable {
    public ArrayList<MallBannerData> banner;
    public ArrayList<MallMenuData> menu;
    public ArrayList<MallSectionData> sections;

    public String toString() {
        return "MallData{" +
                "banner=" + banner +
                ", menu=" + menu +
                ", sections=" + sections +
                '}';
    }
}
