/*
 * Contract that receives touch down, move and up coordinates, draws onto a Canvas, clears
 * everything and reports whether anything is drawn.
 */
package com.cyvator.yiweike.itf;

import android.graphics.Canvas;

public interface IPaintDraw {
	public void touchDown(float x, float y);

	public void touchMove(float x, float y);

	public void touchUp(float x, float y);

	public void draw(Canvas cas);

	public void cleanAll();

	public boolean hasDraw();
}
