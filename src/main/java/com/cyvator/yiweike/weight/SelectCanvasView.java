/*
 * Page selector that inflates a layout with previous and next buttons and shows the current page
 * number in mUpTx. Each button parses that number, steps it within 1 to 5, and publishes the new
 * page through the MainController singleton as a type 11 update. It then writes the new number
 * back to the label. Only the next button also reports the new page to the registered
 * OnPageClickListener.
 */
package com.cyvator.yiweike.weight;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvator.yiweike.R;
import com.cyvator.yiweike.ui.obser.MainController;
import com.cyvator.yiweike.utils.LogUtil;

public class SelectCanvasView extends RelativeLayout implements View.OnClickListener {
    Button mUpBtn;
    Button mDownBtn;
    TextView mUpTx;
    TextView mDownTx;
    View view;
    public static int page = 0;

    public SelectCanvasView(Context context) {
        this(context, null);
    }

    private OnPageClickListener mClickListener;

    /**
     * Registered with MainController in the two-argument constructor; it only logs updates.
     */
    MainController.UIObserver uIObserver = new MainController.UIObserver() {
        @Override
        public void update(MainController.MainObserverModel observerModel) {
            LogUtil.e("SelectCanvasView", observerModel.obj.toString() + "ddddd");
        }
    };

    public SelectCanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
        MainController.getInstance().init(getContext());
        MainController.getInstance().addObserver(uIObserver);
        initView(context);
    }

    private void initView(Context context) {
        // Inflated without a parent, so the XML root's layout params are not applied; addView
        // gives it default ones.
        view = LayoutInflater.from(context).inflate(R.layout.up_and_down_view, null, false);
        mDownBtn = (Button) view.findViewById(R.id.next_page_canvas_bt);
        mUpBtn = (Button) view.findViewById(R.id.last_page_canvas_bt);
        mUpTx = (TextView) view.findViewById(R.id.last_num_tx);
        mDownTx = (TextView) view.findViewById(R.id.next_num_tx);
        mDownBtn.setOnClickListener(this);
        mUpBtn.setOnClickListener(this);
        addView(view);
    }

    public void setOnPageClickListener(OnPageClickListener Listener) {
        mClickListener = Listener;
    }

    public interface OnPageClickListener {
        void getPage(int page);
    }

    public SharedPreferences sp;
    public SharedPreferences.Editor editer;
    public int numDown;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //上一页
            case R.id.last_page_canvas_bt:
                String numUpStr = mUpTx.getText().toString().trim();
                // The label text must be an integer, or Integer.parseInt throws
                // NumberFormatException.
                int numUp = Integer.parseInt(numUpStr);
                // Example: 3 becomes 2, is published and shown; at 1 the tap is ignored. Both
                // operands of & are plain comparisons, so the result matches &&.
                if (numUp <= 5 & numUp > 1) {
                    numUp--;
                    MainController.MainObserverModel observerModel = MainController.getInstance().getObserverModel();
                    observerModel.type = 11;
                    observerModel.obj = String.valueOf(numUp);
                    MainController.getInstance().startUpdate(observerModel);
                    mUpTx.setText("" + numUp);
                    LogUtil.e("two", "two---->>last_page_canvas_bt");
                }

                break;
            //下一页
            case R.id.next_page_canvas_bt:
                // Reads the same mUpTx label as the previous button, so both buttons step one
                // shared page number.
                String numDownStr = mUpTx.getText().toString().trim();
                numDown = Integer.parseInt(numDownStr);
                // Example: 4 becomes 5, is published, shown, and passed to the listener if one is
                // set; at 5 the tap is ignored.
                if (numDown < 5 && numDown >= 1) {
                    numDown++;
                    MainController.MainObserverModel observerModel = MainController.getInstance().getObserverModel();
                    observerModel.type = 11;
                    observerModel.obj = String.valueOf(numDown);
                    MainController.getInstance().startUpdate(observerModel);
                    mUpTx.setText("" + numDown);
                    if (mClickListener != null) {
                        mClickListener.getPage(numDown);
                    }
                }
                break;
        }
    }

}
