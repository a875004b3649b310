/*
 * Supplies one list row per OverBook item, in index order. getView inflates the row layout only
 * when no recycled view is passed in. It caches the six child views in a ViewHolder stored as the
 * view's tag, then binds the book at that position into the holder. The layout, view ids and
 * default cover are all resolved by name at run time through ResourceUtils.
 */
package com.quaberio.yujian.reader.app.home.page.mall.updata;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.quaberio.yujian.reader.bean.OverBook;
import com.quaberio.yujian.reader.utils.ResourceUtils;

import java.util.ArrayList;

public class UpdataListAdapter extends BaseAdapter {
    /**
     * Caches the row's child views so a recycled row can skip the findViewById lookups.
     */
    class ViewHolder{
        private ImageView cover;
        private TextView title;
        private TextView desc;
        private TextView author;
        private TextView wordNum;
        private TextView tip;
    }

    /**
     * The adapter keeps the caller's list object, not a copy. A null list counts as empty, because
     * getCount returns 0 for it.
     */
    private ArrayList<OverBook> books;
    private Context context;
    public UpdataListAdapter(Context context, ArrayList<OverBook> books) {
        super();
        this.context = context;
        this.books = books;
    }
    @Override
    public int getCount() {
        return books==null?0:books.size();
    }

    @Override
    public Object getItem(int i) {
        return books.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is used as the id, so an id follows the index and not the book when the
        // list order changes.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            int res = ResourceUtils.getResId(context, "layout", "item_updata_list");
            // Inflated without a parent. The row is created once here and reused through the tag
            // whenever the list offers a convertView.
            convertView = LayoutInflater.from(context).inflate(res, null);
            holder.cover = (ImageView) convertView.findViewById(ResourceUtils.getResId(context, "id", "imgBook"));
            holder.title = (TextView) convertView.findViewById
                    (ResourceUtils.getResId(context, "id", "tvTitle"));
            holder.desc = (TextView) convertView.findViewById
                    (ResourceUtils.getResId(context, "id", "tvDesc"));
            holder.author = (TextView) convertView.findViewById
                    (ResourceUtils.getResId(context, "id", "tvAuthor"));
            holder.wordNum = (TextView) convertView.findViewById
                    (ResourceUtils.getResId(context,"id","tvWordNum"));
            holder.tip = (TextView) convertView.findViewById
                    (ResourceUtils.getResId(context,"id","tvTip"));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every text field and the cover are set again on each call. A recycled row therefore
        // never keeps values from the book it showed before.
        OverBook book = books.get(position);
        ResourceUtils.setText(holder.title, book.book_name);
        ResourceUtils.setText(holder.desc, book.description);
        ResourceUtils.setText(holder.author, book.author);
        ResourceUtils.setTextWithAffix(holder.wordNum,book.word_num,"","万字","0");
        ResourceUtils.setText(holder.tip,book.catgory);
        int defDrawableRes = ResourceUtils.getResId(context, "drawable", "img_book_none");
        // A book with no image link gets the default cover directly. Otherwise Picasso shows the
        // same drawable while loading and on failure, so a recycled row shows the default instead
        // of the previous cover.
        if (TextUtils.isEmpty(book.image_link)) {
            holder.cover.setImageResource(defDrawableRes);
        } else {
            Picasso.with(context).load(book.image_link)
                    .error(defDrawableRes)
                    .placeholder(defDrawableRes).into(holder.cover);
        }
        return convertView;
    }

}
