/*
 * Serializable item of string fields plus a mutable isSelect boolean.
 */
package com.quaberio.yujian.reader.bean;

import java.io.Serializable;

public class ClassifyData implements Serializable {
    public String id, title, sub_title, num, cover_img;
    public boolean isSelect;
}
