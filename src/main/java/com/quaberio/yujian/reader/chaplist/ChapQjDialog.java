/*
 * Shows a list of strings in a dialog, passes the tapped index and string to the listener, then
 * closes. The constructor copies the items, so later changes to the caller's list do not reach the
 * dialog. Views are built in onCreate, and the window is sized on focus gain, when its laid-out
 * height is known.
 */
package com.quaberio.yujian.reader.chaplist;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quaberio.yujian.reader.utils.ResourceUtils;

import java.util.ArrayList;

public class ChapQjDialog extends AlertDialog {
    private ArrayList<String> items = new ArrayList<String>();
    private ListView listView;
    private ChapQjAdapter adapter;

    private OnChapSelectListener listener;

    public ChapQjDialog(@NonNull Context context, ArrayList<String> items, OnChapSelectListener listener) {
        super(context);

        this.listener = listener;

        this.items.clear();
        this.items.addAll(items);

        // Window features must be requested before content is set, so this runs in the
        // constructor, ahead of setContentView in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A BitmapDrawable with no bitmap draws nothing, so only the layout's own background
        // shows.
        getWindow().setBackgroundDrawable(new BitmapDrawable());
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourceUtils.getResourceId(getContext(), "layout", "dialog_chapqj"));

        initViews();
        initListeners();
    }

    public void initViews() {
        listView = (ListView) this.findViewById(ResourceUtils.getResourceId(getContext(), "id", "lv"));
        adapter = new ChapQjAdapter(getContext(), items);
        listView.setAdapter(adapter);
    }

    public void initListeners() {

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.setSelectedPosition(position);
                // The listener is called without a null check, so the constructor must receive
                // one.
                listener.onChapSelected(position, items.get(position));
                dismiss();
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Runs on each focus gain, so the size is reapplied whenever the dialog regains focus.
        if (!hasFocus) {
            return;
        }

        Window dialogWindow = getWindow();
        DisplayMetrics d = getContext().getResources().getDisplayMetrics();
        // 获取屏幕宽、高用
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        // 获取对话框当前的参数值
        if (dialogWindow.getDecorView().getHeight() >= (int) (d.heightPixels * 0.6)) {
            p.height = (int) (d.heightPixels * 0.6);
        }

        p.width = (int) (d.widthPixels * 0.8);
        dialogWindow.setAttributes(p);
    }

    public interface OnChapSelectListener {
        void onChapSelected(int index, String chapName);
    }
}
