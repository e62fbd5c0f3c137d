/*
 * Shows a list of Material rows in one of three ways: a Facebook native ad filled from a shared
 * instance (adType 1), a bare ad container (adType 2), or a font row with a preview title and
 * download status widgets. On each bind, a font row's holder is unregistered from the font SDK for
 * its old font and registered for the new one. This keeps the SDK's download callbacks redrawing
 * the row that currently shows that font, even after the view is recycled. Clicking the download
 * button reads the font's status again, then pauses, opens the font app, starts an SDK download or
 * fetches the font app. The list only changes through addMaterials and clear, and neither calls
 * notifyDataSetChanged.
 */
package com.midadex.videoslide.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.midadex.videoslide.R;
import com.midadex.videoslide.ads.AdUtil;
import com.midadex.videoslide.ads.FaceBookNativeAdForMaterialList;
import com.midadex.videoslide.gsonentity.Material;
import com.midadex.videoslide.tool.LogUtil;
import com.torberio.fontsdk.FontSdk;
import com.torberio.fontsdk.model.FontInfo;
import com.torberio.fontsdk.model.FontStatus;
import com.torberio.fontsdk.listener.ApkDownloadListener;
import com.torberio.fontsdk.listener.TypefaceListener;

import java.io.File;
import java.util.ArrayList;

public class FontListAdapter extends BaseAdapter {

	private Activity activity;

	/**
	 * Row data, in display order; getView indexes it by position, so it must be filled before the
	 * list asks for views.
	 */
	private ArrayList<Material> materials = new ArrayList<Material>();

	/**
	 * The FontSdk singleton, used for pause, download, font-app and typeface requests.
	 */
	private FontSdk fontManager;

	public FontListAdapter(Activity activity) {
		this.activity = activity;
		fontManager = FontSdk.getInstance();
	}

	@Override
	public int getCount() {
		return materials.size();
	}

	@Override
	public Object getItem(int position) {
		return materials.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Material material = materials.get(position);
		FontInfo font = material.getFont();
		FontItemHolder holder;
		if (convertView == null) {
			holder = new FontItemHolder();
			// A new row view gets a fresh holder stored as its tag; recycled views reuse that
			// holder, so every branch below must reset every widget it depends on.
			convertView = View.inflate(activity, R.layout.adapter_font_list_item, null);
			holder.itemLayout = (FrameLayout) convertView.findViewById(R.id.fl_material_material_item);
			holder.title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.downloadButton = (Button) convertView.findViewById(R.id.btn_download_material_item);
			holder.completeIcon = (ImageView) convertView.findViewById(R.id.iv_complete_material_item);
			holder.progressButton = (Button) convertView.findViewById(R.id.tv_process_material_item);
			holder.stateButton = (Button) convertView.findViewById(R.id.btn_download_state_material_item);
			holder.adContainer = (FrameLayout) convertView.findViewById(R.id.fl_ad_material_item);
			holder.adLayout = (RelativeLayout) convertView.findViewById(R.id.rl_ad);
			holder.adCover = (ImageView) convertView.findViewById(R.id.iv_ad_cover_material_item);
			holder.adName = (TextView) convertView.findViewById(R.id.tv_ad_name_material_item);
			holder.adBody = (TextView) convertView.findViewById(R.id.tv_ad_paper_material_item);
			holder.adAction = (Button) convertView.findViewById(R.id.btn_ad_action_material_item);
			// Giving a new holder a font here means the removeFontListener call below has this
			// row's font on the very first bind instead of none.
			holder.setFont(font);
			convertView.setTag(holder);
		} else {
			holder = (FontItemHolder) convertView.getTag();
		}
		// adType 1 fills the ad views from the shared native ad, and 2 only switches to the ad
		// container, keeping whatever those views last showed. Any other value draws a font row.
		if (material.getAdType() == 1) {
			// Every adType 1 row binds the same NativeAd object, so each bind replaces the
			// listener set by the previous one.
			NativeAd ad = FaceBookNativeAdForMaterialList.getInstace().ad;
			ad.setAdListener(new AdListener() {
				@Override
				public void onError(Ad ad, AdError error) {
					LogUtil.info("FontListAdapter", "Ad failed to load");
				}

				@Override
				public void onAdLoaded(Ad ad) {
					LogUtil.info("FontListAdapter", "Ad onAdLoaded");
				}

				@Override
				public void onAdClicked(Ad ad) {
					LogUtil.info("FontListAdapter", "Ad Clicked");
					com.umeng.analytics.MobclickAgent.onEvent(activity, "CLICK_FACEBOOK_NATIVEAD_IN_FONT_DOWNLOAD");
				}
			});
			holder.itemLayout.setVisibility(View.GONE);
			holder.adContainer.setVisibility(View.VISIBLE);
			holder.adName.setText((AdUtil.showAdNametitle(activity, ad.getAdTitle(), "facebook")));
			holder.adBody.setText(ad.getAdBody());
			holder.adAction.setText(ad.getAdCallToAction());
			NativeAd.downloadAndDisplayImage(ad.getAdIcon(), holder.adCover);
			FaceBookNativeAdForMaterialList.getInstace().registerAds(holder.adContainer, 4);
			convertView.setTag(holder);
		} else if (material.getAdType() == 2) {
			holder.itemLayout.setVisibility(View.GONE);
			holder.adContainer.setVisibility(View.VISIBLE);
			convertView.setTag(holder);
		} else {
			holder.itemLayout.setVisibility(View.VISIBLE);
			holder.adContainer.setVisibility(View.GONE);
			// Passing true here is the first attempt; the typeface callback inside loadFont passes
			// false when it calls back in.
			loadFont(font, holder.title, true);

			// The state is read once here for the row display; the click listener reads the
			// current state again when clicked.
			FontStatus state = font.resolveStatus(activity);
			// The holder is detached from the font it showed before recycling and attached to the
			// new one, so progress for the old font no longer changes this row.
			FontSdk.getInstance().removeFontListener(holder, holder.getFont());
			holder.setFont(font);
			FontSdk.getInstance().addFontListener(holder, font);

			// A font that is already local or fully downloaded shows only the completion icon.
			if (state == FontStatus.LOCAL || font.resolveStatus(activity) == FontStatus.SUCCESS) {
				holder.downloadButton.setVisibility(View.GONE);
				holder.completeIcon.setVisibility(View.VISIBLE);
				holder.stateButton.setVisibility(View.GONE);
				holder.progressButton.setVisibility(View.GONE);
			} else {
				// While the download is preparing or running, the progress button shows the SDK's
				// stored percentage, for example 40 shows "40%".
				if (state == FontStatus.PREPARE || state == FontStatus.PROCESS) {
					holder.downloadButton.setVisibility(View.VISIBLE);
					holder.completeIcon.setVisibility(View.GONE);
					holder.stateButton.setVisibility(View.VISIBLE);
					holder.stateButton.setText("");
					holder.progressButton.setVisibility(View.VISIBLE);
					holder.progressButton.setText(font.getProgress() + "%");
				} else if (state == FontStatus.PAUSE) {
					holder.downloadButton.setVisibility(View.VISIBLE);
					holder.completeIcon.setVisibility(View.GONE);
					holder.stateButton.setVisibility(View.VISIBLE);
					holder.stateButton.setText("");
					holder.progressButton.setVisibility(View.VISIBLE);
					holder.progressButton.setText(activity.getResources().getString(R.string.material_pause_state));

				} else {
					holder.downloadButton.setVisibility(View.VISIBLE);
					holder.stateButton.setVisibility(View.VISIBLE);
					holder.completeIcon.setVisibility(View.GONE);
					holder.stateButton.setText("");
					holder.progressButton.setVisibility(View.VISIBLE);
					holder.progressButton.setText(activity.getResources().getString(R.string.material_downlaod_state));
				}
			}

			// The listener gets the status read above, but onClick reads it again before acting,
			// so a click never acts on a stale bind-time value.
			FontDownloadClickListener downloadClickLinstener = new FontDownloadClickListener(holder, font, state);
			holder.downloadButton.setOnClickListener(downloadClickLinstener);

			String fontFileName = font.getFontName();
			// This sets the title text even when loadFont found no local file and left the default
			// typeface.
			holder.title.setText("" + fontFileName);
		}
		return convertView;
	}

	/**
	 * Row holder that also takes the com.torberio.fontsdk.listener.FontListener callbacks. Each callback sets all
	 * four status widgets, so nothing from an earlier state stays visible.
	 */
	class FontItemHolder implements com.torberio.fontsdk.listener.FontListener {

		/**
		 * The font this holder is registered for with the SDK; getView reads it to unregister
		 * before binding a new font.
		 */
		public FontInfo font;

		public TextView title;

		public Button downloadButton;

		public ImageView completeIcon;

		public Button progressButton;

		public Button stateButton;

		public FrameLayout itemLayout;
		
		public RelativeLayout adLayout;

		public FrameLayout adContainer;
		public ImageView adCover;

		public TextView adName;
		public TextView adBody;

		public Button adAction;

		public FontItemHolder() {
		}

		public FontInfo getFont() {
			return font;
		}

		public void setFont(FontInfo font) {
			this.font = font;
		}

		@Override
		public void onStart(String key) {
			downloadButton.setVisibility(View.VISIBLE);
			completeIcon.setVisibility(View.GONE);
			stateButton.setVisibility(View.VISIBLE);
			stateButton.setText("");
			progressButton.setVisibility(View.VISIBLE);
			// A started download resets the row to 0% before any progress arrives.
			progressButton.setText("0%");
		}

		@Override
		public void onFailed(String key, int errorNo, String errorMsg) {
			downloadButton.setVisibility(View.VISIBLE);
			stateButton.setVisibility(View.VISIBLE);
			completeIcon.setVisibility(View.GONE);
			stateButton.setText("");
			progressButton.setVisibility(View.VISIBLE);
			progressButton.setText(activity.getResources().getString(R.string.material_downlaod_state));
		}

		@Override
		public void onSuccess(String key, String filePath) {
			com.umeng.analytics.MobclickAgent.onEvent(activity, "DOWNLOAD_MATERIAL_FONT_SUCCESS");
			downloadButton.setVisibility(View.GONE);
			completeIcon.setVisibility(View.VISIBLE);
			stateButton.setVisibility(View.GONE);
			progressButton.setVisibility(View.GONE);
		}

		@Override
		public void onWait(String key) {
			// Waiting looks the same as a fresh start: download controls visible at 0%.
			downloadButton.setVisibility(View.VISIBLE);
			completeIcon.setVisibility(View.GONE);
			stateButton.setVisibility(View.VISIBLE);
			stateButton.setText("");
			progressButton.setVisibility(View.VISIBLE);
			progressButton.setText("0%");
		}

		@Override
		public void onPaused(String key) {
			downloadButton.setVisibility(View.VISIBLE);
			completeIcon.setVisibility(View.GONE);
			stateButton.setVisibility(View.VISIBLE);
			stateButton.setText("");
			progressButton.setVisibility(View.VISIBLE);
			progressButton.setText(activity.getResources().getString(R.string.material_pause_state));
		}

		@Override
		public void onProgress(String key, long progress, long max) {
			downloadButton.setVisibility(View.VISIBLE);
			completeIcon.setVisibility(View.GONE);
			stateButton.setVisibility(View.VISIBLE);
			stateButton.setText("");
			progressButton.setVisibility(View.VISIBLE);
			progressButton.setText((int) (progress * 100.0 / max) + "%");
		}

		@Override
		public void onCancel(String key) {
		}
	}

	/**
	 * Click handler for a font row's download button, built on each bind with that bind's holder
	 * and font.
	 */
	class FontDownloadClickListener implements View.OnClickListener {

		FontItemHolder holder;
		FontInfo font;
		FontStatus state;

		public FontDownloadClickListener(FontItemHolder holder, FontInfo font, FontStatus state) {
			this.holder = holder;
			this.font = font;
			this.state = state;
		}

		@Override
		public void onClick(View v) {
			// Only the download button is handled; a click from any other view is ignored.
			if (v == holder.downloadButton) {
				state = font.resolveStatus(activity);
				// A second click while the font is preparing or downloading pauses it instead of
				// starting another download.
				if (state == FontStatus.PREPARE || state == FontStatus.PROCESS) {
					fontManager.pauseDownload(font);
				} else {
					// A jump type of 2 sends the user to the font app instead of downloading
					// inside this app.
					if (font.getJumpType() == 2) {
						FontSdk.getInstance().openFontApp(font);
					} else {
						if (font.isSdkSupported()) {
							// The row switches to 0% at once, before the SDK reports anything, and
							// the holder becomes the download's listener.
							holder.downloadButton.setVisibility(View.VISIBLE);
							holder.completeIcon.setVisibility(View.GONE);
							holder.stateButton.setVisibility(View.VISIBLE);
							holder.stateButton.setText("");
							holder.progressButton.setVisibility(View.VISIBLE);
							holder.progressButton.setText("0%");
							fontManager.downloadFont(holder, font);
						} else {
							// When the SDK cannot fetch this font itself, the font app is
							// downloaded only if fontAppsToFetch reports more than zero; its
							// listener ignores every event, and with zero the click does nothing.
							if (fontManager.fontAppsToFetch() > 0) {
								fontManager.downloadFontApp(new ApkDownloadListener() {
									@Override
									public void onStart(String key) {
									}

									@Override
									public void onProgress(long current, long total) {
									}

									@Override
									public void onCancel() {
									}

									@Override
									public void onError(Throwable error) {
									}

									@Override
									public void onComplete(String key) {
									}
	
								});
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Appends only non-empty lists; null or empty input leaves the rows unchanged.
	 */
	public void addMaterials(ArrayList<Material> newMaterials) {
		if (newMaterials != null && newMaterials.size() > 0) {
			materials.addAll(newMaterials);
		}
	}

	public void clear() {
		materials.clear();
	}

	/**
	 * Tagging the title with this exact FontInfo lets the async callback check by reference that
	 * the recycled TextView still shows the same font. It returns true when the local file exists,
	 * even if creating the typeface failed and fell back to the default. Otherwise it shows the
	 * default typeface, asks the SDK for the file and returns false.
	 */
	protected boolean loadFont(final FontInfo fontInfo, final TextView titleView, boolean doRetry) {
		titleView.setTag(fontInfo);
		if (new File(fontInfo.getZhLocalPath()).exists()) {
			try {
				titleView.setTypeface(Typeface.createFromFile(new File(fontInfo.getZhLocalPath())));
				titleView.setText(fontInfo.getFontName());
			} catch (Exception ex) {
				titleView.setTypeface(Typeface.DEFAULT);
			}
			return true;
		} else {
			titleView.setTypeface(Typeface.DEFAULT);
			fontManager.requestTypeface(new TypefaceListener(){

				@Override
				public void onTypefaceLoaded(String filePath, Typeface bitmap) {
					// The typeface is applied again only if no later bind has re-tagged this
					// TextView with another font.
					if (titleView.getTag() == fontInfo) {
						loadFont(fontInfo, titleView, false);
					}
				}

				@Override
				public void onTypefaceFailed(String filePath, String info) {
				}
				
			}, fontInfo);
			return false;
		}
	}

}
