package com.cyvator.yiweike.adapter;

/**
 * 草稿页缩略图列表（NewRecordVedioActivity 中只声明了该类型的字段，尚未使用）
 */
public class CustomRecyclerView {
}
