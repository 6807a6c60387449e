/*
 * Callback contract taking an int page key, plus a no-argument toolbar-close call.
 */
package com.cyvator.yiweike.itf;

public interface INextPage {
	public void nextPage(int currentPageKey);


	public void closeToolsBar();
}
