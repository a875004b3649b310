/*
 * One consume record as Gson fills it in RecordListFragment. Every field is a string, type
 * included.
 */
package com.quaberio.yujian.reader.bean;

import java.io.Serializable;

public class ConsumeRecord implements Serializable {
    public String time, type, book_gold, book_name, chapter;
}
