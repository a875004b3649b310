/*
 * Lists one cell per background drawable and marks the selected one through the cell view's
 * selected state. A click stores the position, tells the PageController which PageStyle has the
 * same ordinal, and redraws the list. This requires the backgrounds array to be in the same order
 * as the PageStyle constants.
 */
package com.quaberio.yujian.reader.newread.page;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.quaberio.yujian.reader.newread.page.page.PageController;
import com.quaberio.yujian.reader.newread.page.page.PageStyle;
import com.quaberio.yujian.reader.utils.ResourceUtils;

public class ReadBgAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private PageController listener;
    private Drawable[] backgrounds;
    /**
     * Starts at 0, so the first cell shows as selected until a click or setSelectedStyle. It is
     * both an index into backgrounds and a PageStyle ordinal.
     */
    private int selectedPosition;

    public ReadBgAdapter(Context context,Drawable[] backgrounds,PageController listener) {
        this.context = context;
        this.backgrounds = backgrounds;
        this.inflater = LayoutInflater.from(this.context);
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null array shows an empty list instead of failing.
        return backgrounds == null ? 0 : backgrounds.length;
    }

    @Override
    public Object getItem(int i) {
        return getDrawable(i);
    }

    public Drawable getDrawable(int i){
        // Returns null for a null array. An index past the end still throws.
        return backgrounds == null ? null : backgrounds[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // The layout and view ids are looked up by name only when a new row is inflated. A
        // recycled row reuses the ViewHolder stored in its tag.
        if (convertView == null) {
            int resLayout = ResourceUtils.getResourceId(context.getApplicationContext(), "layout", "item_read_bg");
            convertView = inflater.inflate(resLayout, null);
            viewHolder = new ViewHolder();
            int idBgView= ResourceUtils.getResourceId(context.getApplicationContext(), "id", "read_bg_view");
            int idSelected = ResourceUtils.getResourceId(context.getApplicationContext(), "id", "read_bg_iv_checked");
            viewHolder.background = convertView.findViewById(idBgView);
            viewHolder.checkedIcon = (ImageView) convertView.findViewById(idSelected);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.background.setBackgroundDrawable(backgrounds[position]);

        // Must be set in both branches, because a recycled row may still carry the selected state
        // of the position it showed before.
        if (selectedPosition == position) {
            viewHolder.background.setSelected(true);
        } else {
            viewHolder.background.setSelected(false);
        }
        // A new listener is attached on every bind, so a recycled row reports its current
        // position. For example, tapping position 2 stores 2 and sends PageStyle.values()[2].
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedPosition = position;
                listener.onStyleSelected(PageStyle.values()[position], position);
                // Rebinding every visible row clears the mark on the cell that was selected
                // before.
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    /**
     * Only moves the mark: it does not call the listener. It works through ordinal, so PageStyle's
     * first constant selects cell 0.
     */
    public void setSelectedStyle(PageStyle pageStyle){
        this.selectedPosition = pageStyle.ordinal();
        notifyDataSetChanged();
    }

    /**
     * Caches the views found by id so recycled rows skip findViewById.
     */
    private class ViewHolder {
        View background;
        ImageView checkedIcon;
    }
}
