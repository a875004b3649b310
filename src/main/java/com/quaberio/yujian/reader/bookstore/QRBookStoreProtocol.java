/*
 * Turns JSON text from the book-store server into QReaderBookInfo objects, book lists and a
 * chapter download link. The parsers are static and independent of each other. The single-book
 * parsers return null on null input or on any parse failure, the list parsers return a possibly
 * empty list, and the link parser returns an empty string. Each endpoint spells its keys
 * differently, so each method maps its own key set. A missing field falls back to an empty string
 * or 0, except the finish flag in parserJson2FindBookInfos, which falls back to -1.
 */
package com.quaberio.yujian.reader.bookstore;

import com.quaberio.yujian.reader.bean.QReaderBookInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class QRBookStoreProtocol {

	/**
	 * 解析小说的json书籍数据 
	 * @param info
	 * @return
	 */
	public static QReaderBookInfo parserJson2BookInfoFromInfo(String info) {
		// A null input skips parsing and yields null, the same result as malformed JSON below.
		if (info == null) {
			return null;
		}
		QReaderBookInfo bookInfo = null;
		try {
			bookInfo = new QReaderBookInfo();
			JSONObject jsonObject = new JSONObject(info);
			bookInfo.mBookId = jsonObject.optString("id", "");
			bookInfo.mBookName = jsonObject.optString("name", "");
			bookInfo.mBookAuthor = jsonObject.optString("author", "");
			bookInfo.mBookDes = jsonObject.optString("description", "");
			bookInfo.mBookType2 = jsonObject.optString("catgory", "");
			bookInfo.mCoverURL = jsonObject.optString("image_link", "");
			bookInfo.releaseTime = jsonObject.optString("publish_time", "");
			bookInfo.updateTime = jsonObject.optString("update_time", "");
			bookInfo.words = jsonObject.optString("word_num", "");
			// Chapter, score and read counts stay raw strings in the generic mExtR1 to mExtR3
			// slots and are not converted to numbers.
			bookInfo.mExtR1 = jsonObject.optString("chapter_num", "");
			bookInfo.mExtR2 = jsonObject.optString("score_num", "");
			bookInfo.mExtR3 = jsonObject.optString("read_num", "");
			int serializeFlag = jsonObject.optInt("is_over",0);
			// Only 1 counts as finished; any other value, including a missing key, becomes 0. So
			// is_over 2 gives mBookType 0 and status 连载 (serialized), while is_over 1 gives 1 and
			// 完结 (completed).
			serializeFlag = (serializeFlag == 1) ? 1 : 0;
			bookInfo.mBookType = serializeFlag;
			bookInfo.mFinshFlag = serializeFlag;
			bookInfo.mChapIdlast = jsonObject.optInt("lastChapterId", 0);
			if (serializeFlag == 0) {
				bookInfo.bookStatus="连载";
			}
			if (serializeFlag == 1) {
				bookInfo.bookStatus="完结";
			}
			bookInfo.pirce = jsonObject.optString("word_gold", "");
		} catch (Exception e) {
			e.printStackTrace();
			// Any JSON error discards the partly filled object, so callers get null rather than a
			// half-populated book.
			bookInfo = null;
		}
		
		return bookInfo;
	}

	/**
	 * Parses one search-result object using book_-prefixed keys; the word count is read as a long
	 * into mWords, not into the string field the detail parser fills.
	 */
	public static QReaderBookInfo parserJson2BookInfoFromSearch(String info) {
		if (info == null) {
			return null;
		}
		QReaderBookInfo bookInfo = null;
		try {
			bookInfo = new QReaderBookInfo();
			JSONObject jsonObject = new JSONObject(info);
			bookInfo.mBookId = jsonObject.optString("book_id", "");
			bookInfo.mBookName = jsonObject.optString("book_name", "");
			bookInfo.mBookAuthor = jsonObject.optString("book_author", "");
			bookInfo.mBookDes = jsonObject.optString("book_desc", "");
			bookInfo.mBookType = jsonObject.optInt("book_type", 0);
			bookInfo.mFinshFlag = jsonObject.optInt("finsh_flag", 0);
			bookInfo.mWords = jsonObject.optLong("book_words", 0);
		} catch (Exception e) {
			e.printStackTrace();
			bookInfo = null;
		}
		
		return bookInfo;
	}

	public static ArrayList<QReaderBookInfo> parserJson2BookInfoListFromSearch(
			String json) {
		// The list is created before parsing so that every failure path still returns a non-null
		// list.
		ArrayList<QReaderBookInfo> bookInfoList = new ArrayList<QReaderBookInfo>();
		try {
			JSONArray jsonArrayList = new JSONArray(json);
			if (jsonArrayList.length() > 0) {
				for(int n = 0;n<jsonArrayList.length();n++ ){
					// If an element is not a JSON object this is null and the next line throws;
					// the outer catch then stops the loop, so the result holds only the books
					// parsed before that element.
					JSONObject jsonObject = jsonArrayList.optJSONObject(n);
					QReaderBookInfo bookInfo = new QReaderBookInfo();
					bookInfo.mBookId = jsonObject.optString("bookId", "");
					bookInfo.mBookName = jsonObject.optString("bookName", "");
					bookInfo.mBookAuthor = jsonObject.optString("author", "");
					bookInfo.mBookDes = jsonObject.optString("description", "");
					bookInfo.mWords = jsonObject.optLong("words", 0);
					bookInfo.mKeyWords = jsonObject.optString("keywords", "");
					bookInfo.mChapIdlast = jsonObject.optInt("lastChapterId", 0);
					bookInfoList.add(bookInfo);
				}
			}
		} catch (Exception e) {
			// Any exception, such as a malformed or null array string, ends up here and leaves the
			// list empty or partial.
			e.printStackTrace();
		}
		return bookInfoList;
	}

	/**
	 * 解析获取章节的下载链接 
	 * @return
	 */
	public static String parserChapDownloadURL(String info){
		// Stays empty when parsing fails or downloadUrl is absent, so callers test for an empty
		// string, not null.
		String result = "";
		try {
			JSONObject jsonObject = new JSONObject(info);
			result = jsonObject.optString("downloadUrl", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Parses book entries that carry a cover, publisher and two further type levels, in addition
	 * to the fields the search parsers read.
	 */
	public static ArrayList<QReaderBookInfo> parserJson2FindBookInfos(
			String data) {
		ArrayList<QReaderBookInfo> bookInfoList = new ArrayList<QReaderBookInfo>();
		try {
			JSONArray bookArray = new JSONArray(data);
			if (bookArray.length() > 0) {
				JSONObject objectTemp = null;
				QReaderBookInfo bookInfo = null;
				for (int i = 0; i < bookArray.length(); i++) {
					objectTemp = bookArray.optJSONObject(i);
					bookInfo = new QReaderBookInfo();
					bookInfo.mCoverURL = objectTemp.optString("picUrl", "");
					bookInfo.mBookId = objectTemp.optString("bookId", "");
					bookInfo.mBookName = objectTemp.optString("bookName", "");
					bookInfo.mBookAuthor = objectTemp.optString("author", "");
					bookInfo.mBookPublish = objectTemp.optString("book_publish", "");
					bookInfo.mBookDes = objectTemp.optString("description", "");
					bookInfo.mBookType = objectTemp.optInt("book_type", 0);
					bookInfo.mBookType2 = objectTemp.optString("book_type2", "");
					bookInfo.mBookType3 = objectTemp.optString("book_type3", "");
					bookInfo.mFileType = objectTemp.optInt("file_type", 0);
					bookInfo.mWords = objectTemp.optLong("words", 0);
					// Defaults to -1 here, not 0 as in the other parsers, so a missing flag can be
					// told apart from an explicit 0.
					bookInfo.mFinshFlag = objectTemp.optInt("finsh_flag", -1);
					bookInfoList.add(bookInfo);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bookInfoList;
	}
}
