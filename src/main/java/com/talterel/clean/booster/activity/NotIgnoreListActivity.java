/*
 * Lists the installed apps that are not yet on the ignore list and lets the user filter them by
 * name. initView starts WhiteListThread, which builds the candidate list off the UI thread and
 * hands it to mHandler. mHandler appends it to notIgnoreApps and binds a NotIgnoreAdapter. Each
 * edit of searchText posts its text through myHandler to refreshListView, which binds an adapter
 * over either the full list or a case-insensitive filtered copy. notIgnoreApps is the shared
 * source for both paths and is changed only on the UI thread.
 */
package com.talterel.clean.booster.activity;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talterel.clean.booster.R;
import com.talterel.clean.booster.adapter.NotIgnoreAdapter;
import com.talterel.clean.booster.base.BaseActivity;
import com.talterel.clean.booster.dao.IgnoreListUtils;
import com.talterel.clean.booster.model.IgnoreInfo;
import com.talterel.clean.booster.utils.BannerUtils;

import java.util.ArrayList;
import java.util.List;

public class NotIgnoreListActivity extends BaseActivity implements View.OnClickListener {

	TextView add_Ignore_app;
	ListView not_Ignore_Appslist;
	EditText searchText;
	ImageView search_content_delete;
	NotIgnoreAdapter notIgnoreAdapter;
	/**
	 * Full candidate list. Search results are separate lists built from it, so it is not filtered
	 * in place.
	 */
	ArrayList<IgnoreInfo> notIgnoreApps = new ArrayList<IgnoreInfo>();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_not_ignore_list);

		BannerUtils.setIgnoreListTitle(mActivity,
				R.string.activity_not_ignore_list);

		// searchText is assigned only in initView, so initView must have run before this listener
		// is attached. Every change, including the setText("") in onClick, posts a what 1 message
		// to myHandler instead of filtering inline.
		searchText.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Shown on every edit. refreshListView hides it again when the text is empty or
				// only whitespace.
				search_content_delete.setVisibility(View.VISIBLE);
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
		add_Ignore_app = (TextView) findViewById(R.id.ic_notification_setting);
		add_Ignore_app.setVisibility(View.GONE);
		not_Ignore_Appslist = (ListView) findViewById(R.id.not_ignore_apps);
		searchText = (EditText) findViewById(R.id.et_search);
		search_content_delete = (ImageView) findViewById(R.id.search_content_delete);
		search_content_delete.setOnClickListener(this);
		// The scan starts only after the views are found, since its result is bound to
		// not_Ignore_Appslist.
		new WhiteListThread().start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_content_delete:
			// Rebinds the full list at once. setText("") below then fires onTextChanged, which
			// goes through refreshListView with an empty string and binds the full list a second
			// time.
			notIgnoreAdapter = new NotIgnoreAdapter(NotIgnoreListActivity.this,
					notIgnoreApps);
			not_Ignore_Appslist.setAdapter(notIgnoreAdapter);
			search_content_delete.setVisibility(View.GONE);
			searchText.setText("");
			searchText.setHint("Search apps");
			break;
		default:
			break;
		}
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// The scan's own list (obj) joins notIgnoreApps here, on the UI thread. The first
				// result creates the adapter. Later results only refresh it.
				notIgnoreApps.addAll((ArrayList<IgnoreInfo>) msg.obj);
				if (notIgnoreAdapter == null) {
					notIgnoreAdapter = new NotIgnoreAdapter(
							NotIgnoreListActivity.this, notIgnoreApps);
					not_Ignore_Appslist.setAdapter(notIgnoreAdapter);
				} else {
					notIgnoreAdapter.notifyDataSetChanged();
				}
				break;

			default:
				break;
			}
		}

	};

	/**
	 * Reads packages and loads labels and icons off the UI thread into a list of its own, then
	 * posts it with what 0 to mHandler.
	 */
	class WhiteListThread extends Thread {
		@Override
		public void run() {
			super.run();
			PackageManager pm = mContext.getPackageManager();
			List<PackageInfo> allApps = pm.getInstalledPackages(0);

			ArrayList<IgnoreInfo> whiteApps = IgnoreListUtils.getInstance()
					.getIgnoreList(mContext);
			ArrayList<String> whiteAppsDB = new ArrayList<String>();
			ArrayList<IgnoreInfo> loaded = new ArrayList<IgnoreInfo>();
			for (IgnoreInfo ignoreInfo : whiteApps) {
				whiteAppsDB.add(ignoreInfo.packageName);
			}

			// If the package query returns null, no message is posted, so the list stays empty and
			// no adapter is set by the scan.
			if (allApps != null) {
				for (PackageInfo packageInfo : allApps) {
					ApplicationInfo info = packageInfo.applicationInfo;
					// This app's own package is never offered.
					if (info != null
							&& !info.packageName.equals(mContext
									.getPackageName())) {
						if (info.sourceDir == null
								|| ((info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0
								&& (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0)) {
							// apps without a source dir and non-updated system apps are skipped
						} else {
							// Packages already on the ignore list are left out. The list is not
							// sorted, so rows keep the order the package query returned.
							if (!whiteAppsDB.contains(info.packageName)) {
								IgnoreInfo appInfo = new IgnoreInfo();
								appInfo.appName = info.loadLabel(pm)
										.toString();
								appInfo.packageName = info.packageName;
								appInfo.icon = info.loadIcon(pm);
								loaded.add(appInfo);
							}
						}
					}
				}
				Message message = new Message();
				message.what = 0;
				message.obj = loaded;
				mHandler.sendMessage(message);
			}
		}
	}

	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				String searchStr = msg.getData().getString("searchtext");
				refreshListView(searchStr);
			}
		}
	};

	private void refreshListView(String nameStr) {
		// Empty or whitespace-only text restores the full list. For example "  " trims to length 0
		// and lands here.
		if (nameStr == null || nameStr.trim().length() == 0) {
			notIgnoreAdapter = new NotIgnoreAdapter(NotIgnoreListActivity.this,
					notIgnoreApps);
			not_Ignore_Appslist.setAdapter(notIgnoreAdapter);
			search_content_delete.setVisibility(View.GONE);
			return;
		}

		// Matching is a lowercase substring test on appName only. "cam" and "CAM" both match an
		// app labelled "Camera", and package names are never tried.
		ArrayList<IgnoreInfo> tempNotIgnoreApps = new ArrayList<IgnoreInfo>();
		for (int index = 0; index < notIgnoreApps.size(); index++) {
			if (notIgnoreApps.get(index).appName.toLowerCase().contains(
					nameStr.toLowerCase())) {
				tempNotIgnoreApps.add(notIgnoreApps.get(index));
			}
		}
		notIgnoreAdapter = new NotIgnoreAdapter(NotIgnoreListActivity.this,
				tempNotIgnoreApps);
		// The adapter shows only the matches but is also handed the full list through setAllInfos.
		notIgnoreAdapter.setAllInfos(notIgnoreApps);
		not_Ignore_Appslist.setAdapter(notIgnoreAdapter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity with a fade and returns true, so the default back handling
		// does not run.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
			return true;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

}
