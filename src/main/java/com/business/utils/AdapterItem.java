package com.business.utils;

import android.view.View;

/**
 * ListView通用适配器的条目.
 */

public interface AdapterItem<T> {
    /**
     * 该Item布局的资源id
     *
     * @return 资源id
     */
    int getLayoutResId();

    /**
     * 初始化views
     *
     * @param view
     */
    void bindViews(View view);

    /**
     * 设置view的一些属性，比如TextView设置setTag
     */
    void setViews();

    /**
     * 根据数据，设置view的内容，显示到界面
     *
     * @param model
     * @param position
     */
    void handleData(T model, int position);
}
