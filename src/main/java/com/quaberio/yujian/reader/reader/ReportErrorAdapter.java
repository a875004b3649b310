/*
 * Draws the report-error choices for the grid. Each row shows an item's title, and the icon and
 * title are coloured by the item's isSelect flag. Rows are inflated once and reused through an
 * ErrorItemHolder kept in the view's tag. The list is held by reference, so flag changes made by
 * the activity appear after notifyDataSetChanged.
 */
package com.quaberio.yujian.reader.reader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quaberio.yujian.reader.bean.ReportError;
import com.quaberio.yujian.reader.utils.ResourceUtils;
import com.quaberio.yujian.reader.widget.FontView;

import java.util.ArrayList;

public class ReportErrorAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<ReportError> items;

    public ReportErrorAdapter(Context context, ArrayList<ReportError> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ErrorItemHolder holder;
        // Rows are inflated with no parent, so the grid supplies no layout params; recycled views
        // skip the lookups and reuse the stored holder.
        if (view == null) {
            int itemLayoutId = ResourceUtils.getResourceId(context, "layout", "item_report_error");
            view = LayoutInflater.from(context).inflate(itemLayoutId, null);
            holder = new ErrorItemHolder();
            holder.iconView = (FontView) view.findViewById(ResourceUtils.getResourceId(context, "id", "fv"));
            holder.titleView = (TextView) view.findViewById(ResourceUtils.getResourceId(context, "id", "tv"));
            view.setTag(holder);
        } else {
            holder = (ErrorItemHolder) view.getTag();
        }
        holder.titleView.setText(items.get(i).title);
        // Both colours are set on every bind, selected or not, so a recycled row never keeps a
        // previous row's colours.
        if (items.get(i).isSelect){
            int themeColorId = ResourceUtils.getResourceId(context, "color", "primary");
            holder.iconView.setTextColor(ResourceUtils.getColor2(themeColorId));
            int textColorId = ResourceUtils.getResourceId(context, "color", "per87Black");
            holder.titleView.setTextColor(ResourceUtils.getColor2(textColorId));
        } else {
            int colorId = ResourceUtils.getResourceId(context, "color", "per38Black");
            holder.iconView.setTextColor(ResourceUtils.getColor2(colorId));
            holder.titleView.setTextColor(ResourceUtils.getColor2(colorId));
        }
        return view;
    }

    /**
     * Caches the icon and title views found once per inflated row.
     */
    class ErrorItemHolder {
        FontView iconView;
        TextView titleView;
    }
}
