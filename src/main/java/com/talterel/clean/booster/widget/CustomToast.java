/*
 * Builds a Toast from layout_toast with the text placed in its message TextView, anchored
 * bottom-center and raised 80dp. The other three overloads resolve a string resource and/or
 * default to LENGTH_SHORT, then call the String-plus-duration version.
 */
package com.talterel.clean.booster.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.talterel.clean.booster.R;
import com.talterel.clean.booster.utils.DPUtils;

public class CustomToast {

    public static void showToast(Context context, String content, int duration) {
        View customView = LayoutInflater.from(context).inflate(R.layout.layout_toast, null);
        ((TextView) customView.findViewById(R.id.toast_message_textview)).setText(content);
        Toast toast = new Toast(context);
        // The 80dp offset is converted to pixels so the gap looks the same across screen
        // densities.
        toast.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL,0, DPUtils.dip2px(context, 80));
        toast.setDuration(duration);
        toast.setView(customView);
        toast.show();
    }

    public static void showToast(Context context,  int contentRes, int duration) {
        showToast(context, context.getString(contentRes), duration);
    }

    public static void showToast(Context context,  int contentRes) {
        showToast(context, context.getString(contentRes), Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, String content) {
        showToast(context, content, Toast.LENGTH_SHORT);
    }
}
