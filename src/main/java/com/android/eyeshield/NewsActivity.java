/*
 * Shows a paged news list that grows when the user pulls up at the bottom. fetchNews runs
 * NewsFetcher on TaskExecutor and parses the JSON list field into NewsItem objects. It reports
 * back through main-looper handler messages that append the batch to newsItems and refresh the
 * adapter, end the load-more state or hide the loading text. page and lastId form the shared
 * cursor: onLoadMore raises page, and each non-empty batch stores its last item's id for the next
 * request. The first successful batch also calls ConfigChecker.requestConfig with the same
 * handler.
 */
package com.android.eyeshield;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.eyeshield.config.ConfigChecker;
import com.android.eyeshield.news.NewsFetcher;
import com.android.eyeshield.news.NewsItem;
import com.android.eyeshield.news.NewsListAdapter;
import com.android.eyeshield.pull_to_re.PullToRefreshLayout;
import com.android.eyeshield.task.TaskExecutor;
import com.android.eyeshield.util.AppUtils;
import com.valbevio.eyeshield.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsActivity extends BaseActivity {
    private PullToRefreshLayout refreshLayout;
    private RecyclerView newsListView;
    private NewsListAdapter newsAdapter;
    private List<NewsItem> newsItems = new ArrayList<>();
    /**
     * Message codes from fetchNews: 0 appends the batch in obj to newsItems, refreshes the adapter
     * and requests config while page is 0; 1 means loaded, 2 a JSON error, 3 an empty batch; 4
     * hides the loading text. Codes 1 to 3 map to loadMoreFinish arguments 0, 1 and 2, and code 5
     * does nothing here.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                newsItems.addAll((List<NewsItem>) msg.obj);
                newsAdapter.notifyDataSetChanged();
                if (page == 0) {
                    ConfigChecker.requestConfig(NewsActivity.this, handler);
                }
            } else if (msg.what == 1) {
                refreshLayout.loadMoreFinish(0);
            } else if (msg.what == 2) {
                refreshLayout.loadMoreFinish(1);
            } else if (msg.what == 3) {
                refreshLayout.loadMoreFinish(2);
            } else if (msg.what == 4) {
                findViewById(R.id.loading_discovery).setVisibility(View.GONE);
            } else if (msg.what == 5) {

            }
        }
    };
    /**
     * Zero-based page number sent to NewsFetcher; only onLoadMore increments it.
     */
    private int page = 0;
    /**
     * Id cursor sent with page. It starts at 1000000 for the first request and is replaced by the
     * id of the last parsed item in each batch.
     */
    private int lastId = 1000000;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        EyeApplication.getInstance().addActivity(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);

        ((TextView) findViewById(R.id.title)).setText(getResources().getString(R.string.discovery));

        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.root_layout).setPadding(0, AppUtils.getStatusBarHeight(this), 0, 0);

        refreshLayout = findViewById(R.id.pull_to_refresh_layout);
        // Only pull-up is used. setPullDownEnable(false) and canPullDown returning false both keep
        // the refresh gesture off, so onRefresh stays empty.
        refreshLayout.setPullDownEnable(false);
        refreshLayout.setOnPullRefreshListener(new PullToRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout l) {

            }

            @Override
            public void onLoadMore(PullToRefreshLayout l) {
                // page is raised before the fetch so the background request uses the next page
                // number.
                page++;
                fetchNews();
            }

            @Override
            public boolean canPullDown() {
                return false;
            }

            @Override
            public boolean canPullUp() {
                return true;
            }
        });

        newsListView = findViewById(R.id.news_list_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        newsListView.setLayoutManager(layoutManager);
        newsListView.setItemAnimator(new DefaultItemAnimator());
        newsAdapter = new NewsListAdapter(this, newsItems);
        newsAdapter.setAdsEnabled(AppUtils.isAdsEnabled(this));
        newsListView.setAdapter(newsAdapter);

        newsAdapter.setOnItemClickListener(new NewsListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(NewsItem item, int pos) {
            }
        });

        loadNewsIfOnline();
    }

    /**
     * Without a network, the loading view shows the no-network text and nothing is fetched until a
     * pull-up calls fetchNews.
     */
    public void loadNewsIfOnline() {
        if (!AppUtils.isNetworkAvailable(this)) {
            ((TextView) findViewById(R.id.loading_discovery)).setText(getResources().getString(R.string.no_network));
        } else {
            ((TextView) findViewById(R.id.loading_discovery)).setText(getResources().getString(R.string.loading));
            fetchNews();
        }
    }

    /**
     * The work runs on TaskExecutor, so UI changes go through handler messages. The parsed batch
     * travels in message 0, so newsItems only changes on the main thread.
     */
    public void fetchNews() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                String data = NewsFetcher.fetchNews(page, lastId);
                try {
                    List<NewsItem> news = new ArrayList<>();
                    JSONObject jsonObject = new JSONObject(data);
                    JSONArray newsArray = new JSONArray(jsonObject.getString("list"));
                    // An empty list ends the load-more state with code 2 and leaves newsItems and
                    // lastId unchanged.
                    if (newsArray.length() == 0) {
                        handler.sendEmptyMessage(3);
                    } else {
                        for (int i = 0; i < newsArray.length(); i++) {
                            // Items for which NewsItem.fromJson returns null are skipped.
                            NewsItem item = NewsItem.fromJson(newsArray.getJSONObject(i).toString());
                            if (item != null) {
                                Log.i("NewsFragment", "newItemModel item:" + item.toString());
                                news.add(item);
                                // When the last array element parses, it hides the loading text
                                // and sets lastId; if it returns null, lastId keeps its old value.
                                if (i == newsArray.length() - 1) {
                                    handler.sendEmptyMessage(4);
                                    lastId = item.getId();
                                }
                            }
                        }
                        handler.obtainMessage(0, news).sendToTarget(); // notifyDataSetChanged
                        handler.sendEmptyMessage(1); // load succeeded
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(2); // load failed
                }
            }
        };
        TaskExecutor.getInstance().execute(runnable);
    }


    @Override
    protected void onDestroy() {
        EyeApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
