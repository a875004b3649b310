package com.quaberio.yujian.reader.bean;

/**
 * Getter and setter model for one chapter. Defaults are chapter id 1, zero words, zero price and
 * mIsVip 1, while the name starts null.
 */
public class QReaderChapInfo {

	private int mChapId = 1;
	private String mChapName;

	private int mWords = 0;
	private int mPrice = 0;
	private int mIsVip = 1;

	public int getChapId() {
		return mChapId;
	}

	public void setChapId(int mChapId) {
		this.mChapId = mChapId;
	}

	public String getChapName() {
		return mChapName;
	}

	public void setChapName(String chapName) {
		this.mChapName = chapName;
	}

	public void setWords(int mWords) {
		this.mWords = mWords;
	}

	public int getWords() {
		return mWords;
	}

	public void setPrice(int mPrice) {
		this.mPrice = mPrice;
	}

	public int getPrice() {
		return mPrice;
	}

	/**
	 * The accessors spell the flag IsVIP while the field is mIsVip, and any int is accepted.
	 */
	public void setIsVIP(int mIsVip) {
		this.mIsVip = mIsVip;
	}

	public int getIsVIP() {
		return mIsVip;
	}
}
