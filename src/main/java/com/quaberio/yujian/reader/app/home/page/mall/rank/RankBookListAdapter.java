/*
 * Binds RankBook entries to rows of the item_fm_rank_sub layout, resolving every layout, id, color
 * and drawable by name through ResourceUtils. The child views of a row are found once and kept in
 * a RankBookItemHolder stored as the view's tag, so recycled rows skip the lookups. For each row
 * it sets the divider lines by position, fills in the title, category, rank and popularity text,
 * and loads the cover with Picasso or shows a fallback image.
 */
package com.quaberio.yujian.reader.app.home.page.mall.rank;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.quaberio.yujian.reader.bean.RankBook;
import com.quaberio.yujian.reader.utils.ResourceUtils;

import java.util.ArrayList;

public class RankBookListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<RankBook> books;

    public RankBookListAdapter(Context context, ArrayList<RankBook> books) {
        this.context = context;
        this.books = books;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView shows no rows and never calls getItem or
        // getView.
        return books == null ? 0 : books.size();
    }

    @Override
    public Object getItem(int i) {
        return books.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Row ids are plain positions, not book ids.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        RankBookItemHolder holder = null;
        if (view == null) {
            holder = new RankBookItemHolder();
            int viewId = ResourceUtils.getResourceId(context, "layout", "item_fm_rank_sub");
            // With a null parent, the layout_ attributes on the item root in XML are not applied.
            view = LayoutInflater.from(context).inflate(viewId, null);
            holder.topLine = view.findViewById(ResourceUtils.getResourceId(context, "id", "viewTop"));
            holder.bottomLine = view.findViewById(ResourceUtils.getResourceId(context, "id", "viewBottom"));
            holder.cover = (ImageView) view.findViewById(ResourceUtils.getResourceId(context, "id", "imgBook"));
            holder.nameText = (TextView) view.findViewById(ResourceUtils.getResourceId(context, "id", "tvBookName"));
            holder.sortText = (TextView) view.findViewById(ResourceUtils.getResourceId(context, "id", "tvSort"));
            holder.tipText = (TextView) view.findViewById(ResourceUtils.getResourceId(context, "id", "tvTip"));
            holder.hotText = (TextView) view.findViewById(ResourceUtils.getResourceId(context, "id", "tvHot"));
            view.setTag(holder);
        } else {
            holder = (RankBookItemHolder) view.getTag();
        }
        // The top line shows only on the first row and the bottom line only on the last. With 5
        // books, row 0 shows the top line, row 4 the bottom line, and rows 1 to 3 neither. Each
        // branch sets both lines, because a recycled view keeps whatever its previous row left.
        if (i == 0) {
            holder.topLine.setVisibility(View.VISIBLE);
            holder.bottomLine.setVisibility(View.GONE);
        } else if (i == books.size() - 1) {
            holder.topLine.setVisibility(View.GONE);
            holder.bottomLine.setVisibility(View.VISIBLE);
        } else {
            holder.topLine.setVisibility(View.GONE);
            holder.bottomLine.setVisibility(View.GONE);
        }

        // With one book, row 0 is both first and last, but the branch above showed only the top
        // line, so both lines are turned on here.
        if (books.size() == 1) {
            holder.topLine.setVisibility(View.VISIBLE);
            holder.bottomLine.setVisibility(View.VISIBLE);
        }

        RankBook rb = books.get(i);
        ResourceUtils.setTextOrEmpty(holder.nameText, rb.title);
        ResourceUtils.setTextOrEmpty(holder.tipText, rb.catgory);
        ResourceUtils.setTextOrEmpty(holder.sortText, rb.rank);
        // Rows from index 3 on (the fourth book onward) get the per38Black color for their rank
        // text. The first three get primary, the layout's color, also on a recycled row.
        if (i > 2) {
            int resId = ResourceUtils.getResourceId(context, "color", "per38Black");
            holder.sortText.setTextColor(ResourceUtils.getColor2(resId));
        } else {
            holder.sortText.setTextColor(ResourceUtils.getColor2(ResourceUtils.getResourceId(context, "color", "primary")));
        }
        ResourceUtils.setComposedText(holder.hotText, rb.hot_num, "", "热度", "");
        // One drawable serves as the placeholder while loading, the error image when loading
        // fails, and the image shown directly when there is no cover URL.
        int placeId = ResourceUtils.getResourceId(context, "drawable", "img_book_none");
        // Null or empty cover URLs load nothing and show the fallback image directly.
        if (TextUtils.isEmpty(rb.cover)) {
            // A load still running for the row's earlier book must not land on it.
            Picasso.with(context).cancelRequest(holder.cover);
            holder.cover.setImageResource(placeId);
        } else {
            // Picasso ties the request to the ImageView, so a new load into a recycled row
            // replaces any earlier request for that view.
            Picasso.with(context).load(rb.cover).error(placeId).placeholder(placeId).into(holder.cover);
        }
        return view;
    }

    /**
     * Cached child views for one row. It is a non-static inner class, so each holder also keeps a
     * reference to its adapter.
     */
    class RankBookItemHolder {
        private View topLine;
        private View bottomLine;
        private ImageView cover;
        private TextView nameText;
        private TextView sortText;
        private TextView tipText;
        private TextView hotText;
    }
}
