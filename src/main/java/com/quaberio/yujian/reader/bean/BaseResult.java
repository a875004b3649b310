/*
 * Server reply holding a code, a message and a data string; RecordApi passes data on.
 */
package com.quaberio.yujian.reader.bean;

import java.io.Serializable;

public class BaseResult implements Serializable {
    public int code;
    public String msg, data;
}
