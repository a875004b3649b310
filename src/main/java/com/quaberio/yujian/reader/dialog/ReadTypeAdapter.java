/*
 * Lists page-turn style names and shows a check icon on the row that matches the page mode
 * currently stored in ReaderSettings. The mapping from mode to row is fixed in getView: SIMULATION
 * maps to row 1, COVER to row 2, SLIDE and SCROLL both to row 3, and any other mode to row 0. The
 * order of the names passed in must therefore follow that mapping.
 */
package com.quaberio.yujian.reader.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaberio.yujian.reader.newread.page.page.PageMode;
import com.quaberio.yujian.reader.reader.ReaderSettings;
import com.quaberio.yujian.reader.utils.ResourceUtils;

import java.util.List;

public class ReadTypeAdapter extends BaseAdapter {
    private Context context;
    /**
     * Overwritten on every getView call and used only there, so it always holds the mode read for
     * the latest row.
     */
    private PageMode pageMode;
    private List<String> names;

    public ReadTypeAdapter(Context ctx,List<String> datas){
        this.context = ctx;
        this.names = datas;
    }

    @Override
    public int getCount() {
        // A null names list is shown as empty.
        if (names != null) {
            return names.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return names.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ViewHolder {
        TextView nameText;
        ImageView checkedIcon;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View tagetView = null;
        ReadTypeAdapter.ViewHolder holder = null;
        // View-holder reuse: children are looked up by resource name once per inflated row and
        // cached in the tag.
        if (convertView == null) {
            holder = new ReadTypeAdapter.ViewHolder();
            int layoutId = ResourceUtils.getResourceId(context, "layout", "item_read_type");
            tagetView = LayoutInflater.from(context).inflate(layoutId, null);
            holder.nameText = tagetView.findViewById(ResourceUtils.getResourceId(context, "id", "tv_name"));
            holder.checkedIcon = tagetView.findViewById(ResourceUtils.getResourceId(context, "id", "read_bg_iv_checked"));
            tagetView.setTag(holder);
        } else {
            tagetView = convertView;
            holder = (ReadTypeAdapter.ViewHolder) tagetView.getTag();
        }
        holder.nameText.setText(names.get(position));

        /**
         * 根据ReaderSettings中的翻页模式，来设置选中图标的显示
        */
        pageMode = ReaderSettings.getPageMode();
        // Any mode not listed in the switch leaves index at 0, which checks the first row.
        int index = 0;
        switch (pageMode) {
        case SIMULATION:
            index = 1;
            break;
        case COVER:
            index = 2;
            break;
        // SLIDE and SCROLL fall through to the same row, so either setting checks the third entry.
        case SLIDE:
        case SCROLL:
            index = 3;
            break;
        }
        // The icon is shown or hidden on every bind, so recycled rows do not keep a stale check
        // mark.
        if(position == index) {
            holder.checkedIcon.setVisibility(View.VISIBLE);
        } else {
            holder.checkedIcon.setVisibility(View.GONE);
        }

        return tagetView;
    }
}
