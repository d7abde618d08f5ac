/*
 * Shows a master switch for quieting notifications and, beneath it, a searchable list of installed
 * apps, each with a box that marks it as quiet. onCreate runs initView, then starts
 * GetAppListThread, which reads installed packages and the quiet white list off the UI thread. The
 * sorted result reaches mHandler, which fills quietAppInfos and binds AppsAdapter. Search text
 * goes through myHandler to refreshListView, which binds a new adapter over the full list or a
 * title-filtered copy. A checked box means the package is absent from the white list kept by
 * DBNotificationUtils, and unchecking adds it there.
 */
package com.talterel.clean.booster.activity;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talterel.clean.booster.R;
import com.talterel.clean.booster.base.BaseActivity;
import com.talterel.clean.booster.notification.dao.DBNotificationUtils;
import com.talterel.clean.booster.notification.model.QuietAppInfo;
import com.talterel.clean.booster.utils.BannerUtils;
import com.talterel.clean.booster.utils.ConfigUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class NotificationAppListActivity extends BaseActivity implements
		View.OnClickListener {
	private ListView lv_apps;
	private CheckBox cb_swich;
	private View ll_progress;
	private AppsAdapter appsAdapter;
	private ArrayList<QuietAppInfo> quietAppInfos = new ArrayList<QuietAppInfo>();
	/**
	 * Set in onDestroy and read by GetAppListThread before each package to cut the scan short.
	 */
	private boolean stop = false;
	EditText et_search;
	ImageView search_Delete;
	LinearLayout rl_Search;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification_app_list);

		BannerUtils.setTitle(this, R.string.menu_notification_clean);

		initView();

		new GetAppListThread().start();

		et_search.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				search_Delete.setVisibility(View.VISIBLE);
				Message message = new Message();
				message.what = 1;
				Bundle bundle = new Bundle();
				bundle.putString("searchtext", s.toString());
				message.setData(bundle);
				myHandler.sendMessage(message);

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});

	}

	@Override
	public void initView() {
		ll_progress = findViewById(R.id.ll_progress);
		lv_apps = (ListView) findViewById(R.id.lv_apps);
		cb_swich = (CheckBox) findViewById(R.id.cb_swich);
		et_search = (EditText) findViewById(R.id.et_search);
		search_Delete = (ImageView) findViewById(R.id.search_content_delete);
		search_Delete.setOnClickListener(this);
		rl_Search = (LinearLayout)findViewById(R.id.rl_search);
		// The switch defaults to on when "quiet_notification_on" has never been stored. Its state
		// decides whether the list and the search bar are visible.
		if (ConfigUtils.getBoolean(this, "quiet_notification_on", true)) {
			cb_swich.setChecked(true);
			lv_apps.setVisibility(View.VISIBLE);
			rl_Search.setVisibility(View.VISIBLE);
		} else {
			cb_swich.setChecked(false);
			lv_apps.setVisibility(View.GONE);
			rl_Search.setVisibility(View.GONE);
		}

		// Each toggle both shows or hides the list and search bar and stores the choice under the
		// same key, so the next visit starts in that state.
		cb_swich.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					lv_apps.setVisibility(View.VISIBLE);
					rl_Search.setVisibility(View.VISIBLE);
					ConfigUtils.setBoolean(NotificationAppListActivity.this,
							"quiet_notification_on", true);
				} else {
					lv_apps.setVisibility(View.GONE);
					rl_Search.setVisibility(View.GONE);
					ConfigUtils.setBoolean(NotificationAppListActivity.this,
							"quiet_notification_on", false);
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_content_delete:
			// Rebinds the full list. setText("") then fires onTextChanged, which reaches
			// refreshListView with an empty string and binds it once more.
			appsAdapter = new AppsAdapter(NotificationAppListActivity.this,
					quietAppInfos);
			lv_apps.setAdapter(appsAdapter);
			search_Delete.setVisibility(View.GONE);
			et_search.setText("");
			et_search.setHint("Search apps");
			break;

		default:
			break;
		}
	}

	/**
	 * Binds QuietAppInfo rows to checkboxes. A row's checked state is read from isSelected, keyed
	 * by position in the list this adapter was built with.
	 */
	class AppsAdapter extends BaseAdapter {

		private LayoutInflater mLayoutInflater;
		private Context mContext;
		ArrayList<QuietAppInfo> appInfos;
		private HashMap<Integer, Boolean> isSelected;

		public AppsAdapter(Context context,
				ArrayList<QuietAppInfo> quietAppInfoList) {
			this.mContext = context;
			mLayoutInflater = LayoutInflater.from(context);
			appInfos = quietAppInfoList;

			// Snapshot of each app's isQuietApp by position, taken once. Every position from 0 to
			// size minus one gets an entry, so the unboxing in getView never meets a missing key.
			// With a filtered list, position 0 is the first match, not the first app.
			isSelected = new HashMap<Integer, Boolean>();
			for (int i = 0; i < quietAppInfoList.size(); i++) {
				isSelected.put(i, quietAppInfoList.get(i).isQuietApp);
			}

		}

		public HashMap<Integer, Boolean> getIsSelected() {
			return isSelected;
		}

		public void setIsSelected(HashMap<Integer, Boolean> isSelected) {

		}

		@Override
		public int getCount() {
			return appInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return appInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(
						R.layout.item_notification_quiet_app, null);
				holder = new Holder();
				holder.tv_title = (TextView) convertView
						.findViewById(R.id.tv_title);
				holder.iv_icon = (ImageView) convertView
						.findViewById(R.id.iv_icon);
				holder.iv_checked = (CheckBox) convertView
						.findViewById(R.id.iv_checked);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			final QuietAppInfo quietAppInfo = appInfos.get(position);
			holder.iv_icon.setImageDrawable(quietAppInfo.icon);
			holder.tv_title.setText(quietAppInfo.title);
			// The listener is replaced on every bind, so a recycled CheckBox writes to this row's
			// app and position, not to the row it showed before.
			holder.iv_checked
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// Checking removes the package from the white list, which quiets it.
							// Unchecking adds it back, which lets its notifications through.
							// Kept on the app as well, so a list rebuilt by a search starts from it.
							quietAppInfo.isQuietApp = isChecked;
							if (isChecked) {
								DBNotificationUtils.getInstance()
										.deleteQuietWhitetApp(mContext,
												quietAppInfo.packageName);
								isSelected.put(position,
										true);
								setIsSelected(isSelected);
							} else {
								DBNotificationUtils.getInstance()
										.addQuietWhiteApp(mContext,
												quietAppInfo.packageName);
								isSelected.put(position,
										false);
								setIsSelected(isSelected);
							}
							notifyDataSetChanged();
						}
					});
			// Runs after the new listener is set. If a recycled box changes state here, that
			// listener fires for this row with the value already stored for it.
			holder.iv_checked.setChecked(getIsSelected().get(position));
			return convertView;
		}

		private class Holder {
			private TextView tv_title;
			private ImageView iv_icon;
			private CheckBox iv_checked;
		}

	}

	class GetAppListThread extends Thread {
		@Override
		public void run() {
			super.run();
			PackageManager pm = getPackageManager();
			List<PackageInfo> apps = pm.getInstalledPackages(0);
			// Package names in this list are the apps whose notifications are let through.
			List<String> quietWhieAppList = DBNotificationUtils.getInstance()
					.getQuietWhiteAppInfos(NotificationAppListActivity.this);
			// A list of its own: quietAppInfos changes only on the UI thread, in mHandler.
			ArrayList<QuietAppInfo> loaded = new ArrayList<QuietAppInfo>();
			// stop is checked before each package. Once it is set the loop ends, but the partial
			// list is still sorted and posted.
			for (int i = 0; i < apps.size(); i++) {
				if (stop)
					break;
				PackageInfo packageInfo = apps.get(i);
				ApplicationInfo applicationInfo = packageInfo.applicationInfo;
				// Keeps apps that have a source dir, are not this app, and are either updated
				// system apps or non-system apps. A system app that was never updated is left out.
				if (applicationInfo.sourceDir != null
						&& !applicationInfo.packageName
								.equals(getPackageName())
						&& ((applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0 || (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0)) {
					QuietAppInfo quietAppInfo = new QuietAppInfo();
					quietAppInfo.packageName = applicationInfo.packageName;
					quietAppInfo.title = applicationInfo.loadLabel(pm)
							.toString();
					quietAppInfo.icon = applicationInfo.loadIcon(pm);
					// Being listed in the white list means not quiet, so the box starts unchecked.
					// Any other app starts checked.
					if (quietWhieAppList.contains(quietAppInfo.packageName)) {
						quietAppInfo.isQuietApp = false;
					} else {
						quietAppInfo.isQuietApp = true;
					}
					loaded.add(quietAppInfo);
				}
			}
			// Sorted by QuietAppInfo's natural order, which is the order the list then shows.
			Collections.sort(loaded);
			// obtainMessage targets mHandler, whose what 1 case consumes it. myHandler's what 1
			// belongs to a separate handler for search text.
			mHandler.obtainMessage(1, loaded).sendToTarget();
		}
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				ll_progress.setVisibility(View.GONE);
				// The result is appended, not swapped in, and a fresh adapter is built each time,
				// so its isSelected snapshot covers the whole list.
				quietAppInfos.addAll((ArrayList<QuietAppInfo>) msg.obj);
				appsAdapter = new AppsAdapter(
						NotificationAppListActivity.this, quietAppInfos);
				lv_apps.setAdapter(appsAdapter);
			}
		}
	};

	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				String searchStr = msg.getData().getString("searchtext");
				refreshListView(searchStr);
			}
		}
	};

	/**
	 * Empty or whitespace-only text rebinds the full list and hides the clear icon. Otherwise
	 * titles are matched by lowercase substring, so "MAP" finds "Maps". The new adapter's
	 * positions index the filtered copy, while its QuietAppInfo objects are shared with
	 * quietAppInfos.
	 */
	private void refreshListView(String nameStr) {
		if (nameStr == null || nameStr.trim().length() == 0) {
			appsAdapter = new AppsAdapter(NotificationAppListActivity.this,
					quietAppInfos);
			lv_apps.setAdapter(appsAdapter);
			search_Delete.setVisibility(View.GONE);
			return;
		}

		ArrayList<QuietAppInfo> tempQuietAppInfos = new ArrayList<QuietAppInfo>();
		for (int index = 0; index < quietAppInfos.size(); index++) {
			if (quietAppInfos.get(index).title.toLowerCase().contains(
					nameStr.toLowerCase())) {
				tempQuietAppInfos.add(quietAppInfos.get(index));
			}
		}
		appsAdapter = new AppsAdapter(NotificationAppListActivity.this,
				tempQuietAppInfos);
		lv_apps.setAdapter(appsAdapter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only signals the scan. A list the thread has already built is still posted to mHandler.
		stop = true;
	}
}
