/*
 * Serializable menu entry of a title and an image link, with a toString that quotes both fields.
 */
package com.quaberio.yujian.reader.bean;

import java.io.Serializable;

/**
 * 商城项
 */
public class MallMenuData implements Serializable {
    public String title, image_link;

    public String toString() {
        return "MallMenuData{" +
                "title='" + title + '\'' +
                ", image_link='" + image_link + '\'' +
                '}';
    }
}
