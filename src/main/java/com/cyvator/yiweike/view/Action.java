/*
 * Abstract base for shapes that draw themselves onto a Canvas and shift by an offset; the color
 * defaults to black.
 */
package com.cyvator.yiweike.view;

import android.graphics.Canvas;
import android.graphics.Color;

/**
 * 定义一个抽象类，作为所有自定义图形类的父类。
 */
public abstract class Action {
	public int color;
	// 定义一个抽象接口，所有图形类都必须要实现这个方法
	
	public abstract void draw(Canvas canvas);
	
	public abstract void move(float x_move, float y_move);
	Action(){
		color = Color.BLACK;
	}
	Action(int color){
		this.color = color;
	}
}
