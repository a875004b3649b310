/*
 * Binds a caller-supplied list of MallSectionBook entries to grid cells showing cover, title and
 * author, capped at eight cells. The adapter keeps the list reference rather than a copy, so the
 * host view sees later changes only after it asks again for getCount and getView. getView inflates
 * a cell only when no recycled view is passed in and otherwise reuses the BookViewHolder kept in
 * the view's tag.
 */
package com.quaberio.yujian.reader.app.home.page.mall;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.quaberio.yujian.reader.bean.MallSectionBook;
import com.quaberio.yujian.reader.utils.ResourceUtils;

import java.util.ArrayList;

public class MallBookGridAdapter extends BaseAdapter {


    private ArrayList<MallSectionBook> books;
    private Context context;

    public MallBookGridAdapter(Context context, ArrayList<MallSectionBook> books) {
        this.context = context;
        this.books = books;

    }

    @Override
    public int getCount() {
        if (books == null) {
            return 0;
        }
        // Caps the grid at eight cells: a list of twelve books reports 8, so positions 8 to 11 are
        // never requested, while a list of five reports 5.
        if (books.size() > 8) {
            return 8;
        }
        return books.size();
    }

    @Override
    public Object getItem(int position) {
        return books.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow a book if the list is reordered.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BookViewHolder viewHolder = null;
        // Child views are looked up by resource name once per inflated cell and kept in the
        // holder, so recycled cells skip the lookups.
        if (null == convertView) {
            viewHolder = new BookViewHolder();
            int resource = ResourceUtils.getResourceId(context, "layout", "item_mall_module2");
            convertView = LayoutInflater.from(context).inflate(resource, null);
            viewHolder.cover =  (ImageView) convertView.findViewById(ResourceUtils.getResourceId(context, "id", "imgBook"));
            viewHolder.title =  (TextView) convertView.findViewById(ResourceUtils.getResourceId(context, "id", "tvTitle"));
            viewHolder.author =  (TextView) convertView.findViewById(ResourceUtils.getResourceId(context, "id", "tvAuthor"));
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (BookViewHolder) convertView.getTag();
        }
        MallSectionBook mallSectionBook=books.get(position);

        ResourceUtils.setTextOrEmpty(viewHolder.title,mallSectionBook.title);
        ResourceUtils.setTextOrEmpty(viewHolder.author,mallSectionBook.author);
        int resId = ResourceUtils.getResourceId(context, "drawable", "img_book_none");
        // With no link the fallback drawable is set directly; otherwise Picasso shows that
        // drawable while loading and again if the load fails.
        if (TextUtils.isEmpty(mallSectionBook.image_link)){
            viewHolder.cover.setImageResource(resId);
        }else {
            Picasso.with(context)
                    .load(mallSectionBook.image_link)
                    .error(resId)
                    .placeholder(resId)
                    .into(viewHolder.cover);
        }

        return convertView;
    }
    class BookViewHolder{
        private ImageView cover;
        private TextView title;
        private TextView author;
    }

}
