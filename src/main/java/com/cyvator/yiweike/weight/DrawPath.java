/*
 * Pairs one stroke's path with the paint it was drawn with so it can be drawn again; both
 * references are stored as passed.
 */
package com.cyvator.yiweike.weight;

import android.graphics.Paint;
import android.graphics.Path;

/*
* 用于保存特定的路径和画笔
* */
public class DrawPath {
	public Path path;// 路径
	public Paint paint;// 画笔

	public DrawPath(Path mPath, Paint mPaint) {
		paint = mPaint;
		path = mPath;
	}

}
