/*
 * Each helper finds the shared banner views by id on the activity. It must therefore run after
 * setContentView, and only on screens whose layout includes the banner, or the lookups return null
 * and the calls throw.
 */
package com.talterel.clean.booster.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talterel.clean.booster.R;

/**
 * Sets up the title bar that each screen includes from layout_banner. The back arrow and the
 * drawer menu icon are alternatives; the "more" icon and the ic_notification_setting action stay
 * as the layout has them (hidden) until the screen itself shows them.
 */
public class BannerUtils {

    /**
     * Title with a back arrow that closes the screen.
     */
    public static void setTitle(final Activity activity, int titleRes) {
        ((TextView) activity.findViewById(R.id.tv_banner_title)).setText(titleRes);
        // Hidden explicitly, so the back arrow and the menu icon never show together, whatever the
        // layout's default.
        activity.findViewById(R.id.iv_banner_menu).setVisibility(View.GONE);
        View back = activity.findViewById(R.id.iv_banner_back);
        back.setVisibility(View.VISIBLE);
        // Replaces any earlier click listener on the arrow.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A plain finish, so the default exit transition plays.
                activity.finish();
            }
        });
    }

    /**
     * Home title: no back arrow, the drawer menu icon is shown instead. The caller wires its
     * click.
     */
    public static void setMainTitle(Activity activity, int titleRes) {
        ((TextView) activity.findViewById(R.id.tv_banner_title)).setText(titleRes);
        // The arrow is hidden, but a listener set on it earlier stays attached.
        activity.findViewById(R.id.iv_banner_back).setVisibility(View.GONE);
        activity.findViewById(R.id.iv_banner_menu).setVisibility(View.VISIBLE);
    }

    /**
     * Title for the screen opened from the ignore list with a fade: back closes it with the same
     * fade, as its back key does.
     */
    public static void setIgnoreListTitle(final Activity activity, int titleRes) {
        // Reuses setTitle for the text and visibility, then swaps the arrow's listener for one
        // that adds the fade. Order matters: a later setTitle call would bring back the plain
        // finish.
        setTitle(activity, titleRes);
        activity.findViewById(R.id.iv_banner_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
                // Must come right after finish to replace the exit animation of this close.
                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
    }

    /**
     * Dark-on-white variant, used once a screen turns its background white.
     */
    public static void setBlackBanner(Activity activity) {
        // Only the banner changes: its background, the title colour and the arrow image. The menu
        // icon keeps its look.
        activity.findViewById(R.id.rl_banner).setBackgroundColor(Color.WHITE);
        ((TextView) activity.findViewById(R.id.tv_banner_title)).setTextColor(Color.BLACK);
        ((ImageView) activity.findViewById(R.id.iv_banner_back)).setImageResource(R.drawable.banner_black_back);
    }
}
