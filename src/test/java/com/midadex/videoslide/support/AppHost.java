package com.midadex.videoslide.support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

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

	/** runs the main looper (and its delayed messages up to now + ms), then follows started and finished activities */
	public void idle(long ms) {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		looper.idleFor(java.time.Duration.ofMillis(ms));
		settle();
	}

	@SuppressWarnings("unchecked")
	public void settle() {
		for (int guard = 0; guard < 20; guard++) {
			shadowOf(Looper.getMainLooper()).idle();
			Activity top = top();
			if (top == null) return;
			ShadowActivity s = shadowOf(top);
			ShadowActivity.IntentForResult next = s.getNextStartedActivityForResult();
			if (next != null && next.intent.getComponent() == null) {
				// a store page, a mail or a web page: another app would show it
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

	/** intents that another app would show (no component of this app), in the order they were sent */
	public final List<Intent> outside = new ArrayList<>();

	public void back() {
		Activity top = top();
		if (top == null) return;
		top.onBackPressed();
		settle();
	}

	/** the window the user sees on top: a showing dialog of the top screen, else the screen itself */
	public View root() {
		Activity top = top();
		if (top == null) return null;
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing() && ownerOf(dialog) == top) return dialog.getWindow().getDecorView();
		return top.getWindow().getDecorView();
	}

	private static Activity ownerOf(android.app.Dialog dialog) {
		android.content.Context c = dialog.getContext();
		while (c instanceof android.content.ContextWrapper && !(c instanceof Activity)) c = ((android.content.ContextWrapper) c).getBaseContext();
		return c instanceof Activity ? (Activity) c : null;
	}

	/** a view of the top screen by its id name or its text */
	public View find(String nameOrText) {
		Activity top = top();
		if (top == null) return null;
		int id = top.getResources().getIdentifier(nameOrText, "id", top.getPackageName());
		View root = root();
		if (id != 0) {
			View v = root.findViewById(id);
			if (v != null) return v;
		}
		return findText(root, nameOrText);
	}

	private static View findText(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) return null;
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
		if (v.getContentDescription() != null && text.contentEquals(v.getContentDescription())) return v;
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View f = findText(g.getChildAt(i), text);
				if (f != null) return f;
			}
		}
		return null;
	}

	/** taps a view (or the nearest clickable parent) */
	public boolean tap(String nameOrText) {
		View v = find(nameOrText);
		while (v != null && !v.isClickable() && v.getParent() instanceof View) {
			View p = (View) v.getParent();
			if (p instanceof android.widget.AdapterView) break;
			v = p;
		}
		if (v == null) return false;
		if (!v.isClickable() && !v.hasOnClickListeners() && !(v.getParent() instanceof android.widget.AdapterView)) {
			touch(find(nameOrText));
		} else if (v.getParent() instanceof android.widget.AdapterView && !v.hasOnClickListeners()) {
			android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
			int pos = list.getPositionForView(v);
			list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
		} else {
			v.performClick();
		}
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
		View root = root();
		if (root != top.getWindow().getDecorView()) sb.append(" (dialog)\n");
		texts(root, sb);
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
