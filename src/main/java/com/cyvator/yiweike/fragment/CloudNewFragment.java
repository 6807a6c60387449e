/*
 * The logged-in user's cloud videos are shown in a two-column pull-to-refresh grid. They load ten
 * per page through App.retrofitService, sent with the userId and a 1-based page number. Without a
 * user id a login panel is shown instead, and an empty first page shows a hint layer. A refresh
 * resets page to 1 and replaces the adapter data, while a load-more raises page and appends. The
 * action_update_video broadcast repeats the login check and reloads, and delete() switches the
 * adapter into a selection mode whose deletions are confirmed in a DeleteItemDialog.
 */
package com.cyvator.yiweike.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;
import com.cyvator.yiweike.Bean.CloudBean;
import com.cyvator.yiweike.R;
import com.cyvator.yiweike.adapter.CloudNewVideoAdapter;
import com.cyvator.yiweike.base.BaseFragment;
import com.cyvator.yiweike.dialog.DeleteItemDialog;
import com.cyvator.yiweike.gloable.App;
import com.cyvator.yiweike.ui.activity.MainActivity;
import com.cyvator.yiweike.ui.activity.ThirdPartyLoginActivity;
import com.cyvator.yiweike.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CloudNewFragment extends BaseFragment implements View.OnClickListener {
    private View view;
    private PullLoadMoreRecyclerView recyview_upload;
    private LinearLayout check_bottom;
    private Button select_all, select_delete, login_btn;
    private FrameLayout mainLayout;
    private RelativeLayout loginRl;
    private FrameLayout fl_tvTiShi;
    /**
     * The list is static, so it is shared by every instance; initview resets it to an empty list
     * and onDestroy clears it and sets it to null.
     */
    public static List<CloudBean> listVideos;
    private CloudNewVideoAdapter cloudNewVideoAdapter;
    private UpdateReceiver receiver = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with a null root, so the root's layout_ attributes from the XML
        // are ignored.
        view = inflater.inflate(R.layout.cloud_new_fragment, null);
        // initview starts the first request before initAdapter sets the adapter. This works
        // because Retrofit's enqueue delivers onResponse later on the main thread, after
        // onCreateView has returned.
        initview();
        initAdapter();
        initRegister();
        return view;
    }

    private void initRegister() {
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
        receiver = new UpdateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.cyvator.yiweike.action_update_video");
        // Registered on the activity in onCreateView and unregistered in onDestroy; they must stay
        // paired or the receiver leaks or unregister throws, so a new view drops the last one's.
        getActivity().registerReceiver(receiver, filter);
    }

    private void initview() {
        listVideos = new ArrayList<>();
        select_all = (Button) view.findViewById(R.id.select_all);
        select_delete = (Button) view.findViewById(R.id.select_delete);
        check_bottom = (LinearLayout) view.findViewById(R.id.check_bottom);
        login_btn = (Button) view.findViewById(R.id.login_btn);
        mainLayout = (FrameLayout) view.findViewById(R.id.main_fram);
        loginRl = (RelativeLayout) view.findViewById(R.id.no_login_ll);
        fl_tvTiShi = (FrameLayout) view.findViewById(R.id.fl_tvTiShi);

        // Only user_id is checked here, whereas AppSetFragment also needs classid before it shows
        // its logout button.
        if (App.user_id != null && !"".equals(App.user_id)) {
            mainLayout.setVisibility(View.VISIBLE);
            loginRl.setVisibility(View.GONE);
            page = 1;
            getVideoListFromSever(true);
        } else {
            mainLayout.setVisibility(View.GONE);
            loginRl.setVisibility(View.VISIBLE);
            // The empty hint stays hidden until a refresh returns no videos.
            fl_tvTiShi.setVisibility(View.GONE);
        }

        recyview_upload = (PullLoadMoreRecyclerView) view.findViewById(R.id.recyview_upload);
        recyview_upload.setGridLayout(2);
        select_all.setOnClickListener(this);
        select_delete.setOnClickListener(this);
        login_btn.setOnClickListener(this);
        /**
         * 监听下拉刷新/上拉加载事件
         */
        recyview_upload.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {
            @Override
            public void onRefresh() {
                page = 1;
                getVideoListFromSever(true);
            }

            @Override
            public void onLoadMore() {
                // page is raised before the request and rolled back when the request fails.
                page++;
                getVideoListFromSever(false);
            }
        });
    }

    private void initAdapter() {
        cloudNewVideoAdapter = new CloudNewVideoAdapter(getActivity());
        recyview_upload.setAdapter(cloudNewVideoAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_all:
                cloudNewVideoAdapter.selectedAll();
                break;
            case R.id.select_delete:
                if (cloudNewVideoAdapter.getSelectCount() > 0) {
                    // The dialog is kept in a field because the anonymous listeners need it to
                    // dismiss itself. They read it only when clicked, after show() has returned
                    // and the field has been set.
                    deleteItemDialog = new DeleteItemDialog.Builder(getActivity())
                            .setCancelBtn("取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    deleteItemDialog.dismiss();
                                }
                            })
                            .setOkBtn("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    deleteItemDialog.dismiss();
                                    cloudNewVideoAdapter.deleteSelect();
                                }
                            }).show();
                } else {
                    ToastUtil.showToast(getActivity(), "请选择要删除的视频！", Toast.LENGTH_SHORT);
                }
                break;
            case R.id.login_btn:
                // This opens ThirdPartyLoginActivity; the fragment picks up a new login through
                // UpdateReceiver or a pull to refresh.
                Intent intent = new Intent(getActivity(), ThirdPartyLoginActivity.class);
                getActivity().startActivity(intent);
                break;
        }
    }

    DeleteItemDialog deleteItemDialog;
    public void delete() {
        // MainActivity sets show before calling this: true turns on delete mode and disables
        // login, false turns it off.
        if (MainActivity.show) {
            check_bottom.setVisibility(View.VISIBLE);
            cloudNewVideoAdapter.setIsDelete(true);
            login_btn.setClickable(false);
            // In delete mode the login button is disabled and shows the unclickable icon; the else
            // branch restores the selector and the click.
            login_btn.setBackground(getResources().getDrawable(R.mipmap.icon_login_unclickable));
        } else {
            login_btn.setBackground(getResources().getDrawable(R.drawable.selector_login));
            login_btn.setClickable(true);
            check_bottom.setVisibility(View.GONE);
            cloudNewVideoAdapter.setIsDelete(false);
        }
    }

    /**
     * This is the page number sent to the server, starting at 1. Refresh, load-more and the
     * receiver all share it, and it is lowered again only when a load-more fails.
     */
    int page = 1;

    private void getVideoListFromSever(final boolean isRefresh) {
        Map<String, String> map = new HashMap<>();
        map.put("userId", App.user_id);
        map.put("page", "" + page);
        // The page size is fixed at ten and sent as a string like the other parameters.
        map.put("pageCount", "10");
        Call<List<CloudBean>> call = App.retrofitService.
                getApiWork().getVideoListFromSever(map);
        call.enqueue(new Callback<List<CloudBean>>() {
            @Override
            public void onResponse(Call<List<CloudBean>> call, Response<List<CloudBean>> response) {
                // A null or empty body on refresh empties the list and shows the empty hint.
                if ((response.body() == null || response.body().isEmpty()) && isRefresh) {
                    cloudNewVideoAdapter.addDatas(null, true);
                    fl_tvTiShi.setVisibility(View.VISIBLE);
                    mainLayout.setVisibility(View.GONE);
                    loginRl.setVisibility(View.GONE);
                    recyview_upload.setPullLoadMoreCompleted();
                    return;
                }
                // On load-more, a null body shows the no-more-videos toast. A non-null empty body
                // appends nothing, shows no toast and leaves page raised.
                if (response.body() != null) {
                    ArrayList<CloudBean> list = new ArrayList<>();
                    for (CloudBean bean : response.body()) {
                        list.add(bean);
                    }
                    // The views switch to the list only when this page has items.
                    if (list.size() > 0) {
                        fl_tvTiShi.setVisibility(View.GONE);
                        mainLayout.setVisibility(View.VISIBLE);
                        loginRl.setVisibility(View.GONE);
                    }
                    // A refresh here has items, which replace the old ones; a page is appended.
                    if (isRefresh && list.size() > 0) {
                        cloudNewVideoAdapter.addDatas(list, true);
                    } else {
                        cloudNewVideoAdapter.addDatas(list, false);
                    }
                } else {
                    ToastUtil.showToast(getActivity(), "没有更多视频了！", Toast.LENGTH_SHORT);
                }
                // Every path, including the early return above and onFailure, ends the pull or
                // load indicator with setPullLoadMoreCompleted.
                recyview_upload.setPullLoadMoreCompleted();
            }

            @Override
            public void onFailure(Call<List<CloudBean>> call, Throwable t) {
                ToastUtil.showToast(getActivity(), "加载视频失败！", Toast.LENGTH_SHORT);
                // The failed page is asked for again by the next load-more.
                if (!isRefresh) {
                    page--;
                }
                recyview_upload.setPullLoadMoreCompleted();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (listVideos != null) {
            listVideos.clear();
            listVideos = null;
        }
        if (receiver != null) {
            // getActivity() is still set during onDestroy, so the receiver registered on the
            // activity can be removed here.
            getActivity().unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // StatService page tracking starts here and ends in onPause, so the two calls stay paired.
        StatService.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    class UpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.cyvator.yiweike.action_update_video")) {
                // This is the same login test as in initview: a user id reloads page 1, and no
                // user id shows the login panel.
                if (App.user_id != null && !"".equals(App.user_id)) {
                    mainLayout.setVisibility(View.VISIBLE);
                    loginRl.setVisibility(View.GONE);
                    page = 1;
                    getVideoListFromSever(true);
                } else {
                    // This only redraws the adapter; its items are not cleared, but the layout
                    // holding them is hidden.
                    cloudNewVideoAdapter.notifyDataSetChanged();
                    mainLayout.setVisibility(View.GONE);
                    fl_tvTiShi.setVisibility(View.GONE);
                    loginRl.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
