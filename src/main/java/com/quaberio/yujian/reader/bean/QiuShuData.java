/*
 * Wraps a single list field, QQ, which stays null until assigned.
 */
package com.quaberio.yujian.reader.bean;

import java.util.ArrayList;

public class QiuShuData {

    public ArrayList<String> QQ;

}
