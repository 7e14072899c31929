/*
 * Base popup window that keeps the given context, and a LayoutInflater built from it, in public
 * fields for subclasses to inflate their content.
 */
package com.business.customviews;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.PopupWindow;

public class CustomBasePopupWindow extends PopupWindow{
    
    public Context mContext;
    
    public LayoutInflater mInflater;
    
    public CustomBasePopupWindow(Context mContext) {
        super();
        this.mContext=mContext;
        mInflater = LayoutInflater.from(mContext);
    }
}
