/*
 * Binds Rank entries to rows of the item_fm_rank layout, showing each title and highlighting the
 * rank whose isSelect flag is set. The adapter only reads the flags. RankTabFragment sets them and
 * calls notifyDataSetChanged, so the highlight follows whatever that fragment decides.
 */
package com.quaberio.yujian.reader.app.home.page.mall.rank;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaberio.yujian.reader.bean.Rank;
import com.quaberio.yujian.reader.utils.ResourceUtils;

import java.util.ArrayList;

public class RankListAdapter extends BaseAdapter {

    private ArrayList<Rank> ranks;
    private Context context;

    public RankListAdapter(Context context, ArrayList<Rank> ranks) {
        this.context = context;
        this.ranks = ranks;
    }

    @Override
    public int getCount() {
        // A null list counts as empty and produces no rows.
        return ranks == null ? 0 : ranks.size();
    }

    @Override
    public Object getItem(int i) {
        return ranks.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        RankItemHolder holder = null;
        if (view == null) {
            holder = new RankItemHolder();
            int viewId = ResourceUtils.getResourceId(context, "layout", "item_fm_rank");
            view = LayoutInflater.from(context).inflate(viewId, null);
            holder.container = (LinearLayout) view.findViewById(ResourceUtils.getResourceId(context, "id", "ll"));
            holder.leftIndicator = view.findViewById(ResourceUtils.getResourceId(context, "id", "viewLeft"));
            holder.titleText = (TextView) view.findViewById(ResourceUtils.getResourceId(context, "id", "tv"));
            view.setTag(holder);
        } else {
            holder = (RankItemHolder) view.getTag();
        }
        // Selection is written on every bind, for true as well as false, so a recycled row never
        // keeps an earlier row's highlight.
        holder.titleText.setText(ranks.get(i).title);
        holder.container.setSelected(ranks.get(i).isSelect);
        holder.titleText.setSelected(ranks.get(i).isSelect);
        // INVISIBLE rather than GONE keeps the indicator's space, so titles line up whether or not
        // a row is selected.
        holder.leftIndicator.setVisibility(ranks.get(i).isSelect ? View.VISIBLE : View.INVISIBLE);
        return view;
    }

    class RankItemHolder {
        private TextView titleText;
        private View leftIndicator;
        private LinearLayout container;
    }
}
