package com.ralnonex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import standin.PushService;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

/**
 * The host's part of starting the app under Robolectric: a small activity manager that creates
 * the launcher, follows the activities the app starts (for result too), hands its requests to the
 * push service to that service's stand-in, runs the main looper on and tells which screen is on
 * top and what it shows.
 */
public class AppHost {

	/** A phone model the app supports; the host is that phone. */
	public static final String PHONE_MODEL = "GT-I9000";

	private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	private final List<Integer> requestCodes = new ArrayList<Integer>();
	private final Set<Intent> pushRequests = Collections.newSetFromMap(new IdentityHashMap<Intent, Boolean>());
	/** The intents the app sent to other apps, oldest first. */
	public final List<Intent> outside = new ArrayList<Intent>();

	public AppHost() {
		ReflectionHelpers.setStaticField(Build.class, "MODEL", PHONE_MODEL);
		// Background work runs at once, so its result is posted before the looper runs on.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** Starts the launcher activity as the home screen would. */
	public AppHost launch() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		main.setComponent(RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(main, 0).getComponentInfo().getComponentName());
		start(main, -1);
		return settle();
	}

	/**
	 * Launches the app on the phone of a user who has been through the tutorial, the login step
	 * and the EULA before, and runs on past the splash to the main screen.
	 */
	public AppHost launchAsReturningUser() {
		RalnonexApplication app = (RalnonexApplication) RuntimeEnvironment.getApplication();
		app.setIsFirstTimerUser(false);
		app.setHasUserFinishedLogin();
		app.setEulaAccepted();
		return launch().run(4000);
	}

	/** Lets the main looper run for the given time, then follows what the app started or ended. */
	public AppHost run(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		return settle();
	}

	public AppHost settle() {
		boolean changed = true;
		for (int rounds = 0; changed; rounds++) {
			if (rounds == 1000) {
				throw new IllegalStateException("the app keeps starting or ending screens, now on " + current());
			}
			shadowOf(Looper.getMainLooper()).idle();
			changed = false;
			// Robolectric logs every start twice, with its request code (-1 for none) and without:
			// both are taken together, so each start is followed once. Starts come first, so an
			// activity that starts another and finishes is not resumed in between.
			ShadowActivity.IntentForResult forResult = stack.isEmpty() ? null : shadowOf(current()).getNextStartedActivityForResult();
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (forResult != null || next != null) {
				start(forResult != null ? forResult.intent : next, forResult != null ? forResult.requestCode : -1);
				changed = true;
			}
			for (int i = stack.size() - 1; i >= 0; i--) {
				if (stack.get(i).get().isFinishing()) {
					finish(i, true);
					changed = true;
				}
			}
			// The app's requests to the push service go to its stand-in.
			for (Intent service : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
				if (PushService.PACKAGE.equals(service.getPackage()) && pushRequests.add(service)) {
					PushService.register(RuntimeEnvironment.getApplication(), service);
					changed = true;
				}
			}
		}
		// The running task, as the activity manager reports it.
		List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<ActivityManager.RunningTaskInfo>();
		if (!stack.isEmpty()) {
			ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
			task.baseActivity = stack.get(0).get().getComponentName();
			task.topActivity = top().get().getComponentName();
			tasks.add(task);
		}
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(tasks);
		return this;
	}

	private void start(Intent intent, int requestCode) {
		if (intent.getComponent() == null) {
			// For another app (dialer, browser, mail, market): kept for the test to look at.
			outside.add(intent);
			return;
		}
		Class<? extends Activity> type;
		try {
			type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException("no activity for " + intent, e);
		}
		int flags = intent.getFlags();
		boolean singleTop = (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
		for (int i = stack.size() - 1; i >= 0; i--) {
			if (stack.get(i).get().getClass() == type
					&& (flags & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP)) != 0
					&& (i == stack.size() - 1 || !singleTop || (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0)) {
				ActivityController<? extends Activity> existing = stack.get(i);
				if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
					// The activities above it finish, and so does the activity itself unless it is
					// single top: then it is created anew.
					while (stack.size() > (singleTop ? i + 1 : i)) {
						stack.get(stack.size() - 1).get().finish();
						finish(stack.size() - 1, false);
					}
					if (!singleTop) {
						break;
					}
					if (!existing.get().isResumed()) {
						existing.restart();
					}
				} else if (i != stack.size() - 1) {
					top().pause().stop();
					stack.remove(i);
					requestCodes.add(requestCodes.remove(i));
					stack.add(existing);
					existing.restart();
				}
				existing.newIntent(intent).resume();
				return;
			}
		}
		if (!stack.isEmpty() && top().get().isResumed()) {
			ActivityController<? extends Activity> top = top();
			top.pause().stop();
			if ((top.getIntent().getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0) {
				top.get().finish();
			}
		}
		stack.add(Robolectric.buildActivity(type, intent).setup());
		requestCodes.add(requestCode);
	}

	/** Ends the activity at index; the one it uncovers is resumed unless another start follows. */
	private void finish(int index, boolean resumeBack) {
		ActivityController<? extends Activity> gone = stack.remove(index);
		int requestCode = requestCodes.remove(index);
		boolean wasTop = index == stack.size();
		if (gone.get().isResumed()) {
			gone.pause().stop();
		}
		gone.destroy();
		if (wasTop && !stack.isEmpty()) {
			ActivityController<? extends Activity> back = top();
			if (requestCode >= 0) {
				ShadowActivity shadow = shadowOf(gone.get());
				shadowOf(back.get()).receiveResult(gone.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
			}
			if (resumeBack) {
				back.restart().start().resume();
			}
		}
	}

	private ActivityController<? extends Activity> top() {
		return stack.get(stack.size() - 1);
	}

	/** The activity on top, or null once the app has closed. */
	public Activity current() {
		return stack.isEmpty() ? null : top().get();
	}

	/** The dialog in front, if any: the last one shown that still shows. */
	public static Dialog dialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing()) {
				return shown.get(i);
			}
		}
		return null;
	}

	/** Presses Back on whatever is in front. */
	public AppHost back() {
		for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
			KeyEvent key = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
			if (dialog() != null) {
				dialog().dispatchKeyEvent(key);
			} else {
				current().dispatchKeyEvent(key);
			}
		}
		return settle();
	}

	/** The front window's root view: the showing dialog's, else the current activity's. */
	public View front() {
		Dialog dialog = dialog();
		return dialog != null ? dialog.getWindow().getDecorView() : current().getWindow().getDecorView();
	}

	public String visibleText() {
		StringBuilder text = new StringBuilder();
		collectText(front(), text);
		return text.toString().trim();
	}

	private static void collectText(View view, StringBuilder text) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			text.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectText(((ViewGroup) view).getChildAt(i), text);
			}
		}
	}

	/** Draws the front window into a PNG. Needs @GraphicsMode(NATIVE). */
	public void savePicture(File file) throws Exception {
		View root = front();
		int width = Math.max(root.getWidth(), 1);
		int height = Math.max(root.getHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** Finds a view by id in the front window. */
	@SuppressWarnings("unchecked")
	public <T extends View> T view(int id) {
		return (T) front().findViewById(id);
	}

	/** Clicks a view and follows what happens. */
	public AppHost click(int id) {
		View view = view(id);
		if (view == null) {
			throw new IllegalStateException("no view " + id + " on " + current());
		}
		view.performClick();
		return settle();
	}

	/** The first view of the type under root that passes the test, or null. */
	@SuppressWarnings("unchecked")
	public static <T extends View> T find(View root, Class<T> type, Predicate<T> test) {
		if (type.isInstance(root) && test.test((T) root)) {
			return (T) root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			T found = find(((ViewGroup) root).getChildAt(i), type, test);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
