package com.midadex.videoslide.fragment;

import com.midadex.videoslide.activity.BaseFragment;

/**
 * The app-store page of the home pager (page 3 of MainActivity2's pager). The pager shows at
 * most three pages, so the page is made but never shown, and it has no view of its own.
 */
public class AppStoreFragment extends BaseFragment {
}
