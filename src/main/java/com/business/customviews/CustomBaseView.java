/*
 * Base LinearLayout for custom views that keeps the hosting Activity and its LayoutInflater in
 * public fields for subclasses.
 */
package com.business.customviews;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

/**
 * Description=自定义View 几个公共的内容
 * @ClassName CustomBaseView
 */
public class CustomBaseView extends LinearLayout {

    public Activity mContext;
    
    public LayoutInflater mInflater;
    
    public CustomBaseView(Context context) {
        super(context);
        // Every constructor casts the context to Activity, so creating this view with any other
        // Context throws ClassCastException.
        this.mContext = (Activity) context;
        mInflater = this.mContext.getLayoutInflater();
    }

    public CustomBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = (Activity) context;
        mInflater = this.mContext.getLayoutInflater();
    }

    /**
     * The three-argument LinearLayout constructor needs API level 11, hence the annotation.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public CustomBaseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = (Activity) context;
        mInflater = this.mContext.getLayoutInflater();
    }
}
