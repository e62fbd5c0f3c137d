package com.midadex.videoslide.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.midadex.videoslide.R;
import com.midadex.videoslide.adapter.GuideFragmentAdapter;
import com.midadex.videoslide.adapter.GuideTextAdapter;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The guide to the app's functions that MainActivity2 opens on the first start (extra "isFirst"):
 * a pager with a page for each guide text, the guide texts numbered, and a button that goes on to
 * the home screen.
 */
public class FuncGuideActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_func_guide);
        String[] guideTexts = getResources().getStringArray(R.array.func_guide_texts);
        ((ViewPager) findViewById(R.id.vp_func_guide)).setAdapter(
                new GuideFragmentAdapter(this, getSupportFragmentManager(), guideTexts.length));
        ListView guideList = (ListView) findViewById(R.id.lv_func_guide);
        guideList.setAdapter(new GuideTextAdapter(this, new ArrayList<String>(
                Arrays.asList(guideTexts))));
        findViewById(R.id.bt_func_guide_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
