package com.midadex.videoslide.ads;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midadex.videoslide.R;
import com.midadex.videoslide.VideoEditorApplication;
import com.midadex.videoslide.tool.PrefUtil;

/**
 * Base exit ads
 * 
 * @ClassName: BaseExitHomeAds
 * @Description: Base exit ads
 */
public abstract class BaseExitHomeAds {

	private static final String TAG = "BaseExitHomeAds";

	private View rootView;

	private Dialog dialog;

	private boolean isLoaded = false;

	/**
	 * A build that is not normal gets the labs id, or else the lite id. Every other case,
	 * including neither labs nor lite, gets the default.
	 */
	protected String getPlacementId(String placementIdDefault,
			String placementIdLabs, String placementIdLite) {
		if (!VideoEditorApplication.isNormalVersion()) {
			if (VideoEditorApplication.isBetaVersion()) {
				return placementIdLabs;
			} else if (VideoEditorApplication.isLiteVersion()) {
				return placementIdLite;
			}
		}
		return placementIdDefault;
	}

	/**
	 * Same selection rule as getPlacementId.
	 */
	protected String getUnitId(String unitIdDefault, String unitIdLabs,
			String unitIdLite) {
		if (!VideoEditorApplication.isNormalVersion()) {
			if (VideoEditorApplication.isBetaVersion()) {
				return unitIdLabs;
			} else if (VideoEditorApplication.isLiteVersion()) {
				return unitIdLite;
			}
		}
		return unitIdDefault;
	}

	/**
	 * Same selection rule as getPlacementId, for integer ids.
	 */
	protected int getSoloId(int idNormal, int idLabs, int idLite) {
		if (!VideoEditorApplication.isNormalVersion()) {
			if (VideoEditorApplication.isBetaVersion()) {
				return idLabs;
			} else if (VideoEditorApplication.isLiteVersion()) {
				return idLite;
			}
		}
		return idNormal;
	}

	public boolean isLoaded() {
		return isLoaded;
	}

	public void setIsLoaded(boolean isLoaded) {
		this.isLoaded = isLoaded;
	}

	/**
	 * Must run before show(), which uses rootView as the dialog content.
	 */
	protected void initAds(final Context context) {
		int dialogWidth = VideoEditorApplication
				.getScreenWidth(context, true);
		LayoutInflater inflater = (LayoutInflater) VideoEditorApplication
				.getInstance().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
		rootView = inflater.inflate(R.layout.app_ad_exit_home, null);

		LinearLayout ll_ad = (LinearLayout) rootView.findViewById(R.id.ll_ad);

		final FrameLayout ad_container = (FrameLayout) rootView
				.findViewById(R.id.fl_ad_container);
		final ImageView iv_big = (ImageView) rootView
				.findViewById(R.id.iv_big_ad);
		final ImageView iv_small = (ImageView) rootView
				.findViewById(R.id.iv_app_icon);

		TextView tv_description = (TextView) rootView
				.findViewById(R.id.tv_app_description);

		TextView tv_title = (TextView) rootView.findViewById(R.id.tv_app_name);

		Button btn_install = (Button) rootView.findViewById(R.id.btn_install);

		// The ad takes 80% of the screen width, truncated. For example, 1080 gives 864 wide and
		// 432 tall.
		int adWidth = (int) (dialogWidth * 0.8);
		// big image is shown at a 2:1 aspect ratio
		int adHeight = adWidth / 2;
		LinearLayout.LayoutParams params_iv_big = new LinearLayout.LayoutParams(adWidth,
				adHeight);
		iv_big.setLayoutParams(params_iv_big);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(adWidth, FrameLayout.LayoutParams.WRAP_CONTENT,
				Gravity.CENTER);
		ll_ad.setLayoutParams(params);

		// Called after the sizes are set, so subclasses see the final layout params.
		fillAds(iv_big, iv_small, tv_description, tv_title, btn_install,
				ad_container);

		final Button exit_confirmation = (Button) rootView
				.findViewById(R.id.exit_confirmation);
		exit_confirmation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null) {
					dialog.dismiss();
				}
				// Clears the activity stack and stores the "false" flag before System.exit(0) ends
				// the process. Nothing after the exit call runs.
				VideoEditorApplication.getOpenActivities().clear();
				PrefUtil.setAppRunning(VideoEditorApplication
						.getInstance(), "false");
				System.exit(0);
			}
		});
	}

	/**
	 * The dialog is reused on later calls with the same context and created again for a new one.
	 * The content is set again on every call, and show() is skipped while it is already showing.
	 */
	public void show(Context context) {
		if (dialog == null || ((ContextThemeWrapper) dialog.getContext()).getBaseContext() != context) {
			if (rootView.getParent() != null) {
				((ViewGroup) rootView.getParent()).removeView(rootView);
			}
			dialog = new Dialog(context, R.style.exit_home_ad_dialog);
		}
		dialog.setContentView(rootView);

		if (dialog != null && !dialog.isShowing()) {
			dialog.show();
		}
	}

	/**
	 * fill the children view to the container which has shown ad
	 * 
	 * @param iv_ad
	 *            the view to show ad big image
	 * @param iv_ad_icon
	 *            the view to show ad small image
	 * @param tv_description
	 *            the view to show ad description
	 * @param tv_title
	 *            the view to show ad title
	 * @param btn_install
	 *            the view to show ad touch
	 * @param ad_container
	 *            the container contain all of item
	 */
	protected abstract void fillAds(ImageView iv_ad, ImageView iv_ad_icon,
			TextView tv_description, TextView tv_title, Button btn_install,
			FrameLayout ad_container);
}
