/*
 * Builds the signed-in user's home screen: a title bar with two login-gated buttons above a
 * sectioned list. onActivityCreated calls initView, which wires both buttons, attaches a
 * VirtualLayoutManager and an empty DelegateAdapter to the RecyclerView, and then calls
 * requestData. requestData asks InformationAPI for the latest news. On success it gives the
 * adapter every section in one call; on failure it shows a toast. The request's Disposable is kept
 * in a field so onDestroyView can cancel it once the view is gone.
 */
package com.telrinex.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.fastjson.JSON;
import com.avos.avoscloud.AVUser;
import com.health.app.common.widget.CommonTitleBarLayout;
import com.health.app.leancloud.data.api.InformationAPI;
import com.health.app.leancloud.data.bean.NewsBean;
import com.health.app.leancloud.data.manager.APIManager;
import com.telrinex.R;
import com.telrinex.ui.adapter.index.AppointmentAdapter;
import com.telrinex.ui.adapter.index.AreaTitleAdapter;
import com.telrinex.ui.adapter.index.NewsAdapter;
import com.telrinex.ui.adapter.index.SinglePicBannerAdapter;
import com.telrinex.ui.adapter.index.ZoneAdapter;
import com.telrinex.view.detail.JoinWVActivity;
import com.telrinex.view.enter.BaseFragment;
import com.telrinex.view.enter.LoginActivity;
import com.telrinex.view.myCenter.NewsActivity;
import com.telrinex.view.myCenter.PersonalCenterActivity;
import com.telrinex.widget.CreateDialog;
import com.telrinex.widget.MDialog;
import com.telrinex.widget.MyToast;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class UserIndexFragment extends BaseFragment {

    private static final String TAG = "UserIndexFragment";
    private CommonTitleBarLayout titleBar;
    /**
     * Holds the login prompt currently on screen so that both of its button listeners can dismiss
     * it. Each tap on a title bar button while signed out replaces it with a new dialog.
     */
    private MDialog md;
    /**
     * Created empty in initView before the request starts; requestData's success callback later
     * supplies all of its sections at once.
     */
    private DelegateAdapter delegateAdapter;
    private RecyclerView recyclerView;
    /**
     * Subscription to the news request, kept so onDestroyView can cancel it; it stays null until
     * requestData has run.
     */
    private Disposable newsRequest;

    public UserIndexFragment() {

    }


    public static UserIndexFragment newInstance(String param1, String param2) {
        UserIndexFragment fragment = new UserIndexFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_index, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }


    private void initView() {
        // Without a view there is nothing to find, so no listeners are set and no request is made.
        if (getView() == null) return;
        titleBar = (CommonTitleBarLayout) getView().findViewById(R.id.titleBar);
        // Left button: a user counts as signed in when AVUser has a current user, and is then sent
        // to the personal centre. Anyone else gets a dialog whose confirm button opens login and
        // whose other button only closes it.
        titleBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AVUser.getCurrentUser() == null) {
                    md = CreateDialog.alertDialog(getActivity(), "您还未登录", "登录", "再看看", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            startActivity(intent);
                            md.dismiss();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            md.dismiss();
                        }
                    });
                } else {
                    PersonalCenterActivity.start(getActivity());
                }
            }
        });
        // Right button uses the same login check as the left one, but a signed-in user is sent to
        // JoinWVActivity instead.
        titleBar.setActionListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AVUser.getCurrentUser() == null) {
                    md = CreateDialog.alertDialog(getActivity(), "您还未登录", "登录", "再看看", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            startActivity(intent);
                            md.dismiss();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            md.dismiss();
                        }
                    });
                } else {
                    startActivity(new Intent(getActivity(), JoinWVActivity.class));
                }
            }
        });
        recyclerView = (RecyclerView) getView().findViewById(R.id.recyclerView);
        // The DelegateAdapter is built on this same manager instance, which is the one that lays
        // out its sections.
        final VirtualLayoutManager layoutManager = new VirtualLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        delegateAdapter = new DelegateAdapter(layoutManager, false);
        recyclerView.setAdapter(delegateAdapter);
        // Called last, so the adapter is already attached when a response hands it sections.
        requestData();
    }

    private void requestData() {
        // Final so the anonymous success callback can fill it; nothing outside that callback uses
        // it.
        final List<DelegateAdapter.Adapter> adapters = new LinkedList<>();
        newsRequest = APIManager.getAPI(InformationAPI.class).getNewInformation(3).subscribe(new Consumer<ArrayList<NewsBean>>() {
            @Override
            public void accept(ArrayList<NewsBean> newsBeen) throws Exception {
                // Sections are added in display order, top to bottom: banner, appointment, zone,
                // the news title row, then the news items. The whole list therefore waits on this
                // one request.
                adapters.add(new SinglePicBannerAdapter(getActivity()));
                adapters.add(new AppointmentAdapter(getActivity()));
                adapters.add(new ZoneAdapter(getActivity()));
                // The title row's click opens the full news list in NewsActivity.
                adapters.add(new AreaTitleAdapter(getActivity(), "最新资讯", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), NewsActivity.class);
                        startActivity(intent);
                    }
                }));
                Log.e(TAG, JSON.toJSONString(newsBeen));
                adapters.add(new NewsAdapter(getActivity(), newsBeen));
                // setAdapters replaces whatever sections the adapter held, so this single call
                // renders the page.
                delegateAdapter.setAdapters(adapters);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Exception {
                // On failure no section is ever set, so the list stays empty and only this toast
                // reports the problem.
                new MyToast(getActivity()).showinfo("加载失败");
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view that the news request fills is gone; a later result must not reach it.
        if (newsRequest != null) {
            newsRequest.dispose();
        }
    }

    private DelegateAdapter.Adapter initAppointmentAdapter() {
        return new AppointmentAdapter(getActivity());
    }

    private void initNoDataAdapter() {

    }

}
