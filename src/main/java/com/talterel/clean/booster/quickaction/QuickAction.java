/*
 * The constructor inflates the popup shell and prepares a focusable window. addActionItem appends
 * rows to the track container in call order, and show drops the window under the anchor. Closing
 * is left to item listeners calling dismiss and to outside touches.
 */
package com.talterel.clean.booster.quickaction;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talterel.clean.booster.R;

/**
 * A popup list of ActionItems shown below its anchor, right edges aligned. A touch outside or
 * the back key closes it; an item's own listener decides whether a tap closes it too.
 */
public class QuickAction {
    private final View mAnchor;
    private final LayoutInflater mInflater;
    private final LinearLayout mTracks;
    private final PopupWindow mWindow;

    public QuickAction(View anchor) {
        mAnchor = anchor;
        Context context = anchor.getContext();
        mInflater = LayoutInflater.from(context);
        View root = mInflater.inflate(R.layout.quickaction_popup, null);
        mTracks = (LinearLayout) root.findViewById(R.id.quickaction_tracks);
        // WRAP_CONTENT on both axes sizes the window to its rows. The last argument makes it
        // focusable, which lets the back key reach it and close it.
        mWindow = new PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background lets touches outside dismiss the window.
        mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mWindow.setOutsideTouchable(true);
    }

    public void addActionItem(ActionItem item) {
        // Inflated against mTracks without attaching, so the layout parameters in the row's XML
        // apply; addView below attaches it.
        View row = mInflater.inflate(R.layout.quickaction_item, mTracks, false);
        ImageView icon = (ImageView) row.findViewById(R.id.quickaction_icon);
        TextView title = (TextView) row.findViewById(R.id.quickaction_title);
        if (item.getIcon() != null) {
            icon.setImageDrawable(item.getIcon());
        } else {
            // Without an icon the image view is removed from the layout, so the title takes its
            // space instead of leaving a gap.
            icon.setVisibility(View.GONE);
        }
        title.setText(item.getTitle());
        // The row receives the item's listener unchanged, so the view passed to that listener is
        // the row, not the ActionItem.
        row.setOnClickListener(item.getListener());
        mTracks.addView(row);
    }

    public void show() {
        // The showAsDropDown overload that takes a gravity exists only from API 19.
        mWindow.showAsDropDown(mAnchor, 0, 0, Gravity.END);
    }

    public void dismiss() {
        mWindow.dismiss();
    }
}
