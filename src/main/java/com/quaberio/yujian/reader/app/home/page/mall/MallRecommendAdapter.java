/*
 * Binds part of a MallSectionBook list to recommendation cells: list index 0 is never shown, and
 * row i shows book i+1, capped at four rows. getCount, getItem and getView all apply this same
 * offset, so changing it in one place and not the others would mismatch rows and data. Cells use
 * the item_mall_module1 layout and a BookViewHolder kept in the view's tag, as in
 * MallBookShortListAdapter.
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

public class MallRecommendAdapter extends BaseAdapter {


    private ArrayList<MallSectionBook> books;
    private Context context;

    public MallRecommendAdapter(Context context, ArrayList<MallSectionBook> books) {
        this.context = context;
        this.books = books;

    }

    // Skips the first book and shows at most four of the rest
    @Override
    public int getCount() {
        // An empty list must return 0 here, because size minus one would otherwise give -1.
        if (books == null || books.size() == 0) {
            return 0;
        }
        // Worked counts: one book gives 0, three books give 2 and ten books give 4, covering list
        // indices 1 to 4.
        if (books.size() - 1 > 4) {
            return 4;
        }
        return books.size() - 1;
    }

    @Override
    public Object getItem(int position) {
        // The same offset as getView: row 0 shows the second book.
        return books.get(position + 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BookViewHolder viewHolder = null;
        // Child views are looked up by name only when a new cell is inflated; recycled cells reuse
        // the tagged holder.
        if (null == convertView) {
            viewHolder = new BookViewHolder();
            int resource = ResourceUtils.getResourceId(context, "layout", "item_mall_module1");
            convertView = LayoutInflater.from(context).inflate(resource, null);
            viewHolder.cover =  (ImageView) convertView.findViewById(ResourceUtils.getResourceId(context, "id", "imgBook"));
            viewHolder.title =  (TextView) convertView.findViewById(ResourceUtils.getResourceId(context, "id", "tvTitle"));
            viewHolder.author =  (TextView) convertView.findViewById(ResourceUtils.getResourceId(context, "id", "tvAuthor"));
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (BookViewHolder) convertView.getTag();
        }
        // Position 0 reads list index 1, and the getCount cap keeps position+1 inside the list.
        MallSectionBook mallSectionBook=books.get(position+1);

        ResourceUtils.setTextOrEmpty(viewHolder.title,mallSectionBook.title);
        ResourceUtils.setTextOrEmpty(viewHolder.author,mallSectionBook.author);
        int resId = ResourceUtils.getResourceId(context, "drawable", "img_book_none");
        // An empty link sets the fallback drawable directly; otherwise Picasso uses it as both
        // placeholder and error image.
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
