/*
 * onAttach records the host, onCreateView inflates the layout and runs the subclass hooks on its
 * first call only, and the rest are small helpers. Those helpers turn resource names into ids
 * through ResourceUtils or forward to the host activity. rootView is the state shared between
 * onCreateView and findViewByName. The name-based helpers need a context, so they work only while
 * the fragment is attached, and findViewByName also needs onCreateView to have run. onClick only
 * logs, so subclasses that register this as a listener call super and then dispatch on the view.
 */
package com.quaberio.yujian.reader.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.quaberio.yujian.reader.bean.MallSectionBook;
import com.quaberio.yujian.reader.bookstore.BookInfoActivity;
import com.quaberio.yujian.reader.data.EventNames;
import com.quaberio.yujian.reader.data.EventTracker;
import com.quaberio.yujian.reader.utils.DialogUtils;
import com.quaberio.yujian.reader.utils.LogUtils;
import com.quaberio.yujian.reader.utils.ResourceUtils;

/**
 * Base for the app's fragments. The layout named by getLayoutResId() is inflated once per
 * instance, and the hooks then run in the order initData, initView, initListeners, loadData. When
 * the view is asked for again (a pager re-creating its page) the same root is handed back and the
 * hooks do not run again, so what a subclass sets up in initView (receivers, adapters) happens once.
 * Resources are looked up by name through ResourceUtils. The hosting activity must be a
 * QReaderBaseActivity for showLoading/hideLoading and openBookInfo.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    /**
     * The host activity, set on attach.
     */
    protected Activity activity;

    /**
     * Kept for the life of the fragment instance and not cleared in onDestroyView, which is what
     * lets onCreateView hand the same root back.
     */
    private View rootView;

    protected abstract int getLayoutResId();

    protected abstract void initView(View rootView);

    protected abstract void initData(Bundle savedInstanceState);

    protected abstract void initListeners();

    protected abstract void loadData();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // activity stays null until the first attach.
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On a repeat call the hooks are skipped, so initData only ever sees the
        // savedInstanceState of the first call.
        if (rootView != null) {
            // A view kept from an earlier onCreateView is detached from its old parent first.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            // A View can have only one parent, so adding the returned root to the new container
            // would throw IllegalStateException without this removal.
            if (parent != null) {
                parent.removeView(rootView);
            }
            return rootView;
        }
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        rootView = inflater.inflate(getLayoutResId(), container, false);
        // initData runs before initView, so state it sets is ready when the views are built, and
        // loadData runs last, after the listeners exist.
        initData(savedInstanceState);
        initView(rootView);
        initListeners();
        loadData();
        return rootView;
    }

    /**
     * Subclasses handle their own views and call this first.
     */
    @Override
    public void onClick(View v) {
        // Logs the clicked view's numeric id under the subclass's simple class name.
        logMessage("onClick " + v.getId());
    }

    public View findViewByName(String idName) {
        // Throws NullPointerException if called before onCreateView has inflated rootView.
        return rootView.findViewById(getIdRes(idName));
    }

    public int getIdRes(String idName) {
        // The id is resolved from the name on every call, against the fragment's current context.
        return ResourceUtils.getResourceId(getContext(), "id", idName);
    }

    public int getLayoutRes(String layoutName) {
        return ResourceUtils.getResourceId(getContext(), "layout", layoutName);
    }

    public int getColorId(String colorName) {
        return ResourceUtils.getResourceId(getContext(), "color", colorName);
    }

    public int getColorValue(String colorName) {
        return ContextCompat.getColor(getContext(), getColorId(colorName));
    }

    public int getDrawableId(String drawableName) {
        return ResourceUtils.getResourceId(getContext(), "drawable", drawableName);
    }

    public String getStringByName(String stringName) {
        return getString(ResourceUtils.getResourceId(getContext(), "string", stringName));
    }

    public void showToast(String message) {
        DialogUtils.showToast(getActivity(), message, Toast.LENGTH_SHORT);
    }

    /**
     * Throws ClassCastException if the host is any other Activity, and NullPointerException once
     * the fragment is detached; hideLoading has the same rules.
     */
    public void showLoading(String tip) {
        ((QReaderBaseActivity) getActivity()).showProgressDialog(tip);
    }

    public void hideLoading() {
        ((QReaderBaseActivity) getActivity()).hideProgressDialog();
    }

    public void logMessage(String message) {
        LogUtils.logInfo(getClass().getSimpleName(), message);
    }

    /**
     * Opens the book page of a mall book. The title is the name the mall shows.
     */
    public void openBookInfo(MallSectionBook book) {
        // The mall title is used as bookName both for the tracked event and for the book page.
        openBookInfo(book.id, book.title);
    }

    /**
     * Records the mall's open event for the book, then opens its book page.
     */
    public void openBookInfo(String bookId, String bookName) {
        // Tracking comes first, so every book opened from the mall goes through the same event.
        EventTracker.trackEventWithBook(getContext(), EventNames.MALL_OPEN_BOOKINFO, bookId, bookName);
        BookInfoActivity.starActivity(getActivity(), bookId, bookName);
    }
}
