/*
 * Lists installed materials of types 3 and 4 from the download manager's database, read on a
 * background thread and passed to the adapter on the main thread through a Handler. The adapter's
 * add action ends the screen with the chosen audio path, while the back area closes it without a
 * result; playback stops whenever the screen pauses.
 */
package com.midadex.videoslide.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.midadex.videoslide.R;
import com.midadex.videoslide.VideoEditorApplication;
import com.midadex.videoslide.adapter.AudioMaterialAdapter;
import com.midadex.videoslide.gsonentity.Material;

import java.util.ArrayList;
import java.util.List;

/**
 * The downloaded music and sound effects (ActivityLauncher.openAudioPicker): a row tap plays it,
 * its add button gives it back to the caller with result code 1 and its path in extra_data.
 */
public class AudioPickerActivity extends BaseActivity implements View.OnClickListener,
        AudioMaterialAdapter.MaterialActionListener {

    private AudioMaterialAdapter adapter;
    private TextView emptyView;
    private final Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_picker);
        findViewById(R.id.rl_back).setOnClickListener(this);
        findViewById(R.id.iv_back_arrow).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.material_audio_picker_title);
        emptyView = (TextView) findViewById(R.id.tv_audio_picker_empty);
        // Starts with an empty list so the ListView has an adapter before the background load
        // finishes.
        adapter = new AudioMaterialAdapter(this, new ArrayList<Material>());
        adapter.setListener(this);
        ((ListView) findViewById(R.id.lv_audio_picker)).setAdapter(adapter);
        // Database reads run off the main thread; the adapter and the empty hint are only touched
        // inside the posted Runnable.
        new Thread(new Runnable() {
            public void run() {
                final List<Material> list = new ArrayList<Material>();
                // Types 3 and 4 are joined in that order; a null result for a type is skipped.
                for (int type : new int[]{3, 4}) {
                    List<Material> installed = VideoEditorApplication.getInstance().downloadService.database
                            .getMaterialsByType(type);
                    if (installed != null) {
                        list.addAll(installed);
                    }
                }
                handler.post(new Runnable() {
                    public void run() {
                        adapter.setMaterials(list);
                        // The empty hint appears only after loading, when neither type returned
                        // any materials.
                        emptyView.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops preview playback so no audio continues once the screen is no longer in front.
        adapter.stopPlaying();
    }

    @Override
    public void onMaterialAction(AudioMaterialAdapter adapter, Material material) {
        Intent intent = new Intent();
        intent.putExtra("extra_data", material.getAudioPath());
        setResult(1, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                // Goes through finishActivity so the screen leaves ActivityStack at once; no
                // result is set, so the caller receives RESULT_CANCELED.
                VideoEditorApplication.finishActivity(this);
                break;
            default:
                break;
        }
    }
}
