/*
 * Shows a news screen made of an auto-scrolling image banner and a list of articles, opening each
 * item's "url" in WVActivity when tapped. Both the banner slides and the article list are read
 * from static MApplication fields, mScrollData and mNewsData; this class builds views over them
 * but does not load them. onCreate must run initViews first, because InitViewPager and queryData
 * use the mAdv and mNews views it looks up. The banner timer is stopped in onDestroy.
 */
package com.telrinex.view.myCenter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telrinex.MApplication;
import com.telrinex.R;
import com.telrinex.ui.adapter.NewsAdapter;
import com.telrinex.utils.DensityUtil;
import com.telrinex.view.enter.BaseFragmentActivity;
import com.telrinex.widget.MyImgScroll;
import com.telrinex.widget.WVActivity;

import java.util.ArrayList;
import java.util.List;

public class NewsActivity extends BaseFragmentActivity {

    private ImageView mBack;
    private TextView mTitle;

    private NewsAdapter mNewsAdapter;

    private MyImgScroll mAdv;
    /**
     * Container for the banner's page-indicator dots, passed to mAdv.start.
     */
    private LinearLayout ovalLayout;//广告位这一块
    private List<View> listViews;

    private ListView mNews;
    private SwipeRefreshLayout refreshLayout;


    private RelativeLayout mTab0Banner;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);

        initViews();
        InitViewPager();
        queryData();

    }

    private void initViews() {
        mBack = (ImageView) findViewById(R.id.title_back_iv);
        mBack.setVisibility(View.VISIBLE);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitle = (TextView) findViewById(R.id.title_text_l);
        mTitle.setText("资讯中心");

        mAdv = (MyImgScroll) findViewById(R.id.adv_scr);
        ovalLayout = (LinearLayout) findViewById(R.id.adv_vb);
        mTab0Banner = (RelativeLayout) findViewById(R.id.tab0_banner);
        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) mTab0Banner.getLayoutParams();
        // Keeps the banner at a 640:200 ratio of screen width; for example, 1080 px gives 1080 *
        // 200 / 640 = 337 px after integer division.
        p.height = DensityUtil.getWidthPixels(NewsActivity.this) * 200 / 640;
        mTab0Banner.setLayoutParams(p);


        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.contact_fragment_srl_list);
        mNews = (ListView) findViewById(R.id.info_list);

        mNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(NewsActivity.this, WVActivity.class);
                // The row position indexes mNewsData directly, which holds only because the
                // adapter is built over that same list and the list has no header views.
                intent.putExtra("url", MApplication.mNewsData.get(position).getString("url"));
                startActivity(intent);
            }
        });
        // A pull-to-refresh only hides the spinner at once; no data is reloaded.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(false);
            }
        });


    }


    private void InitViewPager() {
        listViews = new ArrayList<>();
        // With no slide data, the banner is never started and stays empty.
        if (MApplication.mScrollData != null && MApplication.mScrollData.size() > 0) {
            for (int i = 0; i < MApplication.mScrollData.size(); i++) {
                // 图片
                ImageView img = new ImageView(NewsActivity.this);
                img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(NewsActivity.this, WVActivity.class);
                        // Reads the slide index from mAdv at click time rather than the loop
                        // variable, so it opens the URL of the slide currently showing.
                        intent.putExtra("url", MApplication.mScrollData.get(mAdv.getCurIndex()).getString("url"));
                        startActivity(intent);
                    }
                });
                // A slide with no image still gets an ImageView, keeping view positions aligned
                // with mScrollData indexes.
                if (MApplication.mScrollData.get(i).getAVFile("slideImage") != null) {
                    Glide.with(NewsActivity.this).load(MApplication.mScrollData.get(i).getAVFile("slideImage").getUrl()).into(img);
                }
                img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                img.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));

                // 每个页面的view数据
                listViews.add(img);

            }
            // The isStarted check stops a second start if the banner is already running.
            if (!mAdv.isStarted() && listViews.size() > 0) {//设置是否开启广告位
                mAdv.start(
                        NewsActivity.this,
                        listViews,
                        8000,
                        ovalLayout,
                        R.layout.ad_bottom_item,
                        R.id.ad_item_v,
                        R.drawable.ic_point,
                        R.drawable.dot
                );
            }
        }


    }

    private void queryData() {

        // The adapter wraps the shared list itself, so onItemClick positions match its entries.
        mNewsAdapter = new NewsAdapter(NewsActivity.this, MApplication.mNewsData);
        mNews.setAdapter(mNewsAdapter);
    }

    @Override
    public void onDestroy() {
        // mAdv is assigned in initViews; the null check covers a teardown before that ran.
        if (mAdv != null)
            mAdv.stopTimer();
        super.onDestroy();
    }
}
