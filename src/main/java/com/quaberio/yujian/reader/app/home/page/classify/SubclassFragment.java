/*
 * Shows one category list, of type 0 or 1 taken from its arguments, inside ClassifyActivity, and
 * opens CategoryActivity for a tapped item. loadData checks the network through the host, then
 * fetches the list from MallRepository and refills the list the adapter already holds.
 */
package com.quaberio.yujian.reader.app.home.page.classify;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quaberio.yujian.reader.app.BaseFragment;
import com.quaberio.yujian.reader.app.home.page.classify.category.CategoryActivity;
import com.quaberio.yujian.reader.app.home.page.mall.MallRepository;
import com.quaberio.yujian.reader.bean.ClassifyData;
import com.quaberio.yujian.reader.utils.NetworkUtils;

import java.util.ArrayList;

public class SubclassFragment extends BaseFragment {
    private ListView listView;
    private ClassifyAdapter adapter;
    private int categoryType = 0;
    private ArrayList<ClassifyData> classifyList = new ArrayList<>();

    /**
     * 获取一个Fragment
     * @param type 0:男生 1:女生
     */
    public static SubclassFragment newInstance(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        SubclassFragment subclassFragment = new SubclassFragment();
        subclassFragment.setArguments(bundle);
        return subclassFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to 0 if the key is missing.
        categoryType = getArguments().getInt("type", 0);
    }

    @Override
    protected int getLayoutResId() {
        return getLayoutRes("fm_subclass");
    }

    @Override
    protected void initView(View rootView) {
        listView = (ListView) findViewByName("lv");
        // The adapter keeps this same list object, so loadData must refill it in place rather than
        // assign a new list.
        adapter = new ClassifyAdapter(getContext(), classifyList);
        listView.setAdapter(adapter);
    }

    @Override
    protected void initListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Passes the item's title and id, this fragment's type and a fixed source tag.
                CategoryActivity.start(getActivity(), classifyList.get(position).title, categoryType, classifyList.get(position).id, "mall_classify");
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    public void loadData() {
        // The host must be ClassifyActivity, because it is cast to one; when offline, the host
        // only shows its no-network panel and nothing is fetched.
        if(!NetworkUtils.isNetworkAvailable(getContext())){
            ((ClassifyActivity)getActivity()).showNoNet();
            return;
        }else{
            ((ClassifyActivity)getActivity()).reload();
        }

        MallRepository.getClassifyList(getActivity(),  ""+categoryType, new MallRepository.ClassifyListCallback() {
            @Override
            public void onClassifyList(ArrayList<ClassifyData> data) {
                // A null result is treated as empty, which clears the rows shown.
                if(data == null){
                    data = new ArrayList<>();
                }
                classifyList.clear();
                classifyList.addAll(data);
                adapter.notifyDataSetChanged();
            }
        });
    }
}
