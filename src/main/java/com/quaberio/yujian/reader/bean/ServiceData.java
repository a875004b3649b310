/*
 * Bundles a KFData and a QiuShuData, both null until assigned.
 */
package com.quaberio.yujian.reader.bean;

import java.io.Serializable;

public class ServiceData implements Serializable {

	public KFData kf;
	public QiuShuData qiushu;

}
