/*
 * Lists the four page-turn modes and applies the one tapped through the PageController. The
 * constructor fills modes in the order none, simulation, cover, scroll. The item handler maps
 * positions 0 to 3 onto PageMode values in that same order, so the list and the switch must change
 * together. Tapping the dismiss view only closes the popup.
 */
package com.quaberio.yujian.reader.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quaberio.yujian.reader.app.BasePopupWindow;
import com.quaberio.yujian.reader.reader.HReaderBookActivity;
import com.quaberio.yujian.reader.newread.page.page.PageController;
import com.quaberio.yujian.reader.newread.page.page.PageMode;
import com.quaberio.yujian.reader.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 阅读类型dialog
 */
public class ReaderTypeDialog extends BasePopupWindow implements View.OnClickListener {
	private View dismissView;
	private ListView listView;
	private PageController pageCallback;
	private ReadTypeAdapter adapter;
	/**
	 * These are the labels shown by ReadTypeAdapter, and a label's position in this list is the
	 * key the click handler switches on.
	 */
	private List<String> modes = new ArrayList<String>();
	/**
	 * Holds the last mode picked, set by the item handler just before it goes to setPageMode.
	 */
	PageMode pageMode;
	
	public ReaderTypeDialog(Context context,PageController pageCallback) {
		super(context);
		width = LayoutParams.MATCH_PARENT;
		height = LayoutParams.MATCH_PARENT;
		background = new ColorDrawable(0x66000000);
		this.pageCallback = pageCallback;
		modes.add("无");
		modes.add("仿真");
		modes.add("覆盖");
		modes.add("滚动");
		
		setContentLayout(ResourceUtils.getResourceId(context, "layout", "pop_select_reader_type"));
		initViews();
		bindListeners();
	}
	
	public void initViews(){
		dismissView=findViewByName("viewDismiss");
		listView=(ListView)findViewByName("lv");
		adapter = new ReadTypeAdapter(context, modes);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Any position outside 0 to 3 falls back to SIMULATION.
				switch (position) {
				case 0:// 无
					pageMode = PageMode.NONE;
					break;
				case 1:// 仿真
					pageMode = PageMode.SIMULATION;
					break;
				case 2:// 覆盖
					pageMode = PageMode.COVER;
					break;
				case 3:// 滚动
					pageMode = PageMode.SCROLL;
					break;
				default:
					pageMode = PageMode.SIMULATION;
					break;
				}
				// The mode is applied through the controller, then the host closes the dialog. So
				// context must be an HReaderBookActivity.
				pageCallback.setPageMode(pageMode);
				((HReaderBookActivity) context).dismissPageSettingDialog();
			}
		});
	}
	
	public void bindListeners(){
		dismissView.setOnClickListener(this); 
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == dismissView.getId()) {
			dismiss();
		}
	}
	
	/**
	 * The popup is full-screen and anchored to the bottom of view's window.
	 */
	public void show(View view){
		showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}
}
