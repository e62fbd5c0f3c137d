/*
 * Builds the guide's pages. Each page stores its position in its arguments under "index";
 * onCreateView reads it back to pick the text and to show the 1-based number. Because the index
 * comes from the arguments, a page the system recreates shows the same text.
 */
package com.midadex.videoslide.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.midadex.videoslide.R;

/**
 * Makes the pages of the function guide (GuideFragmentAdapter): page i shows the guide's i-th
 * text under its number.
 */
public class FragmentFactory {

    public static Fragment newInstance(int index) {
        GuidePageFragment fragment = new GuidePageFragment();
        Bundle args = new Bundle();
        // Kept in the arguments rather than a field, so the value survives the fragment being
        // recreated.
        args.putInt("index", index);
        fragment.setArguments(args);
        return fragment;
    }

    public static class GuidePageFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The index must be below the length of func_guide_texts; a larger one throws when the
            // text is looked up. Index 0 shows "1" and the first text.
            int index = getArguments().getInt("index");
            View view = inflater.inflate(R.layout.fragment_guide_page, container, false);
            ((TextView) view.findViewById(R.id.tv_guide_page_index)).setText(String.valueOf(index + 1));
            ((TextView) view.findViewById(R.id.tv_guide_page_text))
                    .setText(getResources().getStringArray(R.array.func_guide_texts)[index]);
            return view;
        }
    }
}
