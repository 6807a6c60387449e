/*
 * Touch contract receiving down, move and up coordinates as float pairs.
 */
package com.cyvator.yiweike.itf;

public interface IPenPaint {
	public void touchDown(float x, float y);

	public void touchMove(float x, float y);

	public void touchUp(float x, float y);

}
