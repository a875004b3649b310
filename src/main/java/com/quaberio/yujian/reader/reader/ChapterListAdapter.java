/*
 * Binds a list of chapters to list rows for a book's table of contents. Each row shows the chapter
 * name, an icon when the chapter's VIP flag is nonzero, and a darker text color with a "loaded"
 * drawable when ChapterCacheUtils has a file for that chapter of the current bookId. The row at
 * highlightIndex is drawn in the info color with a looping marquee. The setters swap the list, and
 * setChaptersAndBook also swaps the book and its last-read record; all but setChaptersSilently
 * then ask the list view to redraw.
 */
package com.quaberio.yujian.reader.reader;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quaberio.yujian.R;
import com.quaberio.yujian.reader.bean.QReaderBookLastRead;
import com.quaberio.yujian.reader.bean.QReaderChapInfo;
import com.quaberio.yujian.reader.db.LastReadDao;
import com.quaberio.yujian.reader.utils.FileUtils;
import com.quaberio.yujian.reader.utils.ResourceUtils;
import com.quaberio.yujian.reader.widget.FontView;

import java.util.List;

public class ChapterListAdapter extends BaseAdapter {
  private Context context;
  private List<QReaderChapInfo> chapters;
  private String bookId;

  /** 是否显示所有章节 */
  private boolean showAll;

  /** 上次阅读信息 */
  private QReaderBookLastRead lastRead;
  /**
   * Starts at 0, so the first row is highlighted until setHighlightIndex is called; a value
   * outside 0..getCount()-1 highlights no row.
   */
  private int highlightIndex;

  public ChapterListAdapter(Context context, String bookId, List<QReaderChapInfo> chapters) {
    this.context = context;
    this.bookId = bookId;
    this.chapters = chapters;
    showAll = true;
    // The last-read record is fetched once here and refreshed only by setChaptersAndBook.
    lastRead = LastReadDao.getLastReadByBook(bookId);
  }

  public ChapterListAdapter(Context context, String bookId, List<QReaderChapInfo> chapters, boolean showAll) {
    this.context = context;
    this.bookId = bookId;
    this.chapters = chapters;
    lastRead = LastReadDao.getLastReadByBook(bookId);
    this.showAll = showAll;
  }

  @Override
  public int getCount() {
    // A null list counts as empty, so the list view never calls getView, which indexes chapters
    // without a null check.
    return (chapters == null) ? 0 : chapters.size();
  }

  @Override
  public Object getItem(int position) {
    // Only a null list is guarded; a position outside the list still throws from List.get.
    return (chapters == null) ? null : chapters.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  public void setChapters(List<QReaderChapInfo> chapters) {
    this.chapters = chapters;
    notifyDataSetChanged();
  }

  public List<QReaderChapInfo> getChapters() {
    return this.chapters;
  }

  /**
   * Swaps the list without notifyDataSetChanged, so rows on screen keep the old data until the
   * caller notifies the adapter itself.
   */
  public void setChaptersSilently(List<QReaderChapInfo> chapters) {
    this.chapters = chapters;
  }

  /**
   * Both the cache check in getView and the last-read info follow the given book.
   */
  public void setChaptersAndBook(List<QReaderChapInfo> chapters, String bookId) {
    this.chapters = chapters;
    this.bookId = bookId;
    lastRead = LastReadDao.getLastReadByBook(bookId);
    notifyDataSetChanged();
  }

  public void setHighlightIndex(int highlightIndex) {
    this.highlightIndex = highlightIndex;
    notifyDataSetChanged();
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder holder;
    // Rows are recycled: a fresh row is inflated only when there is no view to reuse, and its
    // children are kept in a ViewHolder tag so later binds skip findViewById. The layout and ids
    // are looked up by name at runtime through ResourceUtils.
    if (convertView == null) {
      convertView = LayoutInflater.from(context).inflate(ResourceUtils.getResourceId(context, "layout",
              "hreader_chapter_list_item"), null);
      holder = new ViewHolder();
      holder.chapterName = (TextView) convertView.findViewById(ResourceUtils.getResourceId(context, "id", "chapter_id"));

      holder.freeIcon = (FontView) convertView.findViewById(ResourceUtils.getResourceId(context, "id",
              "fv_isFree"));
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }

    QReaderChapInfo chapter = chapters.get(position);
    String chapterName = chapter.getChapName();
      holder.chapterName.setText(chapterName);

    // Both branches set visibility because a recycled row may still carry the previous chapter's
    // state; INVISIBLE keeps the icon's space so the names stay aligned.
    if (chapter.getIsVIP() == 0) {
      holder.freeIcon.setVisibility(View.INVISIBLE);
    } else {
      holder.freeIcon.setVisibility(View.VISIBLE);
    }

    //章节文件是否已缓存到本地
    boolean down = FileUtils.isFile(ChapterCacheUtils.chapterFilePath(bookId, chapter.getChapId() + ""));
      // The path is built from bookId and the chapter id as text, so chapter 42 is checked at
      // ChapterCacheUtils.chapterFilePath(bookId, "42"); this file check runs on every bind.
      if (down) {
      int perColor = ResourceUtils.getResourceId(context, "color", "per87Black");
      holder.chapterName.setTextColor(ResourceUtils.getColor2(perColor));
      holder.chapterName.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(com.umeng.socialize.utils.b.a(), R.drawable.selector_category_load), null, null, null);

    } else {
      int perColor54 = ResourceUtils.getResourceId(context, "color", "per54Black");
      holder.chapterName.setTextColor(ResourceUtils.getColor2(perColor54));
      holder.chapterName.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(com.umeng.socialize.utils.b.a(), R.drawable.selector_category_unload), null, null, null);

    }

    // Runs after the cache colors so the highlight color wins for that row; other rows only clear
    // selection, which stops a marquee left on a recycled view.
    if (position == highlightIndex) {
      //重新设置文字内容
      String text = holder.chapterName.getText().toString();
        holder.chapterName.setText(text);

      int perred = ResourceUtils.getResourceId(context, "color", "info");
      holder.chapterName.setTextColor(ResourceUtils.getColor2(perred));
      //添加跑马灯
      holder.chapterName.setSelected(true);
      // A TextView scrolls its marquee only while selected, hence setSelected(true) above; a
      // repeat limit of -1 makes it loop forever.
      holder.chapterName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
      holder.chapterName.setMarqueeRepeatLimit(-1);
    } else {
      holder.chapterName.setSelected(false);
    }

    return convertView;
  }

  private static final class ViewHolder {
    public FontView freeIcon;
    public TextView  chapterName;
  }
}
