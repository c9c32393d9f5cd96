package com.quariria.app.fragment;

import android.support.v4.app.Fragment;

/**
 * Created by HomeScreenActivity next to the five tab pages but never added to the pager, so it
 * shows nothing.
 */
public class TabFragment extends Fragment {
}
