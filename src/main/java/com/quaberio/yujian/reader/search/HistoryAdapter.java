/*
 * Supplies the saved search words to a list view as plain text rows, reading straight from the
 * list the caller passed in, which that caller refills and then signals with notifyDataSetChanged.
 * Row views are inflated by resource name once and recycled through a holder kept in the view tag.
 */
package com.quaberio.yujian.reader.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quaberio.yujian.reader.utils.ResourceUtils;

import java.util.ArrayList;

/**
 *
 * 历史记录适配器
 */
public class HistoryAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<String> historyWords;

    public HistoryAdapter(Context context, ArrayList<String> historyWords) {
        this.context = context;
        this.historyWords = historyWords;
    }

    @Override
    public int getCount() {
        // Returns 0 for a null list instead of failing.
        return (historyWords == null) ? 0 : historyWords.size();
    }

    @Override
    public Object getItem(int position) {
        return historyWords.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HistoryHolder historyHolder;
        // A recycled row skips inflation and the id lookup; its cached text view is just given the
        // new word below.
        if(convertView == null) {
            historyHolder = new HistoryHolder();
            int resId = ResourceUtils.getResourceId(context, "layout", "item_search_history");
            convertView = LayoutInflater.from(context).inflate(resId, null);
            historyHolder.wordView = (TextView) convertView.findViewById(ResourceUtils.getResourceId(context, "id", "tvWord"));
            convertView.setTag(historyHolder);
        } else {
            historyHolder = (HistoryHolder) convertView.getTag();
        }
        historyHolder.wordView.setText(historyWords.get(position));
        return convertView;
    }

    class HistoryHolder {
        private TextView wordView;
    }
}
