/*
 * Feeds suggestion entries to a list view, showing each entry's title in one text view per row. It
 * keeps the caller's list reference, so the owner changes that list in place and then calls
 * notifyDataSetChanged. Rows are recycled through a holder stored in the view's tag.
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
 * 联想词适配器
 */
public class AutoWordAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<HotKey> autoWords;

    public AutoWordAdapter(Context context, ArrayList<HotKey> autoWords) {
        this.context = context;
        this.autoWords = autoWords;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view shows no rows.
        return (autoWords == null) ? 0 : autoWords.size();
    }

    @Override
    public Object getItem(int position) {
        return autoWords.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AutoWordHolder autoWordHolder;
        // Only a fresh row is inflated and searched for its text view, with both looked up by
        // resource name; a recycled row reuses the holder from its tag, so the lookup happens once
        // per row view.
        if (convertView == null) {
            autoWordHolder = new AutoWordHolder();
            int resId = ResourceUtils.getResourceId(context, "layout", "item_auto_word");
            convertView = LayoutInflater.from(context).inflate(resId, null);
            autoWordHolder.wordView = (TextView) convertView.findViewById(ResourceUtils.getResourceId(context, "id", "tvWord"));
            convertView.setTag(autoWordHolder);
        } else {
            autoWordHolder = (AutoWordHolder) convertView.getTag();
        }
        autoWordHolder.wordView.setText(autoWords.get(position).title);
        return convertView;
    }

    class AutoWordHolder {
        private TextView wordView;
    }
}
