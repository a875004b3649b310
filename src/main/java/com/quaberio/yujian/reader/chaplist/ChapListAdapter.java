/*
 * Fills chapter list rows with each chapter's name and a VIP icon. It keeps the caller's list
 * reference rather than a copy, so in-place changes appear after notifyDataSetChanged.
 */
package com.quaberio.yujian.reader.chaplist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaberio.yujian.reader.bean.QReaderChapInfo;
import com.quaberio.yujian.reader.utils.ResourceUtils;

import java.util.List;

public class ChapListAdapter extends BaseAdapter {

	/**
	 * Caches a row's child views, found once per inflated row and recovered from the view's tag
	 * when the row is recycled.
	 */
	private static final class ViewHolder {
		
		public TextView titleView;
		public ImageView vipIcon;
		
	}

	private Context context;
	private String bookId;

	private List<QReaderChapInfo> chapters;

	public ChapListAdapter(Context context, String bookId,
			List<QReaderChapInfo> chapters) {
		this.context = context;
		this.bookId = bookId;
		this.chapters = chapters;
	}

	public int getCount() {
		// A null list reports zero rows, so getView is never asked for a position.
		return chapters == null ? 0 : chapters.size();
	}

	public Object getItem(int position) {
		return chapters == null ? null : chapters.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// The layout and ids are looked up by name through ResourceUtils, once per newly
			// inflated row.
			int resource = ResourceUtils.getResourceId(context, "layout", "item_chapt_list");
			convertView = LayoutInflater.from(context).inflate(resource, null);
			holder = new ViewHolder();
			holder.titleView = (TextView) convertView.findViewById(ResourceUtils.getResourceId(context, "id", "chapter_id"));
			holder.vipIcon = (ImageView) convertView.findViewById(ResourceUtils.getResourceId(context, "id", "imgIsVip"));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		QReaderChapInfo chap = chapters.get(position);
		
		ResourceUtils.setTextOrEmpty(holder.titleView, chap.getChapName());
		
		// An isVIP value of 0 makes the icon INVISIBLE, keeping its space so titles stay aligned;
		// any other value shows it. Setting it both ways resets recycled rows.
		if (chap.getIsVIP() == 0)
			holder.vipIcon.setVisibility(View.INVISIBLE);
		else
			holder.vipIcon.setVisibility(View.VISIBLE);
		
		return convertView;
	}


}
