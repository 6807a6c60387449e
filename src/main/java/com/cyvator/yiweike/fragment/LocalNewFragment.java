/*
 * Shows locally stored videos in a two-column grid and lets the user select and delete them.
 * LocalVideoManager queries fill the static listVideos, which is handed to LocalVideoListAdapter.
 * Refresh requests from a broadcast, from RxBus events or from setDatas all go through the
 * handler, which rebinds or queries again. delete() switches edit mode from MainActivity.show, and
 * the bottom buttons select all or delete the selection after a confirm dialog. onDestroy empties
 * the shared list, unregisters the receiver and ends the RxBus subscription.
 */
package com.cyvator.yiweike.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.cyvator.yiweike.R;
import com.cyvator.yiweike.RxBus.RxBus;
import com.cyvator.yiweike.base.BaseFragment;
import com.cyvator.yiweike.dialog.DeleteItemDialog;
import com.cyvator.yiweike.gloable.App;
import com.cyvator.yiweike.manager.LocalVideoManager;
import com.cyvator.yiweike.ui.activity.MainActivity;
import com.cyvator.yiweike.utils.ToastUtil;
import com.cyvator.yiweike.utils.UploadDialogUtil;
import com.cyvator.yiweike.video.LocalVideoListAdapter;
import com.cyvator.yiweike.video.Video;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

/**
 * 本地视频
 */
public class LocalNewFragment extends BaseFragment implements View.OnClickListener {
    private View view = null;
    private RecyclerView mJieVideoListView = null;
    private LocalVideoManager manager = null;
    private Button select_all = null;
    private Button select_delete = null;
    private LinearLayout check_bottom = null;
    private UploadDialogUtil m_pDialog = null;
    private LocalVideoListAdapter localVideoListAdapter = null;
    private UpdateReceiver receiver = null;
    private Subscription subscription = null;
    /**
     * Static, so every instance shares one list. It is replaced by initview, loadData, setDatas
     * and message 10, and cleared and nulled in onDestroy.
     */
    public static List<Video>listVideos = null;
    DeleteItemDialog deleteItemDialog;

    /**
     * Created without a Looper, so messages run on the looper of the thread that constructs the
     * fragment. The codes are 8 to show the compose progress, 5 to redraw, 10 to dismiss the
     * dialog and query again, and 7 to bind listVideos.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 8:    //显示合成进度
                    // The isShow check keeps repeated code-8 messages from reopening a dialog that
                    // is already visible.
                    if (m_pDialog != null && !m_pDialog.isShow()) {
                        m_pDialog.showSizeDialog();
                        m_pDialog.setMessage("正在合成视频..");
                    }
                    break;
                case 5:
                    localVideoListAdapter.notifyDataSetChanged();
                    break;
                case 10:    //关闭进度并重新查询数据
                    if (m_pDialog != null) {
                        m_pDialog.dismiss();
                    }
                    // The query depends on login: a non-empty App.user_id uses queryAll, otherwise
                    // query. loadData, by contrast, always uses queryAll.
                    if (App.user_id != null && !"".equals(App.user_id)){
                        listVideos = manager.queryAll();
                    }else {
                        listVideos = manager.query();
                    }
                    localVideoListAdapter.addDatas(listVideos);
                    break;
                case 7:    //绑定数据
                    localVideoListAdapter.addDatas(listVideos);
                    break;
            }
        }
    };

    /**
     * 传数据至adapter
     */
    public void setDatas(List<Video> list) {
        // The list is stored at once, but binding is posted as message 7 so the adapter is updated
        // on the handler's thread.
        listVideos = list;
        handler.sendEmptyMessage(7);
    }

    /**
     * 创建fragment
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: initview creates manager and the RecyclerView that loadData and
        // initAdapter use, and the adapter must exist before the receiver or RxBus can trigger
        // message 10.
        view = inflater.inflate(R.layout.local_fragment, null);
        initview();
        loadData();

        //注册更新广播
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
        receiver = new UpdateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.cyvator.yiweike.action_update_video");
        getActivity().registerReceiver(receiver, filter);
        initRxBus();
        return view;
    }

    /**
     * 加载数据
     */
    private void loadData() {
        listVideos = manager.queryAll();
        initAdapter();
    }

    /**
     * 初始化数据adapter
     */
    private void initAdapter() {
        localVideoListAdapter = new LocalVideoListAdapter(getActivity(), listVideos);
        mJieVideoListView.setAdapter(localVideoListAdapter);
    }

    /**
     * 初始化view
     */
    private void initview() {
        // Starts as an empty list; loadData replaces it with the query result right after.
        listVideos = new ArrayList<>();
        manager = LocalVideoManager.getInstance(getActivity());
        select_all = (Button) view.findViewById(R.id.select_all);
        select_delete = (Button) view.findViewById(R.id.select_delete);
        check_bottom = (LinearLayout) view.findViewById(R.id.check_bottom);
        mJieVideoListView = (RecyclerView) view.findViewById(R.id.jievideolistfile);
        mJieVideoListView.setHasFixedSize(true);
        // Two columns; setHasFixedSize tells the RecyclerView that adapter changes do not alter
        // its own size.
        mJieVideoListView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        select_all.setOnClickListener(this);
        select_delete.setOnClickListener(this);
        m_pDialog = new UploadDialogUtil(getActivity());
    }

    /**
     * 切换编辑删除状态
     */
    public void delete() {
        // MainActivity sets show before calling this: true switches to edit mode and shows the
        // bottom bar, false leaves it.
        if (MainActivity.show) {
            check_bottom.setVisibility(View.VISIBLE);
            localVideoListAdapter.setCheckedFlag(true);
        } else {
            check_bottom.setVisibility(View.GONE);
            localVideoListAdapter.setCheckedFlag(false);
        }
    }

    /**
     * 全选删除
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_all:
                localVideoListAdapter.selectedAll();
                break;
            case R.id.select_delete:
                // The confirm dialog only opens when at least one item is selected. Cancel just
                // dismisses it, and OK dismisses it and then deletes the selection.
                if (localVideoListAdapter.getSelectCount() > 0) {
                    deleteItemDialog = new DeleteItemDialog.Builder(getActivity()).setCancelBtn("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteItemDialog.dismiss();
                        }
                    }).setOkBtn("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteItemDialog.dismiss();
                            localVideoListAdapter.deleteSelect();
                        }
                    }).show();
                } else {
                    ToastUtil.showToast(getActivity(), "请选择要删除的视频！", Toast.LENGTH_SHORT);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 收到Video对象或"update"消息时刷新数据
     */
    private void initRxBus() {
        // Unsubscribed in onDestroy, and here when a new view replaces the last one's.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        // Every RxBus event reaches this callback, but only a Video object or the exact string
        // "update" posts message 10; everything else is ignored.
        subscription = RxBus.getInstance()
                .toObservable().subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        if (o instanceof Video) {
                            handler.sendEmptyMessage(10);
                        }
                        if (o instanceof String && "update".equals(o)) {
                            handler.sendEmptyMessage(10);
                        }
                    }
                });
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * 注销广播
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The static list is emptied before being set to null, so the shared list object no longer
        // holds the videos once this fragment is destroyed.
        if (listVideos != null) {
            listVideos.clear();
            listVideos = null;
        }
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
            receiver = null;
        }
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    /**
     * 自定义广播，收到后刷新数据
     */
    class UpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.cyvator.yiweike.action_update_video")) {
                handler.sendEmptyMessage(10);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
}
