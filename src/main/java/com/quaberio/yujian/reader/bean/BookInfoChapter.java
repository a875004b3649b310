/*
 * Serializable chapter fields: two ints and three strings, with no logic.
 */
package com.quaberio.yujian.reader.bean;

import java.io.Serializable;

public class BookInfoChapter implements Serializable {
    public int id, is_pay;
    public String title, words, total;
}
