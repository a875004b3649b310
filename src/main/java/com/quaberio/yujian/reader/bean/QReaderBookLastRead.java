/*
 * Plain record of a reading position: book and chapter ids, an offset, a chapter file and name, a
 * time and three extra strings.
 */
package com.quaberio.yujian.reader.bean;

public class QReaderBookLastRead {
	public int mBookId;
	public int mChapId;
	public int mLastOffSet;
	public String mChapFileName = "";
	public String mChapName = "";
	public long mUpTime;
	public String mExr1 = "";
	public String mExr2 = "";
	public String mExr3 = "";

	/**
	 * Prints every field, labelled BookLastRead rather than with the class name.
	 */
	@Override
	public String toString() {
		return "BookLastRead [mBookId=" + mBookId + ", mChapId=" + mChapId + ", mLastOffSet=" + mLastOffSet + ", mChapFileName=" + mChapFileName + ", mChapName="
				+ mChapName + ", mUpTime=" + mUpTime + ", mExr1=" + mExr1 + ", mExr2=" + mExr2 + ", mExr3=" + mExr3 + "]";
	}
}
