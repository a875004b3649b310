/*
 * Binds a caller-supplied list of MallSectionBook entries to full-width rows with cover, title,
 * author, a serial-status label and an optional category tag, with no cap on the row count. As in
 * the grid adapters, getView inflates a row only when no recycled view is passed in, then keeps
 * its views in a BookListViewHolder stored as the view's tag. Every state-dependent view is set in
 * both branches, because a recycled row otherwise keeps whatever the previous book left there.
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

public class MallBookListAdapter extends BaseAdapter {


    private ArrayList<MallSectionBook> books;
    private Context context;

    public MallBookListAdapter(Context context, ArrayList<MallSectionBook> books) {
        this.context = context;
        this.books = books;
    }

    @Override
    public int getCount() {
        // A null list yields an empty list view rather than an exception.
        if (books == null) {
            return 0;
        }
        return books.size();
    }

    @Override
    public Object getItem(int position) {
        return books.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BookListViewHolder viewHolder = null;
        // Six child views are looked up by resource name once per inflated row, so recycled rows
        // only need rebinding.
        if (null == convertView) {
            viewHolder = new BookListViewHolder();
            int resource = ResourceUtils.getResourceId(context, "layout", "item_mall_module_list");
            convertView = LayoutInflater.from(context).inflate(resource, null);
            viewHolder.cover =  (ImageView) convertView.findViewById(ResourceUtils.getResourceId(context, "id", "imgBook"));
            viewHolder.title =  (TextView) convertView.findViewById(ResourceUtils.getResourceId(context, "id", "tvTitle"));
            viewHolder.author =  (TextView) convertView.findViewById(ResourceUtils.getResourceId(context, "id", "tvAuthor"));
            viewHolder.status =  (TextView) convertView.findViewById(ResourceUtils.getResourceId(context, "id", "tvStatus"));
            viewHolder.tip =  (TextView) convertView.findViewById(ResourceUtils.getResourceId(context, "id", "tvTip"));
            viewHolder.topDivider=convertView.findViewById(ResourceUtils.getResourceId(context, "id", "viewTop"));
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (BookListViewHolder) convertView.getTag();
        }
        MallSectionBook mallSectionBook=books.get(position);

        // The divider above a row is hidden for the first row only, so the list starts without a
        // line at its top; the else branch restores it when a row recycled from position 0 is
        // reused lower down.
        if (position==0){
            viewHolder.topDivider.setVisibility(View.GONE);
        }else {
            viewHolder.topDivider.setVisibility(View.VISIBLE);
        }
        ResourceUtils.setTextOrEmpty(viewHolder.title,mallSectionBook.title);
        ResourceUtils.setTextOrEmpty(viewHolder.author,mallSectionBook.author);
        int resId = ResourceUtils.getResourceId(context, "drawable", "img_book_none");
        // An empty link sets the fallback drawable directly; otherwise Picasso uses that drawable
        // as placeholder and error image, and loading into the recycled ImageView replaces any
        // pending request for it.
        if (TextUtils.isEmpty(mallSectionBook.image_link)){
            viewHolder.cover.setImageResource(resId);
        }else {
            Picasso.with(context)
                    .load(books.get(position).image_link)
                    .error(resId)
                    .placeholder(resId)
                    .into(viewHolder.cover);
        }
        // Only is_over equal to 1 selects the first label; every other value, including 0 or an
        // unexpected code, selects the second.
        viewHolder.status.setText(mallSectionBook.is_over==1?"完结":"连载");
        // Rows without a category name hide the tag entirely instead of showing an empty box.
        if (TextUtils.isEmpty(mallSectionBook.catgory_name)){
            viewHolder.tip.setVisibility(View.GONE);
        }else {
            viewHolder.tip.setVisibility(View.VISIBLE);
            viewHolder.tip.setText(mallSectionBook.catgory_name);
        }

        return convertView;
    }
    class BookListViewHolder{
        private ImageView cover;
        private TextView title;
        private TextView author;
        private TextView status;
        private TextView tip;
        View topDivider;
    }

}
