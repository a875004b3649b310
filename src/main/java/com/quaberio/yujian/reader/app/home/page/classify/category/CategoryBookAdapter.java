/*
 * Binds MallSectionBook rows for the category list, reading the list the activity owns and
 * changes. getView reuses recycled rows through a BookViewHolder kept in the view tag. It sets the
 * divider visibility from the position, fills the text fields, and loads the cover with Picasso or
 * the default drawable. It also shows up to two tags from the comma-separated tags string.
 * Layouts, ids and drawables are resolved by name through ResourceUtils.
 */
package com.quaberio.yujian.reader.app.home.page.classify.category;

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

public class CategoryBookAdapter extends BaseAdapter {
    private Context context;
    /**
     * The caller's list instance, so its changes appear here after notifyDataSetChanged.
     */
    private ArrayList<MallSectionBook> books;

    public CategoryBookAdapter(Context context, ArrayList<MallSectionBook> books) {
        this.context = context;
        this.books = books;
    }

    @Override
    public int getCount() {
        if (books == null) {
            return 0;
        }
        return books.size();
    }

    @Override
    public Object getItem(int i) {
        return books.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Uses the position as the id, so ids shift whenever the list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        BookViewHolder viewHolder;
        // A new row is inflated and its child views are cached once; recycled rows reuse the
        // holder stored in their tag.
        if (view == null) {
            viewHolder = new BookViewHolder();
            view = LayoutInflater.from(context).inflate(ResourceUtils.getResourceId(context, "layout","item_category_book"), null);
            viewHolder.cover = (ImageView) view.findViewById(ResourceUtils.getResourceId(context,"id","imgBook"));
            viewHolder.title = (TextView) view.findViewById(ResourceUtils.getResourceId(context,"id","tvTitle"));
            viewHolder.score = (TextView) view.findViewById(ResourceUtils.getResourceId(context,"id","tvScore"));
            viewHolder.author = (TextView) view.findViewById(ResourceUtils.getResourceId(context,"id","tvAuthor"));
            viewHolder.desc = (TextView) view.findViewById(ResourceUtils.getResourceId(context,"id","tvDesc"));
            viewHolder.viewTop = view.findViewById(ResourceUtils.getResourceId(context,"id","viewTop"));
            viewHolder.viewBottom = view.findViewById(ResourceUtils.getResourceId(context,"id","viewBottom"));

            viewHolder.keyWord1 = (TextView) view.findViewById(ResourceUtils.getResourceId(context,"id","tvKeyWord1"));
            viewHolder.keyWord2 = (TextView) view.findViewById(ResourceUtils.getResourceId(context,"id","tvKeyWord2"));
            viewHolder.words = (TextView) view.findViewById(ResourceUtils.getResourceId(context,"id","tvWords"));
            view.setTag(viewHolder);
        } else {
            viewHolder = (BookViewHolder) view.getTag();
        }

        // For dividers, row 0 shows only the top one, the last row only the bottom one, and middle
        // rows neither. Every branch sets both views, so a recycled row carries no leftover state.
        MallSectionBook book = books.get(i);
        //分割线设置
        if (i == 0) {
            viewHolder.viewTop.setVisibility(View.VISIBLE);
            viewHolder.viewBottom.setVisibility(View.GONE);
        } else if (i == books.size() - 1) {
            viewHolder.viewTop.setVisibility(View.GONE);
            viewHolder.viewBottom.setVisibility(View.VISIBLE);
        } else {
            viewHolder.viewTop.setVisibility(View.GONE);
            viewHolder.viewBottom.setVisibility(View.GONE);
        }

        // A single row is both first and last, so both dividers are forced on, overriding the i ==
        // 0 branch.
        if (books.size() == 1) {
            viewHolder.viewTop.setVisibility(View.VISIBLE);
            viewHolder.viewBottom.setVisibility(View.VISIBLE);
        }

        //UI
        viewHolder.title.setText(book.book_name);
        // The score view shows the book's source field.
        viewHolder.score.setText(book.source);
        // word_num is shown with a fixed suffix appended, e.g. 35 becomes "35万字".
        viewHolder.words.setText(book.word_num + "万字");
        viewHolder.author.setText(book.author);
        viewHolder.desc.setText(book.description);

        // The default cover serves both as the placeholder and as the error image.
        int defCoverRes = ResourceUtils.getResourceId(context, "drawable","img_book_none");
        if (TextUtils.isEmpty(book.image_link)) {
            // A load still running for the row's earlier book must not land on it.
            Picasso.with(context).cancelRequest(viewHolder.cover);
            viewHolder.cover.setImageResource(defCoverRes);
        } else {
            Picasso.with(context).load(book.image_link)
                    .error(defCoverRes)
                    .placeholder(defCoverRes)
                    .into(viewHolder.cover);
        }
        //关键词
        String[] keyWords = null;
        // A null tags field makes split throw; the catch leaves keyWords null, so both tag views
        // are hidden.
        try {
            keyWords = book.tags.split(",");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty tags string splits into one empty element, which the next branch hides; a
        // string of only commas splits into zero elements.
        if (keyWords == null || keyWords.length == 0) {
            viewHolder.keyWord1.setVisibility(View.GONE);
            viewHolder.keyWord2.setVisibility(View.GONE);
        } else if (keyWords.length == 1) {
            if (TextUtils.isEmpty(keyWords[0])) {
                viewHolder.keyWord1.setVisibility(View.GONE);
            } else {
                viewHolder.keyWord1.setVisibility(View.VISIBLE);
                viewHolder.keyWord1.setText(keyWords[0]);
            }
            viewHolder.keyWord2.setVisibility(View.GONE);
        } else if (keyWords.length >= 2) {
            if (TextUtils.isEmpty(keyWords[0])) {
                viewHolder.keyWord1.setVisibility(View.GONE);
            } else {
                viewHolder.keyWord1.setVisibility(View.VISIBLE);
                viewHolder.keyWord1.setText(keyWords[0]);
            }
            if (TextUtils.isEmpty(keyWords[1])) {
                viewHolder.keyWord2.setVisibility(View.GONE);
            } else {
                viewHolder.keyWord2.setVisibility(View.VISIBLE);
                viewHolder.keyWord2.setText(keyWords[1]);
            }
        }
        return view;
    }

    /**
     * Caches the row's child views so each lookup by id runs once per inflated row.
     */
    class BookViewHolder {
        private ImageView cover;
        private TextView title;
        private TextView score;
        private TextView author;
        private TextView desc;
        private TextView keyWord1;
        private TextView keyWord2;
        private TextView words;
        private View viewTop;
        private View viewBottom;
    }

}
