/*
 * Binds MallSectionBook entries to list rows inflated from a layout looked up by name. Each row
 * reuses its child views through a holder stored in its tag. The list is held by reference, so its
 * owner changes the rows by mutating that list and calling notifyDataSetChanged. Covers load
 * through Picasso, with one default drawable for the placeholder, the error case and a missing
 * link, and dividers mark the first and last rows.
 */
package com.quaberio.yujian.reader.app.home.page.mall.more;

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

/**
 * 书城 - 更多页 - 列表适配器
 */

public class MoreBookAdapter extends BaseAdapter {
    private Context context;
    /**
     * The list is not copied. A null list yields zero rows in getCount, but getItem and getView
     * assume it is non-null.
     */
    private ArrayList<MallSectionBook> books;

    public MoreBookAdapter(Context context, ArrayList<MallSectionBook> books) {
        this.context = context;
        this.books = books;
    }

    @Override
    public int getCount() {
        return books == null ? 0 : books.size();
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
        MoreBookHolder holder;
        View view;

        // Only a fresh row is inflated and searched for its children. A recycled row reuses the
        // holder set in its tag, so every row's tag must carry a MoreBookHolder.
        if (convertView == null) {
            holder = new MoreBookHolder();
            int layoutId = ResourceUtils.getResourceId(context, "layout", "item_mall_book_info");
            view = LayoutInflater.from(context).inflate(layoutId, null);
            holder.cover = (ImageView) view.findViewById(ResourceUtils.getResourceId(context, "id", "imgBook"));
            holder.titleView = (TextView) view.findViewById(ResourceUtils.getResourceId(context, "id", "tvTitle"));
            holder.authorView = (TextView) view.findViewById(ResourceUtils.getResourceId(context, "id", "tvAuthor"));
            holder.descView = (TextView) view.findViewById(ResourceUtils.getResourceId(context, "id", "tvDesc"));
            holder.topDivider = view.findViewById(ResourceUtils.getResourceId(context, "id", "viewTop"));
            holder.bottomDivider = view.findViewById(ResourceUtils.getResourceId(context, "id", "viewBottom"));
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (MoreBookHolder) view.getTag();
        }

        MallSectionBook book = books.get(position);

        // The first row shows only the top divider, the last row only the bottom one, and the rest
        // neither. With three books, rows 0, 1 and 2 show top, none and bottom. With a single book
        // the position 0 branch wins, so that row has a top divider and no bottom one.
        if (position == 0) {
            holder.topDivider.setVisibility(View.VISIBLE);
            holder.bottomDivider.setVisibility(View.GONE);
        } else if (position == books.size() - 1) {
            holder.topDivider.setVisibility(View.GONE);
            holder.bottomDivider.setVisibility(View.VISIBLE);
        } else {
            holder.topDivider.setVisibility(View.GONE);
            holder.bottomDivider.setVisibility(View.GONE);
        }

        holder.titleView.setText(book.title);
        holder.authorView.setText(book.author);
        holder.descView.setText(book.description);

        // The same default drawable serves as placeholder, as error image, and as the cover when
        // there is no link.
        int defaultImgResId = ResourceUtils.getResourceId(context, "drawable", "img_book_none");
        if (TextUtils.isEmpty(book.image_link)) {
            // A load still running for the row's earlier book must not land on it.
            Picasso.with(context).cancelRequest(holder.cover);
            holder.cover.setImageResource(defaultImgResId);
        } else {
            Picasso.with(context).load(book.image_link)
                    .error(defaultImgResId)
                    .placeholder(defaultImgResId)
                    .into(holder.cover);
        }

        return view;
    }

    // 单项视图的视图容器
    class MoreBookHolder {
        private ImageView cover;
        private TextView titleView;
        private TextView authorView;
        private TextView descView;
        private View topDivider;
        private View bottomDivider;
    }
}
