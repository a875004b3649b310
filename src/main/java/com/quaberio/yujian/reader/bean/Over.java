/*
 * Serializable group with an id, a title and a list of OverBook entries.
 */
package com.quaberio.yujian.reader.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 完本
 */
public class Over implements Serializable {
    public String id, title;
    public ArrayList<OverBook> book;
}
