/*
 * Holds one shared set of Universal Image Loader display options: a default placeholder while
 * loading, for empty URIs and on failure, caching in memory and on disk, EXIF-aware orientation,
 * power-of-two downsampling, and corners rounded with a radius of 8.
 */
package com.cyvator.yiweike.utils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.cyvator.yiweike.R;

public class ImageLoaderCfg {

    public static DisplayImageOptions default_options =new DisplayImageOptions.Builder()
            .showStubImage(R.mipmap.default_pic)		//设置在下载过程中图片显示
            .showImageForEmptyUri(R.mipmap.default_pic)	//空图片
            .showImageOnFail(R.mipmap.default_pic)		//加载失败的时候
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .displayer(new RoundedBitmapDisplayer(8))	//设置圆角
            .build();

}
