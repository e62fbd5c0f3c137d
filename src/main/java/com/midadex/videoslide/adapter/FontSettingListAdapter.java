/*
 * Lists installed fonts, each with a title drawn in its own typeface and a remove button. Remove
 * opens a confirmation dialog; confirming deletes the font through the font SDK, drops it from the
 * list by position and refreshes the list. The last dialog is kept so that clicks made while it is
 * showing do not open a second one. Title typefaces load the same way as in the font download
 * list: from the local file when present, or else through an SDK request whose callback checks the
 * view's tag.
 */
package com.midadex.videoslide.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midadex.videoslide.R;
import com.midadex.videoslide.util.DialogHelper;
import com.torberio.fontsdk.FontSdk;
import com.torberio.fontsdk.model.FontInfo;
import com.torberio.fontsdk.listener.TypefaceListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FontSettingListAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<FontInfo> fonts = new ArrayList<FontInfo>();
	private FontSdk fontManager;

	/**
	 * Null until the first remove click; while the dialog it holds is showing, further remove
	 * clicks are ignored.
	 */
	private Dialog settingDialog = null;

	public FontSettingListAdapter(Activity activity) {
		this.activity = activity;
		fontManager = FontSdk.getInstance();
	}

	@Override
	public int getCount() {
		return fonts != null ? fonts.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return fonts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final FontInfo font = fonts.get(position);
		FontSettingItemHolder holder;

		if (convertView == null) {
			holder = new FontSettingItemHolder();
			convertView = View.inflate(activity, R.layout.adapter_font_setting_list_item, null);
			holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
			holder.removeButton = (RelativeLayout) convertView.findViewById(R.id.rl_remove_font_setting_item);
			convertView.setTag(holder);
		} else {
			holder = (FontSettingItemHolder) convertView.getTag();
		}

		loadFont(font, holder.titleView);

		// The listener captures this bind's position and font, and is replaced on every bind so
		// recycled rows never remove the wrong entry.
		holder.removeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (settingDialog == null || !settingDialog.isShowing()) {
					removeFont(position, font);
				}
			}
		});

		String fontFileName = font.getFontName();
		holder.titleView.setText("" + fontFileName);

		return convertView;
	}

	private void removeFont(final int position, final FontInfo font) {

		// Returns quietly for a null list, a null font or a stale position past the end of the
		// list.
		if (fonts == null || position >= fonts.size() || font == null) {
			return;
		}

		String message = activity.getString(R.string.setting_remove_font);
		settingDialog = DialogHelper.showTipsDialog(activity, activity.getString(R.string.editor_exit_title), message,
				true, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						FontSdk.getInstance().deleteFont(font);
						// The index is checked again at confirm time because the list may have
						// shrunk while the dialog was open; the font is deleted through the SDK
						// either way.
						if (position > -1 && position < fonts.size()) {
							fonts.remove(position);
						}

						notifyDataSetChanged();
					}

				});

	}

	class FontSettingItemHolder {

		TextView titleView;

		RelativeLayout removeButton;

	}

	/**
	 * Same as the download list's loader. The tag lets the async callback confirm by reference
	 * that this TextView still shows fontInfo. The method returns true when the local file exists,
	 * including when typeface creation failed and fell back to the default.
	 */
	protected boolean loadFont(final FontInfo fontInfo, final TextView titleView) {
		titleView.setTag(fontInfo);
		boolean isExist = new File(fontInfo.getZhLocalPath()).exists();
		if (isExist) {
			try {
				titleView.setTypeface(Typeface.createFromFile(new File(fontInfo.getZhLocalPath())));
				titleView.setText(fontInfo.getFontName());
			} catch (Exception ex) {
				ex.printStackTrace();
				titleView.setTypeface(Typeface.DEFAULT);
			}
			return true;
		} else {
			titleView.setTypeface(Typeface.DEFAULT);
			FontSdk.getInstance().requestTypeface(new TypefaceListener(){

				@Override
				public void onTypefaceLoaded(String filePath, Typeface bitmap) {
					if (titleView.getTag() == fontInfo) {
						loadFont(fontInfo, titleView);
					}
				}

				@Override
				public void onTypefaceFailed(String filePath, String info) {
				}
				
			}, fontInfo);
			return false;
		}
	}

	/**
	 * Appends only non-empty lists and does not call notifyDataSetChanged itself.
	 */
	public void addFonts(List<FontInfo> newFonts) {
		if (newFonts != null && newFonts.size() > 0) {
			fonts.addAll(newFonts);
		}
	}

	public void clear() {
		fonts.clear();
	}

}
