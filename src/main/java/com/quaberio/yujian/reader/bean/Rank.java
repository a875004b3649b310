/*
 * Groups ranked books under a title; isSelect is local selection state and defaults to false.
 */
package com.quaberio.yujian.reader.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 排行
 */
public class Rank implements Serializable{

	public String title;
	public String info;
	public ArrayList<RankBook> book;
	public String update_time;

	/**
	 * 自定义变量，是否选中
	 */
	public boolean isSelect;
}
