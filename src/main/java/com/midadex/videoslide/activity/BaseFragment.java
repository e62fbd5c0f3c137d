package com.midadex.videoslide.activity;

import android.support.v4.app.Fragment;

/**
 * Base of the app's fragments (the home pager pages and the material store pages).
 */
public abstract class BaseFragment extends Fragment {
}
