package com.telrinex.view.enter;

import android.support.v4.app.Fragment;

/**
 * Common base of the app's fragments.
 */
public class BaseFragment extends Fragment {
}
