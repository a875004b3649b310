/*
 * Fills a grid with recommended books. Each cell is inflated from a layout looked up by name. Its
 * image and title views are cached in a ViewHolder stored as the view tag. The cover is loaded
 * with Picasso, with one fallback drawable shared by all cells.
 */
package com.quaberio.yujian.reader.bookstore;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.quaberio.yujian.reader.bean.RecommendBook;
import com.quaberio.yujian.reader.utils.ResourceUtils;

import java.util.ArrayList;

public class AdapterBookInfoHot extends BaseAdapter {

    private Context context;
    private ArrayList<RecommendBook> list;

    public AdapterBookInfoHot(Context context, ArrayList<RecommendBook> list) {
        this.context = context;
        this.list = list;

    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the grid shows no cells instead of failing.
        if (null == list) {
            return 0;
        }
        return this.list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the item id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        // Only a fresh view is inflated and searched for its children; a recycled view gets its
        // holder back from the tag set below.
        if (view == null) {
            holder = new ViewHolder();
            int layout_id = ResourceUtils.getResourceId(context, "layout", "item_book_info_hot");
            view = LayoutInflater.from(context).inflate(layout_id, null);
            holder.imgBook = (ImageView) view.findViewById(ResourceUtils.getResourceId(context, "id", "imgBook"));
            holder.tvName = (TextView) view.findViewById(ResourceUtils.getResourceId(context, "id", "tvName"));


            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        RecommendBook item = list.get(i);
        holder.tvName.setText(item.book_name);
        int defaultId = ResourceUtils.getResourceId(context, "drawable", "img_book_none");

        // An empty link shows the fallback drawable at once. Otherwise the same drawable serves as
        // the placeholder while loading and as the image on error.
        if (TextUtils.isEmpty(item.image_link)) {
            holder.imgBook.setImageResource(defaultId);
        } else {
            Picasso.with(context).load(item.image_link).error(defaultId).placeholder(defaultId).into(holder.imgBook);
        }
        return view;
    }


    class ViewHolder {

        private ImageView imgBook;
        private TextView tvName;


    }
}
