package com.midadex.videoslide.support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The device, as far as the app needs one under Robolectric: mounted storage, the launcher intent,
 * window focus, and the activity stack (an activity that the app starts is created and shown;
 * one that finishes is destroyed and hands its result back). Tests and the start class use it.
 */
public class AppHost {

	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

	public AppHost() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 512 MB free on the storage card, in 4 KB blocks
		org.robolectric.shadows.ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 262144, 131072, 131072);
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA_ANY, true);
		// the device's Google account, which Google sign-in answers with
		shadowOf(android.accounts.AccountManager.get(org.robolectric.RuntimeEnvironment.getApplication()))
				.addAccount(new android.accounts.Account("ana.google@example.com", "com.google"));
		// the graphics library sets up its JNI class table at its first file decoding: here, on the main
		// thread as on a device, not at once on two of the app's decoding threads (which aborts the process)
		try {
			File png = File.createTempFile("host", ".png");
			try (FileOutputStream out = new FileOutputStream(png)) {
				Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			android.graphics.BitmapFactory.decodeFile(png.getPath());
			png.delete();
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		// the device's player reads the length of the file it is handed
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			long ms = lengthOf(android.net.Uri.parse(ReflectionHelpers.<String>getField(source, "dataSource")).getPath());
			return ms < 0 ? null : new ShadowMediaPlayer.MediaInfo((int) ms, 0);
		});
	}

	/** the length in ms of a media file as the device reads it (a WAV file's header, else the decoder's metadata), or -1 */
	private static long lengthOf(String path) {
		File file = new File(String.valueOf(path));
		if (!file.isFile()) return -1;
		try {
			javax.sound.sampled.AudioFileFormat wav = javax.sound.sampled.AudioSystem.getAudioFileFormat(file);
			return (long) (wav.getFrameLength() * 1000L / wav.getFormat().getFrameRate());
		} catch (javax.sound.sampled.UnsupportedAudioFileException | java.io.IOException notWav) {
			android.media.MediaMetadataRetriever retriever = new android.media.MediaMetadataRetriever();
			try {
				retriever.setDataSource(file.getPath());
				String d = retriever.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_DURATION);
				return d == null ? -1 : Long.parseLong(d);
			} catch (RuntimeException unknown) {
				return -1;
			} finally {
				try {
					retriever.release();
				} catch (java.io.IOException ignored) {
				}
			}
		}
	}

	/** the device has the YouTube app (joining a contest needs it) */
	public static void installYouTube() {
		android.content.pm.PackageInfo youtube = new android.content.pm.PackageInfo();
		youtube.packageName = "com.google.android.youtube";
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).installPackage(youtube);
	}

	/** starts the launcher activity as the home screen's icon does */
	public Activity launch(Class<? extends Activity> launcher) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return start(launcher, intent);
	}

	public Activity start(Class<? extends Activity> type, Intent intent) {
		intent.setComponent(new ComponentName("com.midadex.videoslide", type.getName()));
		if (!stack.isEmpty()) {
			ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
			top.pause();
			top.windowFocusChanged(false);
		}
		ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent).setup();
		stack.add(c);
		c.windowFocusChanged(true);
		settle();
		return top();
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	public int depth() {
		return stack.size();
	}

	/**
	 * runs the main looper (and its delayed messages up to now + ms) with a frame every 16 ms, in which
	 * views that slide (an opening drawer, a scroller) move on, then follows started and finished activities
	 */
	public void idle(long ms) {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		for (long t = 0; t < ms; t += 16) {
			looper.idleFor(java.time.Duration.ofMillis(Math.min(16, ms - t)));
			if (top() != null) for (View w : windows()) frame(w);
		}
		settle();
	}

	/** what a drawn frame does before drawing: each shown view computes its scroll */
	private static void frame(View v) {
		if (v.getVisibility() != View.VISIBLE) return;
		v.computeScroll();
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) frame(g.getChildAt(i));
		}
	}

	@SuppressWarnings("unchecked")
	public void settle() {
		for (int guard = 0; guard < 20; guard++) {
			shadowOf(Looper.getMainLooper()).idle();
			Activity top = top();
			if (top == null) return;
			ShadowActivity s = shadowOf(top);
			Intent service = shadowOf(top.getApplication()).getNextStartedService();
			if (service != null && service.getComponent() != null) {
				// the device runs the app's service
				try {
					services.add(Robolectric.buildService((Class<? extends android.app.Service>) Class.forName(service.getComponent().getClassName()), service)
							.create().startCommand(0, services.size() + 1).get());
				} catch (ClassNotFoundException e) {
					System.out.println("(no such service: " + service.getComponent().getClassName() + ")");
				}
				continue;
			}
			ShadowActivity.IntentForResult next = s.getNextStartedActivityForResult();
			if (next != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.intent.getAction())) {
				// the system asks the user, who taps Allow
				String[] names = next.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
				shadowOf(top.getApplication()).grantPermissions(names);
				top.onRequestPermissionsResult(next.requestCode, names, new int[names.length]);
				continue;
			}
			if (next != null && next.intent.getComponent() == null) {
				// a store page, a mail, a web page or the gallery: another app would show it
				Intent asked = Intent.ACTION_CHOOSER.equals(next.intent.getAction()) ? next.intent.getParcelableExtra(Intent.EXTRA_INTENT) : next.intent;
				if (next.requestCode >= 0 && asked != null && (Intent.ACTION_GET_CONTENT.equals(asked.getAction()) || Intent.ACTION_PICK.equals(asked.getAction()))) {
					picking = next;
					pickingFor = top;
				}
				outside.add(next.intent);
				System.out.println("(opens outside the app: " + next.intent + ")");
				continue;
			}
			if (next != null && next.intent.getComponent() != null) {
				try {
					Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.intent.getComponent().getClassName());
					pendingRequest.add(next.requestCode);
					start(type, next.intent);
					if (next.requestCode >= 0) shadowOf(top()).setCallingActivity(top.getComponentName());
				} catch (ClassNotFoundException e) {
					outside.add(next.intent);
					System.out.println("(no such screen: " + next.intent.getComponent().getClassName() + ")");
				}
				continue;
			}
			if (top.isFinishing()) {
				ActivityController<? extends Activity> c = stack.remove(stack.size() - 1);
				int code = s.getResultCode();
				Intent data = s.getResultIntent();
				int request = pendingRequest.isEmpty() ? -1 : pendingRequest.remove(pendingRequest.size() - 1);
				c.pause().stop().destroy();
				if (!stack.isEmpty()) {
					ActivityController<? extends Activity> under = stack.get(stack.size() - 1);
					if (request >= 0) shadowOf(under.get()).receiveResult(c.getIntent(), code, data);
					under.restart().start().resume();
					under.windowFocusChanged(true);
				}
				continue;
			}
			return;
		}
	}

	private ShadowActivity.IntentForResult picking;
	private Activity pickingFor;

	/** the device's gallery answers the pick request that is waiting with the file at path on the device's storage */
	public boolean pick(String path) {
		File file = new File(Environment.getExternalStorageDirectory(), path);
		if (picking == null || !file.exists()) return false;
		shadowOf(pickingFor).receiveResult(picking.intent, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(file)));
		picking = null;
		settle();
		return true;
	}

	/** lets time pass as on a device: the looper's clock, and real time too (up to two seconds) for replies that come on other threads */
	public void pass(long ms) throws InterruptedException {
		for (long t = 0; t < ms; t += 50) {
			if (t < 2000) Thread.sleep(50);
			idle(Math.min(50, ms - t));
		}
	}

	/** the user leaves for another app (one that the top screen opened) and comes back */
	public void leaveAndReturn() {
		if (stack.isEmpty()) return;
		ActivityController<? extends Activity> c = stack.get(stack.size() - 1);
		c.pause().stop();
		c.restart().start().resume();
		c.windowFocusChanged(true);
		settle();
	}

	private final List<Integer> pendingRequest = new ArrayList<>();

	/** the app's services that the device runs, in the order they were started */
	public final List<android.app.Service> services = new ArrayList<>();

	/** intents that another app would show (no component of this app), in the order they were sent */
	public final List<Intent> outside = new ArrayList<>();

	/** the device's BACK key, down and up, to the focused window (a showing dialog or popup menu takes it first) */
	public void back() {
		Activity top = top();
		if (top == null) return;
		View window = null;
		for (View w : windows()) {
			if (window == null && (flags(w) & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) window = w;
		}
		window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		settle();
	}

	/** the window the user sees on top: the newest showing window of the top screen (a dialog, a popup), else the screen itself */
	public View root() {
		return top() == null ? null : windows().get(0);
	}

	/**
	 * the windows of the top screen that the user reaches, topmost first: its showing dialogs and popups
	 * down to the first that holds the touches (a dialog, a popup menu), else down to the screen's own
	 */
	private List<View> windows() {
		Activity top = top();
		List<View> reached = new ArrayList<>();
		List<View> all = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
		for (int i = all.size() - 1; i >= 0; i--) {
			View w = all.get(i);
			if (w == top.getWindow().getDecorView() || !w.isShown() || ownerOf(w.getContext()) != top) continue;
			reached.add(w);
			if ((flags(w) & (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)) == 0) return reached;
		}
		reached.add(top.getWindow().getDecorView());
		return reached;
	}

	private static int flags(View window) {
		return ((WindowManager.LayoutParams) window.getLayoutParams()).flags;
	}

	private static Activity ownerOf(android.content.Context c) {
		while (c instanceof android.content.ContextWrapper && !(c instanceof Activity)) c = ((android.content.ContextWrapper) c).getBaseContext();
		return c instanceof Activity ? (Activity) c : null;
	}

	/** a view that the user reaches by its id name or its text (the top window's first); NAME#N is the N-th view that matches */
	public View find(String nameOrText) {
		Activity top = top();
		if (top == null) return null;
		int n = 1;
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("(.+)#(\\d+)").matcher(nameOrText);
		if (m.matches()) {
			nameOrText = m.group(1);
			n = Integer.parseInt(m.group(2));
		}
		int id = top.getResources().getIdentifier(nameOrText, "id", top.getPackageName());
		List<View> found = new ArrayList<>();
		for (View w : windows()) {
			if (id != 0) collect(w, id, null, found);
		}
		for (View w : found.isEmpty() ? windows() : new ArrayList<View>()) {
			collect(w, 0, nameOrText, found);
		}
		return n <= found.size() ? found.get(n - 1) : null;
	}

	/** the shown views with the id, else those with the text or description (a hidden view, or one in a hidden parent, is not reached) */
	private static void collect(View v, int id, String text, List<View> found) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (text == null ? v.getId() == id : v instanceof TextView && text.contentEquals(((TextView) v).getText())
				|| v.getContentDescription() != null && text.contentEquals(v.getContentDescription())) found.add(v);
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), id, text, found);
		}
	}

	/** taps a view (or the nearest clickable parent) */
	public boolean tap(String nameOrText) {
		return press(nameOrText, false);
	}

	/** long-presses a view (or the nearest long-clickable parent) */
	public boolean hold(String nameOrText) {
		return press(nameOrText, true);
	}

	private boolean press(String nameOrText, boolean hold) {
		View v = find(nameOrText);
		while (v != null && !(hold ? v.isLongClickable() : v.isClickable()) && v.getParent() instanceof View) {
			View p = (View) v.getParent();
			if (p instanceof android.widget.AdapterView) break;
			v = p;
		}
		if (v == null) return false;
		if (!hold && !v.isClickable() && !v.hasOnClickListeners() && !(v.getParent() instanceof android.widget.AdapterView)) {
			touch(find(nameOrText));
		} else if (v.getParent() instanceof android.widget.AdapterView && !(hold ? v.isLongClickable() : v.hasOnClickListeners())) {
			android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
			int pos = list.getPositionForView(v);
			if (!hold) list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
			else if (list.getOnItemLongClickListener() != null) list.getOnItemLongClickListener().onItemLongClick(list, v, pos, list.getItemIdAtPosition(pos));
		} else if (hold) {
			v.performLongClick();
		} else {
			v.performClick();
		}
		settle();
		return true;
	}

	/** scrolls a list or scroll view (by its id name) down by one screenful */
	public boolean scroll(String name) {
		View v = find(name);
		if (v == null) return false;
		if (v instanceof android.widget.AbsListView) ((android.widget.AbsListView) v).scrollListBy(v.getHeight());
		else v.scrollBy(0, v.getHeight());
		settle();
		return true;
	}

	/** nothing clickable holds the view: a finger down and up on its middle, for a view that reads touches itself */
	private static void touch(View v) {
		long now = android.os.SystemClock.uptimeMillis();
		for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
			android.view.MotionEvent e = android.view.MotionEvent.obtain(now, now, action, v.getWidth() / 2f, v.getHeight() / 2f, 0);
			v.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	public boolean type(String name, String text) {
		View v = find(name);
		if (!(v instanceof EditText)) return false;
		((EditText) v).setText(text);
		settle();
		return true;
	}

	private android.widget.Toast lastToast;

	/** the visible texts of the top screen, one a line */
	public String screen() {
		StringBuilder sb = new StringBuilder();
		Activity top = top();
		if (top == null) return "(no screen)\n";
		sb.append("[").append(top.getClass().getSimpleName()).append("]\n");
		for (View w : windows()) {
			if (w != top.getWindow().getDecorView()) sb.append(" (dialog)\n");
			texts(w, sb);
		}
		android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
		if (toast != null && toast != lastToast) sb.append("  toast: ").append(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()).append('\n');
		lastToast = toast;
		return sb.toString();
	}

	private static void texts(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			String name = v.getId() > 0 ? idName(v) : "";
			if (t != null && t.length() > 0) sb.append(v instanceof EditText ? "  edit " : "  ").append(t).append(name.isEmpty() ? "" : "  (" + name + ")").append('\n');
			else if (v instanceof EditText) sb.append("  edit ").append(name).append('\n');
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) texts(g.getChildAt(i), sb);
		}
	}

	private static String idName(View v) {
		try {
			return v.getResources().getResourceEntryName(v.getId());
		} catch (RuntimeException e) {
			return "";
		}
	}

	/** draws the top screen into a PNG file */
	public File screenshot(File file) throws java.io.IOException {
		View root = top().getWindow().getDecorView();
		int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(b);
		root.draw(canvas);
		View window = root();
		if (window != root && window.getWidth() > 0) {
			canvas.drawColor(0x99000000);
			canvas.translate((w - window.getWidth()) / 2f, (h - window.getHeight()) / 2f);
			window.draw(canvas);
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
