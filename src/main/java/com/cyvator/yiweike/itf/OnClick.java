/*
 * Single-method callback that hands a path string to its implementer.
 */
package com.cyvator.yiweike.itf;

public interface OnClick {
	void change(String path);
}
