/*
 * Serializable section with id, title, an int type and a list of books. toString omits id and
 * prints the books through each MallSectionBook's toString.
 */
package com.quaberio.yujian.reader.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * page下section项
 */
public class MallSectionData implements Serializable {
    public String id, title;
    public ArrayList<MallSectionBook> books;
    public int type;

    public String toString() {
        return "MallSectionData{" +
                "type=" + type +
                ", title='" + title + '\'' +
                ", books=" + books +
                '}';
    }
}
