package com.cyvator.yiweike.video;

/**
 * Progress type of AsyncVideoImageLoader; it publishes none.
 */
public class LoadedImage {
}
