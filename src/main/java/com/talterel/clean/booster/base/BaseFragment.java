/*
 * Gives support fragments a tag for each class and cached references to the host context and
 * activity.
 */
package com.talterel.clean.booster.base;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * Base for support fragments: mContext and mActivity are the host activity from onAttach on.
 */
public class BaseFragment extends Fragment {
    /**
     * The simple name of the runtime subclass, so each subclass gets its own tag.
     */
    protected String TAG = getClass().getSimpleName();
    protected Context mContext;
    protected Activity mActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // Both are null before onAttach, and nothing here clears them on detach.
        mActivity = getActivity();
    }
}
