/*
 * Composite input row that inflates a layout holding an input box and a flag image, styles them
 * once from XML attributes in initView, and wraps the inner EditText in a small API. Every
 * constructor funnels into initView, so the setters below can later override input type, text and
 * masking. Focus changes of the inner EditText are relayed to the listener stored by this class.
 */
package com.cyvator.yiweike.widght;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cyvator.yiweike.R;

public class EditItemView extends LinearLayout {
	/** 编辑内容 视图内部最外层布局 **/
	private LinearLayout edit_contener;
	/** 编辑输入框 **/
	private EditText editInput;
	/** 编辑内容标识 **/
	private ImageView editFlag;

	@SuppressLint("NewApi")
	public EditItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context,attrs);
	}
	
	public EditItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context,attrs);
	}
	
	public EditItemView(Context context) {
		super(context);
		initView(context,null);
	}
	
	private void initView(Context context,AttributeSet attrs){
		/** 获得编辑视图自定义属性,如果没有相关属性设置，使用默认值 **/
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.EditItemViewAttrs); 
		// A missing hint becomes an empty string, so setHint below clears any hint the inflated
		// layout may have set.
		String hint = ta.getString(R.styleable.EditItemViewAttrs_editHint)==null?"":ta.getString(R.styleable.EditItemViewAttrs_editHint);
		int textColor = ta.getColor(R.styleable.EditItemViewAttrs_editTextColor,context.getResources().getColor(R.color.textcolor));
		// -1 marks "not set" for type, flagBack and back; each is applied below only when a
		// different value was read.
		int type = ta.getInteger(R.styleable.EditItemViewAttrs_editInputType,-1);
		int flagBack = ta.getResourceId(R.styleable.EditItemViewAttrs_editFlagBackground, -1);
		int back = ta.getResourceId(R.styleable.EditItemViewAttrs_editBackground, -1);
		boolean singleLine = ta.getBoolean(R.styleable.EditItemViewAttrs_editSingleLine, false);
		// Falls back to 20sp when the attribute is absent; getDimension gives pixels.
		float textSize = ta.getDimension(R.styleable.EditItemViewAttrs_editTextSize, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, context.getResources().getDisplayMetrics()));
		/** 实例化编辑视图 **/
		View loaclView = LayoutInflater.from(context).inflate(R.layout.edit_item, this);
		edit_contener = (LinearLayout)loaclView.findViewById(R.id.edit_contener);
		editInput = (EditText)loaclView.findViewById(R.id.editInput);
		editFlag = (ImageView)loaclView.findViewById(R.id.editFlag);
		
		/** 指定输入框背景,前景**/
		if (back!=-1) {
			edit_contener.setBackgroundResource(back);
		}
		if (flagBack!=-1) {
			editFlag.setBackgroundResource(flagBack);
		}		
		/** 设置编辑输入框类型**/
		if(type!=-1){
			editInput.setInputType(type);
		}
		/** 设置文字尺寸 **/
		if (textSize!=-1) {
			editInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		}
		/** 设置输入框文本颜色**/
		editInput.setTextColor(textColor);
		/** 设置输入框提示文本**/
		editInput.setHint(hint);
		/** 设置输入框单行显示**/
		editInput.setSingleLine(singleLine);
		/** 设置输入框焦点改变监听**/
		editInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The field is read when focus changes, not when the callback is created, so a
				// listener set after construction still receives events; with none set, the change
				// is ignored.
				if(listener!=null){
					listener.onFocusChange(v, hasFocus);
				}
			}
		});
		/** 回收属性集合 **/
		ta.recycle();
	}
	/** 设置显示文本 **/
	public void setText(String content){
		// Null is ignored and keeps the current text; an empty string does clear it.
		if(content!=null){
			editInput.setText(content);
		}
	}
	/** 获取文本内容 **/
	public String getText(){
		return editInput.getText().toString();
	}
	/** 请求焦点/获取焦点 **/
	public void requstFocus(){
		editInput.requestFocus();
	}
	/** 清除焦点 **/
	@Override
	public void clearFocus(){
		// Only the inner EditText loses focus; View's own clearFocus is not called for this
		// container.
		editInput.clearFocus();
	}
	/** 设置编辑输入框类型**/
	public void setType(int type){
		editInput.setInputType(type);
	}
	/** 当内容为密码时候，以点号代替 **/
	public void setEditTextPassword(){
		// Masks the displayed characters only; getText still returns the plain text.
		editInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
	}
	/** 自定义编辑输入框焦点改变监听 **/
	private OnFocusChangeListener listener;
	
	/**
	 * Takes the nested interface, so it overloads View's own setter rather than replacing it, and
	 * only focus changes of the inner input reach this listener.
	 */
	public void setOnFocusChangeListener(OnFocusChangeListener listener){
		this.listener = listener;
	}

	/**
	 * 自定义输入框焦点监听
	 */
	public interface OnFocusChangeListener{
		public abstract void onFocusChange(View v, boolean hasFocus);
	}
}
