/*
 * Binds OverBook entries to grid cells for one module of the finished-books page. The mode chosen
 * by the caller caps how many books appear and decides whether a score line is shown. Cells reuse
 * their child views through a holder kept in the view's tag. Covers load through Picasso, with a
 * default drawable for the placeholder, the error case and a missing link.
 */
package com.quaberio.yujian.reader.app.home.page.mall.over;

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
import com.quaberio.yujian.reader.utils.DecimalMath;
import com.quaberio.yujian.reader.utils.ResourceUtils;

import java.util.ArrayList;

/**
 * 书城 - 完本页 - 书籍列表适配器
 */

public class OverBookAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<OverBook> books;
    /**
     * Mode 1 caps the grid at 8 books and shows scores. Any other value caps it at 4 books and
     * hides scores.
     */
    private int mode;

    public OverBookAdapter(Context context, ArrayList<OverBook> books, int mode) {
        this.context = context;
        this.books = books;
        this.mode = mode;
    }

    @Override
    public int getCount() {
        // Example: 10 books give 8 cells in mode 1 and 4 cells in mode 2, while 3 books give 3
        // cells in either mode. Books past the cap are never bound.
        if (books == null) return 0;

        if (mode == 1) {
            if (books.size() > 8) return 8;
        } else {
            if (books.size() > 4) return 4;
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
        View view;
        OverBookHolder holder;

        // Only new cells are inflated. Recycled cells must carry the OverBookHolder set in their
        // tag.
        if (convertView == null) {
            holder = new OverBookHolder();

            int layoutId = ResourceUtils.getResourceId(context, "layout", "item_over");
            view = LayoutInflater.from(context).inflate(layoutId, null);
            holder.cover = (ImageView) view.findViewById(ResourceUtils.getResourceId(context, "id", "imgBook"));
            holder.titleView = (TextView) view.findViewById(ResourceUtils.getResourceId(context, "id", "tvTitle"));
            holder.scoreView = (TextView) view.findViewById(ResourceUtils.getResourceId(context, "id", "tvScore"));
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (OverBookHolder) view.getTag();
        }

        OverBook book = books.get(position);

        ResourceUtils.setTextOrEmpty(holder.titleView, book.book_name);

        // The score line is visible only in mode 1, and its text is built from score_num through
        // the ResourceUtils and DecimalMath helpers.
        if (mode == 1) {
            holder.scoreView.setVisibility(View.VISIBLE);
            ResourceUtils.setComposedText(holder.scoreView,DecimalMath.multiplyScaled(book.score_num,"1", 1),"","分","9.3");
        } else {
            holder.scoreView.setVisibility(View.GONE);
        }

        int defaultImgId = ResourceUtils.getResourceId(context, "drawable", "img_book_none");
        // A missing link shows the default drawable directly, without starting a Picasso load.
        if (TextUtils.isEmpty(book.image_link)) {
            holder.cover.setImageResource(defaultImgId);
        } else {
            Picasso.with(context).load(book.image_link)
                    .error(defaultImgId)
                    .placeholder(defaultImgId)
                    .into(holder.cover);
        }

        return view;
    }

    class OverBookHolder {
        private ImageView cover;
        private TextView titleView;
        private TextView scoreView;
    }
}
