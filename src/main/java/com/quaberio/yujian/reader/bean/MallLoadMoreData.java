/*
 * Serializable page of extra section books, together with its Pagine paging values.
 */
package com.quaberio.yujian.reader.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class MallLoadMoreData implements Serializable {
    public Pagine pagine;
    public ArrayList<MallSectionBook> list;
}
