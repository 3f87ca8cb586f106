/*
 * Builds an index screen from a title bar and a RecyclerView laid out by vlayout. A
 * VirtualLayoutManager positions the items, and a DelegateAdapter joins several SubAdapter
 * sections into one list, each section bringing its own LayoutHelper and item count. Setup happens
 * in initView once the activity exists. Only the grid block is switched on, so the list becomes
 * five grid sections stacked in the order they are added. The title bar's back button opens the
 * personal center, and its action button either asks a logged-out user to log in or opens the join
 * page. MainViewHolder counts holder creation and finalization in static fields shared by every
 * adapter here.
 */
package com.telrinex.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.RecyclablePagerAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.android.vlayout.layout.GridLayoutHelper;
import com.avos.avoscloud.AVUser;
import com.health.app.common.widget.CommonTitleBarLayout;
import com.telrinex.R;
import com.telrinex.view.detail.JoinWVActivity;
import com.telrinex.view.enter.BaseFragment;
import com.telrinex.view.enter.LoginActivity;
import com.telrinex.view.myCenter.PersonalCenterActivity;
import com.telrinex.widget.CreateDialog;
import com.telrinex.widget.MDialog;

import java.util.LinkedList;
import java.util.List;

public class IndexFragment_StudyVLayout extends BaseFragment {

    private static final boolean SINGLE_LAYOUT = false;
    private static final boolean ONEN_LAYOUT = false;

    private static final boolean LINEAR_LAYOUT = false;
    /**
     * This is the only flag set to true, and it gates the grid sections built in initView.
     */
    private static final boolean GRID_LAYOUT = true;
    private static final boolean FIX_LAYOUT = false;
    private static final boolean STICKY_LAYOUT = false;
    private static final boolean COLUMN_LAYOUT = false;
    private static final boolean FLOAT_LAYOUT = false;
    private static final boolean BANNER_LAYOUT = false;
    private static final boolean STAGGER_LAYOUT = false;

    private RecyclerView recyclerView;
    private CommonTitleBarLayout titleBar;
    /**
     * Holds the runnable that initView posts to run one second after setup.
     */
    private Runnable trigger;
    /**
     * Kept as a field rather than a local so that the dialog's button listeners, which are created
     * before the dialog exists, can reach and dismiss it when clicked.
     */
    private MDialog md;

    public static IndexFragment_StudyVLayout newInstance(String param1, String param2) {
        IndexFragment_StudyVLayout fragment = new IndexFragment_StudyVLayout();
        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    public IndexFragment_StudyVLayout() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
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
        // Called here, after onCreateView has returned the view, so that getView() inside initView
        // finds the title bar and the list.
        initView();
    }

    private void initView() {
        // Returns early when the fragment has no view, so none of the lookups below run against a
        // missing layout.
        if (getView() == null) {
            return;
        }
        titleBar = (CommonTitleBarLayout) getView().findViewById(R.id.titleBar);
        titleBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonalCenterActivity.start(getActivity());
            }
        });
        titleBar.setActionListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null current user means no one is logged in, so the dialog offers either to
                // log in or to stay on the page.
                if (AVUser.getCurrentUser() == null) {
                    md = CreateDialog.alertDialog(getActivity(), "您还未登录", "登录", "再看看", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(),LoginActivity.class);
                            startActivity(intent);
                            // Dismissing the dialog after startActivity means no dialog is still
                            // showing when the user comes back from the login screen.
                            md.dismiss();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            md.dismiss();
                        }
                    });
                }else{
                    startActivity(new Intent(getActivity(), JoinWVActivity.class));
                }

            }
        });
        recyclerView = (RecyclerView) getView().findViewById(R.id.recyclerView);

        //设置管理器
        VirtualLayoutManager layoutManager = new VirtualLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        //设置回收复用池大小，（如果一屏内相同类型的 ViewHolder 个数比较多，需要设置一个合适的大小，防止来回滚动时重新创建 ViewHolder）
        RecyclerView.RecycledViewPool viewPool = new RecyclerView.RecycledViewPool();
        recyclerView.setRecycledViewPool(viewPool);
        final RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                final int position = ((VirtualLayoutManager.LayoutParams)view.getLayoutParams()).getViewPosition();
                // Insets every item by 4 px on each side, so neighbouring items end up 8 px apart.
                outRect.set(4, 4, 4, 4);
            }

        };
        recyclerView.addItemDecoration(itemDecoration);
        // With consistent item types, the delegate adapter keeps each sub-adapter's own view type.
        // SubAdapter leaves that at the default 0, so up to 20 spare type-0 holders are shared by
        // every section.
        viewPool.setMaxRecycledViews(0, 20);

        final DelegateAdapter delegateAdapter = new DelegateAdapter(layoutManager, true);
        recyclerView.setAdapter(delegateAdapter);

        // Sections appear top to bottom in the order they are added to this list.
        final List<DelegateAdapter.Adapter> adapters = new LinkedList<>();

        /**
         * 加载GridLayout
         */
        if (GRID_LAYOUT) {
            // Two columns and two items give one row. The first column takes 46.665% of the width,
            // and the unweighted second column gets the remaining 53.335%, less the 3 px gap and
            // the 7 px side margins.
            GridLayoutHelper gridLayoutHelper = new GridLayoutHelper(2);
            gridLayoutHelper.setMargin(7,0,7,0);
            gridLayoutHelper.setWeights(new float[]{46.665f});  //设置各列宽度占比
            gridLayoutHelper.setHGap(3);    //设置横向的间隙

            adapters.add(new SubAdapter(getActivity(), gridLayoutHelper, 2));

            /**
             * 加载第二个GridLayout
             */
            GridLayoutHelper gridLayoutHelper2 = new GridLayoutHelper(4);
            // Four columns and eight items give two rows. The first two columns take 20% and
            // 26.665%, and the two unweighted columns split the remaining 53.335%, about 26.67%
            // each.
            gridLayoutHelper2.setWeights(new float[]{20,26.665f});
            gridLayoutHelper2.setMargin(7,0,7,0);
            gridLayoutHelper2.setHGap(3);
            adapters.add(new SubAdapter(getActivity(), gridLayoutHelper2,8));

            // This section has zero items, so it adds no rows.
            adapters.add(new SubAdapter(getActivity(), new GridLayoutHelper(4), 0));

            GridLayoutHelper gridLayoutHelper3 = new GridLayoutHelper(4);
            // Rows keep a 4:1 width to height ratio, and setGap(10) sets both the horizontal and
            // the vertical gap. Eighty items over 4 columns make 20 rows.
            gridLayoutHelper3.setAspectRatio(4);
            gridLayoutHelper3.setGap(10);
            adapters.add(new SubAdapter(getActivity(), gridLayoutHelper3, 80){
                @Override
                public void onBindViewHolder(MainViewHolder holder, int position) {
                    super.onBindViewHolder(holder, position);

                    VirtualLayoutManager.LayoutParams layoutParams = (VirtualLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
                }
            });

            GridLayoutHelper gridLayoutHelper4 = new GridLayoutHelper(3);
            // Three columns and five items give one full row and a second row with two items. The
            // section gets 10 px margins above and below, with none at the sides.
            gridLayoutHelper4.setMargin(0,10,0,10);

            adapters.add(new SubAdapter(getActivity(), gridLayoutHelper4, 5));
        }

        // Hands over the full list at once, and the delegate adapter derives each section's range
        // of positions in the combined list from it.
        delegateAdapter.setAdapters(adapters);

        // The runnable runs on the main thread one second after setup and asks the list for a
        // fresh layout pass.
        Handler handler = new Handler(Looper.getMainLooper());
        trigger = new Runnable() {
            @Override
            public void run() {
                recyclerView.requestLayout();
            }
        };
        handler.postDelayed(trigger, 1000);


    }

    /**
     * Bridges a SubAdapter to a ViewPager and borrows holders from the given pool. Every page
     * reports view type 0, so pages take type-0 holders from that pool.
     */
    private static class PagerAdapter extends RecyclablePagerAdapter<MainViewHolder> {

        public PagerAdapter(SubAdapter adapter,
                            RecyclerView.RecycledViewPool pool) {
            super(adapter, pool);
        }

        @Override
        public void onBindViewHolder(MainViewHolder holder, int position) {
            // Each page fills the pager, and its title shows the page index, for example "Banner:
            // 1" for the second of the two pages.
            holder.itemView.setLayoutParams(new VirtualLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            ((TextView)(holder.itemView.findViewById(R.id.title))).setText("Banner: " + position);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }
    }

    private static class MainViewHolder extends RecyclerView.ViewHolder {

        /**
         * Incremented on each construction and never decreased, so it counts every holder ever
         * created by any adapter here.
         */
        public static int createdTimes = 0;
        /**
         * Counts holders not yet finalized. It is raised in the constructor and lowered in
         * finalize, which the garbage collector runs on its own thread.
         */
        public static volatile int existing = 0;

        public MainViewHolder(View itemView) {
            super(itemView);

            ++createdTimes;
            ++existing;
        }

        @Override
        protected void finalize() throws Throwable {
            --existing;

            super.finalize();
        }
    }

    private static class SubAdapter extends DelegateAdapter.Adapter<MainViewHolder> {
        private Context mContext;

        private LayoutHelper mLayoutHelper;

        /**
         * Number of items this section shows; zero leaves the section empty.
         */
        private int mCount = 0;

        private ViewGroup.LayoutParams mLayoutParams;

        public SubAdapter(Context context, LayoutHelper layoutHelper, int count) {
            // The default item size is full width and 300 px tall.
            this(context, layoutHelper, count, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));

        }

        public SubAdapter(Context context, LayoutHelper layoutHelper, int count, @NonNull ViewGroup.LayoutParams layoutParams) {
            this.mContext = context;
            this.mLayoutHelper = layoutHelper;
            this.mCount = count;
            this.mLayoutParams = layoutParams;
        }

        @Override
        public LayoutHelper onCreateLayoutHelper() {
            return mLayoutHelper;
        }

        @Override
        public MainViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            MainViewHolder holder = new MainViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item, parent, false));
            return holder;
        }

        @Override
        public void onBindViewHolder(MainViewHolder holder, int position) {
            // Wraps the section's layout params in a VirtualLayoutManager.LayoutParams on every
            // bind, because the vlayout manager works with its own params type.
            holder.itemView.setLayoutParams(new VirtualLayoutManager.LayoutParams(mLayoutParams));
        }

        /**
         * Runs after onBindViewHolder. Position is local to this section, and offsetTotal is the
         * item's position in the whole list. For example, the first item of the second grid shows
         * "0 - 2", since it follows the first grid's two items.
         */
        @Override
        protected void onBindViewHolderWithOffset(MainViewHolder holder, int position, int offsetTotal) {
            ((TextView)(holder.itemView.findViewById(R.id.title))).setText(Integer.toString(position) + " - " + Integer.toString(offsetTotal));
        }

        @Override
        public int getItemCount() {
            return mCount;
        }


    }
}
