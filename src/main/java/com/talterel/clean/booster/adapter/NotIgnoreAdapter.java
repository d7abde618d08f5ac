/*
 * Backs a list of apps that are not on the ignore list, using the same row layout as the ignore
 * list with the button showing an add icon. Rows reuse views through a Holder in the view tag. An
 * icon not yet known is fetched in the background, cached on its IgnoreInfo and shown on that row.
 * Tapping the button adds the app through IgnoreListUtils and removes it from the shown list. It
 * is also removed from the full list when a search result is shown. The adapter then redraws and
 * sends a broadcast announcing the change.
 */
package com.talterel.clean.booster.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talterel.clean.booster.R;
import com.talterel.clean.booster.dao.IgnoreListUtils;
import com.talterel.clean.booster.model.IgnoreInfo;

import java.util.ArrayList;

public class NotIgnoreAdapter extends BaseAdapter {

    Context context;
    ArrayList<IgnoreInfo> notIgnoreInfos;
    /**
     * Placeholder shown while an icon loads, and the result when the package is not installed.
     */
    private Drawable defaultIcon;
    private PackageManager pm;

    public NotIgnoreAdapter(Context context,ArrayList<IgnoreInfo> ignoreInfos){
        this.context = context;
        this.notIgnoreInfos = ignoreInfos;
        defaultIcon = context.getResources().getDrawable(android.R.drawable.sym_def_app_icon);
        pm = context.getPackageManager();
    }

    @Override
    public int getCount() {
        return notIgnoreInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return notIgnoreInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they move down by one for every row after a removed app.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        Holder holder = null;
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.ignore_app_item,null);
            holder = new Holder();
            holder.app_name = (TextView) convertView.findViewById(R.id.app_name);
            holder.app_delete = (ImageView) convertView.findViewById(R.id.app_delete);
            holder.app_icon = (ImageView) convertView.findViewById(R.id.appicon);
            convertView.setTag(holder);
        }else{
            holder = (Holder) convertView.getTag();
        }

        // This is set on every bind because the shared layout's button otherwise shows the delete
        // image.
        holder.app_delete.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_add_gray));
        final IgnoreInfo notWhiteProcess = notIgnoreInfos.get(position);
        holder.app_name.setText(notWhiteProcess.appName);
        // A recycled row drops the icon lookup of the app it showed before, so that late result
        // cannot land on this app's row.
        if (holder.imageLoader != null) {
            holder.imageLoader.cancel(true);
        }
        // A cached icon is set directly; otherwise the default is shown at once and replaced when
        // the lookup ends.
        if (notWhiteProcess.icon != null) {
            holder.app_icon.setImageDrawable(notWhiteProcess.icon);
        } else {
            holder.app_icon.setImageDrawable(defaultIcon);
            holder.imageLoader= new AsyncTask<Holder, Void, Drawable>() {
                private Holder v;

                @Override
                protected Drawable doInBackground(Holder... params) {
                    // This holder is the row the task was started for, read again in onPostExecute
                    // on the UI thread.
                    v = params[0];
                    try {
                        return pm.getApplicationIcon(notWhiteProcess.packageName);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                        return defaultIcon;
                    }
                }
                @Override
                protected void onPostExecute(Drawable drawable) {
                    // Caching here means the next bind of this app uses the icon without starting
                    // another task.
                    notWhiteProcess.icon = drawable;
                    v.app_icon.setImageDrawable(drawable);
                }
            }.execute(holder);

        }

        holder.app_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The position was fixed at bind time; notifyDataSetChanged after each removal
                // rebinds rows so the next tap reads a current position.
                IgnoreListUtils.getInstance().addIgnore(context,notIgnoreInfos.get(position));
                // This compares references: if allInfos is the list on screen, the single removal
                // below already covers it.
                if (allInfos != null && allInfos != notIgnoreInfos) {
                    // A search result is shown: the app leaves the full list too, so it cannot
                    // be added again once the search is cleared.
                    allInfos.remove(notIgnoreInfos.get(position));
                }
                // This runs after the allInfos step, which needs the item still at this position.
                notIgnoreInfos.remove(position);
                notifyDataSetChanged();
                // This tells any receiver registered for this action that the ignore list has
                // grown.
                Intent refresh = new Intent("com.refresh.ignorelist");
                context.sendBroadcast(refresh);
            }
        });

        return convertView;
    }

    /**
     * The full list behind a search result this adapter shows.
     */
    public void setAllInfos(ArrayList<IgnoreInfo> allInfos) {
        this.allInfos = allInfos;
    }

    /**
     * This is null until setAllInfos is called; a tap then changes only the shown list.
     */
    private ArrayList<IgnoreInfo> allInfos;

    private class Holder {

        private TextView app_name;
        private ImageView app_delete;
        private ImageView app_icon;
        AsyncTask<Holder,Void,Drawable> imageLoader;

    }
}
