/*
 * Serializable pair of string fields, title and id, with no logic.
 */
package com.quaberio.yujian.reader.bean;

import java.io.Serializable;

public class HotKey implements Serializable {
    public String title, id;
}
