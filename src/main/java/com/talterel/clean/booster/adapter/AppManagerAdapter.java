/*
 * Backs a list of installed-app rows, each showing an icon, name, size and version plus a toggle
 * image for selecting the entry. Row state lives in the flag field of each AppInfo in the list the
 * caller passed in, so the caller sees every selection made through the rows. Each tap flips that
 * flag, swaps the image and sends the "com.appmanager.select" broadcast, so a receiver elsewhere
 * can react to any change in the selection.
 */
package com.talterel.clean.booster.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talterel.clean.booster.R;
import com.talterel.clean.booster.model.AppInfo;
import com.talterel.clean.booster.utils.DLog;

import java.util.ArrayList;

public class AppManagerAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    @SuppressWarnings("unused")
    private float allsize;
    /**
     * Same list object the constructor or setAppInfos received, so flag writes from row taps land
     * in the caller's AppInfo elements.
     */
    private ArrayList<AppInfo> appInfos;

    @SuppressWarnings("unused")
    private int count, flag;

    public AppManagerAdapter(Context context, ArrayList<AppInfo> appInfos) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.appInfos = appInfos;
        DLog.i("size", "--->" + appInfos.size());
    }

    /**
     * Adds every entry's totalSize onto the current allsize; starting from zero, entries of 10 and
     * 5 give 15.
     */
    private void setAllsize() {
        for (int i = 0; i < appInfos.size(); i++) {
            allsize = allsize + appInfos.get(i).totalSize;
        }
    }

    public ArrayList<AppInfo> getList() {
        return appInfos;

    }

    /**
     * notifyDataSetChanged makes the list call getCount and getView again, so rows reflect the new
     * list.
     */
    public void setAppInfos(ArrayList<AppInfo> appInfos) {
        this.appInfos = appInfos;
        notifyDataSetChanged();
    }

    /**
     * Stored as the row view's tag so a recycled row skips the findViewById lookups.
     */
    private static class AMHolder {
        ImageView icon, btn1;
        LinearLayout ll_am;
        TextView title, content;
    }

    @Override
    public int getCount() {
        return appInfos.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the index, not the AppInfo; the entry itself is reached through
        // getList().get(position).
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Drawable icon = appInfos.get(position).icon;
        String appName = appInfos.get(position).appName;
        String size = appInfos.get(position).size;
        String versionName = appInfos.get(position).versionName;
        AMHolder amHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_apps_manager, null);
            amHolder = new AMHolder();
            amHolder.icon = convertView.findViewById(R.id.icon);
            amHolder.title = convertView.findViewById(R.id.appName);
            amHolder.content = convertView.findViewById(R.id.versions);
            amHolder.btn1 = convertView.findViewById(R.id.more);
            amHolder.ll_am = convertView.findViewById(R.id.ll_am);

            convertView.setTag(amHolder);
        } else {
            amHolder = (AMHolder) convertView.getTag();
        }
        amHolder.icon.setImageDrawable(icon);
        amHolder.title.setText(appName);
        // A size of "12 MB" and version "1.0" show as "12 MB  V1.0".
        amHolder.content.setText(size + "  V" + versionName);

        // Set on every bind because a recycled row may still show the image of the entry it held
        // before.
        if (!appInfos.get(position).flag) {
            amHolder.btn1.setImageResource(R.drawable.check_default);
        } else {
            amHolder.btn1.setImageResource(R.drawable.check_pressed);
        }

        // A new listener is attached on each bind so a recycled button acts on the position now
        // shown; both branches broadcast, so the receiver hears about deselection as well as
        // selection.
        amHolder.btn1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!appInfos.get(position).flag) {
                    appInfos.get(position).flag = true;
                    amHolder.btn1.setImageResource(R.drawable.check_pressed);
                    Intent intent = new Intent("com.appmanager.select");
                    context.sendBroadcast(intent);
                    DLog.i("position", "--->" + position);
                } else {
                    appInfos.get(position).flag = false;
                    amHolder.btn1.setImageResource(R.drawable.check_default);
                    Intent intent = new Intent("com.appmanager.select");
                    context.sendBroadcast(intent);
                }
            }
        });
        return convertView;
    }

}
