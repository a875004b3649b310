/*
 * Shows a list of strings and puts a check mark on the single selected row. selectedPosition
 * starts at 0, so the first row is checked until setSelectedPosition picks another.
 */
package com.quaberio.yujian.reader.chaplist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quaberio.yujian.reader.utils.ResourceUtils;
import com.quaberio.yujian.reader.widget.FontView;

import java.util.ArrayList;

public class ChapQjAdapter extends BaseAdapter {
    private int selectedPosition = 0;
    private Context context;
    private ArrayList<String> list;

    public ChapQjAdapter(Context mContext, ArrayList<String> list) {
        this.context = mContext;
        this.list = list;
    }

    public int getCount() {
        if (list == null) {
            return 0;
        } else {
            return list.size();
        }
    }

    public Object getItem(int position) {
        // Unlike getCount, there is no null guard; the list view only asks for positions below
        // getCount.
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            int resource = ResourceUtils.getResourceId(context, "layout", "item_chap_qj");
            convertView = LayoutInflater.from(context).inflate(resource, null);
            holder.textView = (TextView) convertView.findViewById(ResourceUtils.getResourceId(context, "id", "tvQj"));
            holder.checkIcon = (FontView) convertView.findViewById(ResourceUtils.getResourceId(context, "id", "fvCheck"));

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.textView.setText(list.get(position));

        // GONE removes the icon from layout on every unselected row, and recycled rows are reset
        // on each bind.
        holder.checkIcon.setVisibility(selectedPosition == position ? View.VISIBLE : View.GONE);
        return convertView;
    }

    class ViewHolder {
        private TextView textView;
        private FontView checkIcon;
    }

    /**
     * Selecting the current row does nothing; otherwise every visible row is rebound, so the old
     * check is hidden and the new one shown.
     */
    public void setSelectedPosition(int selectedPosition) {
        if (this.selectedPosition == selectedPosition) {
            return;
        }
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }
}
