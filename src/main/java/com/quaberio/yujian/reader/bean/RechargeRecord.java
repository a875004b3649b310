/*
 * One recharge history entry; money and time are Strings, and status and type are ints.
 */
package com.quaberio.yujian.reader.bean;

import java.io.Serializable;

/**
 * 充值记录
 */
public class RechargeRecord implements Serializable {

	public String good_name;
	public String money;
	public String time;
	public String info;
	public int status;
	public int type;
}
