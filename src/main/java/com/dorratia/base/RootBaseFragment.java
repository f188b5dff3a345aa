package com.dorratia.base;

import android.support.v4.app.Fragment;

/** The base of the app's tab and page fragments. */
public class RootBaseFragment extends Fragment {
}
