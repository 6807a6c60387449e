/*
 * A modal dialog asks for a name for a video to save. It has OK and Cancel buttons and a check box
 * that is shown only while App.isLogin is true. The Builder creates the dialog at once, so its
 * setters write straight into the dialog's views; show() displays the dialog and then sizes its
 * window. A TextWatcher on the name field strips the characters in stringFilter's set and caps the
 * name at 20 units as counted by String_length. Dismissal plays the out animation and removes the
 * button listeners, so a dialog shown again needs them set again.
 */
package com.cyvator.yiweike.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.cyvator.yiweike.R;
import com.cyvator.yiweike.gloable.App;
import com.cyvator.yiweike.utils.OptAnimationLoader;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Each dialog keeps its own buttons, name field and check box; the getters read this dialog's.
 */
public class SaveVideoDialog extends Dialog {
    /**
     * This runs after the Dialog constructor, so the window exists; getDecorView below builds the
     * decor, so the content frame can be found before setContentView fills it.
     */
    private Window dialogWindow = getWindow();
    private View mDialogView = this.dialogWindow.getDecorView().findViewById(android.R.id.content);
    private AnimationSet mModalInAnim;
    private AnimationSet mModalOutAnim;
    private RelativeLayout parent_dialog;
    private Button btn_ok, btn_cancel;
    private EditText et_videoname;
    private CheckBox check_box;

    public
    SaveVideoDialog(Context context, int theme, int ayoutResID) {
        super(context, theme);
        // This must come before initView, whose findViewById calls would find nothing in an empty
        // window.
        setContentView(ayoutResID);
        initView(context);
        this.mModalInAnim = ((AnimationSet) OptAnimationLoader.loadAnimation(
                getContext(), R.anim.modal_in_center));
        this.mModalOutAnim = ((AnimationSet) OptAnimationLoader.loadAnimation(
                getContext(), R.anim.modal_out_center));
    }

    protected void initView(final Context context) {
        btn_ok = (Button) this.findViewById(R.id.btn_ok);
        btn_cancel = (Button) this.findViewById(R.id.btn_cancel);
        et_videoname = (EditText) this.findViewById(R.id.et_videoname);
        check_box = (CheckBox) findViewById(R.id.check_box);
        parent_dialog = (RelativeLayout) findViewById(R.id.parent_dialog);
        if (!App.isLogin) {
            // INVISIBLE rather than GONE keeps the box's space, so the layout does not shift with
            // login state.
            check_box.setVisibility(View.INVISIBLE);
        } else {
            check_box.setVisibility(View.VISIBLE);
        }
        parent_dialog.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard(v, context);
                // Returning false leaves the touch unconsumed, so the layout's children still
                // receive it after the keyboard is hidden.
                return false;
            }
        });
        /**
         * 过滤EditText的特殊符号
         */
        et_videoname.addTextChangedListener(new TextWatcher() {
            private int cou = 0;
            int selectionEnd = 0;
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // cou ends up as the filtered text length.
                cou = before + count;
                String str = et_videoname.getText().toString();
                String str1 = stringFilter(str);//调用过滤方法
                // setText runs this watcher again; the second pass finds nothing to strip, so this
                // equality check ends the recursion.
                if (!str.equals(str1)) {
                    et_videoname.setText(str1);//用过滤后的str1替换原有的str
                }
                // This moves the cursor to the end on every change, including plain typing in the
                // middle of the name.
                et_videoname.setSelection(et_videoname.length());
                cou = et_videoname.length();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String editable = et_videoname.getText().toString().trim();
                int len = String_length(editable);
                // Limit is 20 weighted units from String_length, e.g. ten Chinese characters count
                // 20. The cut is at the first char that takes the text past 20 units, and the delete
                // assumes the selection end is at the text's end, where onTextChanged puts it.
                if (len > 20) {
                    selectionEnd = et_videoname.getSelectionEnd();
                    int cut = 0;
                    // For eleven Chinese characters (22 units), the prefixes of 1 to 10 characters
                    // weigh 2 to 20, so cut stops at 10 and only the eleventh character is
                    // deleted.
                    while (String_length(s.subSequence(0, cut + 1).toString()) <= 20) {
                        cut++;
                    }
                    // Deleting from the Editable calls this watcher again; the shortened text then
                    // weighs at most 20 units, so nothing more is cut.
                    s.delete(cut, selectionEnd);
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        this.mDialogView.startAnimation(this.mModalInAnim);
    }

    @Override
    public void dismiss() {
        this.mDialogView.startAnimation(this.mModalOutAnim);
        super.dismiss();
        // Clearing listeners on this dialog's buttons keeps its handlers from firing if the views
        // are reused.
        clearListener();
    }

    /**
     * Only the two buttons lose their listeners; the text watcher and the touch listener stay
     * attached.
     */
    private void clearListener() {
        btn_cancel.setOnClickListener(null);
        btn_ok.setOnClickListener(null);
    }

    /**
     * This returns the field's text as shown, already stripped by the watcher but not trimmed.
     */
    public String getName() {
        return et_videoname.getText().toString();
    }

    public boolean isChecked() {
        return check_box.isChecked();
    }

    /**
     * Every slash, backslash, colon, asterisk, question mark, angle bracket, vertical bar, double
     * quote, newline and tab is removed, so "a/b:c?" becomes "abc"; the pattern is a fixed literal
     * and is compiled again on each call.
     */
    public static String stringFilter(String str) throws PatternSyntaxException {
        // 文件名中不允许的特殊字符
        String regEx = "[/\\\\:*?<>|\"\n\t]";
        // 清除掉所有特殊字符
        Pattern p = Pattern.compile(regEx);
        return p.matcher(str).replaceAll("");
    }

    /**
     * 计算字符串的长度，中文字符计为2
     *
     * @param value
     * @return 字符串长度
     */
    public static int String_length(String value) {
        int valueLength = 0;
        String chinese = "[\u4e00-\u9fa5]";
        // 获取字段值的长度，如果含中文字符，则每个中文字符长度为2，否则为1
        for (int i = 0; i < value.length(); i++) {
            // 获取一个字符
            String temp = value.substring(i, i + 1);
            // 判断是否为中文字符
            if (temp.matches(chinese)) {
                // 中文字符长度为2
                valueLength += 2;
            } else {
                // 其他字符长度为1
                valueLength += 1;
            }
        }
        return valueLength;
    }

    /**
     * 隐藏键盘
     */
    protected void hideKeyboard(View v, Context context) {
        InputMethodManager in = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS leaves the keyboard up if it was shown with SHOW_FORCED.
        in.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }


    /**
     * 自定义弹出框
     */
    public static class Builder {
        private Context context;
        /**
         * This is created in the constructor and never reassigned, so every setter and show() act
         * on the same dialog.
         */
        private SaveVideoDialog pwdDialog;

        public Builder(Context context) {
            this.context = context;
            // 实例化dialog
            pwdDialog = new SaveVideoDialog(context, R.style.alert_dialog,
                    R.layout.save_video_dialog);
        }

        public Builder setOkBtn(View.OnClickListener clickListener) {
            pwdDialog.btn_ok.setOnClickListener(clickListener);
            return this;
        }

        /**
         * 设置保存文件默认名称
         *
         * @param msg
         * @return
         */
        public Builder setText(String msg) {
            // This goes through the name field's TextWatcher, so a default name is filtered and
            // capped like typed text.
            pwdDialog.et_videoname.setText(msg);
            return this;
        }

        public Builder setCancelBtn(View.OnClickListener clickListener) {
            pwdDialog.btn_cancel.setOnClickListener(clickListener);
            return this;
        }

        public SaveVideoDialog show() {
            if (null != pwdDialog) {
                // Touches outside the dialog do not cancel it. The window size is applied after
                // pwdDialog.show(): the width comes from the d350 dimension in pixels and the
                // height wraps the content.
                pwdDialog.setCanceledOnTouchOutside(false);
                pwdDialog.show();
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                Window window = pwdDialog.getWindow();
                lp.copyFrom(window.getAttributes());
                lp.width = context.getResources().getDimensionPixelSize(R.dimen.d350); //对话框的宽度设置
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT; //对话框的高度设置
                window.setAttributes(lp);
            }
            return pwdDialog;
        }

        public SaveVideoDialog getTitleDialog() {
            return pwdDialog;
        }
    }
}
