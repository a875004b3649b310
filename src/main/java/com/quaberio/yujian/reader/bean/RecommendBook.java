/*
 * Minimal recommended book entry: an id, a name and a cover image link.
 */
package com.quaberio.yujian.reader.bean;

import java.io.Serializable;

/**
 * 推荐书籍
 */
public class RecommendBook implements Serializable {

	public String id;
	/**
	 * 书名
	 */
	public String book_name;
	/**
	 * 封面
	 */
	public String image_link;
}
