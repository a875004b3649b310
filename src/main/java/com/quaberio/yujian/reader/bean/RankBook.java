/*
 * One ranked book entry; every field, rank and hot_num included, is a String that stays null until
 * set.
 */
package com.quaberio.yujian.reader.bean;

import java.io.Serializable;

/**
 * 排行榜列表
 */
public class RankBook implements Serializable {

	public String id;
	/**
	 * 书名
	 */
	public String title;
	/**
	 * 封面
	 */
	public String cover;
	/**
	 * 分类
	 */
	public String catgory;
	/**
	 * 热度值
	 */
	public String hot_num;
	/**
	 * 排序
	 */
	public String rank;
}
