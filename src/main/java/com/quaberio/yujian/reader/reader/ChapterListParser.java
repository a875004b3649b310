/*
 * Turns a chapter-list JSON string into a QReaderChapListInfo by reading the "chapterinfo" array
 * and copying each element's id, words, price, is_pay and title into a QReaderChapInfo. Callers
 * can tell the outcomes apart: null for empty or unparsable input, and an empty info object when
 * the array is missing or empty.
 */
package com.quaberio.yujian.reader.reader;

import android.text.TextUtils;

import com.quaberio.yujian.reader.bean.QReaderChapInfo;
import com.quaberio.yujian.reader.bean.QReaderChapListInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 解析章节的json
 *
 */

public class ChapterListParser {
  public static QReaderChapListInfo parseChapterList(String json) {
    if (TextUtils.isEmpty(json)) {
      return null;
    }

    QReaderChapListInfo chapList;
    try {
      JSONObject jsonObj = new JSONObject(json);
      JSONArray chapterInfos = jsonObj.optJSONArray("chapterinfo");
      if (chapterInfos == null || chapterInfos.length() == 0) {
        return new QReaderChapListInfo();
      }

      chapList = new QReaderChapListInfo();

      ArrayList<QReaderChapInfo> chapters = new ArrayList<QReaderChapInfo>();
      for (int i = 0; i < chapterInfos.length(); i++) {
        // An element that is not an object yields null here, the next line throws, and the catch
        // makes the whole parse return null.
        JSONObject obj = chapterInfos.optJSONObject(i);
        int chapId = obj.optInt("id", 1);
        int words = obj.optInt("words", 0);
        int price = obj.optInt("price", 0);
        // A missing is_pay defaults to 1, so that chapter is stored as VIP, and ChapterListAdapter
        // shows its icon for any nonzero value.
        int isPay = obj.optInt("is_pay", 1);
        String title = obj.optString("title", "");

        QReaderChapInfo chapterInfo = new QReaderChapInfo();
        chapterInfo.setChapId(chapId);
        chapterInfo.setWords(words);
        chapterInfo.setPrice(price);
        chapterInfo.setChapName(title);
        chapterInfo.setIsVIP(isPay);

        chapters.add(chapterInfo);
      }
      chapList.setChapterinfos(chapters);

      return chapList;
    } catch (Exception e) {
      e.printStackTrace();
    }

    return null;
  }
}
