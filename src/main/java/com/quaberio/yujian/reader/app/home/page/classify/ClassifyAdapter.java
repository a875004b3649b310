/*
 * Adapts a list of ClassifyData to list rows that show a cover, a title, a book count and a joined
 * subtitle line. Rows are inflated by resource name and cache their views in a ViewHolder stored
 * as the view's tag. Each bind resets the visibility of every optional view, so a recycled row
 * keeps no state from its last position.
 */
package com.quaberio.yujian.reader.app.home.page.classify;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.quaberio.yujian.reader.bean.ClassifyData;
import com.quaberio.yujian.reader.utils.ResourceUtils;

import java.util.ArrayList;

public class ClassifyAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held by reference, so changes made to the caller's list appear after notifyDataSetChanged;
     * getCount treats a null list as empty.
     */
    private ArrayList<ClassifyData> data;

    public ClassifyAdapter(Context context, ArrayList<ClassifyData> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so an id follows the position, not the item, when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View view;
        if (convertView == null) {
            holder = new ViewHolder();
            int layoutId = ResourceUtils.getResourceId(context, "layout", "item_subclass");
            // Inflated with a null parent, so the layout_ attributes on the item's root are not
            // applied.
            view = LayoutInflater.from(context).inflate(layoutId, null);
            holder.coverImage = (ImageView) view.findViewById(ResourceUtils.getResourceId(context, "id", "imgClassify"));
            holder.nameText = (TextView) view.findViewById(ResourceUtils.getResourceId(context, "id", "tvClassifyName"));
            holder.countText = (TextView) view.findViewById(ResourceUtils.getResourceId(context, "id", "tvCount"));
            holder.tipText = (TextView) view.findViewById(ResourceUtils.getResourceId(context, "id", "tvTip"));
            holder.topView = view.findViewById(ResourceUtils.getResourceId(context, "id", "viewTop"));
            holder.bottomView = view.findViewById(ResourceUtils.getResourceId(context, "id", "viewBottom"));
            view.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
            view = convertView;
        }

        ClassifyData classify = data.get(position);

        // Example with three items: row 0 shows only the top spacer, row 1 shows neither, and row
        // 2 shows only the bottom spacer.
        if (position == 0) {
            holder.topView.setVisibility(View.VISIBLE);
            holder.bottomView.setVisibility(View.GONE);
        } else if (position == data.size() - 1) {
            holder.topView.setVisibility(View.GONE);
            holder.bottomView.setVisibility(View.VISIBLE);
        } else {
            holder.topView.setVisibility(View.GONE);
            holder.bottomView.setVisibility(View.GONE);
        }

        // A single row is both first and last; the first branch left the bottom spacer hidden, so
        // this shows both.
        if(data.size() == 1){
            holder.topView.setVisibility(View.VISIBLE);
            holder.bottomView.setVisibility(View.VISIBLE);
        }

        holder.nameText.setText(classify.title);
        holder.countText.setText(classify.num + "本");

        if(!TextUtils.isEmpty(classify.sub_title)){
            try {
                String subTitle = "";

                // Example: "a,b,c" becomes "a | b | c"; String.split drops trailing empty pieces,
                // so "a,b," becomes "a | b".
                String[] tipList = classify.sub_title.split(",");
                for (int i = 0; i < tipList.length; i++) {

                    if (i == 0) {
                        subTitle = tipList[i];
                    } else {
                        subTitle = subTitle + " | " + tipList[i];
                    }
                }
                holder.tipText.setVisibility(View.VISIBLE);
                holder.tipText.setText(subTitle);
            } catch (Exception e) {
                e.printStackTrace();
                holder.tipText.setVisibility(View.GONE);
            }
        }else{
            holder.tipText.setVisibility(View.GONE);
        }

        // The same drawable is the image for an empty URL and Picasso's placeholder and error
        // image, so a recycled row's old cover is replaced in every case.
        int resId = ResourceUtils.getResourceId(context, "drawable", "img_book_none");
        if(TextUtils.isEmpty(classify.cover_img)){
            holder.coverImage.setImageResource(resId);
        }else {
            Picasso.with(context)
                    .load(classify.cover_img)
                    .error(resId)
                    .placeholder(resId)
                    .into(holder.coverImage);
        }
        return view;
    }

    class ViewHolder {
        private ImageView coverImage;
        private TextView nameText;
        private TextView countText;
        private TextView tipText;
        private View topView;
        private View bottomView;
    }
}
