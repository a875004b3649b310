/*
 * getView inflates a row only when the ListView offers no recycled view. It stores a ViewHolder in
 * the row's tag and then calls convert with the holder, the position and getItem(position).
 * Because recycled rows still show the previous item, convert must set every view it uses.
 * ViewHolder.findView keeps each row's lookups by id, so repeated convert calls on the same row
 * skip findViewById.
 */
package com.quaberio.yujian.reader.app;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter over a caller-owned list: every row is inflated from one layout and filled by
 * convert. Rows are recycled, and each row's views are found once and kept in its ViewHolder.
 * The list is read at every getCount, so callers change it and call notifyDataSetChanged.
 */
public abstract class SimpleListAdapter<T> extends BaseAdapter {

    protected Context context;
    protected List<T> list;
    private int layoutId;

    public SimpleListAdapter(Context context, List<T> list, int layoutId) {
        this.context = context;
        this.list = list;
        this.layoutId = layoutId;
    }

    public abstract void convert(ViewHolder holder, int position, T bean);

    @Override
    public int getCount() {
        // A null list gives zero rows, so the list view then asks neither getView nor getItem.
        return list == null ? 0 : list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids move whenever items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // A recycled row always carries the holder set when it was inflated, since every row
            // comes from the same layout.
            holder = (ViewHolder) convertView.getTag();
        }
        convert(holder, position, getItem(position));
        return convertView;
    }

    public static class ViewHolder {
        private final View itemView;
        /**
         * Keyed by view id. There is one holder per row view, and it lives as long as that row.
         */
        private final SparseArray<View> views = new SparseArray<View>();

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        /**
         * The row's view with this id; looked up once per row.
         */
        public View findView(int id) {
            View view = views.get(id);
            if (view == null) {
                // Searches the whole hierarchy under itemView.
                view = itemView.findViewById(id);
                views.put(id, view);
            }
            return view;
        }
    }
}
