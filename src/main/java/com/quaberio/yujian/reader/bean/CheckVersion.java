/*
 * Serializable wrapper whose only field, hd, holds a Version object.
 */
package com.quaberio.yujian.reader.bean;

import java.io.Serializable;

/**
 * 版本
 */
public class CheckVersion implements Serializable {
    public Version hd;
}
