/*
 * Serializable book id and chapter number, both strings that start empty and are reached through
 * getters and setters.
 */
package com.quaberio.yujian.reader.bean;

import java.io.Serializable;

public class QReaderCheckUpInfo implements Serializable
{
	private String mBookId = "";
	/**
	 * Kept as a string like mBookId, so the setter accepts any text and does no numeric check.
	 */
	private String mChaptNum = "";
	
	public String getmBookId()
	{
		return mBookId;
	}
	public void setmBookId(String mBookId)
	{
		this.mBookId = mBookId;
	}
	public String getmChaptNum()
	{
		return mChaptNum;
	}
	public void setmChaptNum(String mChaptNum)
	{
		this.mChaptNum = mChaptNum;
	}

}
