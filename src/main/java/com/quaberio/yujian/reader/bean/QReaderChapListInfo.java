/*
 * Wraps a chapter list so it can be looked up either by chapter id or by list position.
 */
package com.quaberio.yujian.reader.bean;

import java.util.List;

public class QReaderChapListInfo {

	private List<QReaderChapInfo> mChapterinfos;


	public List<QReaderChapInfo> getChapterinfos() {
		return mChapterinfos;
	}

	public void setChapterinfos(List<QReaderChapInfo> chapterinfos) {
		this.mChapterinfos = chapterinfos;
	}

	/**
	 * A linear scan returns the first chapter whose id matches, or null when none does. The list
	 * must be set first, or the loop throws NullPointerException.
	 */
	public QReaderChapInfo getByChapterId(int chapter_id) {
		for (QReaderChapInfo chapterinfo : this.mChapterinfos) {
			if (chapterinfo.getChapId() == chapter_id) {
				return chapterinfo;
			}
		}
		return null;
	}

	/**
	 * listId is a zero-based index, not a chapter id. For example, with chapter ids starting at 1,
	 * index 0 returns chapter 1, and an index out of range throws IndexOutOfBoundsException.
	 */
	public QReaderChapInfo getChapterByListId(int listId) {
		return mChapterinfos.get(listId);
	}

	@Override
	public String toString() {
		return "HReaderAppBook{" + 
				"chapterinfo=" + mChapterinfos + '}';
	}

}
