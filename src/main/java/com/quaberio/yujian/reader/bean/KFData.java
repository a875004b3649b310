/*
 * Serializable holder for a single list of strings.
 */
package com.quaberio.yujian.reader.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 客服
 */
public class KFData implements Serializable {
    public ArrayList<String> QQ;
}
