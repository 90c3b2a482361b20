/*
 * Shows one collection's detail screen: a header with cover, title, download count, category,
 * description, entry count and a favourite button, above a list of comments in a pull-to-refresh
 * ListView. Callers start it through the static helper, which passes the collection as a
 * serializable extra. onCreate reads that extra, builds the header and comment adapter, then fills
 * the header through initData. The first onResume and each swipe refresh call refreshDetailInfo,
 * which shows the cached entry count at once, replaces it with the server result, and stops the
 * spinner in either callback. The favourite button changes its look immediately and persists the
 * change on a background thread.
 */
package com.calmetra.tingli;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.tormevex.base.ETActivity;
import com.tormevex.base.ForwardHelper;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.ThreadHelper;
import com.tormevex.base.util.ImageManager;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.comment.Comment;
import com.tormevex.comment.CommentAdapter;
import com.tormevex.ebase.basic.TataDataMan;
import com.tormevex.ebase.data.TataActicle;
import com.tormevex.tools.imageviewer.ImageViewerHelper;

import java.util.ArrayList;
import java.util.List;

public class NewTataCollectionDetailActivity extends ETActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Read from the "collection" intent extra in onCreate; every id, title and image shown or sent
     * elsewhere comes from it.
     */
    TataActicle collection;
    private ListView mListView;
    /**
     * Makes onResume load entries only on the first resume, not each time the user comes back from
     * another screen.
     */
    private boolean isFirst = true;
    SwipeRefreshLayout mSwipeLayout;

    private View detailContainer;
    private View commentHeader;

    TextView chapterNumText;

    private TextView bookCommentNumText;
    private ImageView mainImage;
    TextView saveBtn;
    private TextView readBtn;
    private TextView titleText;
    private TextView downloadText;
    private TextView mainCatagoryText;
    private TextView descText;
    private SystemBarTintManager tintManager;

    /**
     * Entries of the collection, filled from cache and then from the server; only their count is
     * shown, in chapterNumText.
     */
    List<TataActicle> items = new ArrayList<TataActicle>();
    private CommentAdapter mAdapter;
    /**
     * Comment rows handed to CommentAdapter; each method that changes it calls
     * notifyDataSetChanged afterwards.
     */
    private List<Comment> list = new ArrayList<Comment>();

    /**
     * The "collection" key must match the one onCreate reads back, and TataActicle must be
     * Serializable for putExtra to accept it.
     */
    public static void toNewTataCollectionDetailActivity(Activity activity, TataActicle collection) {
        Intent intent = new Intent(activity, NewTataCollectionDetailActivity.class);
        intent.putExtra("collection", collection);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.base_open_in_anim, R.anim.base_open_out_anim);
    }


    /**
     * The id string keys both the cache and the server request. Cache first: 5 cached entries give
     * "5个条目" at once; a server reply of 7 then gives "7个条目". A null or empty result from either
     * source leaves the previous count in place.
     */
    private void refreshDetailInfo() {
        String tmp = String.valueOf(collection.getId());

        List<TataActicle> lists = TataDataMan.getDataMan().loadCacheByMenu(tmp);
        if (lists != null && lists.size() > 0) {
            items.clear();
            items.addAll(lists);
            chapterNumText.setText(new StringBuilder(String.valueOf(lists.size())).append("个条目").toString());
        }

        TataDataMan.getDataMan().listTataActicleById(tmp, new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object data, Object statInfo) {
                // The entry list arrives in statInfo, not in data.
                List<TataActicle> result = (List<TataActicle>) statInfo;

                if (result != null && result.size() > 0) {
                    items.clear();
                    items.addAll(result);
                    chapterNumText.setText(new StringBuilder(String.valueOf(result.size())).append("个条目").toString());
                }

                // Runs whether or not the result had entries, so the refresh spinner always stops
                // after a reply.
                mSwipeLayout.setRefreshing(false);
            }

            @Override
            public void onFail(Object data, String errMessage) {
                // On failure the entries and count stay as they were; only the spinner is stopped.
                mSwipeLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Inflated with attachToRoot false because the ListView attaches it itself through
     * addHeaderView. The header's views are stored in fields here, so this must run before
     * initData or refreshBookDetailInfo touch them.
     */
    private View getHeaderView(ViewGroup rootView) {
        View res = LayoutInflater.from(this).inflate(R.layout.tingshu_tata_menu_detail_head, rootView, false);
        mainImage = (ImageView) res.findViewById(R.id.mainImage);
        titleText = (TextView) res.findViewById(R.id.titleText);
        downloadText = (TextView) res.findViewById(R.id.downloadText);
        mainCatagoryText = (TextView) res.findViewById(R.id.mainCatagoryText);
        chapterNumText = (TextView) res.findViewById(R.id.chapterNumText);
        saveBtn = (TextView) res.findViewById(R.id.saveBtn);
        readBtn = (TextView) res.findViewById(R.id.readBtn);
        detailContainer = (View) res.findViewById(R.id.detailContainer);
        commentHeader = res.findViewById(R.id.commentHeader);
        bookCommentNumText = (TextView) res.findViewById(R.id.bookCommentNumText);
        // Placeholder until refreshDetailInfo reports a count.
        chapterNumText.setText("0个条目");
        // The read button and the catalog button both open the collection's entry list, using the
        // collection's id and title.
        readBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = String.valueOf(collection.getId());
                ForwardHelper.toTataCollectionListActivity(NewTataCollectionDetailActivity.this,
                        code, collection.getTitle());
            }
        });

        res.findViewById(R.id.catalogBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = String.valueOf(collection.getId());
                ForwardHelper.toTataCollectionListActivity(NewTataCollectionDetailActivity.this, code, collection.getTitle());
            }
        });

        saveBtn = (TextView) res.findViewById(R.id.saveBtn);
        // The button text, colour and toast change at once, while the favourite store is written
        // on a background thread. The two styles must stay in step with the ones initData sets.
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String code = String.valueOf(collection.getId());
                if (TingliDataMan.getDataMan().isFavor(code)) {
                    saveBtn.setBackgroundResource(R.drawable.tingshu_btn_round_bg_tushu_unsave);
                    saveBtn.setTextColor(getResources().getColor(R.color.main_color));
                    ToastUtils.show("已专辑中移除");
                    saveBtn.setText("加入专辑");

                    ThreadHelper.run(new ThreadHelper.BackThreadListener() {
                        @Override
                        public void background() {
                            TingliDataMan.getDataMan().removeFavor(code);
                        }
                    });
                } else {
                    saveBtn.setBackgroundResource(R.drawable.tingshu_btn_round_bg_tushu);
                    saveBtn.setTextColor(getResources().getColor(R.color.white));
                    ToastUtils.show("已添加到专辑");
                    saveBtn.setText("移除专辑");

                    ThreadHelper.run(new ThreadHelper.BackThreadListener() {
                        @Override
                        public void background() {
                            // Adding also stores the collection itself under the same code, not
                            // just its favourite flag.
                            TingliDataMan.getDataMan().addFavor(code);
                            TingliDataMan.getDataMan().saveTingshuMenu(collection, code);
                        }
                    });
                }
            }
        });
        return res;
    }

    /**
     * From Lollipop on, the status bar is coloured directly; on KitKat and KitKat Watch the bars
     * are made translucent and tinted through SystemBarTintManager instead. Below KitKat nothing changes.
     */
    @Override
    @SuppressLint("NewApi")
    public void setStatusColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH)
                getWindow().setStatusBarColor(getResources().getColor(R.color.main_color));
            else {
                // KitKat has no status bar color, so tint a translucent bar instead
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

                // Kept in a field only on the KitKat path; on other versions it stays null.
                tintManager = new SystemBarTintManager(this);
                tintManager.setStatusBarTintColor(getResources().getColor(R.color.main_color));
                tintManager.setStatusBarTintEnabled(true);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tingshu_tata_menu_detail);

        // Everything below assumes this extra is present; initData dereferences collection without
        // a null check.
        collection = (TataActicle) getIntent().getSerializableExtra("collection");

        mListView = (ListView) this.findViewById(R.id.xListView);

        mAdapter = new CommentAdapter(this, list, new Handler());

        // Built before initData, which writes into the header's views.
        View headerView = getHeaderView(mListView);
        // The header is added before setAdapter, since older ListView versions reject a header
        // added after the adapter.
        mListView.addHeaderView(headerView);

        mListView.setAdapter(mAdapter);
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.main_color,
                R.color.main_color,
                android.R.color.holo_orange_light, android.R.color.holo_red_dark);


        // Looked up from the activity, not from the header view.
        descText = (TextView) findViewById(R.id.descText);
        initData();
    }

    public void clearData() {
        list.clear();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Adds the comments after the existing ones; null or empty input changes nothing.
     */
    public void refreshPullDataAtHead(List<Comment> pullData) {
        if (pullData == null || pullData.size() < 1)
            return;

        list.addAll(pullData);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Replaces all comments, but null or empty input is ignored, so the old comments stay rather
     * than being cleared.
     */
    public void refreshPullData(List<Comment> pullData) {
        if (pullData == null || pullData.size() < 1)
            return;

        list.clear();
        list.addAll(pullData);
        mAdapter.notifyDataSetChanged();
    }

    public void refreshBookDetailInfo() {
        // Returns early without a collection or id, leaving the header as initData set it.
        if (collection == null || collection.getId() == null)
            return;

        if (!TextUtils.isEmpty(collection.getTitle()))
            titleText.setText(collection.getTitle());

        // Shows the view count with a download suffix, for example 120 gives "120次下载".
        downloadText.setText(collection.getViewTimes() + "次下载");

        // Falls back to an empty category so a recycled value is not left on screen.
        String maincategory = "";
        if (!TextUtils.isEmpty(collection.getTypeName()))
            maincategory = collection.getTypeName();
        mainCatagoryText.setText(maincategory);

        String desc = "暂无介绍";
        if (!TextUtils.isEmpty(collection.getSubtitle()))
            desc = collection.getSubtitle();
        descText.setText(desc);
    }

    public void initData() {
        if (!TextUtils.isEmpty(collection.getTitle()))
            titleText.setText(collection.getTitle());

        ImageManager.bindImage(mainImage, collection.getImgUrl());
        mainImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(collection.getImgUrl()) && collection.getImgUrl().toLowerCase().startsWith("http"))
                    ImageViewerHelper.open(NewTataCollectionDetailActivity.this, collection.getImgUrl());
            }
        });

        String code = String.valueOf(collection.getId());
        // Reads the favourite state on the UI thread and picks the same styles the click handler
        // uses.
        if (!TingliDataMan.getDataMan().isFavor(code)) {
            saveBtn.setBackgroundResource(R.drawable.tingshu_btn_round_bg_tushu_unsave);
            saveBtn.setTextColor(getResources().getColor(R.color.main_color));
            saveBtn.setText("加入专辑");
        } else {
            saveBtn.setBackgroundResource(R.drawable.tingshu_btn_round_bg_tushu);
            saveBtn.setTextColor(getResources().getColor(R.color.white));
            saveBtn.setText("移除专辑");
        }
        refreshBookDetailInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isFirst) {
            isFirst = false;
            refreshDetailInfo();
            // Comments are cleared after the entry load has been started.
            list.clear();
        }
    }

    @Override
    public String getStatType() {
        return "etingnovel-menu";
    }

    @Override
    public String getStatValue() {
        // The collection id serves as the stat value, matching the code used for favourites and
        // entry requests.
        return String.valueOf(collection.getId());
    }

    @Override
    public void onRefresh() {
        list.clear();
        refreshDetailInfo();
    }
}
