/*
 * Contract for showing and hiding a badge on a view; each implementer decides how the badge is
 * drawn.
 */
package com.business.customviews.badgeview;

/**
 * A view that can carry a badge. Both calls may come from any thread.
 */
public interface BGABadgeable {

    /**
     * Shows the badge as a small filled circle, without text.
     */
    void showCirclePointBadge();

    void hiddenBadge();
}
