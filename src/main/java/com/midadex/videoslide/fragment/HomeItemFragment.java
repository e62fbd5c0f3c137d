/*
 * Builds the home screen of the video editor. It shows a swipeable, auto-advancing banner of ads
 * fetched from the server, a grid of feature tiles and four tool buttons, and most of these open
 * another activity with intent extras saying what media to load and which editor mode to use.
 * onCreateView sizes the banner, wires the buttons and grid, and starts the ad request. 300 ms
 * later it starts two version checks whose callbacks may light the "new" badge on the material
 * tile. Clips coming back through onActivityResult, or restored after recreation from the saved
 * record path, are added to a new MediaDatabase project and handed to EditorActivity. The static
 * loadType is shared state: grid clicks set it, and every editor launch passes it on.
 */
package com.midadex.videoslide.fragment;

import app.main.MainActivity2;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.midadex.videoslide.UserPrefs;
import com.midadex.videoslide.VideoEditorApplication;
import com.midadex.videoslide.R;
import com.midadex.videoslide.activity.BaseFragment;
import com.midadex.videoslide.activity.CameraActivity;
import com.midadex.videoslide.activity.EditorActivity;
import com.midadex.videoslide.activity.EditorChooseActivityNew;
import com.midadex.videoslide.activity.MaterialActivity;
import com.midadex.videoslide.activity.MyStudioActivity;
import com.midadex.videoslide.bean.HomeAdvViewBean;
import com.midadex.videoslide.loader.ThumbnailLoader;
import com.midadex.videoslide.effect.ClipFilterParams;
import com.midadex.videoslide.network.ApiClient;
import com.midadex.videoslide.loader.ClipLoadTask;
import com.midadex.videoslide.loader.MaterialStoreConfig;
import com.midadex.videoslide.network.callback.LoadCallback;
import com.midadex.videoslide.media.EffectFactory;
import com.midadex.videoslide.media.StoragePaths;
import com.midadex.videoslide.event.Event;
import com.midadex.videoslide.event.EventBus;
import com.midadex.videoslide.event.EventListener;
import com.midadex.videoslide.tool.AdDialog;
import com.midadex.videoslide.tool.LogUtil;
import com.midadex.videoslide.tool.PrefUtil;
import com.midadex.videoslide.tool.ToastUtil;
import com.midadex.videoslide.util.CameraUtil;
import com.midadex.videoslide.util.DeviceUtil;
import com.midadex.videoslide.util.DialogHelper;
import com.midadex.videoslide.util.FileUtil;
import com.midadex.videoslide.util.ImageOptionsFactory;
import com.midadex.videoslide.util.PermissionUtil;
import com.midadex.videoslide.view.GridLayout;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.SoundEntity;

/**
 * Serves as click listener for the four tool buttons, as touch listener for the ad flipper, and as
 * animation listener whose start callback keeps the banner's indicator dots in step with the ad
 * being shown.
 */
public class HomeItemFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener, Animation.AnimationListener {

	/**
	 * Static, so every instance shares it. Grid tiles 0, 1 and 4 overwrite it, and each
	 * EditorActivity launch from this class forwards it as "load_type", so a value set here stays
	 * until another tile changes it.
	 */
	public static String loadType = ""; // 裁剪，压缩时的文件类型
	/**
	 * Set in onAttach before super runs, and used instead of getActivity() for most launches,
	 * analytics events and animation loading.
	 */
	public Activity activity;
	private HomeAdvAdapter advAdapter;
	/**
	 * Filled by the ad request callback, or set to an empty list when the request fails.
	 * setupAdFlipper iterates it, so it is non-null whenever that runs.
	 */
	private List<HomeAdvViewBean> advList;
	private ViewFlipper advFlipper;
	private FrameLayout advView;
	/**
	 * The plain enter/exit pairs animate user swipes. The Auto pair is the default right-to-left
	 * transition for timed flips and is put back after every swipe.
	 */
	private Animation enterLeftToRightAnim, exitLeftToRightAnim, enterRightToLeftAnim, exitRightToLeftAnim, enterRightToLeftAutoAnim, exitRightToLeftAutoAnim;
	/**
	 * X position of the last ACTION_DOWN on the banner, compared with the ACTION_UP position to
	 * tell swipes from taps.
	 */
	private float touchDownX;
	private LinearLayout advIndicatorLayout;
	private com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions;
	private Button ultraCutButton;
	private ImageView ultraCutNew;
	private Button fastTrimButton, compressVideoButton, videoToMp3Button;
	/**
	 * Static so that a record path restored from saved state is turned into a project only once
	 * per process, even if the fragment is recreated again.
	 */
	private static boolean recordHandled = false;
	/**
	 * Path of the recorded clip. It is saved in onSaveInstanceState and cleared to empty once an
	 * editor has been opened.
	 */
	private String recordPath;
	private String deviceId;
	/**
	 * Created in onCreateView on the thread that inflates the view. Every network callback that
	 * touches views posts through it.
	 */
	private Handler handler;
	private final String TAG = "HomeItemFragment";
	private final int MODE_PHOTO = 1, MODE_VIDEO = 2, MODE_RECORD = 3, MODE_STORE = 4;
	private AdRefreshListener adRefreshListener = new AdRefreshListener();
	private GridLayout gridLayout;
	/**
	 * Icon and title arrays are parallel and indexed by grid position. The full arrays add a sixth
	 * app-store tile at index 5.
	 */
	private int[] allIcons = { R.drawable.home_edit, R.drawable.home_video, R.drawable.home_camera,
			R.drawable.home_store, R.drawable.home_studio, R.drawable.home_appwall };
	private int[] basicIcons = { R.drawable.home_edit, R.drawable.home_video, R.drawable.home_camera,
			R.drawable.home_store, R.drawable.home_studio };
	private int[] allTitles = { R.string.home_adv_edit, R.string.home_photo_movie, R.string.home_record_video,
			R.string.material_new_shop_title, R.string.home_my_studio, R.string.home_app_store };
	private int[] basicTitles = { R.string.home_adv_edit, R.string.home_photo_movie, R.string.home_record_video,
			R.string.material_new_shop_title, R.string.home_my_studio };
	/**
	 * Chosen in initGridLayout: false for the lite build, which then shows five tiles instead of
	 * six.
	 */
	private boolean isFullMode = false;
	private FrameLayout.LayoutParams newIconParams = null;
	private ImageView myStudioIcon;
	private int iconSize = 0;
	private int iconPadding = 0;

	private LinearLayout.LayoutParams leftLineParams = null;
	private LinearLayout.LayoutParams rightLineParams = null;
	private int lineMargin = 0;
	private LinearLayout.LayoutParams topLineParams = null;
	private LinearLayout.LayoutParams bottomLineParams = null;

	/**
	 * Guards startIconAnimation so the bounce runs at most once per fragment instance, however
	 * many refresh events arrive.
	 */
	private boolean animationStarted = false;
	/**
	 * Kept in a field so the app-store tile's touch listener can reset and cancel a bounce that is
	 * still running.
	 */
	private TranslateAnimation touchAnimation = null;

	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		deviceId = DeviceUtil.getImei(activity);
		handler = new Handler();
		View view = inflater.inflate(R.layout.fragment_home_views, container, false);

		advView = (FrameLayout) view.findViewById(R.id.home_adv_view);
		int padding = this.getResources().getDimensionPixelSize(R.dimen.home_adview_padding);
		// Banner height starts at half the screen width, for example 540 px on a 1080 px wide
		// screen.
		int adheight = VideoEditorApplication.screenWidth / 2;
		LogUtil.info(null, "TEST-AAA adHeight:" + adheight);
		// The (int) cast applies only to the numerator product, so the division is integer
		// division that scales the half-width by 9/16 and the ratio of the two getScreenWidth
		// values. If both calls returned 1080 with adheight 540, this gives 5248800 / 17280 = 303.
		int tmpadheight = (int) (adheight * 9 * VideoEditorApplication.getScreenWidth(getActivity(), false) * 1.0f) / (VideoEditorApplication.getScreenWidth(getActivity(), true) * 16);
		LogUtil.info(null, "TEST-AAA tmpAdHeight:" + tmpadheight);
		// Despite its name this is the screen's height-to-width ratio, for example 1920 / 1080 ≈
		// 1.78.
		float densityDpi = VideoEditorApplication.screenHeight * 1.0f / VideoEditorApplication.screenWidth;
		// Only screens with a ratio of at most 1.5 shrink the banner. For a 768x1024 screen,
		// assuming both getScreenWidth calls return 768: adheight is 384 and tmpadheight is 216.
		// The factor 1024*9/(768*16) is 0.75, so the result is 384 - (int)(1.2 + 168*0.75) = 384 -
		// 127 = 257.
		if (densityDpi <= 1.5f) { 
			adheight = adheight - ((int) (1.2 + (adheight - tmpadheight) * (VideoEditorApplication.screenHeight * 9 * 1.0f / (VideoEditorApplication.screenWidth * 16))));
		}
		LogUtil.info(null, "TEST-AAA adHeight2:" + adheight);
		// The width is the full screen width, so the banner spans the screen, and the padding set
		// next falls inside that size.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(VideoEditorApplication.screenWidth, adheight);
		advView.setLayoutParams(layoutParams);
		advView.setPadding(padding, padding, padding, padding);
		advFlipper = (ViewFlipper) view.findViewById(R.id.home_advFlipper);
		gridLayout = (GridLayout) view.findViewById(R.id.home_gridlayout);
		// Scales a 130 px design size from a 1080 px wide layout to this screen: 1080 gives 130,
		// 720 gives 86.
		int normalIconWidth = VideoEditorApplication.screenWidth * 130 / 1080;
		LinearLayout.LayoutParams normalIconParams = new LinearLayout.LayoutParams(normalIconWidth, normalIconWidth);
		normalIconParams.gravity = Gravity.CENTER;
		ultraCutButton = (Button) view.findViewById(R.id.btn_ultra_cut);
		ultraCutNew = (ImageView) view.findViewById(R.id.ultra_cut_new);
		// The badge on the ultra-cut button stays until onClick for that button turns the
		// preference off.
		if (UserPrefs.isShowMultiTrimNew(activity)) {
			ultraCutNew.setVisibility(View.VISIBLE);
		} else {
			ultraCutNew.setVisibility(View.GONE);
		}
		fastTrimButton = (Button) view.findViewById(R.id.btn_fast_trim);
		compressVideoButton = (Button) view.findViewById(R.id.btn_compress_video);
		videoToMp3Button = (Button) view.findViewById(R.id.btn_video_to_mp3);

		ultraCutButton.setOnClickListener(this);
		fastTrimButton.setOnClickListener(this);
		compressVideoButton.setOnClickListener(this);
		videoToMp3Button.setOnClickListener(this);

		// Paired with unregisterAdRefresh in onDestroy, which runs either directly or through the
		// ad adapter's destroy.
		registerAdRefresh();
		// Options used by HomeAdvAdapter.getView for every banner image, with the default banner
		// drawable as placeholder.
		imageOptions = ImageOptionsFactory.createOptions(R.drawable.home_adv_default, true, true, true);
		initGridLayout();
		// Requests the first page of up to five ads. The flipper is filled later, from the
		// callback.
		loadAdData(1, 5, view);
		// 延迟300ms检测素材更新信息
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Both checks start from one delayed task. Each callback's badge test also reads
				// version codes the other check may already have stored, so the order in which the
				// replies arrive decides which comparison sees every value up to date.
				checkMaterialUpdate();
				checkThemeUpdate();
			}
		}, 300);
		return view;
	}

	/**
	 * Sizes grid icons from the screen width, picks five or six tiles, installs the adapter and
	 * the click listener, and in full mode styles the child at index 5. On a 1080 px wide screen
	 * this gives iconSize 150, iconPadding 8 and lineMargin 1080*30/1440 = 22 after integer
	 * truncation.
	 */
	private void initGridLayout() {
		this.iconSize = VideoEditorApplication.screenWidth * 150 / 1080;
		this.iconPadding = VideoEditorApplication.screenWidth * 8 / 1080;
		this.lineMargin = VideoEditorApplication.screenWidth * 30 / 1440;
		this.newIconParams = new FrameLayout.LayoutParams(this.iconSize, this.iconSize);
		this.newIconParams.gravity = Gravity.CENTER;
		// 判断是否是全功能模式
		if (VideoEditorApplication.isLiteVersion()) {
			this.isFullMode = false;
		} else {
			this.isFullMode = true;
		}

		// The adapter builds a fresh view for each position. getCount returns the length of the
		// icon array in use, which keeps the icon and title lookups below in range.
		gridLayout.setGridAdapter(new GridLayout.GridAdapter() {

			@Override
			public View getView(final int position) {

				ViewGroup rl = (ViewGroup) LayoutInflater.from(HomeItemFragment.this.getActivity()).inflate(R.layout.actions_item, null);
				LinearLayout layoutActionItem = (LinearLayout) rl.findViewById(R.id.ll_action_item);
				LinearLayout layoutAppStore = (LinearLayout) rl.findViewById(R.id.ll_app_store);
				ImageView iv = (ImageView) rl.findViewById(R.id.grid_iv);
				ImageView ivNew = (ImageView) rl.findViewById(R.id.grid_new);
				TextView tv = (TextView) rl.findViewById(R.id.grid_tv);
				View rightLine = rl.findViewById(R.id.grid_right_line);
				View rightBottomLine = rl.findViewById(R.id.grid_right_bottom_line);
				View bottomLine = rl.findViewById(R.id.grid_bottom_line);
				View bottomLeftLine = rl.findViewById(R.id.grid_bottom_left_line);
				View bottomRightLine = rl.findViewById(R.id.grid_bottom_right_line);

				// Each cell copies the four divider layout params and adds lineMargin on one side,
				// so the dividers stop short of the cell edges. The shared fields end up holding
				// the last cell's params.
				HomeItemFragment.this.topLineParams = new LinearLayout.LayoutParams(rightLine.getLayoutParams());
				HomeItemFragment.this.topLineParams.topMargin = HomeItemFragment.this.lineMargin;
				rightLine.setLayoutParams(HomeItemFragment.this.topLineParams);
				HomeItemFragment.this.bottomLineParams = new LinearLayout.LayoutParams(rightBottomLine.getLayoutParams());
				HomeItemFragment.this.bottomLineParams.bottomMargin = HomeItemFragment.this.lineMargin;
				rightBottomLine.setLayoutParams(HomeItemFragment.this.bottomLineParams);
				HomeItemFragment.this.leftLineParams = new LinearLayout.LayoutParams(bottomLeftLine.getLayoutParams());
				HomeItemFragment.this.leftLineParams.leftMargin = HomeItemFragment.this.lineMargin;
				bottomLeftLine.setLayoutParams(HomeItemFragment.this.leftLineParams);
				HomeItemFragment.this.rightLineParams = new LinearLayout.LayoutParams(bottomRightLine.getLayoutParams());
				HomeItemFragment.this.rightLineParams.rightMargin = HomeItemFragment.this.lineMargin;
				bottomRightLine.setLayoutParams(HomeItemFragment.this.rightLineParams);

				if (HomeItemFragment.this.isFullMode) {
					iv.setImageResource(HomeItemFragment.this.allIcons[position]);
					tv.setText(HomeItemFragment.this.getResources().getString(HomeItemFragment.this.allTitles[position]));
				} else {
					iv.setImageResource(HomeItemFragment.this.basicIcons[position]);
					tv.setText(HomeItemFragment.this.getResources().getString(HomeItemFragment.this.basicTitles[position]));
				}
				// 素材仓库的new显示逻辑
				ivNew.setTag("ic_new" + position);
				// Only the material-store tile at position 3 can show the badge. Its "ic_new3" tag
				// lets the version-check callbacks find it later with findViewWithTag.
				if (position == 3 && PrefUtil.getBoolean(VideoEditorApplication.materialNewTipKey)) {
					ivNew.setVisibility(View.VISIBLE);
				} else {
					ivNew.setVisibility(View.GONE);
				}

				// Cells sit three to a row, so positions 2 and 5 form the last column and draw no
				// right divider. Positions 0 and 1 use the divider with a top margin, and 3 and 4
				// the one with a bottom margin.
				if (position % 3 == 2) { // 第三列
					rightLine.setVisibility(View.GONE);
					rightBottomLine.setVisibility(View.GONE);
				} else if (position == 0 || position == 1) { // 第一排
					rightLine.setVisibility(View.VISIBLE);
					rightBottomLine.setVisibility(View.GONE);
				} else {
					rightLine.setVisibility(View.GONE);
					rightBottomLine.setVisibility(View.VISIBLE);
				}

				// Horizontal dividers appear only under the first row: position 0 gets the
				// left-margined line, 1 the full line and 2 the right-margined line.
				if (position > 2) { // 非第一排
					bottomLine.setVisibility(View.GONE);
					bottomLeftLine.setVisibility(View.GONE);
					bottomRightLine.setVisibility(View.GONE);
				} else if (position == 0) {
					bottomLine.setVisibility(View.GONE);
					bottomLeftLine.setVisibility(View.VISIBLE);
					bottomRightLine.setVisibility(View.GONE);
				} else if (position == 1) {
					bottomLine.setVisibility(View.VISIBLE);
					bottomLeftLine.setVisibility(View.GONE);
					bottomRightLine.setVisibility(View.GONE);
				} else {
					bottomLine.setVisibility(View.GONE);
					bottomLeftLine.setVisibility(View.GONE);
					bottomRightLine.setVisibility(View.VISIBLE);
				}

				// In full mode the sixth cell swaps the normal action layout for the app-store
				// layout. In lite mode position 5 never exists.
				if (HomeItemFragment.this.isFullMode) {
					if (position == 5) {
						layoutActionItem.setVisibility(View.GONE);
						layoutAppStore.setVisibility(View.VISIBLE);
						layoutAppStore.setOnTouchListener(new View.OnTouchListener() {

							@Override
							public boolean onTouch(View v, MotionEvent event) {
								// Touching the app-store cell stops any running icon bounce.
								// Returning false leaves the touch unconsumed, so the grid still
								// receives the click.
								if (HomeItemFragment.this.touchAnimation != null) {
									HomeItemFragment.this.touchAnimation.reset();
									HomeItemFragment.this.touchAnimation.cancel();
								}
								return false;
							}
						});
					} else {
						layoutActionItem.setVisibility(View.VISIBLE);
						layoutAppStore.setVisibility(View.GONE);
					}
				}
				return rl;
			}

			@Override
			public int getCount() {
				return HomeItemFragment.this.isFullMode ? HomeItemFragment.this.allIcons.length : HomeItemFragment.this.basicIcons.length;
			}
		});

		gridLayout.setOnItemClickListener(new GridLayout.OnItemClickListener() {

			@Override
			public void onItemClick(View view, int position) {
				// Delegates to onGridItemClick, which switches on the same position values used by
				// the adapter.
				onGridItemClick(view, position);
			}
		});

		// Requires the grid to have built its children during setGridAdapter, since child 5, the
		// app-store cell, is fetched right after.
		if (this.isFullMode) {
			ViewGroup vgApp = (ViewGroup) gridLayout.getChildAt(5);
			this.myStudioIcon = (ImageView) vgApp.findViewById(R.id.imageview);
			// The bounce starts here only when the change-log preference says so. Otherwise it
			// waits for the refresh event handled by AdRefreshListener.
			if (UserPrefs.isClickChangeLog(getActivity())) {
				startIconAnimation(this.myStudioIcon);
			}
			this.myStudioIcon.setLayoutParams(this.newIconParams);
			this.myStudioIcon.setPadding(this.iconPadding, this.iconPadding, this.iconPadding, this.iconPadding);
			this.myStudioIcon.setTag("imageview");
			vgApp.findViewById(R.id.newtip_area).setTag("newtip");
		}
	}

	/**
	 * Event type 22 is the only one AdRefreshListener acts on. The same listener object must be
	 * passed when unregistering.
	 */
	private void registerAdRefresh() {
		EventBus.getInstance().register(22, adRefreshListener);
	}

	private void unregisterAdRefresh() {
		EventBus.getInstance().unregister(22, adRefreshListener);
	}

	/**
	 * Builds the bounce on the handler's thread and starts it on the given view, at most once per
	 * fragment. The icon moves up by 16% of its parent's height over 600 ms and repeats 3 times in
	 * reverse. That makes four legs (up, down, up, down), 2400 ms in total, ending where it began.
	 */
	private void startIconAnimation(final ImageView imageView) {
		if (!this.animationStarted) {
			this.animationStarted = true;
			// The worker thread only posts to the handler, so the animation itself is always built
			// and started on the handler's thread.
			new Thread(new Runnable() {

				@Override
				public void run() {
					HomeItemFragment.this.handler.post(new Runnable() {

						@Override
						public void run() {
							HomeItemFragment.this.touchAnimation = new TranslateAnimation(
									Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
									Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -0.16f);
							HomeItemFragment.this.touchAnimation.setDuration(600);
							HomeItemFragment.this.touchAnimation.setStartTime(0);
							HomeItemFragment.this.touchAnimation.setRepeatCount(3);
							HomeItemFragment.this.touchAnimation.setRepeatMode(Animation.REVERSE);
							imageView.startAnimation(HomeItemFragment.this.touchAnimation);
						}
					});
				}
			}).start();
		}
	}

	/**
	 * Asks ApiClient for one page of ads and stores the result in advList. If the list is
	 * non-empty, the adapter and flipper are then built on the handler's thread.
	 */
	private void loadAdData(int curPage, int pageSize, final View rootView) {
		ApiClient.requestAds(curPage, pageSize, new LoadCallback() {

			@Override
			public void onSuccess(Object modelObj) {
				// The model object is cast to a list of HomeAdvViewBean. An empty list leaves the
				// banner without pages and without a touch listener.
				advList = (List<HomeAdvViewBean>) modelObj;
				if (advList.size() > 0) { // 填充数据
					// Posting moves the view work onto the handler's thread, whatever thread the
					// callback arrives on.
					handler.post(new Runnable() {

						@Override
						public void run() {
							advAdapter = new HomeAdvAdapter(activity, advList);
							setupAdFlipper(rootView);
						}
					});
				}
			}

			@Override
			public void onFailed(String errorMsg) {
				// A failed request leaves an empty list and no adapter, so setupAdFlipper never
				// runs and the banner stays empty.
				advList = new ArrayList<HomeAdvViewBean>();
			}
		});
	}

	/**
	 * Set in setupAdFlipper when more than one ad has loaded. It gates timed flipping, indicator
	 * dots and swipe handling.
	 */
	private boolean hasMultipleAds = false;

	/**
	 * Adds one page per ad and loads the six animations. With two or more ads it flips every 3000
	 * ms and builds one indicator dot per page. A single ad gets a static page with no dots, but
	 * its touch listener is still set so a tap can open it.
	 */
	private void setupAdFlipper(View rootView) {
		if (advList != null && advList.size() > 1) {
			hasMultipleAds = true;
		}
		for (int i = 0; i < advList.size(); i++) {
			View item = advAdapter.getView(i, null, null);
			advFlipper.addView(item);
		}

		advIndicatorLayout = (LinearLayout) rootView.findViewById(R.id.adv_ind);

		enterLeftToRightAnim = AnimationUtils.loadAnimation(activity, R.anim.enter_lefttoright);
		exitLeftToRightAnim = AnimationUtils.loadAnimation(activity, R.anim.exit_lefttoright);
		enterRightToLeftAnim = AnimationUtils.loadAnimation(activity, R.anim.enter_righttoleft);
		exitRightToLeftAnim = AnimationUtils.loadAnimation(activity, R.anim.exit_righttoleft);
		enterRightToLeftAutoAnim = AnimationUtils.loadAnimation(activity, R.anim.enter_righttoleft_auto);
		exitRightToLeftAutoAnim = AnimationUtils.loadAnimation(activity, R.anim.exit_righttoleft_auto);

		if (hasMultipleAds) {
			advFlipper.setAutoStart(true);
			advFlipper.setInAnimation(enterRightToLeftAutoAnim);
			advFlipper.setOutAnimation(exitRightToLeftAutoAnim);
			// Only the in-animation reports to this fragment, so onAnimationStart runs once per
			// flip to repaint the dots.
			advFlipper.getInAnimation().setAnimationListener(this);
			advFlipper.setFlipInterval(3000);
			advFlipper.setAnimationCacheEnabled(false);

			if (advFlipper.isAutoStart() && !advFlipper.isFlipping()) {
				advFlipper.startFlipping();
			}

			// One dot per flipper child. The dot at getDisplayedChild() is drawn selected, so
			// three ads give three dots with the current one highlighted.
			for (int i = 0; i < advFlipper.getChildCount(); i++) {
				ImageView imageView = new ImageView(activity);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				if (i == advFlipper.getDisplayedChild()) {
					imageView.setImageResource(R.drawable.home_adv_indictor_select);
				} else {
					imageView.setImageResource(R.drawable.home_adv_indictor_normal);
				}
				imageView.setPadding(5, 0, 5, 0);
				advIndicatorLayout.addView(imageView);
			}
		}
		advFlipper.setOnTouchListener(this);
	}

	/**
	 * After recreation, restores the record path. If no restored path has been handled in this
	 * process yet, it builds a project from that path and opens the editor. The bundle entry is
	 * then blanked and recordHandled set, so a later recreation does not open the editor twice.
	 */
	@Override
	public void onActivityCreated(Bundle savedState) {
		LogUtil.info(TAG, "onActivityCreated===>" + savedState);
		super.onActivityCreated(savedState);
		if (savedState != null) {
			recordPath = savedState.getString("recordPath");
			if (recordHandled == false) {
				if (recordPath != null && !"".equals(recordPath)) {
					addClipAndOpenEditor(recordPath);
					savedState.putString("recordPath", "");
					recordHandled = true;
				}
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		LogUtil.info(TAG, "onSaveInstanceState===>");
		super.onSaveInstanceState(outState);
		outState.putString("recordPath", recordPath);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		LogUtil.info(TAG, "isVisibleToUser=" + isVisibleToUser);
		// Sends the main-page analytics event each time the page becomes visible, except when the
		// app language code is exactly "zh-CN".
		if (isVisibleToUser && !VideoEditorApplication.languageCode.equals("zh-CN")) { // 统计
			com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "INTO_MAINPAGE");
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onPause() {
		LogUtil.info(TAG, "onPause");
		super.onPause();
	}

	@Override
	public void onResume() {
		LogUtil.info(TAG, "onResume");
		super.onResume();
	}

	/**
	 * Returns a file Uri for a new MP4 in an X_VIDEO folder under the public Movies directory,
	 * named VID_ plus a yyyyMMdd_HHmmss timestamp. It returns null when external storage is not
	 * mounted or the folder can neither be found nor created.
	 */
	public Uri createVideoOutputUri() {
		Uri tempUri = null;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "X_VIDEO");
			if (path.exists() || path.mkdirs()) {
				String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
				File tempVideo = new File(path.getPath() + File.separator + "VID_" + timeStamp + ".mp4");
				// A file from the same second would have the same name, so it is deleted first.
				// Only the Uri is returned; no file is written here.
				if (tempVideo.exists()) {
					tempVideo.delete();
				}
				tempUri = Uri.fromFile(tempVideo);
			}
		}
		return tempUri;
	}

	/**
	 * Uses the capture Uri shared through MainActivity2, creating it on demand. It returns an
	 * empty string rather than null when no Uri can be made or the Uri has no path, and callers
	 * pass the result to FileUtil.isValidPath before using it.
	 */
	private String getRecordPath() {
		if (MainActivity2.captureUri == null) {
			MainActivity2.captureUri = createVideoOutputUri();
			if (MainActivity2.captureUri == null) {
				return "";
			}
		}
		if (MainActivity2.captureUri.getPath() != null)
			return MainActivity2.captureUri.getPath();
		else
			return "";
	}

	/**
	 * A null path leaves the previous capture Uri in place. Otherwise the path string is parsed
	 * into a Uri as it is.
	 */
	private void setRecordPath(String path) {
		if (path != null) {
			MainActivity2.captureUri = Uri.parse(path);
		}
	}

	/**
	 * Handles three cases in order. Result code 11090 with data carries lists of captured clips to
	 * build a project from. Any result with null data for request 2 takes the clip from the shared
	 * capture Uri. Request 2 with a data Uri resolves that Uri to a file path. Every case that
	 * gets a usable clip ends in EditorActivity.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 11090 && data != null) {
			// The output folder is created first because MediaDatabase is constructed with that
			// directory and the project id.
			String projPath = StoragePaths.getOutputPath(3);
			String basePath = VideoEditorApplication.getProjectId();

			File dirFile = new File(projPath);
			if (!dirFile.exists()) {
				dirFile.mkdirs();
			}
			MediaDatabase dbHelper = new MediaDatabase(projPath, basePath);

			Bundle bundle = data.getExtras();
			// The path, filter and sound lists are read by the same index, so the filter and sound
			// lists need at least as many entries as the path list. A null sound entry just leaves
			// that clip without camera audio.
			ArrayList<String> listFilePaths = bundle.getStringArrayList("capture_data_path");
			ArrayList<Integer> listFilters = bundle.getIntegerArrayList("capture_data_filter");
			List<SoundEntity> list = (List<SoundEntity>) bundle.getSerializable("capture_data_sound");

			for (int i = 0; i < listFilePaths.size(); i++) {
				MediaClip clip = dbHelper.addClipEntity(listFilePaths.get(i));
				if (clip != null) {
					// Each clip gets the filter recorded with it, applied across its whole length
					// through applyFilter.
					applyFilter(clip, listFilters.get(i));
					SoundEntity soundInfo = list.get(i);
					if (soundInfo != null) {
						clip.videoSound = soundInfo;
						// One clip with a sound entry is enough to mark the whole project as
						// having camera audio.
						dbHelper.isCameraAudio = true;
					}
				}
			}
			Intent it = new Intent(getActivity(), EditorActivity.class);
			Bundle mData = new Bundle();
			mData.putString("load_type", loadType);
			mData.putString("editor_type", "editor_video");
			mData.putSerializable("serializableImgData", dbHelper);
			it.putExtras(mData);
			// Only the first clip's path goes into the playlist, with index 0 selected.
			ArrayList<String> playList = new ArrayList<String>();
			if (dbHelper.getClipArray().size() > 0) {
				playList.add(dbHelper.getClipArray().get(0).path);
			}
			it.putExtra("selected", 0);
			it.putExtra("playlist", playList);
			it.putExtra("is_from_editor_choose", true);
			startActivity(it);
			// Clearing the shared Uri and recordPath means the next recording gets a new output
			// file.
			MainActivity2.captureUri = null;
			recordPath = "";
		} else if (data == null) {
			if (requestCode == 2) {
				String filePath = getRecordPath();
				if (FileUtil.isValidPath(filePath)) {
					// Synchronized on the application object, so this project build cannot overlap
					// with other code that locks the same instance.
					synchronized (VideoEditorApplication.getInstance()) {
						addClipAndOpenEditor(filePath);
					}
				}
			}
		} else if (2 == requestCode && data.getData() != null) {
			// The resolved path is stored as the capture Uri before it is validated.
			String filePath = FileUtil.getPathFromUri(getActivity(), data.getData());
			setRecordPath(filePath);
			if (FileUtil.isValidPath(filePath)) {
				// A path that still starts with "content" is looked up in MediaStore for its DATA
				// column. An empty cursor, or one without columns, ends the method without opening
				// the editor.
				if (filePath.startsWith("content")) {
					Uri videoUri = Uri.parse(filePath);
					String[] proj = { MediaStore.Video.Media.DATA };
					Cursor cursor = getActivity().getContentResolver().query(videoUri, proj, null, null, null);
					if (cursor.getCount() == 0 || cursor.getColumnCount() == 0) {
						cursor.close();
						return;
					}
					int column_index = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
					cursor.moveToFirst();
					String tempstr = filePath;
					filePath = cursor.getString(column_index);
					cursor.close();
					LogUtil.info("HOMEVIDEOEDIT", "record video path: " + tempstr);
					LogUtil.info("HOMEVIDEOEDIT", "real video path: " + filePath);
				}
				// A ClipLoadTask is constructed for the file and firstRun is set. The clip then
				// goes through the same add-and-open path as the other branches.
				new ClipLoadTask(getActivity(), new File(filePath));
				MainActivity2.firstRun = true;
				addClipAndOpenEditor(filePath);
			}
		}
	}

	/**
	 * Attaches a filter that runs from time 0 to 1E10, so it covers the whole clip. The filter id
	 * comes from EffectFactory for the given index.
	 */
	private void applyFilter(MediaClip clip, int filterIndex) {
		ClipFilterParams params = new ClipFilterParams();
		params.index = filterIndex;
		params.startTime = 0;
		params.endTime = 1E10f;
		params.filterId = EffectFactory.getFilterId(filterIndex);
		clip.setFxFilter(params);
	}

	/**
	 * Creates a new project in the output folder, adds the clip, and acts on addClip's result.
	 * Codes 1 to 5 show a toast, 6 shows the purchase dialog, and any other code opens
	 * EditorActivity with the project. For example, a result of 4 shows the clip-limit toast and
	 * the editor is not opened.
	 */
	private void addClipAndOpenEditor(String path) {
		String projPath = StoragePaths.getOutputPath(3);
		String basePath = VideoEditorApplication.getProjectId();
		File dirFile = new File(projPath);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		MediaDatabase dbHelper = new MediaDatabase(projPath, basePath);
		switch (dbHelper.addClip(path, loadType, true)) {
		case 1:
			ToastUtil.show(getResources().getString(R.string.too_big_video), -1, 1);
			break;
		case 2:
			ToastUtil.show(getResources().getString(R.string.unregnizeformat), -1, 1);
			break;
		case 3:
			ToastUtil.show(getResources().getString(R.string.unregnizeformat), -1, 1);
			break;
		case 4:
			ToastUtil.show(R.string.exceed_cliplimit, -1, 1);
			break;
		case 5:
			// Code 5 shows the same message for the "image" and "video" load types, and nothing
			// for any other type such as "image/video".
			if ("image".equals(loadType)) {
				ToastUtil.show(R.string.add_video_format, -1, 1);
			} else if ("video".equals(loadType)) {
				ToastUtil.show(R.string.add_video_format, -1, 1);
			}
			break;
		case 6:
			showProPurchaseDialog();
			break;
		// Any result outside 1 to 6 counts as success. The launch extras match the ones built in
		// onActivityResult.
		default:
			Intent it = new Intent(getActivity(), EditorActivity.class);
			Bundle mData = new Bundle();
			mData.putString("load_type", loadType);
			mData.putString("editor_type", "editor_video");
			mData.putSerializable("serializableImgData", dbHelper);
			it.putExtras(mData);
			ArrayList<String> playList = new ArrayList<String>();
			if (dbHelper.getClipArray().size() > 0) {
				playList.add(dbHelper.getClipArray().get(0).path);
			}
			it.putExtra("selected", 0);
			it.putExtra("playlist", playList);
			it.putExtra("is_from_editor_choose", true);
			startActivity(it);
			MainActivity2.captureUri = null;
			recordPath = "";
			break;
		}
	}

	/**
	 * Shows a cancelable tips dialog whose OK button opens the pro purchase flow with a
	 * percent-encoded tracking string. The OK label and the Cancel colour are changed after the
	 * dialog exists, so both buttons must be in the dialog's layout.
	 */
	public void showProPurchaseDialog() {
		com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "EDITORCHOOSE_4KVIDEO_PRO_CLICK");
		String btOkStr = getString(R.string.setting_purchase);
		String titleStr = getString(R.string.choose_4k_buypro_title);
		String detailStr = getString(R.string.choose_4k_buypro_content);
		Dialog mTipsDialog = DialogHelper.showCancelableTipsDialog(getActivity(), titleStr, detailStr, true, false, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "EDITORCHOOSE_4KVIDEO_PRO_BUY");
				String utmData = "";
				utmData = "utm_source%3D4kbanner%26utm_medium%3Dbanner";
				VideoEditorApplication.openProPurchase(getActivity(), utmData);
			}
		}, null);

		Button mOkBt = (Button) mTipsDialog.findViewById(R.id.bt_dialog_ok);
		mOkBt.setText(btOkStr);

		Button mCancelButton = (Button) mTipsDialog.findViewById(R.id.bt_dialog_cancel);
		mCancelButton.setTextColor(getResources().getColor(R.color.bt_dialog_cancel_color));
	}

	/**
	 * Maps grid positions to launches: 0 and 1 open the media chooser for video or photo editing,
	 * 2 the camera, 3 the material store and 4 the studio. Position 5 falls to default and does
	 * nothing here. Tiles 0, 1 and 4 set MainActivity2.firstRun only when they actually change the
	 * static loadType.
	 */
	public void onGridItemClick(View clickView, int position) {
		Intent intent = new Intent();
		final View v = clickView;
		switch (position) {
		case 0: // 制作专辑
			if (!loadType.equals("image/video")) {
				loadType = "image/video";
				MainActivity2.firstRun = true;
			}
			com.umeng.analytics.MobclickAgent.onEvent(activity, "CLICK_MAINMENU_MAKE_VIDEO_MAKE_VIDEO");
			intent.setClass(activity, EditorChooseActivityNew.class);
			intent.putExtra("type", "input");
			intent.putExtra("load_type", loadType);
			intent.putExtra("bottom_show", "true");
			intent.putExtra("editortype", "editor_video");
			activity.startActivity(intent);
			break;
		case 1: // 图片视频
			if (!loadType.equals("image")) {
				loadType = "image";
				MainActivity2.firstRun = true;
			}
			com.umeng.analytics.MobclickAgent.onEvent(activity, "CLICK_MAINMENU_MAKE_VIDEO_MAKE_MUSIC_PHOTOS");
			intent.setClass(activity, EditorChooseActivityNew.class);
			intent.putExtra("type", "input");
			intent.putExtra("load_type", loadType);
			intent.putExtra("bottom_show", "true");
			intent.putExtra("editortype", "editor_photo");
			activity.startActivity(intent);
			break;
		case 2: // 录像
			com.umeng.analytics.MobclickAgent.onEvent(activity, "CLICK_SHOOT_BY_MAIN_SCREEN");
			/******** 6.0权限管理 ***********/
			if (!PermissionUtil.hasPermission(activity, Manifest.permission.CAMERA)) {
				// 申请权限
				ActivityCompat.requestPermissions(getActivity(), new String[] { Manifest.permission.CAMERA }, 1);
				// Without camera permission, the request goes out with request code 1 and this
				// click does nothing more, so the user has to tap again after granting.
				return;
			}

			Intent mIntent = new Intent(getActivity(), CameraActivity.class);
			mIntent.setAction("com.midadex.videoslide.intent.action.CAMERA");

			// The camera check comes after the intent is built but before it is started, so a
			// device without a camera only sees a toast.
			if (!CameraUtil.hasCamera(activity)) {
				ToastUtil.show(R.string.camera_util_no_camera_tip);
				return;
			}
			activity.startActivity(mIntent);
			break;
		case 3: // 素材仓库
			// 改变new状态
			if (PrefUtil.getBoolean(VideoEditorApplication.materialNewTipKey)) {
				// Clearing the preference and hiding the badge in the clicked cell keeps it hidden
				// until a version check sets the flag again.
				PrefUtil.setBoolean(VideoEditorApplication.materialNewTipKey, false);
				ImageView newTip = (ImageView) v.findViewById(R.id.grid_new);
				newTip.setVisibility(View.GONE);
			}
			com.umeng.analytics.MobclickAgent.onEvent(activity, "CLICK_MAINMENU_MATERIALDOWNLOAD");
			startActivity(new Intent(getActivity(), MaterialActivity.class));
			break;
		case 4: // 我的工作室
			if (!loadType.equals("image/video")) {
				loadType = "image/video";
				MainActivity2.firstRun = true;
			}
			com.umeng.analytics.MobclickAgent.onEvent(activity, "CLICK_MAINMENU_MYSTUDIO");
			intent.setClass(activity, MyStudioActivity.class);
			intent.putExtra("type", "input");
			intent.putExtra("load_type", loadType);
			intent.putExtra("bottom_show", "true");
			intent.putExtra("editortype", "editor");
			activity.startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * All four tool buttons open EditorChooseActivityNew with load_type "video" and bottom_show
	 * "false". Only the editortype extra differs: multi_trim, trim, compress or mp3. The ultra-cut
	 * button also turns off its "new" preference and hides the badge.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.btn_ultra_cut:
			com.umeng.analytics.MobclickAgent.onEvent(activity, "Home_click_Ultracut");
			UserPrefs.setShowMultiTrimNew(activity, false);
			ultraCutNew.setVisibility(View.GONE);
			intent.setClass(activity, EditorChooseActivityNew.class);
			intent.putExtra("type", "input");
			intent.putExtra("load_type", "video");
			intent.putExtra("bottom_show", "false");
			intent.putExtra("editortype", "multi_trim");
			startActivity(intent);
			break;
		case R.id.btn_fast_trim:
			com.umeng.analytics.MobclickAgent.onEvent(activity, "CLICK_MAINMENU_QUICK_TRIM_BY_MAIN_SCREEN");
			intent.setClass(activity, EditorChooseActivityNew.class);
			intent.putExtra("type", "input");
			intent.putExtra("load_type", "video");
			intent.putExtra("bottom_show", "false");
			intent.putExtra("editortype", "trim");
			startActivity(intent);
			break;
		case R.id.btn_compress_video:
			com.umeng.analytics.MobclickAgent.onEvent(activity, "CLICK_MAINMENU_VIDEO_CONVERT_TO_VIDEO_COMPRESS");
			intent.setClass(activity, EditorChooseActivityNew.class);
			intent.putExtra("type", "input");
			intent.putExtra("load_type", "video");
			intent.putExtra("bottom_show", "false");
			intent.putExtra("editortype", "compress");
			startActivity(intent);
			break;
		case R.id.btn_video_to_mp3:
			com.umeng.analytics.MobclickAgent.onEvent(activity, "CLICK_MAINMENU_VIDEO_CONVERT_TO_MP3");
			intent.setClass(activity, EditorChooseActivityNew.class);
			intent.putExtra("type", "input");
			intent.putExtra("load_type", "video");
			intent.putExtra("bottom_show", "false");
			intent.putExtra("editortype", "mp3");
			startActivity(intent);
			break;
		}
	}

	/**
	 * Tells a swipe from a tap by the horizontal distance between down and up. More than 100 px to
	 * the right shows the previous ad, more than 100 px to the left the next, and under 30 px
	 * counts as a tap on the current ad; 30 to 100 px does nothing. For example, down at x=200 and
	 * up at x=350 is +150, a right swipe, while up at x=215 is +15, a tap.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean wasHandled = false;
		// Consuming ACTION_DOWN is what makes the flipper deliver the matching ACTION_UP to this
		// listener.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			wasHandled = true;
			touchDownX = event.getX();
			if (hasMultipleAds) {
				// Stops the parent from intercepting the rest of the gesture, so a swipe on the
				// banner stays with the flipper.
				advFlipper.getParent().requestDisallowInterceptTouchEvent(true);
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			wasHandled = true;
			float lastX = event.getX();
			if (hasMultipleAds && lastX - touchDownX > 100) {
				advFlipper.setInAnimation(enterLeftToRightAnim);
				advFlipper.setOutAnimation(exitLeftToRightAnim);
				advFlipper.getInAnimation().setAnimationListener(this);
				advFlipper.showPrevious();
				// Restarting the flipping starts the timed interval again from the swipe. The auto
				// animations are put back so the next timed flip again moves right to left.
				advFlipper.stopFlipping();
				advFlipper.startFlipping();
				advFlipper.setInAnimation(enterRightToLeftAutoAnim);
				advFlipper.setOutAnimation(exitRightToLeftAutoAnim);
			} else if (hasMultipleAds && lastX - touchDownX < -100) {
				advFlipper.setInAnimation(enterRightToLeftAnim);
				advFlipper.setOutAnimation(exitRightToLeftAnim);
				advFlipper.getInAnimation().setAnimationListener(this);
				advFlipper.showNext();
				advFlipper.stopFlipping();
				advFlipper.startFlipping();
				advFlipper.setInAnimation(enterRightToLeftAutoAnim);
				advFlipper.setOutAnimation(exitRightToLeftAutoAnim);
			} else if (Math.abs(lastX - touchDownX) < 30) {
				try {
					onAdClick((HomeAdvViewBean) advAdapter.getItem(advFlipper.getDisplayedChild()));
					com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "CLICK_HOMEITEM_AD_" + (advFlipper.getDisplayedChild() + 1));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return wasHandled;
	}

	@Override
	public void onAnimationEnd(Animation animation) {

	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	/**
	 * Runs when a page starts entering, once the flipper has moved its displayed child. It
	 * repaints every dot so only the one at that index is selected, which assumes the indicator
	 * layout holds one dot per flipper child.
	 */
	@Override
	public void onAnimationStart(Animation animation) {
		for (int i = 0; i < advFlipper.getChildCount(); i++) {
			ImageView indictor = (ImageView) advIndicatorLayout.getChildAt(i);
			if (i == advFlipper.getDisplayedChild()) {
				indictor.setImageResource(R.drawable.home_adv_indictor_select);
			} else {
				indictor.setImageResource(R.drawable.home_adv_indictor_normal);
			}
		}
	}

	/**
	 * Dispatches on the ad's type: 1 opens an activity, 2 shows AdDialog and 3 opens a URL. Any
	 * other type is ignored.
	 */
	private void onAdClick(HomeAdvViewBean bean) {
		switch (bean.type) {
		case 1: // Activity
			openActivityAd(bean);
			break;
		case 2: // Dialog
			showDialogAd(bean);
			break;
		case 3: // URL
			openUrlAd(bean);
			break;
		default:
			break;
		}
	}

	/**
	 * Logs an analytics event named after the upper-cased ad name, then sends an ACTION_VIEW
	 * intent for the trimmed advert URL. Exceptions, for example when no app handles the Uri, are
	 * caught and printed.
	 */
	private void openUrlAd(HomeAdvViewBean bean) {
		try {
			com.umeng.analytics.MobclickAgent.onEvent(activity, "CLICK_HOME_ADV_" + bean.name.toUpperCase());
			Uri uri = Uri.parse(bean.advert_url.trim());
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			intent.setData(uri);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showDialogAd(HomeAdvViewBean bean) {
		com.umeng.analytics.MobclickAgent.onEvent(activity, "CLICK_HOME_ADV_" + bean.name.toUpperCase());
		new AdDialog(activity, bean).show();
	}

	/**
	 * Reads advert_activity as an activity simple name, optionally followed by '@'-separated
	 * arguments, and launches com.midadex.videoslide.activity.<name> with extras built from those
	 * arguments. "MaterialActivity@music" gives categoryIndex 1 and the music title;
	 * "VSVideoDetailActivity@42" gives video_id 42 with from-type 1. Any exception, including a
	 * class that cannot be started, is caught and logged with the full class name.
	 */
	private void openActivityAd(HomeAdvViewBean bean) {
		try {
			com.umeng.analytics.MobclickAgent.onEvent(activity, "CLICK_HOME_ADV_" + bean.name.toUpperCase());

			Intent intent = new Intent();
			if (!TextUtils.isEmpty(bean.advert_activity)) { // 打开Activity
				String[] infos = null;
				if (bean.advert_activity.contains("@")) {
					infos = bean.advert_activity.split("@");
				} else {
					infos = new String[] { bean.advert_activity };
				}
				// The class is looked up only inside this app's activity package.
				intent.setClassName(activity, "com.midadex.videoslide.activity." + infos[0]);
				if (infos.length > 1) {
					Bundle bundle;
					// For "contest" and "feature", a language that is not "zh-CN" and does not
					// start with "ar" posts event 11 or 12 and returns before any launch.
					if (infos[1].equals("contest")) {
						if (!DeviceUtil.getLanguage(activity).equals("zh-CN")
							&& !DeviceUtil.getLanguage(activity).substring(0, 2).equals("ar")) {
							EventBus.getInstance().post(11, null);
							return;
						}
					} else if (infos[1].equals("feature")) {
						if (!DeviceUtil.getLanguage(activity).equals("zh-CN")
							&& !DeviceUtil.getLanguage(activity).substring(0, 2).equals("ar")) {
							EventBus.getInstance().post(12, null);
							return;
						}

					} else if (infos[1].equalsIgnoreCase("theme")) {
						bundle = new Bundle();
						bundle.putInt("categoryIndex", 0);
						bundle.putString("categoryTitle", getString(R.string.material_category_theme));
						intent.putExtras(bundle);
					} else if (infos[1].equalsIgnoreCase("audio") || infos[1].equalsIgnoreCase("sound")) {
						bundle = new Bundle();
						bundle.putInt("categoryIndex", 4);
						bundle.putString("categoryTitle", getString(R.string.material_category_audio));
						intent.putExtras(bundle);
					} else if (infos[1].equalsIgnoreCase("font")) {
						bundle = new Bundle();
						bundle.putInt("categoryIndex", 5);
						bundle.putString("categoryTitle", getString(R.string.material_category_font));
						intent.putExtras(bundle);
					} else if (infos[1].equalsIgnoreCase("textStyle")) {
						bundle = new Bundle();
						bundle.putInt("categoryIndex", 2);
						bundle.putString("categoryTitle", getString(R.string.config_text_toolbox_effect));
						intent.putExtras(bundle);
					} else if (infos[1].equalsIgnoreCase("music")) {
						bundle = new Bundle();
						bundle.putInt("categoryIndex", 1);
						bundle.putString("categoryTitle", getString(R.string.toolbox_music));
						intent.putExtras(bundle);
					} else if (infos[1].equalsIgnoreCase("musicType")) {
						bundle = new Bundle();
						bundle.putBoolean("pushOpen", true);
						bundle.putInt("category_type", Integer.parseInt(infos[2]));
						bundle.putString("category_title", infos[3]);
						intent.putExtras(bundle);
					} else if (infos[1].equalsIgnoreCase("sticker")) {
						bundle = new Bundle();
						bundle.putInt("categoryIndex", 3);
						bundle.putString("categoryTitle", getString(R.string.material_category_sticker));
						intent.putExtras(bundle);
					}
				}

				// A target named MainActivity is never started from here. For the two contest
				// screens, infos[1] is read as a numeric id.
				if (!infos[0].equals("MainActivity")) {
					if (infos[0].equals("VSContestVideoListActivity")) {
						Bundle bundle = new Bundle();
						bundle.putInt("contest_detail_from_type", 1);
						bundle.putInt("contest_id", Integer.valueOf(infos[1]));
						intent.putExtras(bundle);
					} else if (infos[0].equals("VSVideoDetailActivity")) {
						Bundle bundle = new Bundle();
						bundle.putInt("contest_video_detail_from_type", 1);
						bundle.putInt("video_id", Integer.valueOf(infos[1]));
						intent.putExtras(bundle);
					}
					activity.startActivity(intent);
				}
			}
		} catch (Exception e) {
			LogUtil.error("xxw3", "com.midadex.videoslide.activity." + bean.advert_activity + " There is no(路径不存在)");
			e.printStackTrace();
		}
	}

	/**
	 * Reacts only to event type 22 by bouncing myStudioIcon, which startIconAnimation allows once
	 * per fragment.
	 */
	private class AdRefreshListener implements EventListener {

		@Override
		public void onEvent(Event event) {
			switch (event.getType()) {
			case 22:
				startIconAnimation(myStudioIcon);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Supplies banner pages from the ad list. setupAdFlipper calls getView once per ad, and
	 * onTouch uses getItem with the flipper's displayed index, so page order must equal list
	 * order.
	 */
	class HomeAdvAdapter extends BaseAdapter {

		private List<HomeAdvViewBean> ads;
		private Context context;
		private ThumbnailLoader imageLoader;

		int[] positions = null;

		public HomeAdvAdapter(Context context, List<HomeAdvViewBean> ads) {
			this.context = context;
			this.ads = ads;
			this.imageLoader = new ThumbnailLoader(context);
		}

		@Override
		public int getCount() {
			return ads.size();
		}

		@Override
		public Object getItem(int position) {
			return ads.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new page is inflated on every call and convertView is ignored, since
			// setupAdFlipper builds each page only once.
			View view = LayoutInflater.from(context).inflate(R.layout.fragment_home_adv_flipper, null);
			ImageView advImage = (ImageView) view.findViewById(R.id.adv_image);
			HomeAdvViewBean bean = ads.get(position);
			// Ads without a picture URL show the default banner drawable. The rest load through
			// the application's image display with imageOptions.
			if (bean.pic_url != null) {
				VideoEditorApplication.getInstance().displayImage(bean.pic_url, advImage, imageOptions);
			} else {
				advImage.setImageDrawable(getResources().getDrawable(R.drawable.home_adv_default));
			}
			return view;
		}

		private void releaseLoader() {
			if (imageLoader != null) {
				imageLoader.clearCache();
			}
		}

		/**
		 * Clears the thumbnail cache and unregisters the refresh listener. onDestroy calls this,
		 * instead of unregistering directly, when ads have loaded.
		 */
		public void destroy() {
			releaseLoader();
			// 取消广告刷新通知
			unregisterAdRefresh();
		}
	}

	/**
	 * Exactly one of the two branches unregisters the refresh listener, depending on whether an ad
	 * adapter was ever created.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (advAdapter != null) {
			advAdapter.destroy();
		} else {
			unregisterAdRefresh();
		}
	}

	/**
	 * Fetches material update info and stores its version code in MaterialStoreConfig as the
	 * sticker code. It lights the material tile's badge when any server version code is newer than
	 * the one saved for the user, and records type, code and a need_update flag in the
	 * "material_update_info" preferences. A failed request only writes need_update false.
	 */
	private void checkMaterialUpdate() {
		final SharedPreferences must_update_share = VideoEditorApplication.getInstance().getSharedPreferences("material_update_info", 0);
		MaterialStoreConfig.fetchUpdateInfo(VideoEditorApplication.getInstance(), new LoadCallback() {

			@Override
			public void onSuccess(Object modelObj) {
				String str = (String) modelObj;
				LogUtil.debug("initMaterialUpdateInfo", str);
				JSONObject jsonObj;
				try {
					jsonObj = new JSONObject(str);

					int ver_type = jsonObj.getInt("material_type");
					int ver_code = jsonObj.getInt("ver_code");
					MaterialStoreConfig.stickerVerCode = ver_code;

					// The badge flag is persisted before posting, so grid cells built later also
					// show it. The post only updates the badge already on screen.
					if (MaterialStoreConfig.themeVerCode > UserPrefs.getThemeVerCode(getActivity()) ||
						MaterialStoreConfig.musicVerCode > UserPrefs.getMusicVerCode(getActivity()) ||
						MaterialStoreConfig.subtitleVerCode > UserPrefs.getSubtitleVerCode(getActivity()) ||
						MaterialStoreConfig.stickerVerCode > UserPrefs.getStickerVerCode(getActivity()) ||
						MaterialStoreConfig.soundVerCode > UserPrefs.getSoundVerCode(getActivity())) {
						PrefUtil.setBoolean(VideoEditorApplication.materialNewTipKey, true);
						handler.post(new Runnable() {

							@Override
							public void run() {
								ImageView ivNew = (ImageView) gridLayout.findViewWithTag("ic_new3");
								if (ivNew != null && ivNew.getVisibility() != View.VISIBLE) {
									ivNew.setVisibility(View.VISIBLE);
								}
							}
						});
					}

					// getInt reads the value committed before this edit, with the new code as
					// default, so the first run compares ver_code with itself and stores false. A
					// stored 5 and a received 7 give need_update true; a stored 7 and a received 7
					// give false.
					SharedPreferences.Editor editor = must_update_share.edit();
					editor.putInt("material_type", ver_type);
					editor.putInt("ver_code", ver_code);
					if (must_update_share.getInt("ver_code", ver_code) < ver_code) {
						editor.putBoolean("need_update", true);
					} else {
						editor.putBoolean("need_update", false);
					}
					editor.commit();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailed(String errorMsg) {
				SharedPreferences.Editor editor = must_update_share.edit();
				editor.putBoolean("need_update", false);
				editor.commit();
			}
		});
	}

	/**
	 * Fetches the theme, sound, music and subtitle version codes into MaterialStoreConfig and runs
	 * the same five-way comparison as checkMaterialUpdate. Failures are ignored, leaving the
	 * earlier codes in place.
	 */
	private void checkThemeUpdate() {
		MaterialStoreConfig.fetchVerCodes(VideoEditorApplication.getInstance(), new LoadCallback() {

			@Override
			public void onSuccess(Object modelObj) {
				try {
					JSONObject jsonObj = new JSONObject(String.valueOf(modelObj));

					// The codes are assigned one by one, so if a later key is absent the
					// JSONException comes after the earlier codes have already been stored.
					MaterialStoreConfig.themeVerCode = jsonObj.getInt("themeVerCode");
					MaterialStoreConfig.soundVerCode = jsonObj.getInt("soundVerCode");
					MaterialStoreConfig.musicVerCode = jsonObj.getInt("musicVerCode");
					MaterialStoreConfig.subtitleVerCode = jsonObj.getInt("subtitleVerCode");

					if (MaterialStoreConfig.themeVerCode > UserPrefs.getThemeVerCode(getActivity()) ||
						MaterialStoreConfig.musicVerCode > UserPrefs.getMusicVerCode(getActivity()) ||
						MaterialStoreConfig.subtitleVerCode > UserPrefs.getSubtitleVerCode(getActivity()) ||
						MaterialStoreConfig.stickerVerCode > UserPrefs.getStickerVerCode(getActivity()) ||
						MaterialStoreConfig.soundVerCode > UserPrefs.getSoundVerCode(getActivity())) {
						PrefUtil.setBoolean(VideoEditorApplication.materialNewTipKey, true);
						handler.post(new Runnable() {

							@Override
							public void run() {
								ImageView ivNew = (ImageView) gridLayout.findViewWithTag("ic_new3");
								if (ivNew != null && ivNew.getVisibility() != View.VISIBLE) {
									ivNew.setVisibility(View.VISIBLE);
								}
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailed(String errorMsg) {

			}
		});
	}
}
