/*
 * Serializable record of a book id, an int status and six extra string slots. The strings default
 * to empty and the status to 0.
 */
package com.quaberio.yujian.reader.bean;

import java.io.Serializable;

public class QReaderAutoInfo implements Serializable
{
	/**
	 * The fixed serialVersionUID lets instances serialized earlier still load after compatible
	 * changes to the class.
	 */
	private static final long serialVersionUID = -504481104002835736L;
	public String mBookId = "";
	public int mStatus = 0;
	public String mKeyExR1 = "";
	public String mKeyExR2 = "";
	public String mKeyExR3 = "";
	public String mKeyExR4 = "";
	public String mKeyExR5 = "";
	public String mKeyExR6 = "";
}
