/*
 * Fills a grid with hot search words, each cell showing a 1-based rank and the word's title. The
 * list is held by reference from the caller, who updates it and calls notifyDataSetChanged. Cells
 * are recycled through a holder in the view tag, and the rank badge background is chosen by
 * position on every bind.
 */
package com.quaberio.yujian.reader.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quaberio.yujian.reader.bean.HotKey;
import com.quaberio.yujian.reader.utils.ResourceUtils;

import java.util.ArrayList;

/**
 * 热词适配器
 */
public class HotKeyAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<HotKey> hotKeys;

    public HotKeyAdapter(Context context, ArrayList<HotKey> hotKeys) {
        this.context = context;
        this.hotKeys = hotKeys;
    }

    @Override
    public int getCount() {
        // A null list yields zero cells.
        return (hotKeys == null) ? 0 : hotKeys.size();
    }

    @Override
    public Object getItem(int position) {
        return hotKeys.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HotKeyHolder hotKeyHolder;
        // Both text views are found by resource name only when a cell is first inflated, then
        // cached in the tag.
        if (convertView == null) {
            hotKeyHolder = new HotKeyHolder();
            int resId = ResourceUtils.getResourceId(context, "layout", "item_search_hot");
            convertView = LayoutInflater.from(context).inflate(resId, null);
            hotKeyHolder.sortView = (TextView) convertView.findViewById(ResourceUtils.getResourceId(context, "id", "tvSort"));
            hotKeyHolder.nameView = (TextView) convertView.findViewById(ResourceUtils.getResourceId(context, "id", "tvName"));
            convertView.setTag(hotKeyHolder);
        } else {
            hotKeyHolder = (HotKeyHolder) convertView.getTag();
        }

        // The badge background is reset on each bind because a recycled cell still carries the one
        // from its previous position; positions 0, 1 and 2 get their own drawables and every later
        // position shares the fourth.
        if (position == 0) {
            int backgroudResId = ResourceUtils.getResourceId(context, "drawable", "border_search_hot1");
            hotKeyHolder.sortView.setBackgroundResource(backgroudResId);
        } else if (position == 1) {
            int backgroudResId = ResourceUtils.getResourceId(context, "drawable", "border_search_hot2");
            hotKeyHolder.sortView.setBackgroundResource(backgroudResId);
        } else if (position == 2) {
            int backgroudResId = ResourceUtils.getResourceId(context, "drawable", "border_search_hot3");
            hotKeyHolder.sortView.setBackgroundResource(backgroudResId);
        } else {
            int backgroudResId = ResourceUtils.getResourceId(context, "drawable", "border_search_hot4");
            hotKeyHolder.sortView.setBackgroundResource(backgroudResId);
        }
        // Rank is position plus one, so position 0 shows 1 and position 4 shows 5.
        hotKeyHolder.sortView.setText(String.valueOf(position+1));
        hotKeyHolder.nameView.setText(hotKeys.get(position).title);
        return convertView;
    }

    class HotKeyHolder {
        private TextView sortView;
        private TextView nameView;
    }
}
