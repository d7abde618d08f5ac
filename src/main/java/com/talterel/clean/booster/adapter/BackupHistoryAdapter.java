/*
 * Backs a list of backup-history rows using the app manager's row layout, showing each entry's
 * icon, file name and size with a toggle image. As in the app list, tapping the image flips the
 * flag of the AppInfo at that position, swaps the image and sends the "com.backhistory.select"
 * broadcast. The flags live in the list handed to the constructor, so its owner reads the
 * selection straight from those elements.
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

public class BackupHistoryAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Caller's list; row taps write each element's flag in place.
     */
    private ArrayList<AppInfo> appInfos;

    public BackupHistoryAdapter(Context context, ArrayList<AppInfo> appInfos) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.appInfos = appInfos;
    }

    /**
     * Kept as the row's tag so reused rows keep their looked-up child views.
     */
    private static class BHHolder {
        ImageView icon, btn1;
        LinearLayout ll_total;
        TextView title, content;
    }

    @Override
    public int getCount() {
        return appInfos.size();
    }

    @Override
    public Object getItem(int position) {
        // Gives back the index rather than the AppInfo.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Drawable icon = appInfos.get(position).icon;
        String fileName = appInfos.get(position).fileName;
        String size = appInfos.get(position).size;
        String codePath = appInfos.get(position).codePath;
        BHHolder bhHolder;
        if (convertView == null) {
            // Inflates the same layout as the app manager list, so the child ids used below are
            // the ones it defines.
            convertView = inflater.inflate(R.layout.item_apps_manager, null);
            bhHolder = new BHHolder();
            bhHolder.icon = convertView.findViewById(R.id.icon);
            bhHolder.title = convertView.findViewById(R.id.appName);
            bhHolder.content = convertView.findViewById(R.id.versions);
            bhHolder.btn1 = convertView.findViewById(R.id.more);
            bhHolder.ll_total = convertView.findViewById(R.id.ll_am);

            convertView.setTag(bhHolder);
        } else {
            bhHolder = (BHHolder) convertView.getTag();
        }
        bhHolder.icon.setImageDrawable(icon);
        bhHolder.title.setText(fileName);
        bhHolder.content.setText(size);

        // Re-set on each bind so a reused row shows this entry's flag, not the one it held before.
        if (!appInfos.get(position).flag) {
            bhHolder.btn1.setImageResource(R.drawable.check_default);
        } else {
            bhHolder.btn1.setImageResource(R.drawable.check_pressed);
        }
        // Replaced on every bind so the handler always targets the current position; the broadcast
        // is sent on both select and deselect.
        bhHolder.btn1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!appInfos.get(position).flag) {
                    appInfos.get(position).flag = true;
                    bhHolder.btn1.setImageResource(R.drawable.check_pressed);
                    Intent intent = new Intent("com.backhistory.select");
                    context.sendBroadcast(intent);
                    DLog.i("position", "--->" + position);
                } else {
                    appInfos.get(position).flag = false;
                    bhHolder.btn1.setImageResource(R.drawable.check_default);
                    Intent intent = new Intent("com.backhistory.select");
                    context.sendBroadcast(intent);
                }
            }
        });
        return convertView;
    }

}
