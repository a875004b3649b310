/*
 * Background choices identified by ordinal, so a constant added anywhere but the end would shift
 * every stored background index.
 */
package com.quaberio.yujian.reader.newread.page.page;

/**
 * Reader backgrounds. The ordinal is the stored background index (ReaderSettings.getPageStyle,
 * ReadBgAdapter positions) and matches the reader's background swatches vb_default, vb_1..vb_8.
 */
public enum PageStyle {
    BG_DEFAULT, BG_1, BG_2, BG_3, BG_4, BG_5, BG_6, BG_7, BG_8
}
