/*
 * Single-method callback that is handed the BGABadgeable being dismissed.
 */
package com.business.customviews.badgeview;

public interface BGADragDismissDelegate {
    void onDismiss(BGABadgeable badgeable);
}
