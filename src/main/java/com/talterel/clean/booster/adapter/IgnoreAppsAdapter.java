/*
 * Backs a list of apps on the ignore list, one row per IgnoreInfo with its name, its icon and a
 * delete button. Rows reuse inflated views through a Holder kept in the view tag. An icon that is
 * not yet known is loaded off the UI thread and then stored on its IgnoreInfo, so later binds of
 * the same app skip the lookup. Delete drops the package through IgnoreListUtils and removes it
 * from the shown list. When the adapter shows a search result, delete also removes it from the
 * full list given to setAllInfos.
 */
package com.talterel.clean.booster.adapter;

import android.content.Context;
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

public class IgnoreAppsAdapter extends BaseAdapter {

    Context context;
    ArrayList<IgnoreInfo> ignoreInfos;
    /**
     * Shown while an icon is loading, and used as the result when the package can no longer be
     * found.
     */
    private Drawable defaultIcon;
    private PackageManager pm;

    public IgnoreAppsAdapter(Context context,ArrayList<IgnoreInfo> ignoreInfos){
        this.context = context;
        this.ignoreInfos = ignoreInfos;
        defaultIcon = context.getResources().getDrawable(android.R.drawable.sym_def_app_icon);
        pm = context.getPackageManager();
    }

    @Override
    public int getCount() {
        return ignoreInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return ignoreInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so the ids of later rows shift by one after each removal.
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

        final IgnoreInfo whiteProcess = ignoreInfos.get(position);
        holder.app_name.setText(whiteProcess.appName);
        // A recycled row drops the icon lookup of the app it showed before, so that late result
        // cannot land on this app's row.
        if (holder.imageLoader != null) {
            holder.imageLoader.cancel(true);
        }
        // The icon is cached on the IgnoreInfo itself, so only the first bind of an app starts a
        // lookup.
        if (whiteProcess.icon != null) {
            holder.app_icon.setImageDrawable(whiteProcess.icon);
        } else {
            holder.app_icon.setImageDrawable(defaultIcon);
            holder.imageLoader= new AsyncTask<Holder, Void, Drawable>() {
                private Holder v;

                @Override
                protected Drawable doInBackground(Holder... params) {
                    // The holder passed to execute is kept so onPostExecute, on the UI thread, can
                    // set the icon on that row.
                    v = params[0];
                    try {
                        return pm.getApplicationIcon(whiteProcess.packageName);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                        // The default icon is returned and then cached as the app's icon, so a
                        // missing package is looked up only once per IgnoreInfo.
                        return defaultIcon;
                    }
                }
                @Override
                protected void onPostExecute(Drawable drawable) {
                    whiteProcess.icon = drawable;
                    v.app_icon.setImageDrawable(drawable);
                }
            }.execute(holder);

        }

        holder.app_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The position is the one fixed when this row was bound. After each removal,
                // notifyDataSetChanged rebinds the rows so their listeners get fresh positions.
                IgnoreListUtils.getInstance().deleteIgnoreInfo(context,ignoreInfos.get(position).packageName);
                // This is a reference check. When allInfos is the very list on screen, the removal
                // below is enough; removing from both would drop two entries.
                if (allInfos != null && allInfos != ignoreInfos) {
                    // A search result is shown: the app leaves the full list too.
                    allInfos.remove(ignoreInfos.get(position));
                }
                // This must come after the allInfos step, which still reads the item at this
                // position.
                ignoreInfos.remove(position);
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    /**
     * Swaps the list on screen, for example for a search result, and redraws the rows.
     */
    public void setIgnoreInfos(ArrayList<IgnoreInfo> ignoreInfos) {
        this.ignoreInfos = ignoreInfos;
        notifyDataSetChanged();
    }

    /**
     * The full list behind a search result this adapter shows, so a removed app does not come
     * back when the search is cleared.
     */
    public void setAllInfos(ArrayList<IgnoreInfo> allInfos) {
        this.allInfos = allInfos;
    }

    /**
     * Stays null until setAllInfos is called, and then delete touches only the shown list.
     */
    private ArrayList<IgnoreInfo> allInfos;

    private class Holder {

        private TextView app_name;
        private ImageView app_delete;
        private ImageView app_icon;
        /**
         * The last icon task started for this row, kept so a rebind can cancel it.
         */
        AsyncTask<Holder,Void,Drawable> imageLoader;

    }
}
