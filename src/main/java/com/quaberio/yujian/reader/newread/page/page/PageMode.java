/*
 * The set of page-turn animations the reader can be switched between.
 */
package com.quaberio.yujian.reader.newread.page.page;

/**
 * Page-turn modes; ReaderSettings stores them as MODE_SIMULATION..MODE_SCROLL.
 */
public enum PageMode {
    SIMULATION, COVER, SLIDE, NONE, SCROLL
}
