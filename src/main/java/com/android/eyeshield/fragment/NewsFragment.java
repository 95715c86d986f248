/*
 * Shows a news list that grows page by page as the user pulls up at its end. A pull-up raises
 * pageIndex and calls loadNews, which fetches and parses the page on a TaskExecutor worker and
 * posts numbered messages to a main-looper handler. The handler appends each batch to newsItems,
 * the same list the adapter was built around, and ends the pull-up in a success, failure or
 * no-more-data state. pageIndex and lastNewsId are shared between the main thread and the worker,
 * and lastNewsId carries the id of the last parsed item into the next request.
 */
package com.android.eyeshield.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.eyeshield.config.ConfigChecker;
import com.android.eyeshield.util.AppUtils;
import com.android.eyeshield.news.NewsListAdapter;
import com.android.eyeshield.news.NewsItem;
import com.android.eyeshield.news.NewsFetcher;
import com.android.eyeshield.pull_to_re.PullToRefreshLayout;
import com.android.eyeshield.task.TaskExecutor;
import com.valbevio.eyeshield.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsFragment extends Fragment {

    private PullToRefreshLayout refreshLayout;
    private RecyclerView newsList;
    private NewsListAdapter adapter;
    /**
     * This is the list instance handed to the adapter in onCreateView. Items are only added to it
     * on the main thread through handler code 0, so the adapter sees them when it is notified.
     */
    private List<NewsItem> newsItems = new ArrayList<>();
    private View rootView;

    /**
     * Message codes: 0 append the batch in obj and refresh the adapter, 1 load finished, 2 load
     * failed, 3 no more data, 4 hide the loading view, 5 clearPending. Each arrives on the main
     * thread because the handler is bound to the main looper.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                // The cast holds because loadNews sends code 0 only with a List<NewsItem> batch.
                // adapter and rootView are set in onCreateView, so these codes rely on the view
                // having been created first.
                newsItems.addAll((List<NewsItem>) msg.obj);
                adapter.notifyDataSetChanged();
                if (pageIndex == 0) { //第一次加载，请求配置
                    ConfigChecker.requestConfig(getActivity(), handler);
                }
            } else if (msg.what == 1) {//加载成功
                // The argument to loadMoreFinish selects the end state: 0 success, 1 failure, 2 no
                // more data.
                refreshLayout.loadMoreFinish(0);
            } else if (msg.what == 2) {//加载失败
                refreshLayout.loadMoreFinish(1);
            } else if (msg.what == 3) {//没有数据了
                refreshLayout.loadMoreFinish(2);
            } else if (msg.what == 4) {//关闭loading
                rootView.findViewById(R.id.loading_discovery).setVisibility(View.GONE);
            } else if (msg.what == 5) {
                clearPending();
            }
        }
    };
    private boolean loading = false;
    /**
     * Page number sent to NewsFetcher. Its value 0 stands for the first page, and while it is 0,
     * code 0 also triggers the config request.
     */
    private int pageIndex = 0;
    /**
     * This is the id sent with the first fetch. After each parsed page it becomes the id of that
     * page's last item, so a page ending with id 875 makes the next fetch send 875.
     */
    private int lastNewsId = 1000000;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getActivity() == null) {
            return null;
        }
        rootView = inflater.inflate(R.layout.fragment_news_layout, container, false);
        // Top padding equal to the status bar height keeps the content from being drawn under the
        // status bar.
        rootView.findViewById(R.id.root_layout).setPadding(0, AppUtils.getStatusBarHeight(getActivity()), 0, 0);
        refreshLayout = rootView.findViewById(R.id.pull_to_refresh_layout);
        // Pulling down is switched off here and canPullDown also returns false, so only the
        // pull-up path loads data.
        refreshLayout.setPullDownEnable(false);
        refreshLayout.setOnPullRefreshListener(new PullToRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {//下拉
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {//上拉
                // pageIndex is raised before loading, so the first pull-up requests page 1 and
                // each later pull-up asks for the next page. It is not rolled back when a load
                // fails or finds no data.
                pageIndex = pageIndex + 1;
                loadNews();
            }

            @Override
            public boolean canPullDown() {//下拉开关
                return false;
            }

            @Override
            public boolean canPullUp() {//上拉开关
                return true;
            }
        });
        newsList = rootView.findViewById(R.id.news_list_view);
        // 创建一个线性布局管理器
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        // 设置布局管理器
        newsList.setLayoutManager(layoutManager);
        // 设置Item增加、移除动画
        newsList.setItemAnimator(new DefaultItemAnimator());
        // 设置适配器
        adapter = new NewsListAdapter(getActivity(), newsItems);
        // The ad setting is read once per view creation and passed to the adapter before the
        // adapter is attached to the list.
        boolean adsEnabled = AppUtils.isAdsEnabled(getActivity());
        adapter.setAdsEnabled(adsEnabled);
        newsList.setAdapter(adapter);
        adapter.setOnItemClickListener(new NewsListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(NewsItem newsItem, int position) {

            }
        });
        return rootView;
    }

    /**
     * Fetches the page at the current pageIndex and lastNewsId on a worker thread and hands the
     * parsed items to the main thread to append. Callers must set pageIndex before calling.
     */
    public void loadNews() {
        Runnable loadNewsRunnable = new Runnable() {
            @Override
            public void run() {
                // This runs on the worker, so the fetch stays off the main thread. pageIndex and
                // lastNewsId are read as they stand when the task starts.
                String newsContent = NewsFetcher.fetchNews(pageIndex, lastNewsId);
                try {
                    List<NewsItem> moreNewsItems = new ArrayList<>();
                    JSONObject obj = new JSONObject(newsContent);
                    JSONArray newsArray = new JSONArray(obj.getString("list"));
                    // An empty list appends nothing and ends the pull-up in the no-more-data
                    // state.
                    if (newsArray.length() == 0) {
                        handler.sendEmptyMessage(3);
                        return;
                    }
                    for (int i = 0; i < newsArray.length(); i++) {
                        JSONObject newsObj = newsArray.getJSONObject(i);
                        NewsItem newItemModel = NewsItem.fromJson(newsObj.toString());
                        // Entries that NewsItem.fromJson cannot turn into an item are skipped, so
                        // a batch may be shorter than the array.
                        if (newItemModel != null) {
                            Log.i("NewsFragment", "newItemModel item:" + newItemModel.toString());
                            moreNewsItems.add(newItemModel);
                            // Only the array's last entry hides the loading view and updates
                            // lastNewsId. If that entry fails to parse, neither happens for this
                            // page.
                            if (i == newsArray.length() - 1) {
                                handler.sendEmptyMessage(4);
                                lastNewsId = newItemModel.getId();
                            }
                        }
                    }
                    // The list is appended and the adapter notified together on the main thread
                    // via code 0.
                    handler.obtainMessage(0, moreNewsItems).sendToTarget();
                    // Code 1 is sent after code 0 on the same handler, so the batch is appended
                    // before the pull-up is marked finished.
                    handler.sendEmptyMessage(1);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed response or a missing "list" key ends the pull-up in the failure
                    // state, and any items already parsed from this page are dropped.
                    handler.sendEmptyMessage(2);
                }
            }
        };
        TaskExecutor.getInstance().execute(loadNewsRunnable);
    }

    private void clearPending() {
    }

}
