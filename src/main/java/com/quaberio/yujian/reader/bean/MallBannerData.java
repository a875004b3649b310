/*
 * Serializable banner entry of three strings. toString prints content unquoted and type and image
 * in single quotes.
 */
package com.quaberio.yujian.reader.bean;

import java.io.Serializable;

/**
 * banner
 */
public class MallBannerData implements Serializable {
    public String content, type, image;

    public String toString() {
        return "MallBannerData{" +
                "content=" + content +
                ", type='" + type + '\'' +
                ", image='" + image + '\'' +
                '}';
    }
}
