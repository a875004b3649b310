/*
 * Backs the sub-category grid: each cell shows a ClassifyData title and mirrors its isSelect flag
 * as the view's selected state. The list belongs to the activity, which changes the flags and
 * calls notifyDataSetChanged to redraw.
 */
package com.quaberio.yujian.reader.app.home.page.classify.category;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quaberio.yujian.reader.bean.ClassifyData;
import com.quaberio.yujian.reader.utils.ResourceUtils;

import java.util.ArrayList;

/**
 * 过滤器适配器
 */
public class CategoryFilterAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<ClassifyData> classifies;

    public CategoryFilterAdapter(Context context, ArrayList<ClassifyData> classifies) {
        this.context = context;
        this.classifies = classifies;
    }

    @Override
    public int getCount() {
        if (classifies == null) {
            return 0;
        }
        return classifies.size();
    }

    @Override
    public Object getItem(int i) {
        return classifies.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Uses the position as the id, with no stable identity.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        FilterViewHolder viewHolder;
        // Inflates and caches the title view once; recycled cells take the holder from their tag.
        if (view == null) {
            viewHolder = new FilterViewHolder();
            view = LayoutInflater.from(context).inflate(ResourceUtils.getResourceId(context, "layout","item_category_filter"), null);
            viewHolder.titleView = (TextView) view.findViewById(ResourceUtils.getResourceId(context, "id","tvTitle"));
            view.setTag(viewHolder);
        } else {
            viewHolder = (FilterViewHolder) view.getTag();
        }

        viewHolder.titleView.setText(classifies.get(i).title);
        // Set on every bind, so a recycled cell does not keep another entry's selected state.
        viewHolder.titleView.setSelected(classifies.get(i).isSelect);
        return view;
    }

    class FilterViewHolder {
        private TextView titleView;
    }
}
