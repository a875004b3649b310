/*
 * Serializable pair of ints, page and pageSize.
 */
package com.quaberio.yujian.reader.bean;

import java.io.Serializable;

public class Pagine implements Serializable {
    public int page, pageSize;
}
