/*
 * Binds each book from a list owned by the caller to a row inflated from a layout that is looked
 * up by resource name. A ViewHolder kept in the row's tag caches the child views, so recycled rows
 * skip the lookups. Each row shows title, author, description and a cover loaded with Picasso,
 * plus top and bottom dividers chosen by the row's position.
 */
package com.quaberio.yujian.reader.search.searhrersult;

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

public class SearchResultAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<MallSectionBook> books;
    /**
     * Public, so it can be read or replaced after construction. The constructor stores it without
     * checks.
     */
    public OnKeywordSelectListener listener;

    public interface OnKeywordSelectListener {
        void onKeywordSelected(String keyword);
    }

    /**
     * books is kept by reference, so the owner's clear and addAll calls change what this adapter
     * shows once notifyDataSetChanged runs.
     */
    public SearchResultAdapter(Context context, ArrayList<MallSectionBook> books, OnKeywordSelectListener listener) {
        this.context = context;
        this.listener = listener;
        this.books = books;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the list view asks for no items from it.
        return books == null ? 0 : books.size();
    }

    @Override
    public Object getItem(int i) {
        return books.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the row position, not the book's own id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A recycled row reuses the ViewHolder stored in its tag, skipping the name-based resource
        // lookups and findViewById calls.
        if (view == null) {
            holder = new ViewHolder();
            int resId = ResourceUtils.getResourceId(context, "layout",
                    "item_search_result");
            view = LayoutInflater.from(context).inflate(resId, null);
            holder.coverImage = (ImageView) view.findViewById(ResourceUtils.getResourceId(context, "id", "imgBook"));
            holder.titleView = (TextView) view.findViewById(ResourceUtils.getResourceId(context, "id", "tvTitle"));
            holder.authorView = (TextView) view.findViewById(ResourceUtils.getResourceId(context, "id", "tvAuthor"));
            holder.descView = (TextView) view.findViewById(ResourceUtils.getResourceId(context, "id", "tvDesc"));
            holder.topDivider = view.findViewById(ResourceUtils.getResourceId(context, "id", "viewTop"));
            holder.bottomDivider = view.findViewById(ResourceUtils.getResourceId(context, "id", "viewBottom"));
            holder.keyWord1View = (TextView) view.findViewById(ResourceUtils.getResourceId(context, "id", "tvKeyWord1"));
            holder.keyWord2View = (TextView) view.findViewById(ResourceUtils.getResourceId(context, "id", "tvKeyWord2"));
            holder.keyWord3View = (TextView) view.findViewById(ResourceUtils.getResourceId(context, "id", "tvKeyWord3"));
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final MallSectionBook book = books.get(i);
        // Only the first row shows the top divider and only the last row shows the bottom one.
        // With a single book, i is both 0 and the last index, and the first branch wins, so only
        // the top divider shows. Every branch sets both dividers, because a recycled row keeps its
        // earlier visibility.
        if(i==0){
            holder.topDivider.setVisibility(View.VISIBLE);
            holder.bottomDivider.setVisibility(View.GONE);
        }else if(i==books.size()-1){
            holder.topDivider.setVisibility(View.GONE);
            holder.bottomDivider.setVisibility(View.VISIBLE);
        }else {
            holder.topDivider.setVisibility(View.GONE);
            holder.bottomDivider.setVisibility(View.GONE);
        }
        holder.titleView.setText(book.title);
        holder.authorView.setText(book.author);
        holder.descView.setText(book.description);
        int bookNoneId = ResourceUtils.getResourceId(context, "drawable",
                "img_book_none");
        // An empty image link shows the placeholder drawable directly. Otherwise Picasso loads the
        // link and shows the same drawable while loading and on failure. Either way a recycled
        // row's old cover is replaced.
        if (TextUtils.isEmpty(book.image_link)) {
            holder.coverImage.setImageResource(bookNoneId);
        } else {
            Picasso.with(context).load(book.image_link).error(bookNoneId)
                    .placeholder(bookNoneId).into(holder.coverImage);
        }
        return view;
    }

    /**
     * Holds a row's child views so each one is looked up once per inflated row.
     */
    class ViewHolder {
        private ImageView coverImage;
        private TextView titleView;
        private TextView authorView;
        private TextView descView;
        private TextView keyWord1View;
        private TextView keyWord2View;
        private TextView keyWord3View;
        private View topDivider;
        private View bottomDivider;
    }
}
