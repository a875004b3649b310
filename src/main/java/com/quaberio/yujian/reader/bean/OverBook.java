/*
 * Serializable book entry whose fields are all strings, none parsed here.
 */
package com.quaberio.yujian.reader.bean;

import java.io.Serializable;

public class OverBook implements Serializable {
    public String id, book_name, catgory, score_num,author, description, word_num, image_link;
}
