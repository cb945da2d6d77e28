/*
 * Shows the signed-in user's own questions as a paged pull-to-refresh list, with a toggle between
 * replied and unreplied questions. onCreate finds the views, and if there is a network it requests
 * page 1; every request goes through getListFromUrl, whose callback parses the "result" array into
 * News items. The `news` list is shared with the adapter and is changed in place: it is cleared
 * for "init" and "refresh" and appended to for "more". The fields nowPage, totalPage and isReply
 * carry paging and filter state between the list callbacks and the response callback. Tapping a
 * row opens MessageDetailActivity with that question's id.
 */
package com.valsaria.huayoutong.teacher.apply;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valsaria.enity.News;
import com.valsaria.huayoutong.MyActivity;
import com.valsaria.utils.AsyncObjectHandler;
import com.valsaria.utils.AsyncObjectLoader;
import com.valsaria.utils.Const;
import com.valsaria.utils.Session;
import com.valsaria.utils.StringUtil;
import com.valsaria.utils.TitlebarUtil;
import com.valsaria.utils.Utils;
import com.valsaria.utils.view.XListView;
import com.valsaria.view.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * initView registers this activity as the XListView listener, so the list's pull gestures reach
 * onRefresh and onLoadMore.
 */
public class MessageListActivity extends MyActivity implements XListView.IXListViewListener {

    private XListView lv_childcarelist;
    /**
     * Sent as the hasReply query parameter and flipped by the filter toggle; the first load always
     * sends false.
     */
    private boolean isReply = false;
    /**
     * The page number and query are appended per request, so page 2 with the filter on becomes
     * ".../list/2?hasReply=true".
     */
    private String requestUrl = Const.REQUEST_HOST + "mobile/question/person/list/";
    private PaginationAdapter adapter;
    private int totalPage;
    private LinearLayout ll_loading;
    /**
     * One-based number of the last page requested; onRefresh resets it to 1.
     */
    private int nowPage = 1;
    /**
     * Captured when a refresh request is sent and shown as the refresh time when its response
     * arrives.
     */
    private String time;
    /**
     * The adapter holds this same list object, so the callback fills it in place and only needs to
     * notify the adapter.
     */
    private List<News> news = new ArrayList<News>();
    private LinearLayout ll_isreply;
    private TextView tv_isreply;

    /**
     * init must run before initView, because initView hides ll_loading when there is no network
     * and init is where that field is assigned; setListener needs the views found in initView.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_list);
        init();
        initTitle();
        initView();
        setListener();
    }

    public void init() {
        super.init();
        ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
        // The spinner stays up until the first response arrives, or is hidden at once if there is
        // no network.
        ll_loading.setVisibility(View.VISIBLE);
    }

    public void initTitle() {
        super.initTitle();
        TitlebarUtil.showTitlebarName(MessageListActivity.this, "我的提问");
        TitlebarUtil.showBackView(MessageListActivity.this, "").setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
    }

    public void initView() {
        super.initView();
        ll_isreply = (LinearLayout) findViewById(R.id.ll_isreply);
        tv_isreply = (TextView) findViewById(R.id.tv_isreply);
        lv_childcarelist = (XListView) findViewById(R.id.lv_childcarelist);
        lv_childcarelist.setPullLoadEnable(true);
        lv_childcarelist.setXListViewListener(MessageListActivity.this);
        // Without a network no request is sent, and the list has no adapter until a later refresh
        // builds one.
        if (Utils.checkNetwork(MessageListActivity.this)) {
            initializeAdapter(requestUrl);
        } else {
            ll_loading.setVisibility(View.GONE);
        }
    }

    private void setListener() {

        lv_childcarelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // position 0 is the list header
                News question = news.get(position - 1);
                // The detail screen receives only the question id, under the key "id".
                Intent intent = new Intent();
                intent.setClass(MessageListActivity.this, MessageDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("id", question.getId());
                intent.putExtras(bundle);
                startActivity(intent);

            }
        });
        ll_isreply.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The label shows the filter now in effect, and onRefresh reloads from page 1 with
                // the new flag, replacing the list.
                if (isReply == true) {
                    tv_isreply.setText("未回复");
                    isReply = false;
                } else {
                    tv_isreply.setText("已回复");
                    isReply = true;
                }
                onRefresh();
            }
        });
    }

    private void initializeAdapter(String requestUrl) {
        // The first load sends a null keyword, page 1 and hasReply=false.
        getListFromUrl(null, 1, requestUrl, "init", false);
    }

    @Override
    public void onRefresh() {
        if (Utils.checkNetwork(MessageListActivity.this)) {
            nowPage = 1;
            getListFromUrl("", nowPage, requestUrl, "refresh", isReply);
            time = StringUtil.transferLongToDate("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis());

        } else {
            // Without a network the refresh indicator is simply stopped and the list is left as it
            // is.
            lv_childcarelist.stopRefresh();
        }
    }

    @Override
    public void onLoadMore() {
        // The page number advances before the bound check, so it already names the page being
        // requested. If the page is past `totalPage`, the counter is not stepped back; without
        // network it is.
        nowPage = nowPage + 1;
        if (nowPage <= totalPage) {
            if (Utils.checkNetwork(MessageListActivity.this)) {
                getListFromUrl("", nowPage, requestUrl, "more", isReply);
            } else {
                nowPage--;
                lv_childcarelist.stopLoadMore();
            }
        } else {
            lv_childcarelist.setPullLoadEnable(false);
            Toast.makeText(MessageListActivity.this, "没有更多数据!", Toast.LENGTH_SHORT).show();
        }

    }

    private void getListFromUrl(String keyword, int page, String url, final String action, boolean isReply) {
        try {
            // The flag goes in the query string, while keyword and userId are passed as parameters
            // to the loader.
            String requrl = url + page + "?hasReply=" + isReply;
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("keyword", keyword));
            // Session.userinfo must already be set, because its id limits the list to this user's
            // questions.
            params.add(new BasicNameValuePair("userId", Session.userinfo.getId()));
            new AsyncObjectLoader().loadObject(requrl, params, MessageListActivity.this, new AsyncObjectHandler() {

                @Override
                public void loadFinshHandler(JSONObject json, boolean iserror) {
                    // The spinner is hidden whatever the outcome.
                    ll_loading.setVisibility(View.GONE);
                    // A null json is the only failure case handled here; iserror is not consulted.
                    if (null != json) {
                        try {
                            JSONArray jsonArray = new JSONArray();
                            if (null != json) {
                                // A missing "result" key becomes an empty array, so the loop adds
                                // nothing and the "no data" toast shows.
                                jsonArray = (JSONArray) Utils.getJsonObj(json, "result");
                                if (jsonArray == null) {
                                    jsonArray = new JSONArray();
                                }
                            }
                            if (news != null) {
                                if (news.size() > 0) {
                                    // "init" and "refresh" replace the contents and "more"
                                    // appends; the size check only skips clearing a list that is
                                    // already empty.
                                    if (!action.equals("more")) {
                                        news.clear();
                                    }
                                }
                            }
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject questionObj = jsonArray.getJSONObject(i);
                                News items = new News();
                                items.setId(questionObj.getString("id"));

                                String title = questionObj.getString("content");
                                // Content longer than 50 characters is cut; a 120-character text
                                // becomes its first 50 characters plus "...", 53 characters in
                                // all.
                                if (title.length() > 50) {
                                    title = title.substring(0, 50) + "...";
                                }

                                items.setContent(title);
                                items.setUserName(questionObj.getString("author"));
                                news.add(items);
                            }
                            // This fires for any empty response, including an empty load-more
                            // page.
                            if (jsonArray.length() <= 0) {
                                Toast.makeText(getApplicationContext(), "无数据", Toast.LENGTH_LONG).show();
                            }
                            if ("init".equals(action)) {

                                adapter = new PaginationAdapter(news);
                                adapter.notifyDataSetChanged();
                                lv_childcarelist.setAdapter(adapter);
                                // `totalPage` is read from the "init" and "refresh" responses (a
                                // refresh also follows a switch of the filter). Until the first
                                // response arrives it is 0, so any load-more attempt disables pulling.
                                totalPage = json.getInt("totalPages");

                            }
                            if ("refresh".equals(action)) {
                                totalPage = json.getInt("totalPages");

                                // Refresh reuses the adapter built by the "init" response and only
                                // notifies it, because the list contents were already replaced
                                // above. A list whose first load failed gets its adapter here.
                                if (adapter == null) {
                                    adapter = new PaginationAdapter(news);
                                    lv_childcarelist.setAdapter(adapter);
                                }
                                adapter.notifyDataSetChanged();
                                if (lv_childcarelist != null) {
                                    lv_childcarelist.stopRefresh();
                                    lv_childcarelist.setRefreshTime(time);
                                }
                            }

                            // This runs for every action, so rows appended by a "more" response
                            // become visible here.
                            adapter.notifyDataSetChanged();
                            // Pull-up stays enabled until the page just loaded is the last one;
                            // with totalPages 3 it turns off once page 3 arrives. With totalPages
                            // 0, nowPage 1 does not match, so the next pull advances to 2, fails
                            // the bound check and shows the "no more data" toast.
                            if (nowPage == totalPage) {
                                lv_childcarelist.setPullLoadEnable(false);
                            } else {
                                lv_childcarelist.setPullLoadEnable(true);
                            }

                        } catch (Exception e) {
                            // A parse error is printed, and the steps after it are skipped,
                            // leaving any items already added in the list.
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(MessageListActivity.this, "请求数据失败!", Toast.LENGTH_SHORT).show();
                        // The page that failed is asked for again by the next pull.
                        if ("more".equals(action)) {
                            nowPage--;
                        }
                        // Both indicators are stopped because a failed response is handled the
                        // same way for every action.
                        lv_childcarelist.stopRefresh();
                        lv_childcarelist.stopLoadMore();
                    }

                }
            });
        } catch (Exception e) {
            // An error while building the request is only printed, and no callback follows.
            e.printStackTrace();
        }

    }

    /**
     * Adapts the shared question list to rows; the item id is simply the row position.
     */
    class PaginationAdapter extends BaseAdapter {
        List<News> newsItems;

        public PaginationAdapter(List<News> newsitems) {
            newsItems = newsitems;
        }

        public int getCount() {
            return newsItems.size();

        }

        public Object getItem(int position) {
            return newsItems.get(position);
        }

        /**
         * Returns the adapter's own list object, the same one the activity fills.
         */
        public List<News> getItemsList() {
            return newsItems;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * A recycled row view is reused, and a new one is inflated only when none is passed in.
         */
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.message_list_item, null);
            }
            // When an item is marked replied, its reply block is hidden and the name is blanked;
            // otherwise the author name is shown.
            boolean replyboolean = newsItems.get(position).getIsIsreply();
            TextView titleType = (TextView) view.findViewById(R.id.titletype);
            TextView content = (TextView) view.findViewById(R.id.newscontent);
            LinearLayout reptext = (LinearLayout) view.findViewById(R.id.reptext);
            TextView replyman = (TextView) view.findViewById(R.id.replyman);
            // The content is rendered as HTML, so markup in a question is formatted rather than
            // shown as text.
            content.setText(Html.fromHtml(newsItems.get(position).getContent()));
            if (replyboolean == false) {
                replyman.setText(newsItems.get(position).getUserName());
            } else {
                reptext.setVisibility(View.GONE);
                replyman.setText("");
            }
            return view;
        }

        /**
         * This appends to the shared list, so the caller must notify the adapter afterwards.
         */
        public void addNewsItem(News newsitem) {
            newsItems.add(newsitem);
        }
    }
}
