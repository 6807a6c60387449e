package com.cyvator.yiweike.video;

import java.util.List;

/**
 * 数据源提供者
 */

public interface AbstructProvider {
	/**
	 * 得到数据源
	 */
	public List<Video> getList();
}
