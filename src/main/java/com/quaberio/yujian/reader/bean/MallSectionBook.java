/*
 * Serializable book entry made of string fields plus two int fields, recommend_num and is_over.
 */
package com.quaberio.yujian.reader.bean;

import java.io.Serializable;

public class MallSectionBook implements Serializable {
    public String id, book_name, title, description, tags, catgory_name, source, image_link, word_num,author;
    public int recommend_num, is_over;

    /**
     * The output leaves out book_name, tags and source. Strings are quoted except id, and the two
     * ints are printed bare.
     */
    public String toString() {
        return "MallSectionBook{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", catgory_name='" + catgory_name + '\'' +
                ", image_link='" + image_link + '\'' +
                ", word_num='" + word_num + '\'' +
                ", author='" + author + '\'' +
                ", recommend_num=" + recommend_num +
                ", is_over=" + is_over +
                '}';
    }
}
