package com.norrivex.zavosh.sepita.utils;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * Grid that lays its columns out from right to left.
 */
public class RtlGridLayoutManager extends GridLayoutManager {

    public RtlGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    protected boolean isLayoutRTL() {
        return true;
    }
}
