/*
 * Shows notifications in a list, one row per NotificationChild with its title, content, date and
 * icon. A row view is inflated only when no recycled view is given. Its child views are looked up
 * once and kept in a HolderView set as the view tag, so later binds only set the four values.
 */
package com.talterel.clean.booster.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talterel.clean.booster.R;
import com.talterel.clean.booster.notification.model.NotificationChild;

import java.util.ArrayList;

public class NotificationsAdapter extends BaseAdapter {

    Context context;
    ArrayList<NotificationChild> notificationInfos;

    public NotificationsAdapter(Context context,ArrayList<NotificationChild> notificationInfos){
        this.context = context;
        this.notificationInfos = notificationInfos;
    }

    @Override
    public int getCount() {
        return notificationInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return notificationInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, with no id taken from the notification itself.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        HolderView holderView;
        // A null convertView means the list has no row to reuse, so one is inflated and its views
        // looked up once.
        if(convertView == null){
            holderView = new HolderView();
            // This is inflated without a parent, so the list sets the row's layout parameters when
            // it is added.
            convertView = LayoutInflater.from(context).inflate(R.layout.notification_item,null);
            holderView.icon = (ImageView) convertView.findViewById(R.id.icon);
            holderView.title = (TextView)convertView.findViewById(R.id.title);
            holderView.content = (TextView)convertView.findViewById(R.id.content);
            holderView.date = (TextView)convertView.findViewById(R.id.date);
            holderView.rl_notifications = (RelativeLayout) convertView.findViewById(R.id.rl_notifications);
            convertView.setTag(holderView);
        }else{

            holderView = (HolderView)convertView.getTag();
        }
        holderView.title.setText(notificationInfos.get(position).title);
        holderView.content.setText(notificationInfos.get(position).content);
        holderView.date.setText(notificationInfos.get(position).date);
        // The icon is applied as the ImageView's background, not its image content.
        holderView.icon.setBackground(notificationInfos.get(position).icon);

        return convertView;
    }

    /**
     * Caches a row's child views so binding avoids repeated findViewById calls.
     */
    class HolderView {

        TextView title,content,date;
        ImageView icon;
        RelativeLayout rl_notifications;

    }

}
