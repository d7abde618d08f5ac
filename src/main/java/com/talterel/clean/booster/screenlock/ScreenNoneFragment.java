/*
 * A fragment whose whole content is one blank view, with no layout file.
 */
package com.talterel.clean.booster.screenlock;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The empty, see-through first page of ScreenLockActivity. Swiping to it dismisses the screen.
 */
public class ScreenNoneFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A bare View draws nothing, so whatever lies behind the pager shows through this page.
        return new View(inflater.getContext());
    }
}
