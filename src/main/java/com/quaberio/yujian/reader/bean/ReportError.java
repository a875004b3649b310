/*
 * Pairs a correction label, fixed at construction, with a selection flag that starts false.
 */
package com.quaberio.yujian.reader.bean;

import java.io.Serializable;

/**
 * 
 * 类描述: 书籍纠错内容
 *
 */

public class ReportError implements Serializable{

	public String title;
	public boolean isSelect = false;
	
	public ReportError(String title){
		this.title = title;
	}
}
