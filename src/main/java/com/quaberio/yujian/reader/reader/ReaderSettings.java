/*
 * Reads and writes the reader's style settings through PrefUtils: background, text and bar color
 * indexes, font size, night and HuYan modes, page-turn mode, brightness and the follow-system
 * flag. The page-turn mode is stored as one of the MODE_ ints and mapped to and from PageMode,
 * while the page style is stored as its PageStyle ordinal in the background index. Each getter
 * reads preferences afresh, with a default when nothing is saved.
 */
package com.quaberio.yujian.reader.reader;

import com.quaberio.yujian.reader.app.PrefUtils;
import com.quaberio.yujian.reader.app.QReaderApplication;
import com.quaberio.yujian.reader.newread.page.page.PageMode;
import com.quaberio.yujian.reader.newread.page.page.PageStyle;
import com.quaberio.yujian.reader.utils.DensityUtils;
import com.quaberio.yujian.reader.utils.LogUtils;
import com.quaberio.yujian.reader.utils.ResourceUtils;

/**
 * 统一管理阅读样式相关的设置
 *
 */
public class ReaderSettings {
	
	/**
	 * These ints are the stored form of the page-turn mode; changing one changes how values
	 * already saved are read back.
	 */
	public static final int MODE_SIMULATION = 0;//仿真
	public static final int MODE_COVER      = 1;//覆盖
	public static final int MODE_SLIDE      = 2;//平移
	public static final int MODE_NONE       = 3;//无翻页效果
	public static final int MODE_SCROLL     = 4;//上下

	public static final int  DEFAULT_PAGE_MODE = MODE_COVER;

	/**
	 * getPageStyle uses this as a PageStyle ordinal, so by default the third style is chosen.
	 */
	public static final int DEFAULT_BG_INDEX = 2;

  public static void setBgIndex(int index) {
    PrefUtils.putAltInt("hreader_bg_index", index);
  }

  public static int getBgIndex() {
    return PrefUtils.getAltInt("hreader_bg_index", DEFAULT_BG_INDEX);
  }

  public static void setTextColorIndex(int index) {
    PrefUtils.putAltInt("hreader_text_color_index", index);
  }

  public static int getTextColorIndex() {
    return PrefUtils.getAltInt("hreader_text_color_index", 0);
  }

  public static void setTopBottomColorIndex(int index) {
    PrefUtils.putAltInt("hreader_topandbottom_color_index", index);
  }

  public static int getTopBottomColorIndex() {
    return PrefUtils.getAltInt("hreader_topandbottom_color_index", 0);
  }

  public static final int SCREEN_HEIGHT = DensityUtils.getSp16();
  public static void setFontSize(int size) {
    PrefUtils.putAltInt("hreader_font_size", size);
  }

  public static int getFontSize() {
    // Falls back to DensityUtils.getSp18() until a size has been saved.
    return PrefUtils.getAltInt("hreader_font_size",DensityUtils.getSp18());
  }
	public static boolean isNightMode() {
		return PrefUtils.getAltBoolean("hreader_read_night_mode", false);
	}

	public static boolean isHuYanMode() {
		return PrefUtils.getAltBoolean("hreader_read_HuYan_mode", false);
	}
	public static void setHuYanMode(boolean b) {
		PrefUtils.putAltBoolean("hreader_read_HuYan_mode", b);
	}

	public static void setNightMode(boolean b) {
    PrefUtils.putAltBoolean("hreader_read_night_mode", b);
  }

	/**
	 * This key goes through PrefUtils.getInt and putInt2 rather than the Alt variants used for the
	 * style indexes, so reads and writes of it must keep using that pair.
	 */
	public static int getPageModel(){
		int page = PrefUtils.getInt("hreader_page_model",DEFAULT_PAGE_MODE);
		LogUtils.logError("dalongTest","pageModel:"+page);
		return page;
	}
  /**
   * 获取翻页效果
   */
  public static PageMode getPageMode() {
		PageMode currentPageMode = PageMode.SIMULATION;
		int page=getPageModel();
		// A stored value outside 0..4 matches no case and falls back to SIMULATION; a fresh
		// install reads DEFAULT_PAGE_MODE, 1, and gets COVER.
		switch (page) {
			case MODE_SIMULATION:
				currentPageMode= PageMode.SIMULATION;
				break;
			case MODE_COVER:
				currentPageMode= PageMode.COVER;
				break;
			case MODE_SLIDE:
				currentPageMode= PageMode.SLIDE;
				break;
			case MODE_NONE:
				currentPageMode=PageMode.NONE;
				break;
			case MODE_SCROLL:
				currentPageMode=PageMode.SCROLL;
				break;
		}
		return currentPageMode;
	}

  /**
   * 设置翻页效果
   *
   * @param pageMode 翻页效果
   */
  public static void setPageMode(PageMode pageMode) {
		int page=MODE_COVER;
		switch (pageMode) {
			case SIMULATION:
				page= MODE_SIMULATION;
				break;
			case COVER:
				page= MODE_COVER;
				break;
			case SLIDE:
				page= MODE_SLIDE;
				break;
			case NONE:
				page=MODE_NONE;
				break;
			case SCROLL:
				page=MODE_SCROLL;
				break;
		}
		LogUtils.logError("dalongTest","page:"+page);
    PrefUtils.putInt2("hreader_page_model", page);
  }

  /**
   * 获取当前的阅读主题
   */
  public static PageStyle getPageStyle() {
		PageStyle currentPageStyle;
		int bgIndex=getBgIndex();
			PageStyle[] styles = PageStyle.values();
			// The stored index is used directly as an array index, so it must be a valid PageStyle
			// ordinal; setPageStyle keeps that by saving ordinal(). Reordering the enum changes
			// which style saved indexes select.
			currentPageStyle = styles[bgIndex];

			return currentPageStyle;
	}

  /**
   * 保存当前的阅读主题
   *
   * @param pageStyle 阅读主题
   */
  public static void setPageStyle(PageStyle pageStyle) {
		int  bgIndex=pageStyle.ordinal();
    LogUtils.logError("dalongTest","reagBgIndex:"+bgIndex);
    setBgIndex(bgIndex);
	}


  /**
   * 获取标题颜色资源id
   *
   * @return 颜色资源id
   */
  public static int getTitleColor() {
    // Returns a resource id looked up by name, not a color value; callers still resolve it to a
    // color.
    return ResourceUtils.getResourceId(QReaderApplication.appContext, "color", "nb_read_title_color");
  }

  /**
   * 设置是否跟随系统
   */
  public static void setFollowSystem(boolean isFollowSystem){
    PrefUtils.putBoolean2("qreader_is_follow_systeim", isFollowSystem);
  }

  /**
   * 获取是否跟随系统
   */
  public static boolean isFollowSystem(){
    // Returns true until setFollowSystem stores a value.
    return PrefUtils.getBoolean("qreader_is_follow_systeim",true);
  }

  /**
   * <p>获取阅读器亮度</p>
   */
  public static int getBrightness() {
    // Falls back to 125 until a brightness has been saved.
    int readBrightness=PrefUtils.getInt("qreader_read_brightess",125);
    LogUtils.logError("dalongTest","readBrightness:"+readBrightness);
	return readBrightness;
  }

  /**
   * <p>设置阅读器亮度</p>
   *
   * @param n 阅读器亮度
   */
  public static void setBrightness(int n) {
	  LogUtils.logError("dalongTest","brightness:"+n);
	  PrefUtils.putInt2("qreader_read_brightess", n);
  }

}
