/*
 * Horizontal scroll view whose single child is a ViewGroup of items. resetScrollWidth scrolls so
 * that a chosen item's right edge lines up with the visible right edge.
 */
package com.business.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

/**
 *@ClassName CustomHorizontalScrollView
 */
public class CustomHorizontalScrollView extends HorizontalScrollView  {
    
    public CustomHorizontalScrollView(Context context) {
        super(context);
    }

    public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public CustomHorizontalScrollView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }
    
    /**
     * Description=选中某一页面，重新设置滚动条的坐标
     * @param index 选中的下标
     */
    public void resetScrollWidth(int index) {
        // Assumes child 0 exists and is a ViewGroup; an index outside its children does nothing.
        ViewGroup container = (ViewGroup) getChildAt(0);
        
        if (index < 0 || index >= container.getChildCount())
            return;
        
        int totalWidth = 0;
        
        for (int i = 0; i < index; i++) {
            View child = container.getChildAt(i);
            // Passing UNSPECIFIED measures each item at its natural width; margins are not added
            // to the sum.
            child.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            totalWidth = totalWidth + child.getMeasuredWidth();
        }
        
        View selectChild = container.getChildAt(index);
        selectChild.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        totalWidth = totalWidth + selectChild.getMeasuredWidth();

        // With item widths 100, 120 and 80 and a view 250 wide, index 2 sums to 300 and scrolls to
        // 50, while index 1 sums to 220 and scrolls to 0.
        if(totalWidth < getWidth()) {
            smoothScrollTo(0, 0);
        } else {
            smoothScrollTo(totalWidth-getWidth(), 0);
        }
    }
}
