/*
 * newInstance stores type in the arguments. BaseFragment then runs initView, which reads the views
 * and sets the starting bar colors, then initListeners, which wires refresh, reload and scrolling,
 * then loadData, which calls autoRefresh. onRefresh checks the network and calls loadMallData,
 * which rebuilds mallContainer from MallRepository data through the create*View builders.
 * onLoadmore advances page and calls loadMoreData, which appends to listBooks behind listAdapter.
 * The scroll listener turns the offset into bar colors, keeps them in fields and pushes them to
 * the parent MallFragment, and updateTopBar sends them again later.
 */
package com.quaberio.yujian.reader.app.home.page.mall;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;
import com.squareup.picasso.Picasso;
import com.tendcloud.tenddata.TCAgent;
import com.quaberio.yujian.reader.app.BaseFragment;
import com.quaberio.yujian.reader.app.QReaderApplication;
import com.quaberio.yujian.reader.app.home.page.classify.ClassifyActivity;
import com.quaberio.yujian.reader.app.home.page.classify.category.CategoryActivity;
import com.quaberio.yujian.reader.app.home.page.mall.more.MoreActivity;
import com.quaberio.yujian.reader.app.home.page.mall.over.OverActivity;
import com.quaberio.yujian.reader.app.home.page.mall.rank.RankActivity;
import com.quaberio.yujian.reader.app.home.page.mall.updata.UpdataActivity;
import com.quaberio.yujian.reader.bean.MallBannerData;
import com.quaberio.yujian.reader.bean.MallData;
import com.quaberio.yujian.reader.bean.MallLoadMoreData;
import com.quaberio.yujian.reader.bean.MallMenuData;
import com.quaberio.yujian.reader.bean.MallSectionBook;
import com.quaberio.yujian.reader.bean.MallSectionData;
import com.quaberio.yujian.reader.bookstore.QReaderWebActivity;
import com.quaberio.yujian.reader.data.EventTracker;
import com.quaberio.yujian.reader.utils.NetworkUtils;
import com.quaberio.yujian.reader.utils.ResourceUtils;
import com.quaberio.yujian.reader.widget.CustomScrollView;
import com.quaberio.yujian.reader.widget.HReaderGridView;
import com.quaberio.yujian.reader.widget.HReaderListView;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;

/**
 * One mall tab page, created through newInstance and hosted inside a MallFragment parent. It
 * builds its content from server data and pages only the type 4 list section through
 * pull-to-refresh and load-more.
 */
public class MallPageFragment extends BaseFragment implements OnRefreshLoadmoreListener {

    private SmartRefreshLayout refreshLayout;
    private CustomScrollView scrollView;
    private LinearLayout mallContainer;
    /**
     * Shown in place of scrollView when a refresh or load-more finds no network, and hidden again
     * on the next check that finds one.
     */
    private LinearLayout noNetLayout;
    private TextView reloadText;

    /**
     * Bar colors from the last scroll event, kept so updateTopBar can send them again. initView
     * gives them their starting values.
     */
    private int topBarColor;
    private int titleColor;
    private int tabTextColor;
    private int iconColor;
    /**
     * True only when the last scroll event reached the full fade distance.
     */
    private boolean isTitleOpaque = false;

    /**
     * The mall tab type, read from the arguments. It is sent with both the mall and the load-more
     * requests and passed to CategoryActivity from banners.
     */
    private int type;

    /**
     * Last page number requested by load-more, counted back when its request fails. It is reset
     * to 0 on each successful refresh.
     */
    private int page = 0;

    /**
     * Adapter of the most recently built list section. It stays null until a type 4 section with
     * books has been built.
     */
    private MallBookListAdapter listAdapter;
    /**
     * Backing list of listAdapter. createListSectionView clears and refills it on each refresh,
     * and loadMoreData appends to it.
     */
    private ArrayList<MallSectionBook> listBooks = new ArrayList<>();

    /**
     * The type is stored in the arguments so it survives fragment recreation. onCreate reads it
     * back and needs those arguments to be present.
     */
    public static MallPageFragment newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt("type", type);
        MallPageFragment fragment = new MallPageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.type = getArguments().getInt("type");
    }

    @Override
    protected int getLayoutResId() {
        return getLayoutRes("fm_mall_sub");
    }

    @Override
    protected void initView(View view) {
        // These lookups go through rootView, which BaseFragment has already inflated before
        // calling initView.
        refreshLayout = (SmartRefreshLayout) findViewByName("srl");
        scrollView = (CustomScrollView) findViewByName("scrollView");
        mallContainer = (LinearLayout) findViewByName("llMall");

        noNetLayout = (LinearLayout) findViewByName("llNoNet");
        reloadText = (TextView) findViewByName("tvReload");

        // Initial bar state matches scroll ratio 0, with a transparent bar, before any scroll
        // event arrives.
        topBarColor = ResourceUtils.getColorById(getColorId("transparent"));
        titleColor = ResourceUtils.getColorById(getColorId("white"));
        tabTextColor = ResourceUtils.getColorById(getColorId("per54White"));
        iconColor = ResourceUtils.getColorById(getColorId("white"));
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initListeners() {
        // This fragment handles both the pull-to-refresh and the load-more callbacks.
        refreshLayout.setOnRefreshLoadmoreListener(this);

        reloadText.setOnClickListener(this);

        // The down and up callbacks are left empty, so only scrollHeight changes the bar.
        scrollView.setListener(new CustomScrollView.OnScrollListener() {
            @Override
            public void onScrollDown() {

            }

            // Turns the scroll offset into top bar colors and pushes them to the parent. This cast
            // requires getParentFragment() to be a MallFragment.
            @Override
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            public void scrollHeight(int height) {
                // Scroll distance over which the bar fades in. For example, height 225 gives ratio
                // 0.5 and alpha 127, while height 900 is clamped to ratio 1 and alpha 255.
                float scrollDistance = 450;

                // Fraction of the fade distance scrolled, clamped to [0, 1]
                float ratio = (height + 0.0f) / scrollDistance;
                // Example: height -30 from an overscroll gives ratio 0 and a transparent bar, and
                // height 450 gives exactly 1.
                if (ratio > 1) {
                    ratio = 1.0f;
                }
                if (ratio < 0) {
                    ratio = 0.0f;
                }

                // Alpha is ratio scaled to 0–255 and truncated to int.
                topBarColor = ResourceUtils.withAlpha(ContextCompat.getColor(getContext(), getColorId("primary")), (int) (ratio * 255 * 1));
                titleColor = ResourceUtils.blendColors(ratio, getColorId("white"), getColorId("white"));
                iconColor = ResourceUtils.blendColors(ratio, getColorId("white"), getColorId("white"));
                tabTextColor = ResourceUtils.blendColors(ratio, getColorId("per54White"), getColorId("per54White"));

                // The title counts as opaque only once the full 450 has been scrolled. Any smaller
                // offset reports false.
                if (ratio == 1) {
                    // Only 450 or more reaches ratio 1 after clamping; height 449 gives about
                    // 0.998 and leaves this false.
                    isTitleOpaque = true;
                } else {
                    isTitleOpaque = false;
                }

                ((MallFragment) getParentFragment()).setBarStyle(topBarColor, isTitleOpaque, titleColor, tabTextColor, iconColor);

            }

            @Override
            public void onScrollUp() {

            }
        });
    }

    /**
     * reloadText is wired to this listener here. A click restarts the refresh, which re-checks the
     * network first.
     */
    @Override
    public void onClick(View v) {
        // super logs the click. No view id is checked, so any view routed to this listener starts
        // a refresh.
        super.onClick(v);
        // autoRefresh shows the pull indicator and calls onRefresh.
        refreshLayout.autoRefresh();
    }

    @Override
    protected void loadData() {
        // Initial load goes through autoRefresh, so onRefresh performs the network check and the
        // fetch.
        refreshLayout.autoRefresh();
    }

    /**
     * Rebuilds the whole container from a fresh response. A null response returns early and leaves
     * the previous views and paging state untouched.
     */
    private void loadMallData() {
        // The response is applied only inside the callback, so the container keeps its old modules
        // until the answer arrives.
        MallRepository.getMallData(getActivity(), type, new MallRepository.MallDataCallback() {
            @Override
            public void onMallData(MallData mallData) {
                // Finished before the null check, so a failed request still stops the indicator.
                refreshLayout.finishRefresh();

                if (mallData == null) {
                    return;
                }

                // Reset so the next load-more starts again from page 1.
                page = 0;
                // Enabled here and then set again below from whether a list section with books was
                // built.
                refreshLayout.setEnableLoadmore(true);
                // All previous modules are dropped. listBooks is cleared only inside
                // createListSectionView, so a response without a list section leaves its old books
                // in place, with load-more switched off below.
                mallContainer.removeAllViews();

                // The banner module is always added first, followed by the menu only if non-empty,
                // then sections in server order. Section types other than 1–4 are skipped.
                mallContainer.addView(createBannerView(mallData.banner));
                if (mallData.menu != null && mallData.menu.size() > 0) {
                    mallContainer.addView(createMenuView(mallData.menu));
                }
                // Load-more stays enabled only when a type 4 list section with books is present.
                // That section's adapter is the one that receives appended pages.
                boolean isLoadMore = false;
                // banner and sections are used without null checks here, so the response must
                // carry both.
                for (int i = 0; i < mallData.sections.size(); i++) {
                    switch (mallData.sections.get(i).type) {
                        case 1:
                            mallContainer.addView(createBookSectionView(mallData.sections.get(i)));
                            break;
                        case 2:
                            mallContainer.addView(createGridSectionView(mallData.sections.get(i)));
                            break;
                        case 3:
                            mallContainer.addView(createMixedSectionView(mallData.sections.get(i)));
                            break;
                        case 4:
                            mallContainer.addView(createListSectionView(mallData.sections.get(i)));
                            // Only a section with books gets the list that load-more appends to.
                            if (mallData.sections.get(i).books != null && mallData.sections.get(i).books.size() > 0) {
                                isLoadMore = true;
                            }
                            break;
                    }
                }

                // Example: sections of types 1 and 4, the type 4 one holding 10 books, leave
                // load-more on. A type 4 section with no books leaves it off.
                if (!isLoadMore) {
                    refreshLayout.setEnableLoadmore(false);
                } else {
                    refreshLayout.setEnableLoadmore(true);
                }
            }
        });
    }

    /**
     * The page argument is the already incremented value. The field is changed again only when the
     * request fails.
     */
    private void loadMoreData(int page) {
        // type is sent with the page, so each tab pages its own list.
        MallRepository.getMallLoadMore(getActivity(), page, type, new MallRepository.LoadMoreCallback() {
            @Override
            public void onLoadMore(MallLoadMoreData mallLoadMoreData) {
                // Finished first, so the indicator stops whether or not a page came back.
                refreshLayout.finishLoadmore();

                if (mallLoadMoreData != null && mallLoadMoreData.list != null) {
                    // Appended to the same list that listAdapter shows and that the list's click
                    // handler reads, so the new rows can be opened.
                    listBooks.addAll(mallLoadMoreData.list);
                    listAdapter.notifyDataSetChanged();
                    // A short page marks the end. For example, with pageSize 10 and 7 books
                    // returned, load-more is switched off. A null response or list leaves it
                    // enabled.
                    if (mallLoadMoreData.list.size() < mallLoadMoreData.pagine.pageSize) {
                        refreshLayout.setEnableLoadmore(false);
                        showToast("无更多数据");
                    }
                } else {
                    // The failed page is asked again by the next load-more.
                    MallPageFragment.this.page--;
                }
            }
        });
    }

    /**
     * Without network this shows the no-network layout and ends the load-more without advancing
     * page.
     */
    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        // In the no-network state the scroll view is hidden, and a refresh, by pulling or through
        // the reload text, checks again.
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            noNetLayout.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
            // The load-more is still finished so its indicator does not stay open.
            refreshLayout.finishLoadmore();
            return;
        } else {
            // Both views are reset on every path that finds network, so a restored connection
            // brings the list back.
            noNetLayout.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
            //加载更多
            page++;
            // page is incremented before the request. After a refresh resets it to 0, the first
            // load-more therefore asks for page 1.
            loadMoreData(page);
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // SmartRefreshLayout closes the indicator after the given delay in milliseconds.
        // loadMallData's callback also closes it once data arrives.
        refreshLayout.finishRefresh(QReaderApplication.REFRESH_FINISH_DELAY);

        // Without network this shows the no-network layout instead of fetching. The existing views
        // stay in the hidden scroll view.
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            noNetLayout.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
            // Finished at once rather than after the delay set above.
            refreshLayout.finishRefresh();
            return;
        } else {
            noNetLayout.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
            loadMallData();
        }
    }

    /**
     * Banner clicks dispatch on the item's type string, compared exactly, including the "catgory"
     * spelling. "nolink" and unmatched types do nothing.
     */
    private View createBannerView(final ArrayList<MallBannerData> banners) {
        // Like every module here, it is inflated without a parent. layout_ attributes on its root
        // are dropped, and mallContainer gives it default LinearLayout params.
        View itemView = LayoutInflater.from(getContext()).inflate(getLayoutRes("layout_mall_module_banner"), null);
        Banner banner = (Banner) itemView.findViewById(getIdRes("banner"));
        // Each slide's image is loaded through PicassoImageLoader.
        banner.setImageLoader(new PicassoImageLoader());
        // Slides advance every 3000 ms.
        banner.setDelayTime(3000);
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                // position indexes the banners list captured when this view was built, the same
                // list passed to setImages.
                MallBannerData item = banners.get(position);

                // A book banner opens the book with an empty name, so the tracked event and the
                // book page get no title.
                if (item.type.equals("book")) {
                    openBookInfo(banners.get(position).content, "");
                }

                if (item.type.equals("catgory")) {
                    // content is handed to CategoryActivity together with this tab's type and the
                    // source tag mall_banner.
                    CategoryActivity.start(getActivity(), "推荐图书", type, item.content, "mall_banner");
                }

                if (item.type.equals("nolink")) {

                }

                if (item.type.equals("link")) {
                    // For a link banner, content is the address the web screen opens.
                    QReaderWebActivity.starActivity(getActivity(), item.content);
                }
            }
        });

        // With an empty list the banner is inflated but never given images or started.
        if (banners.size() != 0) {
            banner.setImages(banners);
            banner.start();
        }

        return itemView;
    }

    private View createMenuView(final ArrayList<MallMenuData> menus) {
        View itemView = LayoutInflater.from(getContext()).inflate(getLayoutRes("layout_mall_module_menu"), null);
        HReaderGridView gridView = (HReaderGridView) itemView.findViewById(getIdRes("gv"));
        // One column per entry keeps all menu items in a single row.
        gridView.setNumColumns(menus.size());
        // menus is never empty here, because loadMallData builds this view only when it has
        // entries. The click handler indexes the same list the adapter shows.
        gridView.setAdapter(new MallMenuAdapter(getContext(), menus));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Entries are routed by exact title text, and each one is tracked before its
                // screen opens. Titles that match none of the four do nothing.
                if (menus.get(position).title.equals("分类")) {
                    EventTracker.trackEvent(getContext(), "mall_classify");
                    ClassifyActivity.start(getActivity());
                }

                if (menus.get(position).title.equals("榜单")) {
                    EventTracker.trackEvent(getContext(), "mall_rank");
                    RankActivity.start(getActivity());
                }

                if (menus.get(position).title.equals("完结")) {
                    EventTracker.trackEvent(getContext(), "mall_over");
                    OverActivity.start(getActivity());
                }

                if (menus.get(position).title.equals("今日更新")) {
                    EventTracker.trackEvent(getContext(), "mall_updata");
                    UpdataActivity.launch(getActivity());
                }
            }
        });

        return itemView;

    }

    /**
     * Shows books.get(0) as a featured item and the remaining books in a grid below it. An empty
     * or null section yields a blank View, so the caller can always add the result.
     */
    private View createBookSectionView(final MallSectionData data) {

        if (data == null || data.books == null || data.books.size() == 0) {
            return new View(getContext());
        }

        final ArrayList<MallSectionBook> books = data.books;
        View itemView = LayoutInflater.from(getContext()).inflate(getLayoutRes("layout_mall_module_1"), null);

        LinearLayout llBook = (LinearLayout) itemView.findViewById(getIdRes("llBook"));
        ImageView imgBook = (ImageView) itemView.findViewById(getIdRes("imgBook"));
        TextView tvTitle = (TextView) itemView.findViewById(getIdRes("tvTitle"));
        TextView tvAuthor = (TextView) itemView.findViewById(getIdRes("tvAuthor"));
        TextView tvDesc = (TextView) itemView.findViewById(getIdRes("tvDesc"));
        TextView tvModuleTitle = (TextView) itemView.findViewById(getIdRes("tvModuleTitle"));
        LinearLayout llMore = (LinearLayout) itemView.findViewById(getIdRes("llMore"));
        HReaderGridView bookGridView = (HReaderGridView) itemView.findViewById(getIdRes("gv"));

        //添加数据
        int resId = ResourceUtils.getResourceId(getContext(), "drawable", "img_book_none");
        // The same drawable serves as placeholder while the cover loads and as the image when
        // loading fails.
        Picasso.with(getContext()).load(books.get(0).image_link).error(resId).placeholder(resId).into(imgBook);
        ResourceUtils.setTextOrEmpty(tvTitle, books.get(0).title);
        ResourceUtils.setTextOrEmpty(tvAuthor, books.get(0).author);
        ResourceUtils.setTextOrEmpty(tvDesc, books.get(0).description);
        ResourceUtils.setTextOrEmpty(tvModuleTitle, data.title);

        //事件监听
        llBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Always opens the first book, the one shown in the featured item.
                openBookInfo(books.get(0));
            }
        });

        // With a single book only the featured item is shown.
        if (books.size() == 1) {
            // The more link is hidden along with the grid, so a one-book section has no way to its
            // full list.
            llMore.setVisibility(View.GONE);
            bookGridView.setVisibility(View.GONE);
            return itemView;
        }

        bookGridView.setVisibility(View.VISIBLE);
        // The "more" link is shown only above 5 books, so 6 books shows it. Otherwise it keeps its
        // inflated visibility.
        if (books.size() > 5) {
            llMore.setVisibility(View.VISIBLE);
        }

        bookGridView.setAdapter(new MallRecommendAdapter(getContext(), books));
        // Not focusable, so the grid does not take focus from the surrounding scroll view; the
        // other grids and the list are set the same way.
        bookGridView.setFocusable(false);

        llMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the section's full list by its id and title.
                MoreActivity.start(getActivity(), data.id, data.title);
            }
        });

        //事件监听
        bookGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid clicks are offset by one. Position 0 opens books.get(1), because index 0 is
                // the featured book shown above the grid, although the adapter receives the full
                // list.
                openBookInfo(books.get(position + 1));
            }
        });

        return itemView;
    }

    /**
     * Grid positions map directly to books; there is no featured item.
     */
    private View createGridSectionView(final MallSectionData data) {

        if (data == null || data.books == null || data.books.size() == 0) {
            return new View(getContext());
        }

        final ArrayList<MallSectionBook> books = data.books;

        View itemView = LayoutInflater.from(getContext()).inflate(getLayoutRes("layout_mall_module_2"), null);

        TextView tvModuleTitle = (TextView) itemView.findViewById(getIdRes("tvModuleTitle"));
        LinearLayout llMore = (LinearLayout) itemView.findViewById(getIdRes("llMore"));
        HReaderGridView bookGridView = (HReaderGridView) itemView.findViewById(getIdRes("gv"));

        //添加数据
        bookGridView.setAdapter(new MallBookGridAdapter(getContext(), books));
        bookGridView.setFocusable(false);
        ResourceUtils.setTextOrEmpty(tvModuleTitle, data.title);

        //事件监听
        llMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MoreActivity.start(getActivity(), data.id, data.title);
            }
        });

        bookGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openBookInfo(books.get(position));
            }
        });

        return itemView;
    }

    private View createMixedSectionView(final MallSectionData data) {
        if (data == null || data.books == null || data.books.size() == 0) {
            return new View(getContext());
        }

        final ArrayList<MallSectionBook> books = data.books;
        final ArrayList<MallSectionBook> horizontalBooks = new ArrayList<>();
        final ArrayList<MallSectionBook> verticalBooks = new ArrayList<>();

        // The first four books go to the horizontal grid, the rest to the vertical one
        for (int i = 0; i < books.size(); i++) {
            if (i < 4) {
                horizontalBooks.add(books.get(i));
            } else {
                verticalBooks.add(books.get(i));
            }
        }

        View itemView = LayoutInflater.from(getContext()).inflate(getLayoutRes("layout_mall_module_3"), null);
        TextView tvModuleTitle = (TextView) itemView.findViewById(getIdRes("tvModuleTitle"));
        LinearLayout llMore = (LinearLayout) itemView.findViewById(getIdRes("llMore"));
        HReaderGridView gvHor = (HReaderGridView) itemView.findViewById(getIdRes("gvHor"));
        HReaderGridView gvVer = (HReaderGridView) itemView.findViewById(getIdRes("gvVer"));

        gvHor.setAdapter(new MallBookGridAdapter(getContext(), horizontalBooks));
        gvHor.setFocusable(false);

        // The vertical grid only appears with more than four books. For example, 7 books splits 4
        // to the horizontal grid and 3 to the vertical one.
        if (verticalBooks.size() == 0) {
            // With four or fewer books the vertical grid is hidden and gets no adapter, so its
            // click listener never fires.
            gvVer.setVisibility(View.GONE);
        } else {
            gvVer.setVisibility(View.VISIBLE);
            gvVer.setAdapter(new MallBookShortListAdapter(getContext(), verticalBooks));
            gvVer.setFocusable(false);
        }

        ResourceUtils.setTextOrEmpty(tvModuleTitle, data.title);
        llMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MoreActivity.start(getActivity(), data.id, data.title);
            }
        });

        gvHor.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The horizontal grid indexes horizontalBooks directly, so position 0 is
                // books.get(0).
                openBookInfo(horizontalBooks.get(position));
            }
        });

        gvVer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The vertical grid counts from 0 again. With 7 books, position 0 here is
                // books.get(4) and position 2 is books.get(6).
                openBookInfo(verticalBooks.get(position));
            }
        });

        return itemView;
    }

    /**
     * Copies the books into the shared listBooks field instead of using them directly. The adapter
     * and later load-more pages then all work on the same list. If several list sections arrive,
     * the last one built owns listAdapter and listBooks.
     */
    private View createListSectionView(final MallSectionData data) {
        if (data == null || data.books == null || data.books.size() == 0) {
            return new View(getContext());
        }

        final ArrayList<MallSectionBook> books = data.books;
        // Books left from an earlier refresh are dropped here. The list object itself stays the
        // same one that load-more appends to.
        listBooks.clear();
        listBooks.addAll(books);
        if (listBooks == null || listBooks.size() == 0) {
            return new View(getContext());
        }

        View itemView = LayoutInflater.from(getContext()).inflate(getLayoutRes("layout_mall_module_list"), null);
        TextView tvModuleTitle = (TextView) itemView.findViewById(getIdRes("tvModuleTitle"));
        LinearLayout llMore = (LinearLayout) itemView.findViewById(getIdRes("llMore"));
        HReaderListView listView = (HReaderListView) itemView.findViewById(getIdRes("lv"));

        // A new adapter is made on each rebuild; the previous one stays with the view that
        // loadMallData removed.
        listAdapter = new MallBookListAdapter(getContext(), listBooks);

        listView.setAdapter(listAdapter);
        listView.setFocusable(false);
        ResourceUtils.setTextOrEmpty(tvModuleTitle, data.title);

        llMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MoreActivity.start(getActivity(), data.id, data.title);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads from listBooks rather than the local books, so rows appended by load-more
                // can also be opened.
                openBookInfo(listBooks.get(position));
            }
        });

        return itemView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // TalkingData page tracking is keyed by this.toString(). Exceptions are caught so that
        // analytics cannot break the lifecycle call.
        try {
            // The page name is this fragment's toString, so start and end match only when both
            // come from the same instance.
            TCAgent.onPageStart(getActivity().getApplicationContext(), this.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        try {
            // The page end is only reported while the fragment is not hidden.
            if (!this.isHidden()) {
                TCAgent.onPageEnd(getActivity().getApplicationContext(), this.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    /**
     * Reapplies the colors last computed by the scroll listener without waiting for a new scroll
     * event.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void updateTopBar() {
        ((MallFragment) getParentFragment()).setBarStyle(topBarColor, isTitleOpaque, titleColor, tabTextColor, iconColor);
    }

}
