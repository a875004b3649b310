/*
 * Describes one recharge option; amounts are Strings, while is_recommend is an int flag.
 */
package com.quaberio.yujian.reader.bean;

import java.io.Serializable;

/**
 * 充值产品选择
 */
public class RechargeProduct implements Serializable {

	public String id;
	public String money;
	public boolean isSelect;
	public String gold_num;
	public String give_gold;
	public int is_recommend;
}
