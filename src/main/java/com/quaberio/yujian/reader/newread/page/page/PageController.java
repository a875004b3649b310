/*
 * Callback through which the page-turn mode and background choices reach the reader.
 */
package com.quaberio.yujian.reader.newread.page.page;

/**
 * Implemented by the reader; ReaderTypeDialog and ReadBgAdapter report the user's picks to it.
 */
public interface PageController {
    void setPageMode(PageMode pageMode);

    void onStyleSelected(PageStyle pageStyle, int position);
}
