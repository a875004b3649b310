/*
 * Binds VIP membership products to recycled grid item views, one view per entry of the list passed
 * in. The highlight on each item comes from the product's isSelect flag, so whoever owns the list
 * flips those flags and then calls notifyDataSetChanged to move the highlight.
 */
package com.quaberio.yujian.reader.dialog;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaberio.yujian.reader.bean.OpenVipProduct;
import com.quaberio.yujian.reader.utils.ResourceUtils;

import java.util.ArrayList;

public class OpenVipAdapter extends BaseAdapter {

    private Context context;
    /**
     * Kept by reference rather than copied, so in-place changes to the caller's list appear after
     * notifyDataSetChanged.
     */
    private ArrayList<OpenVipProduct> products;

    public OpenVipAdapter(Context ctx, ArrayList<OpenVipProduct> datas) {
        this.context = ctx;
        this.products = datas;
    }

    @Override
    public int getCount() {
        // A null list is reported as empty rather than throwing.
        if (products != null) {
            return products.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ViewHolder {
        RelativeLayout rootLayout;
        TextView recommendText, timesText, descText, moneyText;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View tagetView = null;
        ViewHolder holder = null;
        // View-holder reuse: a new item is inflated and its children looked up only once, then
        // cached in the view's tag for later recycled calls.
        if (convertView == null) {
            holder = new ViewHolder();
            // Layout and view ids are resolved by name at runtime through ResourceUtils, not
            // through compiled R constants.
            int layoutId = ResourceUtils.getResourceId(context, "layout", "item_open_vip");
            tagetView = LayoutInflater.from(context).inflate(layoutId, null);
            holder.rootLayout = tagetView.findViewById(ResourceUtils.getResourceId(context, "id", "rl"));
            holder.recommendText = tagetView.findViewById(ResourceUtils.getResourceId(context, "id", "tvRecommend"));
            holder.timesText = tagetView.findViewById(ResourceUtils.getResourceId(context, "id", "tvTimes"));
            holder.descText = tagetView.findViewById(ResourceUtils.getResourceId(context, "id", "tvDesc"));
            holder.moneyText = tagetView.findViewById(ResourceUtils.getResourceId(context, "id", "tvMoney"));
            tagetView.setTag(holder);
        } else {
            tagetView = convertView;
            holder = (ViewHolder) tagetView.getTag();
        }
        OpenVipProduct product = products.get(position);
        // setSelected on the root and text views lets the layout's state-dependent drawables and
        // colors mark the chosen product.
        holder.rootLayout.setSelected(product.isSelect);
        holder.timesText.setSelected(product.isSelect);
        holder.descText.setSelected(product.isSelect);
        holder.moneyText.setSelected(product.isSelect);
        // The strike-through flag is OR-ed into the existing paint flags, so applying it again on
        // a recycled view leaves them unchanged.
        holder.descText.setPaintFlags(holder.descText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        ResourceUtils.setComposedText(holder.timesText, product.vip_name, "","个月","");
        ResourceUtils.setComposedText(holder.descText, product.original_money, "原价","元","");
        ResourceUtils.setComposedText(holder.moneyText, product.money, "","元","");
        // Visibility is set in both branches so a recycled view never keeps the badge state of the
        // product it showed before.
        if(products.get(position).is_recommend == 0){
            holder.recommendText.setVisibility(View.GONE);
        }else{
            holder.recommendText.setVisibility(View.VISIBLE);
        }
        return tagetView;
    }

}
