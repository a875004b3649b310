/*
 * Binds up to four MallSectionBook entries to cells using the item_mall_module1 layout, which
 * MallRecommendAdapter also uses. The caller's list is kept by reference, and positions map
 * one-to-one to list indices. getView inflates a cell only when no recycled view is given and
 * otherwise reads the BookViewHolder from the view's tag before rebinding title, author and cover.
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

public class MallBookShortListAdapter extends BaseAdapter {


    private ArrayList<MallSectionBook> books;
    private Context context;

    public MallBookShortListAdapter(Context context, ArrayList<MallSectionBook> books) {
        this.context = context;
        this.books = books;
    }
    @Override
    public int getCount() {
        if (books==null){
            return 0;
        }
        // Caps the cells at four: seven books report 4, three books report 3, and a null list
        // reports 0.
        if (books.size()>4){
            return 4;
        }
        return books.size();
    }

    @Override
    public Object getItem(int position) {
        return books.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not tied to particular books.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BookViewHolder viewHolder = null;
        // The holder is built and its three views are looked up only for a new cell; later calls
        // reuse it through the tag.
        if (null==convertView){
            viewHolder = new BookViewHolder();
            int resource = ResourceUtils.getResourceId(context, "layout", "item_mall_module1");
            convertView = LayoutInflater.from(context).inflate(resource, null);

            viewHolder.cover =  (ImageView) convertView.findViewById(ResourceUtils.getResourceId(context, "id", "imgBook"));
            viewHolder.title =  (TextView) convertView.findViewById(ResourceUtils.getResourceId(context, "id", "tvTitle"));
            viewHolder.author =  (TextView) convertView.findViewById(ResourceUtils.getResourceId(context, "id", "tvAuthor"));
            convertView.setTag(viewHolder);
        }else {
            // The cast assumes every recycled view was created by this adapter with a
            // BookViewHolder tag.
            viewHolder = (BookViewHolder) convertView.getTag();

        }
        MallSectionBook mallSectionBook=books.get(position);

        ResourceUtils.setTextOrEmpty(viewHolder.title,mallSectionBook.title);
        ResourceUtils.setTextOrEmpty(viewHolder.author,mallSectionBook.author);
        int resId = ResourceUtils.getResourceId(context, "drawable", "img_book_none");
        // With no image link the fallback drawable is set at once; otherwise Picasso shows it
        // until the cover loads or the load fails.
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
