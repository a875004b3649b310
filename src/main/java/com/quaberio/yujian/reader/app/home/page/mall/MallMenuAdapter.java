/*
 * Binds a caller-supplied list of MallMenuData entries to menu cells of icon and title. getView
 * inflates a cell only when no recycled view is given, keeping a MenuViewHolder in the view's tag.
 * The icon is chosen by comparing the title with four fixed strings, and any other title gets the
 * generic book placeholder drawable.
 */
package com.quaberio.yujian.reader.app.home.page.mall;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaberio.yujian.reader.bean.MallMenuData;
import com.quaberio.yujian.reader.utils.ResourceUtils;

import java.util.ArrayList;

public class MallMenuAdapter extends BaseAdapter {


    private ArrayList<MallMenuData> menus;
    private Context context;

    public MallMenuAdapter(Context context, ArrayList<MallMenuData> menus) {
        this.context = context;
        this.menus = menus;

    }

    @Override
    public int getCount() {
        // A null list shows no menu cells.
        if (menus == null) {
            return 0;
        }
        return menus.size();
    }

    @Override
    public Object getItem(int position) {
        return menus.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are simply positions, so they do not follow a menu entry if the list is reordered.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MenuViewHolder viewHolder = null;
        // Looks up the icon and title views by resource name only once per inflated cell.
        if (null == convertView) {
            viewHolder = new MenuViewHolder();
            int resource = ResourceUtils.getResourceId(context, "layout", "item_mall_menu");
            convertView = LayoutInflater.from(context).inflate(resource, null);
            viewHolder.icon =  (ImageView) convertView.findViewById(ResourceUtils.getResourceId(context, "id", "imgMenu"));
            viewHolder.title =  (TextView) convertView.findViewById(ResourceUtils.getResourceId(context, "id", "tvMenu"));
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (MenuViewHolder) convertView.getTag();
        }
        MallMenuData mallMenuData=menus.get(position);

        ResourceUtils.setTextOrEmpty(viewHolder.title,mallMenuData.title);
        // Starts from the fallback so that an unmatched or null title still gets an image; equals
        // on the constant side cannot throw on a null title.
        int resId = ResourceUtils.getResourceId(context, "drawable", "img_book_none");
        // The four titles are distinct, so at most one branch replaces the fallback; for example
        // the title "榜单" gets icon_menu_rank, and a title with extra spaces matches none.
        if ("分类".equals(menus.get(position).title)){
            resId = ResourceUtils.getResourceId(context, "drawable", "icon_menu_classify");
        }
        if ("榜单".equals(menus.get(position).title)){
            resId = ResourceUtils.getResourceId(context, "drawable", "icon_menu_rank");
        }
        if ("完结".equals(menus.get(position).title)){
            resId = ResourceUtils.getResourceId(context, "drawable", "icon_menu_over");
        }
        if ("今日更新".equals(menus.get(position).title)){
            resId = ResourceUtils.getResourceId(context, "drawable", "icon_menu_update");
        }
        // Set on every bind, so a recycled cell never keeps the previous entry's icon.
        viewHolder.icon.setImageResource(resId);

        return convertView;
    }
    class MenuViewHolder{
        private ImageView icon;
        private TextView title;
    }

}
