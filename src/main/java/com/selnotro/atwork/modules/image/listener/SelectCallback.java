package com.selnotro.atwork.modules.image.listener;

/**
 * 选中图片
 */
public interface SelectCallback {
    /***
     * @param position 当前item的位置
     */
    public void onItemChecked(int position);
}
