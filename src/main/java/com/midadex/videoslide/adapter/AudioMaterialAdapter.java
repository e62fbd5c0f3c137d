/*
 * Lists audio materials with a title and a duration, and plays a material when its row is tapped.
 * Each tap stops the previous playingTask, then creates an AudioPlayTask that is stored both per
 * material in playerMap and as playingTask. When getView binds a recycled row, it reattaches that
 * row's icon and duration views to the task stored for its material. Durations are read once per
 * audio path with a throwaway MediaPlayer and kept in the static durations map, which all
 * instances share. The add button passes the row's material to the MaterialActionListener.
 */
package com.midadex.videoslide.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.midadex.videoslide.R;
import com.midadex.videoslide.gsonentity.Material;
import com.midadex.videoslide.audio.AudioPlayTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.stagex.danmaku.helper.SystemUtility;

public class AudioMaterialAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    private List<Material> materials;
    /**
     * Holds the latest task started for each material. A new tap overwrites the entry and nothing
     * here removes it, so getView can reattach a recycled row to its material's task.
     */
    private HashMap<Material, AudioPlayTask> playerMap;
    /**
     * Stays -1 until the first tap, then holds the tapped position.
     */
    private int selectedPosition = -1;
    /**
     * Task that was started last; null before any tap.
     */
    private AudioPlayTask playingTask;

    private MaterialActionListener listener;

    @Override
    public Object getItem(int position) {
        return getMaterial(position);
    }

    public AudioMaterialAdapter(Context context, ArrayList<Material> materials) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.playerMap = new HashMap<>();
        this.materials = materials;
    }

    public void setMaterials(List<Material> materials) {
        this.materials = materials;
        notifyDataSetChanged();
    }

    public void setListener(MaterialActionListener listener) {
        this.listener = listener;
    }

    /**
     * 停止正在播放的音乐
     */
    public void stopPlaying() {
        // Only the last started task is stopped, even if the list has since been replaced.
        if (playingTask != null) {
            playingTask.stop();
        }
    }

    @Override
    public int getCount() {
        return materials == null ? 0 : materials.size();
    }

    /**
     * Returns null instead of throwing when the list is empty or the position is at or past its
     * size.
     */
    public Material getMaterial(int position) {
        return materials.size() > 0 && position < materials.size() ? materials.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AudioViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new AudioViewHolder();
            convertView = inflater.inflate(R.layout.adapter_material_audio_picker, parent, false);
            viewHolder.title = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.duration = (TextView) convertView.findViewById(R.id.tv_duration);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.iv_sound);
            viewHolder.addButton = (Button) convertView.findViewById(R.id.bt_add);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AudioViewHolder) convertView.getTag();
        }

        // Every bind first resets the row to the idle look: icon hidden, duration shown and the
        // animation drawable reloaded. A task bound just below can change this.
        viewHolder.icon.setVisibility(View.GONE);
        viewHolder.duration.setVisibility(View.VISIBLE);
        viewHolder.icon.setImageResource(R.drawable.anim_sound_drawable);

        final Material material = getMaterial(position);

        // Both tags get the material's task or null, so a recycled row no longer refers to a task
        // it held for another material.
        viewHolder.icon.setTag(playerMap.get(material));
        viewHolder.duration.setTag(playerMap.get(material));
        if (playerMap.get(material) != null) {
            playerMap.get(material).bindViews(viewHolder.icon, viewHolder.duration);
        }

        viewHolder.title.setText(material.getMaterial_name());
        String path = materials.get(position).getAudioPath();
        // A cache hit skips opening a MediaPlayer. On a miss the player is created, its duration
        // is read in milliseconds, the player is released at once and the value is cached under
        // the path. If create returns null, nothing is cached and the duration text is left as it
        // was.
        if (durations.containsKey(path)) {
            int time = durations.get(path);
            viewHolder.duration.setText(SystemUtility.getTimeMinSecFormt(time));
        } else {
            Uri uri = Uri.parse(path);
            if (uri != null) {
                MediaPlayer mp = MediaPlayer.create(context, uri);
                if (mp != null) {
                    int time = mp.getDuration();
                    mp.release();
                    viewHolder.duration.setText(SystemUtility.getTimeMinSecFormt(time));
                    durations.put(path, time);
                }
            }
        }

        final ImageView iconView = viewHolder.icon;
        final TextView durationView = viewHolder.duration;
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The previous task must be stopped before playingTask is replaced; in the reverse
                // order, the new task would be the one stopped.
                stopPlaying();
                selectedPosition = position;
                v.setEnabled(false);
                AudioPlayTask task = new AudioPlayTask(material, v, iconView, durationView);
                playerMap.put(material, task);
                playingTask = task;
                // The serial executor runs tasks one at a time, in the order they were submitted.
                task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, "");
            }
        });

        viewHolder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button stays disabled only while the listener runs, synchronously on this
                // thread.
                v.setEnabled(false);
                if (listener != null) {
                    listener.onMaterialAction(AudioMaterialAdapter.this, material);
                }
                v.setEnabled(true);
            }
        });
        return convertView;
    }

    public interface MaterialActionListener {
        void onMaterialAction(AudioMaterialAdapter adapter, Material material);
    }

    /**
     * Because the map is static, cached durations outlive any single adapter and grow with each
     * new path.
     */
    public static Map<String, Integer> durations = new HashMap<>();

    private class AudioViewHolder {
        TextView title;
        TextView duration;
        ImageView icon;
        Button addButton;
    }
}
