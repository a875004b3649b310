/*
 * Mutable status holder. mStatus and mIsVIP start at 0, the strings start empty, mChapId starts at
 * 1 and price at 0.0.
 */
package com.quaberio.yujian.reader.bean;

public class QReaderChapPayStatus
{
	public int mStatus = 0;
	public String mRes = "";
	
	public String msg = "";

	public String mBookId = "";
	public int mChapId = 1;
	public int mIsVIP = 0;

	public String chargeType = "";
	public String chargeDesc = "";
	public double price;
}
