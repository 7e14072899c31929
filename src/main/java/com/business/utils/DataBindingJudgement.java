/*
 * Checks once, during class initialization, whether android.databinding.ObservableList can be
 * loaded, and stores the answer in SUPPORT_DATABINDING.
 */
package com.business.utils;

public class DataBindingJudgement {
    public static final boolean SUPPORT_DATABINDING;

    static {
        boolean support = false;
        try {
            Class.forName("android.databinding.ObservableList");
            support = true;
        } catch (ClassNotFoundException e) {
            support = false;
        }
        SUPPORT_DATABINDING = support;
    }
}
