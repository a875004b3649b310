/*
 * Binds recharge packages to recycled grid items, showing each package's coin amount, bonus coins,
 * price and a recommend badge. As with the other product adapters, the highlight comes from each
 * product's isSelect flag, which the caller sets before notifying changes. It reuses the layout's
 * tvTimes and tvDesc views to show the coin and bonus amounts.
 */
package com.quaberio.yujian.reader.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaberio.yujian.reader.bean.RechargeProduct;
import com.quaberio.yujian.reader.utils.ResourceUtils;

import java.util.ArrayList;

public class RechargeAdapter extends BaseAdapter {

    private Context context;
    /**
     * Kept by reference, so changes to the caller's list take effect after notifyDataSetChanged.
     */
    private ArrayList<RechargeProduct> products;

    public RechargeAdapter(Context ctx, ArrayList<RechargeProduct> datas) {
        this.context = ctx;
        this.products = datas;
    }

    @Override
    public int getCount() {
        // A null list is reported as empty.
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
        TextView recommendText, goldText, giveText, moneyText;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View tagetView = null;
        ViewHolder holder = null;
        // The view is inflated and its children are looked up by name only on first creation, then
        // reused through the cached holder.
        if (convertView == null) {
            holder = new ViewHolder();
            int layoutId = ResourceUtils.getResourceId(context, "layout", "item_recharge");
            tagetView = LayoutInflater.from(context).inflate(layoutId, null);
            holder.rootLayout = tagetView.findViewById(ResourceUtils.getResourceId(context, "id", "rl"));
            holder.recommendText = tagetView.findViewById(ResourceUtils.getResourceId(context, "id", "tvRecommend"));
            // The ids named tvTimes and tvDesc are bound to the coin amount and the bonus amount
            // here.
            holder.goldText = tagetView.findViewById(ResourceUtils.getResourceId(context, "id", "tvTimes"));
            holder.giveText = tagetView.findViewById(ResourceUtils.getResourceId(context, "id", "tvDesc"));
            holder.moneyText = tagetView.findViewById(ResourceUtils.getResourceId(context, "id", "tvMoney"));
            tagetView.setTag(holder);
        } else {
            tagetView = convertView;
            holder = (ViewHolder) tagetView.getTag();
        }
        RechargeProduct product = products.get(position);
        // setSelected lets the item's state-dependent drawables highlight the chosen package.
        holder.rootLayout.setSelected(product.isSelect);
        holder.goldText.setSelected(product.isSelect);
        holder.giveText.setSelected(product.isSelect);
        holder.moneyText.setSelected(product.isSelect);
        // The coin unit is looked up by the string resource name "coinSystem" on every bind and
        // used as the unit for both coin fields.
        String coinUnit = ResourceUtils.getResString(ResourceUtils.getResourceId(context, "string", "coinSystem"));
        ResourceUtils.setComposedText(holder.goldText, product.gold_num, "", coinUnit, "");
        ResourceUtils.setComposedText(holder.giveText, product.give_gold, "赠送", coinUnit, "");
        ResourceUtils.setComposedText(holder.moneyText, product.money, "", "元", "");
        // The badge is set in both branches, so recycled views show the correct recommend state.
        if(products.get(position).is_recommend == 0){
            holder.recommendText.setVisibility(View.GONE);
        }else{
            holder.recommendText.setVisibility(View.VISIBLE);
        }
        return tagetView;
    }

}
