/*
 * Mutable holder that callers fill through setters. QuickAction reads it through package-private
 * getters when it builds the row.
 */
package com.talterel.clean.booster.quickaction;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * One row of a QuickAction popup: a title, an optional icon and what a tap does.
 */
public class ActionItem {
    private String title;
    private Drawable icon;
    private View.OnClickListener listener;

    public void setTitle(String title) {
        this.title = title;
    }

    String getTitle() {
        return title;
    }

    public void setIcon(int iconRes, Context context) {
        // Resolved at once from the resource id, so the item keeps no reference to the context.
        this.icon = context.getResources().getDrawable(iconRes);
    }

    Drawable getIcon() {
        return icon;
    }

    /**
     * If it is left null, a tap on the row does nothing.
     */
    public void setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    View.OnClickListener getListener() {
        return listener;
    }
}
