/*
 * Serializable book record with identity, metadata, file paths, counters, timestamps and six extra
 * string slots, and no logic.
 */
package com.quaberio.yujian.reader.bean;

import java.io.Serializable;

public class QReaderBookInfo implements Serializable {
	/**
	 * The fixed serialVersionUID keeps earlier serialized instances readable after compatible
	 * class changes.
	 */
	private static final long serialVersionUID = -7526007614425651518L;
	/**
	 * mBookId, mBookName, mBookAuthor, mBookDes and mKeyWords have no initializer and start null.
	 * Most other strings start empty.
	 */
	public String mBookId;
	public int mChapIdlast;// 最后一个章节号
	public String mBookName;
	public String mBookAuthor;
	public String mBookPublish = "";// 出版商
	public int mFileType;
	public int mBookType;

	public String mBookType2 = "";
	public String mBookType3 = "";

	public String mCoverURL = "";
	public String mBookDes;
	public String mKeyWords;
	public long mAddTime;
	public long mLastOpenTime;
	public String mBookPath = "";
	public String mCoverPath = "";
	public int mHasUpdate = 0;
	public int mFinshFlag = 0;
	public long mWords;
	public String words = "";
	public String bookStatus = "";
	public String pirce = "";
	public String releaseTime = "";
	public String updateTime = "";
	public String mChapURL = "";
	/**
	 * Chapter numbering starts at 1 by default, not 0.
	 */
	public int mStartChapId = 1;
	public String mExtR1 = "";
	public String mExtR2 = "";
	public String mExtR3 = "";
	public String mExtR4 = "";
	public String mExtR5 = "";
	public String mExtR6 = "";
	/**
	 * Defaults to -1 rather than the int zero the other numeric fields get.
	 */
	public long mId = -1;
}
