/*
 * Shows an about screen whose title comes from a string resource and whose two text views hold the
 * app name and the installed version name, which is read from the package manager for the app's
 * own package.
 */
package com.talterel.clean.booster.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.talterel.clean.booster.R;
import com.talterel.clean.booster.base.BaseActivity;
import com.talterel.clean.booster.utils.BannerUtils;

public class AboutActivity extends BaseActivity {
    TextView app_name;
    TextView app_version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_as);
    }

    @Override
    public void initView() {
        BannerUtils.setTitle(this, R.string.about);
        app_name = findViewById(R.id.app_name);
        app_version = findViewById(R.id.app_version);
        app_name.setText(getResources().getString(R.string.app_name));
        app_version.setText("版本：" + getVersionName());
    }

    private String getVersionName() {
        PackageManager packageManager = getPackageManager();
        try {
            return packageManager.getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when the package lookup throws; the label then shows the version prefix
        // followed by nothing.
        return "";
    }


}
