package com.valderel.asthma.callback;

import com.valderel.asthma.view.PictureItem;

import java.util.List;

/**
 * The count is passed separately from the list, so it need not equal items.size().
 */
public interface ItemListener {

    /**
     * 项目加载
     *
     * @param items 列表
     * @param count 数量
     */
    void onItemsLoaded(List<PictureItem> items, int count);

    /**
     * 错误
     */
    void onError();

    /**
     * 刷新
     */
    void onRefresh();
}
