/*
 * Serializable category entry with string ids, a logo URL and a list of recommend_book strings.
 */
package com.quaberio.yujian.reader.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class CateGoryData implements Serializable {
    public String category, logo_url, id, parent_id;
    public ArrayList<String> recommend_book;
}
