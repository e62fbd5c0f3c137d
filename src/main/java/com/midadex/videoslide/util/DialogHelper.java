/*
 * Builds the app's modal dialogs with static factory methods. Each one inflates a layout resource,
 * wraps it in a BaseDialog with the fade style, and fills in titles, texts and radio labels. It
 * then wires the buttons to the caller's listeners and, in most methods, shows the dialog before
 * returning it. Many button handlers dismiss first and then forward the click, so callers tell
 * buttons apart by the view they receive; some results travel back on that view's tag as an int[],
 * a String[] or a radio id. The short tip overloads all end in showTipsDialogWithKeyListener,
 * which needs an Activity context. The two ad dialogs are returned unshown and set static flags on
 * VideoEditorApplication.
 */
package com.midadex.videoslide.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.midadex.videoslide.R;
import com.midadex.videoslide.UserPrefs;
import com.midadex.videoslide.VideoEditorApplication;
import com.midadex.videoslide.ads.AdUtil;
import com.midadex.videoslide.ads.BaiDuIncentiveAds;
import com.midadex.videoslide.ads.IronSourceForIncentive;
import com.midadex.videoslide.ads.PingStartUtilAdShareDialog;
import com.midadex.videoslide.bean.IronSourceAd;
import com.midadex.videoslide.service.AdsService;
import com.midadex.videoslide.tool.BaseDialog;
import com.midadex.videoslide.tool.LogUtil;
import com.midadex.videoslide.tool.PrefUtil;
import com.midadex.videoslide.tool.ToastUtil;
import com.midadex.videoslide.view.ComboBox;
import com.midadex.videoslide.view.RippleView;

import java.util.List;
import java.util.Random;

import org.stagex.danmaku.helper.SystemUtility;

/**
 * Has no fields and keeps no state of its own; every method is static and builds a new dialog from
 * a freshly inflated view on each call, so two calls never share widgets or listeners.
 */
public class DialogHelper {
	/**
	 * 提示信息对话框
	 * 
	 * @param context
	 * @param content
	 * @param okListener
	 * @return
	 */
	public static Dialog showTipsDialog(Context context, String title,
			String content, boolean flag, View.OnClickListener okListener) {
		// Passes cancel=false so the cancel button stays visible, and passes no cancel listener,
		// so cancel only closes the dialog; flag decides whether the title row is shown at all.
		return showCancelableTipsDialog(context, title, content, flag, false,
				okListener, null);
	}

	/**
	 * 确认对话框
	 * 
	 * @param context
	 * @param content
	 * @param okListener
	 * @param cancelListener
	 * @return
	 */
	public static Dialog showOkCancelDialog(Context context, String content,
			View.OnClickListener okListener, View.OnClickListener cancelListener) {
		// The empty title together with flag=false hides the title row, leaving only the content
		// and the two buttons; both listeners may be null, in which case the buttons just close
		// the dialog.
		return showCancelableTipsDialog(context, "", content, false, false,
				okListener, cancelListener);
	}

	/**
	 * 提示对话框
	 * 
	 * @param context
	 * @param content
	 * @param cancel
	 * @return
	 */
	public static Dialog showTitleDialog(Context context, String content,
			boolean cancel) {
		// With no listeners, both buttons only dismiss; a true cancel argument hides the cancel
		// button, which leaves a single OK button as a plain notice.
		return showCancelableTipsDialog(context, "", content, false, cancel, null,
				null);
	}

	/**
	 * 提示对话框
	 * 
	 * @param context
	 * @param title
	 * @param content
	 * @param flag
	 * @param cancel
	 * @param okListener
	 * @param cancelListener
	 * @return
	 */
	public static Dialog showCancelableTipsDialog(Context context, String title,
			String content, boolean flag, boolean cancel,
			View.OnClickListener okListener, View.OnClickListener cancelListener) {
		// Every overload above ends here with no key listener and clickOk=true, so OK dismisses
		// before okListener runs. Because the target casts the context to Activity, these
		// overloads also need an Activity context.
		return showTipsDialogWithKeyListener(context, title, content, flag,
				cancel, okListener, cancelListener, null, true);
	}

	public static Dialog showOkCancelKeyDialog(Context context, String content,
			View.OnClickListener okListener, View.OnClickListener cancelListener, DialogInterface.OnKeyListener onKeyListener) {
		// Same as the cancelable tip dialog but with a key listener. A first Back press is
		// consumed by the dialog and only reported to onKeyListener, so Back does not close it
		// unless that listener dismisses it.
		return showTipsDialogWithKeyListener(context, "", content, false, false,
				okListener, cancelListener, onKeyListener, true);
	}



	/**
	 * 提示对话框(两个按钮)
	 * 
	 * @param context
	 * @param title
	 * @param content
	 * @param flag
	 * @param okListener
	 * @param cancelListener
	 * @return
	 */
	public static Dialog showTwoButtonTipsDialog(Context context,
			String title, String content, boolean flag,
			final View.OnClickListener okListener,
			final View.OnClickListener cancelListener) {
		// Unlike showTipsDialogWithKeyListener, this builder does not check the Activity state and
		// shows the dialog at once. The cancel button is never hidden, and both listeners are
		// optional.
		Dialog dialog;
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_tips,
				null);
		dialog = new BaseDialog(context, R.style.fade_dialog_style);
		dialog.setContentView(view);
		TextView titleView = (TextView) dialog.findViewById(R.id.dialog_title);
		titleView.setText(title);

		// The title text is set even when the row is hidden, so flag alone decides visibility; a
		// null or empty title with flag=true shows an empty row.
		if (flag) {
			titleView.setVisibility(View.VISIBLE);
		} else {
			titleView.setVisibility(View.GONE);
		}

		TextView contentView = (TextView) dialog
				.findViewById(R.id.dialog_content_tip);
		contentView.setText(content);

		Button okBt = (Button) dialog.findViewById(R.id.bt_dialog_ok);
		okBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the caller's listener runs, so the listener sees
				// it already closed and may open another dialog in its place.
				dialog.dismiss();

				if (okListener != null) {
					okListener.onClick(v);
				}
			}
		});

		Button cancleBt = (Button) dialog.findViewById(R.id.bt_dialog_cancel);
		cancleBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

				if (cancelListener != null) {
					cancelListener.onClick(v);
				}
			}
		});

		// Shown unconditionally; if the owning Activity is already finishing, the window manager
		// may reject the dialog, a case that only showTipsDialogWithKeyListener guards against.
		dialog.show();

		return dialog;
	}

	/**
	 * 提示对话框带星星版本
	 * 
	 * @param context
	 * @param title
	 * @param content
	 * @param flag
	 * @param okListener
	 * @param cancelListener
	 * @return
	 */
	public static Dialog showStarsTipsDialog(Context context,
			String title, String content, boolean flag,
			final View.OnClickListener okListener,
			final View.OnClickListener cancelListener) {
		// Wired exactly like showTwoButtonTipsDialog, with dismiss-then-forward on both buttons;
		// only the inflated layout resource differs.
		Dialog dialog;
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_vertical_button_tips_stars,
				null);
		dialog = new BaseDialog(context, R.style.fade_dialog_style);
		dialog.setContentView(view);
		TextView titleView = (TextView) dialog.findViewById(R.id.dialog_title);
		titleView.setText(title);

		if (flag) {
			titleView.setVisibility(View.VISIBLE);
		} else {
			titleView.setVisibility(View.GONE);
		}

		TextView contentView = (TextView) dialog
				.findViewById(R.id.dialog_content_tip);
		contentView.setText(content);

		Button okBt = (Button) dialog.findViewById(R.id.bt_dialog_ok);
		okBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

				if (okListener != null) {
					okListener.onClick(v);
				}
			}
		});

		Button cancleBt = (Button) dialog.findViewById(R.id.bt_dialog_cancel);
		cancleBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

				if (cancelListener != null) {
					cancelListener.onClick(v);
				}
			}
		});

		dialog.show();

		return dialog;
	}

	/**
	 * 提示对话框(上下两个按钮)
	 * 
	 * @param context
	 * @param title
	 * @param content
	 * @param flag
	 * @param okListener    确认按钮
	 * @param cancelListener
	 * @return
	 */
	public static Dialog showVerticalTipsDialog(Context context, String title,
			String content, boolean flag,
			final View.OnClickListener okListener,
			final View.OnClickListener cancelListener) {
		// Same wiring as the two-button version: both buttons dismiss and then forward to their
		// optional listeners; only the layout resource differs.
		Dialog dialog;
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_vertical_button_tips,
				null);
		dialog = new BaseDialog(context, R.style.fade_dialog_style);
		dialog.setContentView(view);
		TextView titleView = (TextView) dialog.findViewById(R.id.dialog_title);
		titleView.setText(title);

		if (flag) {
			titleView.setVisibility(View.VISIBLE);
		} else {
			titleView.setVisibility(View.GONE);
		}

		TextView contentView = (TextView) dialog
				.findViewById(R.id.dialog_content_tip);
		contentView.setText(content);

		Button okBt = (Button) dialog.findViewById(R.id.bt_dialog_ok);
		okBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

				if (okListener != null) {
					okListener.onClick(v);
				}
			}
		});

		Button cancleBt = (Button) dialog.findViewById(R.id.bt_dialog_cancel);
		cancleBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

				if (cancelListener != null) {
					cancelListener.onClick(v);
				}
			}
		});

		dialog.show();

		return dialog;
	}

	/**
	 * 提示对话框(上下两个按钮)
	 * 
	 * @param context
	 * @param title
	 * @param content
	 * @param flag
	 * @param okListener    确认按钮
	 * @param cancelListener
	 * @param onKeyListener
	 * @return
	 */
	public static Dialog showVerticalOkTipsDialog(Context context, String title,
			String content, boolean flag,
			final View.OnClickListener okListener,
			final View.OnClickListener cancelListener, final DialogInterface.OnKeyListener onKeyListener) {
		// Same as the vertical tips dialog with its own layout, plus a key handler that consumes
		// Back so the dialog can only be closed by its buttons or by onKeyListener.
		Dialog dialog;
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_vertical_button_tips_ok,
				null);
		dialog = new BaseDialog(context, R.style.fade_dialog_style);
		dialog.setContentView(view);
		TextView titleView = (TextView) dialog.findViewById(R.id.dialog_title);
		titleView.setText(title);

		if (flag) {
			titleView.setVisibility(View.VISIBLE);
		} else {
			titleView.setVisibility(View.GONE);
		}

		TextView contentView = (TextView) dialog
				.findViewById(R.id.dialog_content_tip);
		contentView.setText(content);

		Button okBt = (Button) dialog.findViewById(R.id.bt_dialog_ok);
		okBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

				if (okListener != null) {
					okListener.onClick(v);
				}
			}
		});

		Button cancleBt = (Button) dialog.findViewById(R.id.bt_dialog_cancel);
		cancleBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

				if (cancelListener != null) {
					cancelListener.onClick(v);
				}
			}
		});

		// Back with repeat count 0 returns true, so the dialog's default Back handling never runs;
		// other keys and held-Back repeats return false and fall through. Both the down and the up
		// event of one press have repeat count 0, so onKeyListener is called for each; a listener
		// that must act once per press has to look at event.getAction().
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
			                     android.view.KeyEvent event) {

				boolean isKey = false;
				if ((keyCode == KeyEvent.KEYCODE_BACK)
						&& (event.getRepeatCount() == 0)) {// 监控/拦截/屏蔽返回键
					if (onKeyListener != null) {
						onKeyListener.onKey(dialog, keyCode, event);
					}
					isKey = true;
				}
				return isKey;
			}

		});

		dialog.show();

		return dialog;
	}

	/**
	 * 提示对话框
	 * 
	 * @param context
	 * @param title
	 * @param content
	 * @param flag
	 * @param cancel
	 * @param okListener
	 * @param cancelListener
	 * @return
	 */
	public static Dialog showTipsDialogWithKeyListener(Context context,
			String title, String content, boolean flag, boolean cancel,
			final View.OnClickListener okListener,
			final View.OnClickListener cancelListener,
			final DialogInterface.OnKeyListener onKeyListener,
			final boolean clickOk) {
		// Central builder for the tip overloads. It fills the title and content, then wires OK,
		// whose dismissal depends on clickOk. It wires Cancel, which can be hidden and otherwise
		// dismisses, and a Back handler that is consumed and forwarded. It shows the dialog only
		// while the Activity is alive and returns it either way.
		Dialog dialog;
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_tips,
				null);
		dialog = new BaseDialog(context, R.style.fade_dialog_style);
		dialog.setContentView(view);
		TextView titleView = (TextView) dialog.findViewById(R.id.dialog_title);
		titleView.setText(title);

		if (flag) {
			titleView.setVisibility(View.VISIBLE);
		} else {
			titleView.setVisibility(View.GONE);
		}

		TextView contentView = (TextView) dialog
				.findViewById(R.id.dialog_content_tip);
		contentView.setText(content);

		Button okBt = (Button) dialog.findViewById(R.id.bt_dialog_ok);
		okBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With clickOk=false the OK button leaves the dialog open, so okListener can
				// validate and later close it through the returned reference; cancel still
				// dismisses unconditionally.
				if (clickOk) {
					dialog.dismiss();
				}

				if (okListener != null) {
					okListener.onClick(v);
				}
			}
		});

		Button cancleBt = (Button) dialog.findViewById(R.id.bt_dialog_cancel);
		// A true cancel argument hides the cancel button; false leaves it as the layout defines
		// it. Its listener is attached either way, which has no effect while it is gone.
		if (cancel) {
			cancleBt.setVisibility(View.GONE);
		}
		cancleBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

				if (cancelListener != null) {
					cancelListener.onClick(v);
				}
			}
		});

		// Back with repeat count 0 is swallowed and only forwarded to onKeyListener, if one is
		// given, so these dialogs do not close on Back by themselves.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
			                     android.view.KeyEvent event) {

				boolean isKey = false;
				if ((keyCode == KeyEvent.KEYCODE_BACK)
						&& (event.getRepeatCount() == 0)) {// 监控/拦截/屏蔽返回键
					if (onKeyListener != null) {
						onKeyListener.onKey(dialog, keyCode, event);
					}
					isKey = true;
				}
				return isKey;
			}

		});

		// The casts require context to be an Activity, or a ClassCastException is thrown. When the
		// Activity is finishing or reported destroyed, the dialog is built but not shown, and
		// callers still get a non-null, unshown dialog back.
		if (context != null && !((Activity) context).isFinishing()
				&& !VideoEditorApplication.isActivityDestroyed((Activity) context)) {
			if (dialog != null) {
				dialog.show();
			}
		}

		return dialog;
	}

	/**
	 * 提示对话框（带灰色提示）
	 *
	 * @param context
	 * @param title
	 * @param content
	 * @param grayContent
	 * @param flag
	 * @param cancel
	 * @param okListener
	 * @param cancelListener
	 * @return
	 */
	public static Dialog showGrayTipsDialog(Context context,
			String title, String content, String grayContent, boolean flag, boolean cancel,
			final View.OnClickListener okListener,
			final View.OnClickListener cancelListener,
			final DialogInterface.OnKeyListener onKeyListener,
			final boolean clickOk) {
		// Same behaviour as showTipsDialogWithKeyListener, including clickOk, the inverted cancel
		// flag and the Back handling, with an extra text view filled from grayContent.
		Dialog dialog;
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_tips_gray,
				null);
		dialog = new BaseDialog(context, R.style.fade_dialog_style);
		dialog.setContentView(view);
		TextView titleView = (TextView) dialog.findViewById(R.id.dialog_title);
		titleView.setText(title);

		if (flag) {
			titleView.setVisibility(View.VISIBLE);
		} else {
			titleView.setVisibility(View.GONE);
		}

		TextView contentView = (TextView) dialog
				.findViewById(R.id.dialog_content_tip);
		contentView.setText(content);

		TextView grayContentView = (TextView) dialog
				.findViewById(R.id.dialog_content_tip_gray);
		grayContentView.setText(grayContent);

		Button okBt = (Button) dialog.findViewById(R.id.bt_dialog_ok);
		okBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (clickOk) {
					dialog.dismiss();
				}

				if (okListener != null) {
					okListener.onClick(v);
				}
			}
		});

		Button cancleBt = (Button) dialog.findViewById(R.id.bt_dialog_cancel);
		if (cancel) {
			cancleBt.setVisibility(View.GONE);
		}
		cancleBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

				if (cancelListener != null) {
					cancelListener.onClick(v);
				}
			}
		});

		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
			                     android.view.KeyEvent event) {

				boolean isKey = false;
				if ((keyCode == KeyEvent.KEYCODE_BACK)
						&& (event.getRepeatCount() == 0)) {// 监控/拦截/屏蔽返回键
					if (onKeyListener != null) {
						onKeyListener.onKey(dialog, keyCode, event);
					}
					isKey = true;
				}
				return isKey;
			}

		});

		// Same Activity precondition as the plain tip builder; the dialog is returned unshown if
		// the Activity is finishing or destroyed.
		if (context != null && !((Activity) context).isFinishing()
				&& !VideoEditorApplication.isActivityDestroyed((Activity) context)) {
			if (dialog != null) {
				dialog.show();
			}
		}

		return dialog;
	}

	/**
	 * 进度对话框
	 * 
	 * @param context
	 * @return
	 */
	public static Dialog showProgressDialog(Context context) {
		// No button or listener is wired, so the caller must keep the returned dialog and dismiss
		// it when the work it covers is done.
		Dialog dialog;
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_progress, null);
		dialog = new BaseDialog(context, R.style.fade_dialog_style);
		dialog.setContentView(view);
		dialog.show();

		return dialog;
	}

	/**
	 * 输入框对话框
	 * 
	 * @param context
	 * @param okListener
	 * @param cancelListener
	 * @return
	 */
	public static Dialog showEditDialog(Context context,
			final View.OnClickListener okListener,
			final View.OnClickListener cancelListener) {
		// The typed text is not passed to okListener, which receives the OK button view. The
		// caller reads R.id.dialog_edit from the returned dialog; its views stay readable after
		// dismiss.
		Dialog dialog;
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_input,
				null);
		dialog = new BaseDialog(context, R.style.fade_dialog_style);
		dialog.setContentView(view);

		EditText et = (EditText) dialog.findViewById(R.id.dialog_edit);
		// Focus goes to the input field at once so typing starts there without a tap.
		et.requestFocus();

		Button okBt = (Button) dialog.findViewById(R.id.bt_dialog_ok);
		okBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

				if (okListener != null) {
					okListener.onClick(v);
				}
			}
		});

		Button cancleBt = (Button) dialog.findViewById(R.id.bt_dialog_cancel);
		cancleBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

				if (cancelListener != null) {
					cancelListener.onClick(v);
				}
			}
		});

		dialog.show();

		return dialog;
	}

	/**
	 * 带标题的输入框对话框
	 * 
	 * @param context
	 * @param okListener
	 * @param cancelListener
	 * @return
	 */
	public static Dialog showEditWithTitleDialog(Context context,
			String title, String text,
			final View.OnClickListener okListener,
			final View.OnClickListener cancelListener) {
		Dialog dialog;
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_input_with_title, null);
		dialog = new BaseDialog(context, R.style.fade_dialog_style);
		dialog.setContentView(view);

		TextView tv = (TextView) dialog.findViewById(R.id.dialog_title);
		tv.setText(title);

		EditText et = (EditText) dialog.findViewById(R.id.dialog_edit);
		// A null text leaves the field as the layout defines it. A non-null text is inserted with
		// the cursor placed after it, so "abc" gives selection 3 and new typing appends.
		if (text != null) {
			et.setText(text);
			et.setSelection(et.getText().length());
		}
		et.requestFocus();

		Button okBt = (Button) dialog.findViewById(R.id.bt_dialog_ok);
		okBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

				if (okListener != null) {
					okListener.onClick(v);
				}
			}
		});

		Button cancleBt = (Button) dialog.findViewById(R.id.bt_dialog_cancel);
		cancleBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

				if (cancelListener != null) {
					cancelListener.onClick(v);
				}
			}
		});

		dialog.show();

		return dialog;
	}

	/**
	 * 时长输入框
	 * 
	 * @param context
	 * @param okListener
	 * @param cancelListener
	 * @return
	 */
	public static Dialog showDurationSettingDialog(Context context,
			final View.OnClickListener okListener,
			final View.OnClickListener cancelListener) {
		// Only OK and Cancel get listeners here, each dismissing before forwarding. The caller
		// reads the entered value through the returned dialog.
		Dialog dialog;
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_input_duration_setting, null);
		dialog = new BaseDialog(context, R.style.fade_dialog_style);
		dialog.setContentView(view);

		EditText et = (EditText) dialog.findViewById(R.id.dialog_edit);
		Button okBt = (Button) dialog.findViewById(R.id.bt_dialog_ok);

		ImageView minusBt = (ImageView) dialog
				.findViewById(R.id.iv_minus);
		ImageView plusBt = (ImageView) dialog
				.findViewById(R.id.iv_plus);

		okBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();

				if (okListener != null) {
					okListener.onClick(v);
				}
			}
		});

		Button cancleBt = (Button) dialog.findViewById(R.id.bt_dialog_cancel);
		cancleBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

				if (cancelListener != null) {
					cancelListener.onClick(v);
				}
			}
		});

		dialog.show();

		return dialog;
	}

	/**
	 * 单选项对话框
	 * 
	 * @param context
	 * @param title
	 * @param texts
	 * @param index
	 * @param checkChangeListener
	 * @return
	 */
	public static Dialog showSingleOptionDialog(Context context, String title,
			String[] texts, int index,
			RadioGroup.OnCheckedChangeListener checkChangeListener) {
		// Delegates with a null subtitle; the resulting dialog closes as soon as the checked
		// option changes and also offers a cancel button.
		return showRadioOptionDialog(context, title, null, texts, index,
				checkChangeListener);
	}

	public static Dialog showThreeButtonOptionDialog(Context context, String title,
													  String content, String[] texts, int checkedIndex,
													  final View.OnClickListener checkChangeListener0,
													  final View.OnClickListener checkChangeListener1,
													  final View.OnClickListener checkChangeListener2) {

		// texts must hold at least three entries, since texts[0] to texts[2] are read directly.
		// Each radio button forwards its click before dismissing, which is the reverse of the tip
		// dialogs' order.
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_single_option_no_radio, null);
		Dialog dialog = new BaseDialog(context, R.style.fade_dialog_style);

		TextView titleTV = (TextView) view.findViewById(R.id.dialog_title);
		RadioButton rb0 = (RadioButton) view.findViewById(R.id.rb_0);
		RadioButton rb1 = (RadioButton) view.findViewById(R.id.rb_1);
		RadioButton rb2 = (RadioButton) view.findViewById(R.id.rb_2);

		// The Roboto typeface is loaded from assets on every call and applied to all three option
		// buttons.
		Typeface face = Typeface.createFromAsset(context.getAssets(), "font/Roboto-Regular.ttf");
		rb0.setTypeface(face);
		rb1.setTypeface(face);
		rb2.setTypeface(face);

		rb0.setText(texts[0]);
		rb1.setText(texts[1]);
		rb2.setText(texts[2]);

		titleTV.setText(title);

		// Only an exact empty string hides the title; a null title keeps the row visible with no
		// text, because "".equals(null) is false.
		if ("".equals(title)) {
			titleTV.setVisibility(View.GONE);
		}

		// Views are looked up on the inflated view before it is attached and through the dialog
		// afterwards; both refer to the same tree.
		dialog.setContentView(view);

		Button cancelBt = (Button) dialog.findViewById(R.id.bt_dialog_cancel);
		cancelBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		RadioGroup group = (RadioGroup) dialog.findViewById(R.id.rg_group);

		rb0.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkChangeListener0 != null) {
					checkChangeListener0.onClick(v);
				}
				dialog.dismiss();
			}
		});

		rb1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkChangeListener1 != null) {
					checkChangeListener1.onClick(v);
				}
				dialog.dismiss();
			}
		});

		rb2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkChangeListener2 != null) {
					checkChangeListener2.onClick(v);
				}
				dialog.dismiss();
			}
		});

		dialog.show();

		return dialog;
	}


	/**
	 * 单选项对话框
	 * 
	 * @param context
	 * @param title
	 * @param texts
	 * @param index
	 * @param checkChangeListener
	 * @return
	 */
	public static Dialog showSingleOptionNoButtonDialog(Context context, String title,
			String[] texts, int index,
			final RadioGroup.OnCheckedChangeListener checkChangeListener) {

		// Same option layout as showRadioOptionDialog but with its button row hidden, so picking
		// an option is the only way the dialog closes through its own controls.
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_single_option, null);
		Dialog dialog = new BaseDialog(context, R.style.fade_dialog_style);

		RelativeLayout buttonLayout = (RelativeLayout)view.findViewById(R.id.bt_dialog_layout);
		buttonLayout.setVisibility(View.GONE);

		TextView titleTV = (TextView) view.findViewById(R.id.dialog_title);
		RadioButton rb0 = (RadioButton) view.findViewById(R.id.rb_0);
		RadioButton rb1 = (RadioButton) view.findViewById(R.id.rb_1);
		RadioButton rb2 = (RadioButton) view.findViewById(R.id.rb_2);
		RadioButton rb3 = (RadioButton) view.findViewById(R.id.rb_3);

		Typeface face = Typeface.createFromAsset(context.getAssets(), "font/Roboto-Regular.ttf");
		rb0.setTypeface(face);
		rb1.setTypeface(face);
		rb2.setTypeface(face);
		rb3.setTypeface(face);

		rb0.setText(texts[0]);

		// Maps the number of texts to visible options. For two texts, rb0 and rb1 are labelled and
		// rb2 is hidden, while rb3 keeps its layout state. Four texts make rb2 and rb3 visible and
		// label all of them. An empty array throws at texts[0]; more than four entries matches no
		// branch, so only rb0 is labelled.
		if (texts.length == 1) {
			rb1.setVisibility(View.GONE);
			rb2.setVisibility(View.GONE);
		} else if (texts.length == 2) {
			rb1.setText(texts[1]);
			rb2.setVisibility(View.GONE);
		} else if (texts.length == 3) {
			rb2.setVisibility(View.VISIBLE);
			rb1.setText(texts[1]);
			rb2.setText(texts[2]);
		} else if (texts.length == 4) {
			rb2.setVisibility(View.VISIBLE);
			rb3.setVisibility(View.VISIBLE);
			rb1.setText(texts[1]);
			rb2.setText(texts[2]);
			rb3.setText(texts[3]);
		}

		titleTV.setText(title);

		if ("".equals(title)) {
			titleTV.setVisibility(View.GONE);
		}

		dialog.setContentView(view);

		RadioGroup group = (RadioGroup) dialog.findViewById(R.id.rg_group);

		// A negative index clears rb0 and selects nothing. Indexes 0 to 3 select the matching
		// button, and any larger index changes nothing, leaving the layout's default selection.
		if (index < 0) {
			rb0.setChecked(false);
		}

		// The initial selection is applied before the change listener is attached, so preselecting
		// does not fire the callback and close the dialog.
		switch (index) {
		case 0:
			group.check(R.id.rb_0);
			break;
		case 1:
			group.check(R.id.rb_1);
			break;
		case 2:
			group.check(R.id.rb_2);
			break;
		case 3:
			group.check(R.id.rb_3);
			break;
		}

		// RadioGroup only reports real changes, so tapping the option that is already checked does
		// not close the dialog.
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int i) {
				// checkChangeListener must be non-null here, or the first change throws; it runs
				// before the dialog is dismissed.
				checkChangeListener.onCheckedChanged(radioGroup, i);
				dialog.dismiss();
			}
		});

		dialog.show();

		return dialog;
	}

	/**
	 * 单选项对话框
	 * 
	 * @param context
	 * @param title
	 * @param texts
	 * @param index
	 * @param checkChangeListener
	 * @return
	 */
	public static Dialog showRadioOptionDialog(Context context, String title,
			String subTitle, String[] texts, int index,
			final RadioGroup.OnCheckedChangeListener checkChangeListener) {
		// Same option mapping and preselection as the no-button variant; a change of selection
		// forwards to checkChangeListener and dismisses, while cancel dismisses without any
		// callback. The subTitle argument is not shown.
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_single_option, null);
		Dialog dialog = new BaseDialog(context, R.style.fade_dialog_style);

		TextView titleTV = (TextView) view.findViewById(R.id.dialog_title);
		RadioButton rb0 = (RadioButton) view.findViewById(R.id.rb_0);
		RadioButton rb1 = (RadioButton) view.findViewById(R.id.rb_1);
		RadioButton rb2 = (RadioButton) view.findViewById(R.id.rb_2);
		RadioButton rb3 = (RadioButton) view.findViewById(R.id.rb_3);

		Typeface face = Typeface.createFromAsset(context.getAssets(), "font/Roboto-Regular.ttf");
		rb0.setTypeface(face);
		rb1.setTypeface(face);
		rb2.setTypeface(face);
		rb3.setTypeface(face);

		rb0.setText(texts[0]);

		if (texts.length == 1) {
			rb1.setVisibility(View.GONE);
			rb2.setVisibility(View.GONE);
		} else if (texts.length == 2) {
			rb1.setText(texts[1]);
			rb2.setVisibility(View.GONE);
		} else if (texts.length == 3) {
			rb2.setVisibility(View.VISIBLE);
			rb1.setText(texts[1]);
			rb2.setText(texts[2]);
		} else if (texts.length == 4) {
			rb2.setVisibility(View.VISIBLE);
			rb3.setVisibility(View.VISIBLE);
			rb1.setText(texts[1]);
			rb2.setText(texts[2]);
			rb3.setText(texts[3]);
		}

		titleTV.setText(title);

		if ("".equals(title)) {
			titleTV.setVisibility(View.GONE);
		}

		dialog.setContentView(view);

		// Cancel only dismisses; the caller gets no notification of it.
		Button cancelBt = (Button) dialog.findViewById(R.id.bt_dialog_cancel);
		cancelBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		RadioGroup group = (RadioGroup) dialog.findViewById(R.id.rg_group);

		if (index < 0) {
			rb0.setChecked(false);
		}

		switch (index) {
		case 0:
			group.check(R.id.rb_0);
			break;
		case 1:
			group.check(R.id.rb_1);
			break;
		case 2:
			group.check(R.id.rb_2);
			break;
		case 3:
			group.check(R.id.rb_3);
			break;
		}

		// As in the no-button variant, the listener must be non-null and runs before the
		// dismissal.
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int i) {
				checkChangeListener.onCheckedChanged(radioGroup, i);
				dialog.dismiss();
			}
		});

		dialog.show();

		return dialog;
	}

	/**
	 * 单选项对话框
	 * 
	 * @param context
	 * @param title
	 * @param texts
	 * @param index
	 * @param checkChangeListener
	 * @return
	 */
	public static Dialog showRadioOptionWithConfirmDialog(Context context, String title,
			String confirmText, String[] texts, int index,
			final RadioGroup.OnCheckedChangeListener checkChangeListener,
			final View.OnClickListener confirmListener) {
		// Unlike showRadioOptionDialog, a selection change does not close the dialog. The choice
		// is committed only by the confirm button, which reports the selected radio id.
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_single_option, null);
		Dialog dialog = new BaseDialog(context, R.style.fade_dialog_style);

		TextView titleTV = (TextView) view.findViewById(R.id.dialog_title);
		RadioButton rb0 = (RadioButton) view.findViewById(R.id.rb_0);
		RadioButton rb1 = (RadioButton) view.findViewById(R.id.rb_1);
		RadioButton rb2 = (RadioButton) view.findViewById(R.id.rb_2);
		RadioButton rb3 = (RadioButton) view.findViewById(R.id.rb_3);

		Typeface face = Typeface.createFromAsset(context.getAssets(), "font/Roboto-Regular.ttf");
		rb0.setTypeface(face);
		rb1.setTypeface(face);
		rb2.setTypeface(face);
		rb3.setTypeface(face);

		rb0.setText(texts[0]);

		if (texts.length == 1) {
			rb1.setVisibility(View.GONE);
			rb2.setVisibility(View.GONE);
		} else if (texts.length == 2) {
			rb1.setText(texts[1]);
			rb2.setVisibility(View.GONE);
		} else if (texts.length == 3) {
			rb2.setVisibility(View.VISIBLE);
			rb1.setText(texts[1]);
			rb2.setText(texts[2]);
		} else if (texts.length == 4) {
			rb2.setVisibility(View.VISIBLE);
			rb3.setVisibility(View.VISIBLE);
			rb1.setText(texts[1]);
			rb2.setText(texts[2]);
			rb3.setText(texts[3]);
		}

		titleTV.setText(title);

		if ("".equals(title)) {
			titleTV.setVisibility(View.GONE);
		}

		dialog.setContentView(view);

		final RadioGroup group = (RadioGroup) dialog.findViewById(R.id.rg_group);

		if (index < 0) {
			rb0.setChecked(false);
		}

		switch (index) {
			case 0:
				group.check(R.id.rb_0);
				break;
			case 1:
				group.check(R.id.rb_1);
				break;
			case 2:
				group.check(R.id.rb_2);
				break;
			case 3:
				group.check(R.id.rb_3);
				break;
		}

		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int i) {
				// This variant tolerates a null checkChangeListener, since the selection is read
				// again on confirm.
				if(checkChangeListener != null) {
					checkChangeListener.onCheckedChanged(radioGroup, i);
				}
			}
		});

		Button confirmBT = (Button) dialog.findViewById(R.id.bt_dialog_ok);
		// The confirm button is forced visible; a null confirmText keeps the label defined by the
		// layout.
		confirmBT.setVisibility(View.VISIBLE);
		if(confirmText != null) {
			confirmBT.setText(confirmText);
		}

		confirmBT.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// getCheckedRadioButtonId returns -1 when nothing is checked, and findViewById(-1)
				// yields null. The click is then ignored and the dialog stays open, as happens
				// after a negative index with no later pick.
				RadioButton selectedRadio = (RadioButton)dialog.findViewById(group.getCheckedRadioButtonId());
				if(selectedRadio != null) {
					if(confirmListener != null) {
						// The chosen button's resource id (for example R.id.rb_2) travels on the
						// confirm view's tag as an Integer. The dialog is dismissed once a
						// selection exists, even with no confirmListener.
						v.setTag(selectedRadio.getId());
						confirmListener.onClick(v);
					}
					dialog.dismiss();
				}
			}
		});

		Button cancelBT = (Button) dialog.findViewById(R.id.bt_dialog_cancel);
		cancelBT.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// Cancel is hidden, so no visible button closes this dialog without a selection.
		cancelBT.setVisibility(View.GONE);

		dialog.show();

		return dialog;
	}

	/**
	 * 对话框
	 * 
	 * @param context
	 * @param title
	 * @param content
	 * @param texts
	 * @param modeClickListener
	 * @return
	 */
	public static Dialog showExportModeDialog(Context context, String title,
			String content, String[] texts,
			final View.OnClickListener modeClickListener) {
		// All four mode buttons share modeClickListener, which tells them apart by v.getId(). No
		// button dismisses the dialog, so the caller must close the returned dialog once a mode is
		// chosen.
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_export_video_mode_chooser_tips, null);
		Dialog dialog = new BaseDialog(context, R.style.fade_dialog_style);

		// A null or empty title or content keeps the text the layout already holds.
		if (title != null && title.length() > 0) {
			TextView titleTV = (TextView) view.findViewById(R.id.dialog_title);
			titleTV.setText(title);
		}

		TextView contentTV = (TextView) view
				.findViewById(R.id.dialog_content_tip);
		if (content != null && content.length() > 0) {
			contentTV.setText(content);
		}

		dialog.setContentView(view);

		// 1080P + ADS
		Button adsBT = (Button) dialog
				.findViewById(R.id.bt_dialog_mode_1080p_ads);
		adsBT.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (modeClickListener != null) {
					modeClickListener.onClick(v);
				}
			}
		});

		// Fast
		Button fastBt = (Button) dialog
				.findViewById(R.id.bt_dialog_mode_fast);
		fastBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (modeClickListener != null) {
					modeClickListener.onClick(v);
				}
			}
		});

		// HD
		Button hdBt = (Button) dialog
				.findViewById(R.id.bt_dialog_mode_hd);
		hdBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (modeClickListener != null) {
					modeClickListener.onClick(v);
				}
			}
		});

		// 1080P Pro
		Button proBt = (Button) dialog
				.findViewById(R.id.bt_dialog_mode_1080p_pro);
		proBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (modeClickListener != null) {
					modeClickListener.onClick(v);
				}
			}
		});

		// texts needs at least three entries; texts[0] and texts[2] are read and texts[1] is not.
		// With "1080_ads", the ads button, content and fast divider stay. With "1080_pro", those
		// are hidden and the pro button and its divider are shown. Any other value hides the ads
		// button, content and divider, leaving the pro button as the layout sets it. Matching
		// ignores case.
		if (!texts[0].equalsIgnoreCase("1080_ads") && !texts[0].equalsIgnoreCase("1080_pro")) {
			adsBT.setVisibility(View.GONE);
			contentTV.setVisibility(View.GONE);

			TextView lineFastTV = (TextView) view
					.findViewById(R.id.tv_dialog_line_fast);
			lineFastTV.setVisibility(View.GONE);
		}

		if (texts[0].equalsIgnoreCase("1080_pro")) {
			adsBT.setVisibility(View.GONE);
			TextView lineFastTV = (TextView) view
					.findViewById(R.id.tv_dialog_line_fast);
			lineFastTV.setVisibility(View.GONE);
			contentTV.setVisibility(View.GONE);

			proBt.setVisibility(View.VISIBLE);
			TextView lineProTV = (TextView) view
					.findViewById(R.id.tv_dialog_line_1080p_pro);
			lineProTV.setVisibility(View.VISIBLE);

		}

		// Only a third entry equal to "hd", in any case, keeps the HD button and its divider.
		if (!texts[2].equalsIgnoreCase("hd")) {
			hdBt.setVisibility(View.GONE);

			TextView lineHdTV = (TextView) view
					.findViewById(R.id.tv_dialog_line_hd);
			lineHdTV.setVisibility(View.GONE);
		}

		dialog.show();
		return dialog;
	}

	/**
	 * 对话框
	 *
	 * @param context
	 * @param title
	 * @param content
	 * @param texts
	 * @param modeClickListener
	 * @return
	 */
	public static Dialog showExportModeWithAdDialog(final Context context, String title,
			String content, String[] texts,
			final View.OnClickListener modeClickListener) {
		// Applies the same mode-button rules as showExportModeDialog and adds an ad container, but
		// never calls show(), so the caller must show the returned dialog.
		LinearLayout view = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.dialog_export_video_mode_with_ad, null);
		final Dialog dialog = new BaseDialog(context, R.style.fade_dialog_style);

		if (title != null && title.length() > 0) {
			TextView titleTV = (TextView) view.findViewById(R.id.dialog_title);
			titleTV.setText(title);
		}

		TextView contentTV = (TextView) view
				.findViewById(R.id.dialog_content_tip);
		if (content != null && content.length() > 0) {
			contentTV.setText(content);
		}

		dialog.setContentView(view);

		// 1080P + ADS
		Button adsBT = (Button) dialog
				.findViewById(R.id.bt_dialog_mode_1080p_ads);
		adsBT.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (modeClickListener != null) {
					modeClickListener.onClick(v);
				}
			}
		});

		// Fast
		Button fastBt = (Button) dialog
				.findViewById(R.id.bt_dialog_mode_fast);
		fastBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (modeClickListener != null) {
					modeClickListener.onClick(v);
				}
			}
		});

		// HD
		Button hdBt = (Button) dialog
				.findViewById(R.id.bt_dialog_mode_hd);
		hdBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (modeClickListener != null) {
					modeClickListener.onClick(v);
				}
			}
		});

		// 1080P Pro
		Button proBt = (Button) dialog
				.findViewById(R.id.bt_dialog_mode_1080p_pro);
		proBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (modeClickListener != null) {
					modeClickListener.onClick(v);
				}
			}
		});

		if (!texts[0].equalsIgnoreCase("1080_ads") && !texts[0].equalsIgnoreCase("1080_pro")) {
			adsBT.setVisibility(View.GONE);
			contentTV.setVisibility(View.GONE);

			TextView lineFastTV = (TextView) view
					.findViewById(R.id.tv_dialog_line_fast);
			lineFastTV.setVisibility(View.GONE);
		}

		if (texts[0].equalsIgnoreCase("1080_pro")) {
			adsBT.setVisibility(View.GONE);
			TextView lineFastTV = (TextView) view
					.findViewById(R.id.tv_dialog_line_fast);
			lineFastTV.setVisibility(View.GONE);
			contentTV.setVisibility(View.GONE);

			proBt.setVisibility(View.VISIBLE);
			TextView lineProTV = (TextView) view
					.findViewById(R.id.tv_dialog_line_1080p_pro);
			lineProTV.setVisibility(View.VISIBLE);

		}

		if (!texts[2].equalsIgnoreCase("hd")) {
			hdBt.setVisibility(View.GONE);

			TextView lineHdTV = (TextView) view
					.findViewById(R.id.tv_dialog_line_hd);
			lineHdTV.setVisibility(View.GONE);
		}


		View adLayout = view
				.findViewById(R.id.rl_ad_container);
		// When UserPrefs reports a recent ad install the container is hidden. Otherwise the static
		// flags and the analytics event are set before any provider is checked, so they stay set
		// even if a branch below hides the container.
		if(UserPrefs.isAdInstalledRecently(context)){
			adLayout.setVisibility(View.GONE);
		} else {
			adLayout.setVisibility(View.VISIBLE);

			VideoEditorApplication.incentiveAdFromExportQualityDialog = true;

			VideoEditorApplication.incentiveAdInExportDialog = true;

			MobclickAgent.onEvent(context, "INCENTIVE_AD_IN_EXPORT_QUALITY_DIALOG");

			// The mark-remove preference is reset to false each time the ad block is prepared.
			UserPrefs.setMarkRemove(context,false);
			// Ad icons are decoded as RGB_565, cached in memory and on disk, honour EXIF
			// orientation, and are drawn with 12-pixel rounded corners.
			final com.nostra13.universalimageloader.core.DisplayImageOptions options = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().cacheInMemory(true)
					.bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisk(true).considerExifParams(true)
					.displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(12))
					.build();
			ImageView marketiv = (ImageView)view.findViewById(R.id.iv_app_icon);
			TextView tvtitle = (TextView)view.findViewById(R.id.tv_app_name);
			TextView tvdescription = (TextView)view.findViewById(R.id.tv_app_description);

			// Providers are tried in order: BaiDuIncentiveAds, then IronSourceForIncentive, then
			// PingStartUtilAdShareDialog, and only the first loaded one is handled. The
			// BaiDuIncentiveAds branch only records an event and a log line; it binds no content.
			if(BaiDuIncentiveAds.getInstance().isLoaded()){
				MobclickAgent.onEvent(context, "INCENTIVE_AD_SHARE_SHOW_BAIDU");
				LogUtil.d("dialog","BaiDuIncentiveAds");

			} else if(IronSourceForIncentive.getInstance().isLoaded()){
				MobclickAgent.onEvent(context, "INCENTIVE_AD_SHARE_SHOW_IRONSOURCE");
				LogUtil.d("dialog","IronSourceForIncentive");
				final List<IronSourceAd> ironSourceAdList = IronSourceForIncentive.getInstance().getIronSourceAdList();
				if(ironSourceAdList != null && ironSourceAdList.size() > 0) {
					Random rand = new Random();
					// nextInt(size) returns a value from 0 to size-1, so with three cached ads
					// each of indexes 0, 1 and 2 can be picked for one showing.
					int index = rand.nextInt(ironSourceAdList.size());
					final IronSourceAd ironSourceAd = ironSourceAdList.get(index);
					// An ad whose package is already installed hides the container instead of
					// being shown. Otherwise the title, the first image and the description are
					// bound, and getAdsImages() must hold at least one image.
					if(!VideoEditorApplication.getInstance().isAppInstalled(ironSourceAd.getPackageName())) {
						tvtitle.setText(AdUtil.showAdNametitle(context, ironSourceAd.getTitle(), "ironSource"));
						VideoEditorApplication.getInstance().displayImage(ironSourceAd.getAdsImages().get(0).getUrl(), marketiv, options);
						tvdescription.setText(ironSourceAd.getDescription());
						adLayout.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								MobclickAgent.onEvent(context, "INCENTIVE_AD_SHARE_CLICK_IRONSOURCE");
								// The click opens the ad's click URL with ACTION_VIEW and stores
								// the advertised package name in UserPrefs. On API levels below 23
								// it also starts AdsService.
								Intent backintent = new Intent(
										Intent.ACTION_VIEW, Uri.parse(ironSourceAd.getClickUrl()));
								UserPrefs.setPkgNameAd(context,ironSourceAd.getPackageName());
								context.startActivity(backintent);

								if (Build.VERSION.SDK_INT < 23) {
									Intent requestIntent = new Intent(context, AdsService.class);
									context.startService(requestIntent);
								}
							}
						});
					} else {
						adLayout.setVisibility(View.GONE);
					}
				}

			} else if(PingStartUtilAdShareDialog.getInstace().isLoaded()) {
				// A loaded PingStartUtilAdShareDialog only records an analytics event; no content
				// is bound for it here, so the container is hidden.
				MobclickAgent.onEvent(context, "INCENTIVE_AD_SHARE_SHOW_PINGSTART");
				// PingStart ads are not rendered here, so the container is hidden
				adLayout.setVisibility(View.GONE);
			}
		}

		// Returned without show(); the caller decides when to display it.
		return dialog;
	}

	/**
	 * 全局水印页的广告
	 *
	 * @param context
	 * @return
	 */
	public static Dialog showGlobalWatermarkAdDialog(final Context context) {
		// Builds a dialog with a close button, an underlined purchase link and an ad container,
		// and returns it without showing it.
		RelativeLayout view = (RelativeLayout) LayoutInflater.from(context).inflate(
			R.layout.dialog_global_watermark_ad, null);
		final Dialog dialog = new BaseDialog(context, R.style.fade_dialog_style);
		dialog.setContentView(view);

		Button cancelBT = (Button) dialog.findViewById(R.id.bt_close);
		cancelBT.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		TextView purchaseTV = (TextView) dialog.findViewById(R.id.tv_purchase);
		// setFlags replaces the paint's whole flag set with the underline flag rather than adding
		// to the existing flags.
		purchaseTV.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		purchaseTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses, records the purchase-click event, then opens the purchase flow with a
				// fixed URL-encoded campaign string.
				dialog.dismiss();

				// 统计消息
				MobclickAgent.onEvent(context, "PRO_BUY_CLICK_EDITORACTIVITY");
				VideoEditorApplication.openProPurchase(context, "utm_source%3Dvideoshow%2520main%2520PRO%26utm_medium%3Dbanner%26utm_term%3Dvideoshowapp%2520pro%26utm_content%3Dvideoshowapp%2520for%2520videoshow%2520main%2520PRO%26utm_campaign%3Dvideoshowapp%2520pro");
			}
		});

		View adLayout = view
				.findViewById(R.id.rl_ad_container);
		// The container is hidden only when none of the three providers is ready.
		// PingStartUtilAdShareDialog is judged by its ad count here, not by isLoaded as in the
		// export dialog.
		if(!BaiDuIncentiveAds.getInstance().isLoaded() &&  !IronSourceForIncentive.getInstance().isLoaded() && PingStartUtilAdShareDialog.getInstace().getAdsSize() <= 0){
			adLayout.setVisibility(View.GONE);
		} else {
			// When any provider is ready, the static shown and editor flags and the analytics
			// event are set before the provider branches run.
			VideoEditorApplication.isIncentiveAdShown = true;

            MobclickAgent.onEvent(context, "INCENTIVE_AD_SHOW_IN_EDITORACTIVITY");

			VideoEditorApplication.incentiveAdFromEditor = true;

			VideoEditorApplication.incentiveAdInEditor = true;

			adLayout.setVisibility(View.VISIBLE);
			UserPrefs.setMarkRemove(context,false);
			final com.nostra13.universalimageloader.core.DisplayImageOptions options = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().cacheInMemory(true)
					.bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisk(true).considerExifParams(true)
					.displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(12))
					.build();
			ImageView marketImg = (ImageView)view.findViewById(R.id.iv_app_image);
			ImageView marketiv = (ImageView)view.findViewById(R.id.iv_app_icon);
			TextView tvtitle = (TextView)view.findViewById(R.id.tv_app_name);
			TextView tvdescription = (TextView)view.findViewById(R.id.tv_app_description);

			if(BaiDuIncentiveAds.getInstance().isLoaded()){
				MobclickAgent.onEvent(context, "INCENTIVE_AD_SHARE_SHOW_BAIDU");
				LogUtil.d("dialog","BaiDuIncentiveAds");

			} else if(IronSourceForIncentive.getInstance().isLoaded()){
				MobclickAgent.onEvent(context, "INCENTIVE_AD_SHARE_SHOW_IRONSOURCE");
				LogUtil.d("dialog","IronSourceForIncentive");
				final List<IronSourceAd> ironSourceAdList = IronSourceForIncentive.getInstance().getIronSourceAdList();
				// Unlike the export dialog, this branch does not check whether the advertised app
				// is installed. It hides the large image view and shows the ad through the icon,
				// title and description.
				if(ironSourceAdList != null && ironSourceAdList.size() > 0) {
					Random rand = new Random();
					int index = rand.nextInt(ironSourceAdList.size());
					final IronSourceAd ironSourceAd = ironSourceAdList.get(index);
					tvtitle.setText(ironSourceAd.getTitle());
					marketImg.setVisibility(View.GONE);
					VideoEditorApplication.getInstance().displayImage(ironSourceAd.getAdsImages().get(0).getUrl(), marketiv, options);
					tvdescription.setText(ironSourceAd.getDescription());
					// Same click handling as in the export dialog: it opens the click URL, saves
					// the package name, and starts AdsService below API 23.
					adLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							MobclickAgent.onEvent(context, "INCENTIVE_AD_SHARE_CLICK_IRONSOURCE");
							Intent backintent = new Intent(
									Intent.ACTION_VIEW, Uri.parse(ironSourceAd.getClickUrl()));
							UserPrefs.setPkgNameAd(context,ironSourceAd.getPackageName());
							context.startActivity(backintent);

							if (Build.VERSION.SDK_INT < 23) {
								Intent requestIntent = new Intent(context, AdsService.class);
								context.startService(requestIntent);
							}
						}
					});

				}

			} else if(PingStartUtilAdShareDialog.getInstace().getAdsSize()>0){
				// PingStart ads are not rendered here
			}
		}

		// Returned unshown, like showExportModeWithAdDialog.
		return dialog;
	}

	/**
	 * 列表提示
	 * 
	 * @param context
	 * @param contentAdapter
	 * @param okListener
	 * @return
	 */
	public static Dialog showListDialog(Context context, String title,
			BaseAdapter contentAdapter, final View.OnClickListener okListener) {
		// Rows come entirely from the caller's adapter; the single OK button dismisses and then
		// calls okListener, if given.
		Dialog dialog;
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_list_tips, null);
		dialog = new BaseDialog(context, R.style.fade_dialog_style);
		dialog.setContentView(view);

		TextView titleView = (TextView) dialog.findViewById(R.id.dialog_title);
		titleView.setText(title);
		// Only an exact empty string hides the title; any other value, including null, makes the
		// row visible.
		if ("".equals(title)) {
			titleView.setVisibility(View.GONE);
		} else {
			titleView.setVisibility(View.VISIBLE);
		}

		ListView lv = (ListView) dialog.findViewById(R.id.dialog_listview);
		lv.setAdapter(contentAdapter);

		Button okBt = (Button) dialog.findViewById(R.id.bt_dialog_ok);
		okBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

				if (okListener != null) {
					okListener.onClick(v);
				}
			}
		});

		dialog.show();

		return dialog;
	}

	/**
	 * 列表提示
	 * 
	 * @param context
	 * @param contentAdapter
	 * @param okListener
	 * @return
	 */
	public static Dialog showContestListDialog(Context context, String title,
											   BaseAdapter contentAdapter, AdapterView.OnItemClickListener listener, final View.OnClickListener okListener) {
		// Item clicks go straight to the caller's listener and do not close the dialog. OK
		// dismisses and then forwards, while cancel only dismisses.
		Dialog dialog;
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_contest_list, null);
		dialog = new BaseDialog(context, R.style.fade_dialog_style);
		dialog.setContentView(view);

		TextView titleView = (TextView) dialog.findViewById(R.id.dialog_title);
		titleView.setText(title);
		if ("".equals(title)) {
			titleView.setVisibility(View.GONE);
		} else {
			titleView.setVisibility(View.VISIBLE);
		}

		ListView lv = (ListView) dialog.findViewById(R.id.dialog_listview);
		lv.setAdapter(contentAdapter);
		lv.setOnItemClickListener(listener);

		Button okBt = (Button) dialog.findViewById(R.id.bt_dialog_ok);
		okBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

				if (okListener != null) {
					okListener.onClick(v);
				}
			}
		});

		Button cancleBt = (Button) dialog.findViewById(R.id.bt_dialog_cancel);
		cancleBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();

		return dialog;
	}

    /**
     * 列表提示带有Fun
     *
     * @param context
     * @param contentAdapter
     * @param okListener
     * @return
     */
    public static Dialog showListFunDialog(Context context, String title,
                                        BaseAdapter contentAdapter, final View.OnClickListener okListener) {
        // Same behaviour as showListDialog with a different layout resource: adapter rows, an
        // optional title and one OK button that dismisses before forwarding.
        Dialog dialog;
        View view = LayoutInflater.from(context).inflate(
                R.layout.dialog_list_fun_tips, null);
        dialog = new BaseDialog(context, R.style.fade_dialog_style);
        dialog.setContentView(view);

        TextView titleView = (TextView) dialog.findViewById(R.id.dialog_title);
        titleView.setText(title);
        if ("".equals(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
        }

        ListView lv = (ListView) dialog.findViewById(R.id.dialog_listview);
        lv.setAdapter(contentAdapter);

        Button okBt = (Button) dialog.findViewById(R.id.bt_dialog_ok);
        okBt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

                if (okListener != null) {
                    okListener.onClick(v);
                }
            }
        });

        dialog.show();

        return dialog;
    }

    /**
	 * 快进对话框
	 *
	 * @param context
	 * @param texts
	 * @param index
	 * @param speedListener
	 * @param clickListener
	 * @return
	 */
	public static Dialog showFastForwardDialog(Context context, String title,
			String[] texts, int index,
			final ComboBox.ComboBoxListener speedListener,
			final View.OnClickListener clickListener) {
		// One clickListener receives clicks from the volume icon, the preview tip, OK and Cancel,
		// and tells them apart by view id. Only OK and Cancel dismiss, and they do so before
		// forwarding.
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_ff_formatter, null);
		Dialog dialog = new BaseDialog(context, R.style.fade_dialog_style);
		dialog.setContentView(view);

		TextView titleView = (TextView) dialog.findViewById(R.id.dialog_title);
		titleView.setText(title);
		if ("".equals(title)) {
			titleView.setVisibility(View.GONE);
		} else {
			titleView.setVisibility(View.VISIBLE);
		}

		ImageView volumeIV = (ImageView) dialog
				.findViewById(R.id.iv_dialog_ff_volume);
		volumeIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickListener != null) {
					clickListener.onClick(v);
				}
			}
		});

		final TextView speedTipTV = (TextView) dialog
				.findViewById(R.id.tv_dialog_ff_speed_tip);

		ComboBox box = (ComboBox) dialog.findViewById(R.id.cb_dialog_ff_speed);
		box.setItems(texts, index);
		// Selections and drop-down toggles are forwarded to speedListener when it is set. The
		// speed tip's background is swapped to match whether the list is open.
		box.setListViewItemClickListener(new ComboBox.ComboBoxListener() {

			@Override
			public void onItemSelected(int index) {
				if (speedListener != null) {
					speedListener.onItemSelected(index);
				}
			}

			@Override
			public void onDropDownToggled(boolean isOpen) {
				if (speedListener != null) {
					speedListener.onDropDownToggled(isOpen);
				}

				if (isOpen) {
					speedTipTV
							.setBackgroundResource(R.drawable.ff_dialog_rate_icon_select);
				} else {
					speedTipTV
							.setBackgroundResource(R.drawable.ff_dialog_rate_icon_unselect);
				}
			}
		});

		TextView tipTV = (TextView) dialog
				.findViewById(R.id.tv_dialog_ff_preview_tip);
		// The preview tip is built by inserting the literal "4" into the string resource's
		// placeholder.
		tipTV.setText(String.format(
				context.getString(R.string.editor_clip_ff_preview_tip), "4"));
		tipTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickListener != null) {
					clickListener.onClick(v);
				}
			}
		});

		Button okBt = (Button) dialog.findViewById(R.id.bt_dialog_ok);
		okBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();

				if (clickListener != null) {
					clickListener.onClick(v);
				}
			}
		});

		Button cancleBt = (Button) dialog.findViewById(R.id.bt_dialog_cancel);
		cancleBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();

				if (clickListener != null) {
					clickListener.onClick(v);
				}
			}
		});

		dialog.show();

		return dialog;
	}

	/**
	 * 时长输入框
	 * 
	 * @param context
	 * @param okListener
	 * @param cancelListener
	 * @return
	 */
	public static Dialog showDurationInputDialog(final Context context,
			final View.OnClickListener okListener,
            final View.OnClickListener cancelListener,
			final int maxEndMillis, final int strictStart, final int startMillis,
			final int endMillis) {
		// Delegates with minStartMillis 0, lockEnd false and minDurationMillis 0. Note that
		// strictStart moves ahead of the limits in the target's parameter order.
		return showDurationInputWithLimitsDialog(context, okListener, cancelListener,
                strictStart, 0, maxEndMillis, startMillis, endMillis, false, 0);
	}

    /**
     * 时长输入框
     *
     * @param context
     * @param okListener
     * @param cancelListener
     * @return
     */
    public static Dialog showDurationInputWithLimitsDialog(final Context context,
                                                           final View.OnClickListener okListener,
                                                           final View.OnClickListener cancelListener,
                                                           final int strictStart, final int minStartMillis,
                                                           final int maxEndMillis,
                                                           final int startMillis,
                                                           final int endMillis, final boolean lockEnd, final int minDurationMillis) {
        // Edits a start and end time, each split into minutes, seconds and one tenths field. It
        // validates them against the limits and hands back int[]{start, end} in milliseconds on
        // the OK view's tag.
        View view = LayoutInflater.from(context).inflate(
                R.layout.dialog_duration_input, null);
        final Dialog dialog = new BaseDialog(context,
                R.style.fade_dialog_style);
        dialog.setContentView(view);

        final EditText startMinEdit = (EditText) dialog
                .findViewById(R.id.et_duration_input_begin_min);
        final EditText startSecEdit = (EditText) dialog
                .findViewById(R.id.et_duration_input_begin_sec);
        final EditText startMsEdit = (EditText) dialog
                .findViewById(R.id.et_duration_input_begin_ms);

        final EditText endMinEdit = (EditText) dialog
                .findViewById(R.id.et_duration_input_end_min);
        final EditText endSecEdit = (EditText) dialog
                .findViewById(R.id.et_duration_input_end_sec);
        final EditText endMsEdit = (EditText) dialog
                .findViewById(R.id.et_duration_input_end_ms);

        TextView tipTV = (TextView) dialog.findViewById(R.id.tv_adjust_hint);

        // Html passes each img src here, and it is parsed as a drawable resource id. A non-numeric
        // src would throw NumberFormatException. Bounds are set to the drawable's intrinsic size
        // so it renders inline.
        Html.ImageGetter imageGetter = new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                int id = Integer.parseInt(source);
                Drawable drawable = context.getResources().getDrawable(id);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                        drawable.getIntrinsicHeight());
                return drawable;
            }
        };
        tipTV.setText(Html.fromHtml(context.getString(
                R.string.dialog_duration_adjust_tips,
                "<img src='2130838393'/>"), imageGetter, null));

        Button adjustStartBT = (Button) dialog.findViewById(R.id.bt_adjust_start_time);
        Button adjustEndBT = (Button) dialog.findViewById(R.id.bt_adjust_end_time);

        // Each time is formatted and split on ":" into three fields. OK later reads the third
        // field as hundreds of milliseconds, so the fields "01", "05", "3" stand for 65300 ms.
        final String[] strictStartTimeArr = SystemUtility.getTimeMinSecMsFormt(
                strictStart, "%02d:%02d:%01d").split(":");

        final String[] startTimeArr = SystemUtility.getTimeMinSecMsFormt(
                startMillis, "%02d:%02d:%01d").split(":");
        final String[] endTimeArr = SystemUtility.getTimeMinSecMsFormt(
                endMillis, "%02d:%02d:%01d").split(":");

        startMinEdit.setText(startTimeArr[0]);
        startSecEdit.setText(startTimeArr[1]);
        startMsEdit.setText(startTimeArr[2]);

        endMinEdit.setText(endTimeArr[0]);
        endSecEdit.setText(endTimeArr[1]);
        endMsEdit.setText(endTimeArr[2]);

        // Focus starts on the start-minutes field with the cursor after its text.
        startMinEdit.requestFocus();
        startMinEdit.setSelection(startMinEdit.getText().length());

        // With lockEnd the end minutes and seconds are disabled and recomputed from the start plus
        // minDurationMillis; the end tenths field stays editable.
        if(lockEnd) {
            endMinEdit.setEnabled(false);
            endSecEdit.setEnabled(false);
            View.OnKeyListener keyListener = new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // The minMs variable holds the start minutes already converted to seconds. For
                    // start "02":"10" and minDurationMillis 5000, the end is (120 + 10) * 1000 +
                    // 5000 = 135000. Start tenths are ignored, and a parse failure leaves the
                    // remaining parts at 0.
                    int minMs = 0;
                    int secMs = 0;
                    try {
                        if(!TextUtils.isEmpty(startMinEdit.getText())){
                            minMs = Integer.valueOf(startMinEdit.getText()
                                    .toString())*60;
                        }
                        if(!TextUtils.isEmpty(startSecEdit.getText())){
                            secMs = Integer.valueOf(startSecEdit.getText()
                                    .toString());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    int endTimeMillis = (minMs + secMs)*1000 + minDurationMillis;
                    String[] endTimeArr = SystemUtility.getTimeMinSecFormt(
                            endTimeMillis).split(":");
                    endMinEdit.setText(endTimeArr[0]);
                    endSecEdit.setText(endTimeArr[1]);


                    // Returning false lets the EditText still handle the key. The listener fires
                    // on every key event in the two start fields, both down and up.
                    return false;
                }
            };
            startMinEdit.setOnKeyListener(keyListener);
            startSecEdit.setOnKeyListener(keyListener);

        }


        // Copies the strictStart fields into the three start inputs and records an analytics
        // event; the user still has to press OK.
        adjustStartBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(context, "CLICK_STRICT_TIME");
                startMinEdit.setText(strictStartTimeArr[0]);
                startSecEdit.setText(strictStartTimeArr[1]);
                startMsEdit.setText(strictStartTimeArr[2]);
            }
        });

        adjustEndBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(context, "CLICK_STRICT_TIME");
                endMinEdit.setText(strictStartTimeArr[0]);
                endSecEdit.setText(strictStartTimeArr[1]);
                endMsEdit.setText(strictStartTimeArr[2]);
            }
        });

        Button okBt = (Button) dialog.findViewById(R.id.bt_dialog_ok);
        okBt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The fields are checked in order: start min, sec, tenths, then end min, sec,
                // tenths. Only the first empty one gets a toast, a default of "00" or "0" and
                // focus, and the dialog stays open for another try.
                if (TextUtils.isEmpty(startMinEdit.getText())) {
                    ToastUtil.show(R.string.input_cannot_empty);
                    startMinEdit.requestFocus();
                    startMinEdit.setText("00");
                    startMinEdit.setSelection(startMinEdit.getText().length());
                } else if (TextUtils.isEmpty(startSecEdit.getText())) {
                    ToastUtil.show(R.string.input_cannot_empty);
                    startSecEdit.setText("00");
                    startSecEdit.setSelection(startSecEdit.getText().length());
                    startSecEdit.requestFocus();
                } else if (TextUtils.isEmpty(startMsEdit.getText())) {
                    ToastUtil.show(R.string.input_cannot_empty);
                    startMsEdit.setText("0");
                    startMsEdit.setSelection(startMsEdit.getText().length());
                    startMsEdit.requestFocus();
                } else if (TextUtils.isEmpty(endMinEdit.getText())) {
                    ToastUtil.show(R.string.input_cannot_empty);
                    endMinEdit.setText("00");
                    endMinEdit.setSelection(endMinEdit.getText().length());
                    endMinEdit.requestFocus();
                } else if (TextUtils.isEmpty(endSecEdit.getText())) {
                    ToastUtil.show(R.string.input_cannot_empty);
                    endSecEdit.setText("00");
                    endSecEdit.setSelection(endSecEdit.getText().length());
                    endSecEdit.requestFocus();
                } else if (TextUtils.isEmpty(endMsEdit.getText())) {
                    ToastUtil.show(R.string.input_cannot_empty);
                    endMsEdit.setText("0");
                    endMsEdit.setSelection(endMsEdit.getText().length());
                    endMsEdit.requestFocus();
                } else {
                    int startTime = 0;
                    int endTime = 0;

                    try {
                        boolean equalStart = false;
                        boolean equalEnd = false;

                        // A side whose three fields still match its initial text keeps its exact
                        // original millis. The fields only carry tenths, so an original of 65340
                        // could otherwise only come back as 65300 or 65400.
                        if (startMinEdit.getText().toString()
                                .equals(startTimeArr[0])
                                && startSecEdit.getText().toString()
                                        .equals(startTimeArr[1])
                                && startMsEdit.getText().toString()
                                        .equals(startTimeArr[2])) {
                            equalStart = true;
                        }

                        if (endMinEdit.getText().toString()
                                .equals(endTimeArr[0])
                                && endSecEdit.getText().toString()
                                        .equals(endTimeArr[1])
                                && endMsEdit.getText().toString()
                                        .equals(endTimeArr[2])) {
                            equalEnd = true;
                        }

                        // If neither side was edited, OK behaves like Cancel: it dismisses and
                        // calls cancelListener, and okListener is not called.
                        if (equalStart && equalEnd) {
							dialog.dismiss();

							if (cancelListener != null) {
								cancelListener.onClick(v);
							}

							return;
						}

						if(equalStart) {
							startTime = startMillis;
							// Rebuilds a time as (min * 60 + sec) * 1000 + tenths * 100. For
							// example "01", "05", "3" gives 65 * 1000 + 300 = 65300 ms.
							endTime = (Integer.valueOf(

									endMinEdit.getText()
											.toString()) * 60 + Integer.valueOf(endSecEdit.getText().toString())) * 1000
											+ Integer.valueOf(endMsEdit.getText().toString()) * 100;
						} else if(equalEnd) {
							startTime = (Integer.valueOf(startMinEdit
									.getText().toString()) * 60 + Integer.valueOf(startSecEdit.getText().toString())) * 1000
									+ Integer.valueOf(startMsEdit.getText().toString()) * 100;
							endTime = endMillis;
						} else {
							startTime = (Integer.valueOf(startMinEdit
									.getText().toString()) * 60 + Integer.valueOf(startSecEdit.getText().toString())) * 1000
									+ Integer.valueOf(startMsEdit.getText().toString()) * 100;

							endTime = (Integer.valueOf(

									endMinEdit.getText()
											.toString()) * 60 + Integer.valueOf(endSecEdit.getText().toString())) * 1000
											+ Integer.valueOf(endMsEdit.getText().toString()) * 100;
						}
                    } catch (Exception e) {
                        // Non-numeric text or a number outside the int range makes Integer.valueOf
                        // throw, which shows the invalid-input toast and leaves the dialog open.
                        e.printStackTrace();
                        ToastUtil.show(R.string.input_invalid);
                        return;
                    }

                    // The checks run in order: a start below minStartMillis, then an end beyond
                    // maxEndMillis, then a start at or after the end. With limits 0 to 10000 and
                    // both times at 4000, only the third fails. An unedited side is checked too.
                    if (startTime < minStartMillis) {
                        ToastUtil.show(R.string.duration_input_starttimeout_errinfo);
                        startMinEdit.requestFocus();
                        startMinEdit
                                .setSelection(startMinEdit.getText().length());
                    } else if (endTime > maxEndMillis) {
                        ToastUtil.show(R.string.duration_input_endtimeout_errinfo);
                        endMinEdit.requestFocus();
                        endMinEdit
                                .setSelection(endMinEdit.getText().length());
                    } else if (startTime >= endTime) {
                        ToastUtil.show(R.string.duration_input_startgtend_errinfo);
                        startMinEdit.requestFocus();
                        startMinEdit
                                .setSelection(startMinEdit.getText().length());
                    } else {
                        dialog.dismiss();

                        if (okListener != null) {
                            // The times go on the tag only when okListener is set; the analytics
                            // event is recorded even without a listener.
                            v.setTag(new int[] { startTime, endTime });
                            okListener.onClick(v);
                        }

                        // 统计消息
                        MobclickAgent.onEvent(VideoEditorApplication.getAppContext(),
                                "CLICK_TRIM_DURATION_INPUT_OK");
                    }
                }
            }
        });

        Button cancleBt = (Button) dialog.findViewById(R.id.bt_dialog_cancel);
        cancleBt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel dismisses and notifies cancelListener without any validation.
                dialog.dismiss();

                if (cancelListener != null) {
                    cancelListener.onClick(v);
                }
            }
        });

        dialog.show();

        return dialog;
    }

	public static Dialog showThemeTitleInputDialog(Context context,
			final View.OnClickListener okListener,
			final View.OnClickListener cancelListener, String titleName,
			String tailName) {
		// A null name disables its field instead of filling it, and focus goes to the title only
		// when a title name is given.
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_theme_title_input, null);
		final Dialog dialog = new BaseDialog(context, R.style.fade_dialog_style);
		dialog.setContentView(view);

		final EditText titleET = (EditText) dialog
				.findViewById(R.id.et_theme_title_input);
		final EditText tailET = (EditText) dialog
				.findViewById(R.id.et_theme_tail_input);

		TextView startLabelTV = (TextView) dialog.findViewById(R.id.start_label);
		TextView endLabelTV = (TextView) dialog.findViewById(R.id.end_label);
		// A colon is appended to each label's layout text; since the view is inflated fresh per
		// call, it is added only once.
		startLabelTV.setText(startLabelTV.getText() + ":");
		endLabelTV.setText(endLabelTV.getText() + ":");

		if (titleName != null) {
			titleET.setText(titleName);
			titleET.requestFocus();
			titleET.setSelection(titleET.getText().length());
		} else {
			titleET.setEnabled(false);
		}

		if (tailName != null) {
			tailET.setText(tailName);
		} else {
			tailET.setEnabled(false);
		}

		Button okBt = (Button) dialog.findViewById(R.id.bt_dialog_ok);
		okBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

				if (okListener != null) {
					// Both fields are returned as String[]{title, tail} on the OK view's tag; a
					// disabled field contributes whatever text its layout holds.
					v.setTag(new String[] { titleET.getText().toString(),
							tailET.getText().toString() });
					okListener.onClick(v);
				}

				// 统计消息
				MobclickAgent.onEvent(VideoEditorApplication.getAppContext(),
						"CLICK_THEME_TILTLE_INPUT_OK");
			}
		});

		Button cancleBt = (Button) dialog.findViewById(R.id.bt_dialog_cancel);
		cancleBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

				if (cancelListener != null) {
					cancelListener.onClick(v);
				}
			}
		});

		dialog.show();

		return dialog;
	}

	public static Dialog showLoginRewardsDialog(Context context, String title,
			String lastSecondDayTip, String tip, String content,
			String purchaseProTip, String expiredYesTip,
			String expiredNoTip, String closePushTip, String okTip,
			final View.OnClickListener okListener) {
		// Each optional text follows one rule: null leaves the view as the layout defines it, an
		// empty string hides it, and any other string is set and made visible.
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_login_rewards, null);
		final Dialog dialog = new BaseDialog(context, R.style.fade_dialog_style);
		dialog.setContentView(view);

		if (title != null) {
			TextView titleTV = (TextView) dialog
					.findViewById(R.id.tv_login_rewards_title);
			titleTV.setText(title);
		}

		TextView lastSecondDayTipTV = (TextView) dialog
				.findViewById(R.id.tv_login_rewards_last_second_day_tip);
		if (lastSecondDayTip != null) {
			if (lastSecondDayTip.length() == 0) {
				lastSecondDayTipTV.setVisibility(View.GONE);
			} else {
				lastSecondDayTipTV.setText(lastSecondDayTip);
				lastSecondDayTipTV.setVisibility(View.VISIBLE);
			}
		}

		TextView tipTV = (TextView) dialog
				.findViewById(R.id.tv_login_rewards_tip);
		if (tip != null) {
			if (tip.length() == 0) {
				tipTV.setVisibility(View.GONE);
			} else {
				tipTV.setText(tip);
				tipTV.setVisibility(View.VISIBLE);
			}
		}

		TextView contentTV = (TextView) dialog
				.findViewById(R.id.tv_login_rewards_content);
		if (content != null) {
			if (content.length() == 0) {
				contentTV.setVisibility(View.GONE);
			} else {
				contentTV.setText(content);
				contentTV.setVisibility(View.VISIBLE);
			}
		}

		TextView purchaseProTV = (TextView) dialog
				.findViewById(R.id.tv_login_rewards_purchase_pro_tip);
		if (purchaseProTip != null) {
			if (purchaseProTip.length() == 0) {
				purchaseProTV.setVisibility(View.GONE);
			} else {
				purchaseProTV.setText(purchaseProTip);
				purchaseProTV.setVisibility(View.VISIBLE);
			}
		}
		// The purchase tip forwards to the same okListener as the OK button, so the listener must
		// tell the two apart by view id.
		purchaseProTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (okListener != null) {
					okListener.onClick(v);
				}
			}
		});
		// Whatever purchaseProTip held, the purchase tip ends up hidden, which makes the listener
		// attached above unreachable for the user.
		purchaseProTV.setVisibility(View.GONE);

		RadioButton expiredYesRB = (RadioButton) dialog
				.findViewById(R.id.rb_login_rewards_expired_yes);
		if (expiredYesTip != null) {
			if (expiredYesTip.length() == 0) {
				expiredYesRB.setVisibility(View.GONE);
			} else {
				expiredYesRB.setText(expiredYesTip);
				expiredYesRB.setVisibility(View.VISIBLE);
			}
		}
		RadioButton expiredNoRB = (RadioButton) dialog
				.findViewById(R.id.rb_login_rewards_expired_no);
		if (expiredNoTip != null) {
			if (expiredNoTip.length() == 0) {
				expiredNoRB.setVisibility(View.GONE);
			} else {
				expiredNoRB.setText(expiredNoTip);
				expiredNoRB.setVisibility(View.VISIBLE);
			}
		}
		RadioGroup expiredRG = (RadioGroup) dialog
				.findViewById(R.id.rg_login_rewards_expired);
		// The radio group is hidden only when both answer texts are non-null and empty; any null
		// leaves it as the layout defines it.
		if (expiredYesTip != null && expiredNoTip != null) {
			if (expiredYesTip.length() == 0 && expiredNoTip.length() == 0) {
				expiredRG.setVisibility(View.GONE);
			} else {
				expiredRG.setVisibility(View.VISIBLE);
			}
		}

		CheckBox closePushCB = (CheckBox) dialog
				.findViewById(R.id.cb_login_rewards_close_push);
		if (closePushTip != null) {
			if (closePushTip.length() == 0) {
				closePushCB.setVisibility(View.GONE);
			} else {
				closePushCB.setText(closePushTip);
				closePushCB.setVisibility(View.VISIBLE);

				// The checkbox state is loaded from PrefUtil, defaulting to false, and only when
				// the checkbox has a label to show.
				if (PrefUtil.isLoginRewardsPushClosed(context, false)) {
					closePushCB.setChecked(true);
				} else {
					closePushCB.setChecked(false);
				}
			}
		}

		Button okBt = (Button) dialog
				.findViewById(R.id.bt_login_rewards_ok);
		if (okTip != null) {
			if (okTip.length() == 0) {
				okBt.setVisibility(View.GONE);
			} else {
				okBt.setText(okTip);
				okBt.setVisibility(View.VISIBLE);
			}
		}
		// OK forwards without dismissing, so the caller must close the returned dialog, for
		// example after reading the checkbox and radio state.
		okBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (okListener != null) {
					okListener.onClick(v);
				}
			}
		});

		dialog.show();

		return dialog;
	}

	/**
	 * 对话框
	 * 
	 * @param context
	 * @param title
	 * @return
	 */
	public static Dialog showEditorClipMoreDialog(final Context context,
			String title, final View.OnClickListener rotateOrFFOrCountDownListener) {
		// Rotate, fast-forward and OK share one listener, which tells them apart by view id. Each
		// click forwards first and then dismisses. The title argument is not shown.
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_editor_clip_more, null);
		final Dialog dialog = new BaseDialog(context, R.style.fade_dialog_style);
		dialog.setContentView(view);

		RippleView rotateRV = (RippleView) dialog
				.findViewById(R.id.rv_edit_clip_rotate);
		RippleView ffRV = (RippleView) dialog
				.findViewById(R.id.rv_edit_clip_ff);
		Button okBtn = (Button) dialog.findViewById(R.id.bt_edit_clip_more_ok);

		rotateRV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (rotateOrFFOrCountDownListener != null) {
					rotateOrFFOrCountDownListener.onClick(v);
				}

				// The isShowing check skips the dismissal when the listener has already closed the
				// dialog.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});

		ffRV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (rotateOrFFOrCountDownListener != null) {
					rotateOrFFOrCountDownListener.onClick(v);
				}

				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});

		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (rotateOrFFOrCountDownListener != null) {
					rotateOrFFOrCountDownListener.onClick(v);
				}

				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});

		dialog.show();
		return dialog;
	}

	/**
	 * Shows a notice with a single acknowledge button that only dismisses it; nothing is reported
	 * back to the caller.
	 */
	public static Dialog showShareWeixinDialog(final Context context){
		View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_share_wei_xin_friend,
				null);
		final Dialog dialog = new BaseDialog(context,
				R.style.fade_dialog_style);
		dialog.setContentView(contentView);
		Button btKnow = (Button) dialog.findViewById(R.id.share_weixn_dialog_know);
		
		btKnow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (dialog!=null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
		
		dialog.show();
		return dialog;
	}
}
