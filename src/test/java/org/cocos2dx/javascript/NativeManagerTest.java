/*
 * Exercises NativeManager's static calls against an AppActivity launched under Robolectric and
 * checks their effects through shadows: toasts, vibration, started intents, a stored rate time and
 * alert dialogs. start() builds a fresh activity before each test, and its onCreate hands it to
 * NativeManager before any test body runs.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.Toast;

import java.util.concurrent.FutureTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NativeManagerTest {

	private Intent launch;
	private AppActivity activity;

	@Before
	public void start() {
		// Resolves the launcher intent for the app's package, which the first test checks points
		// at AppActivity.
		launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("org.cocos2dx.javascript");
		// setup() runs create through resume, so NativeManager.init has run before a test starts.
		activity = Robolectric.buildActivity(AppActivity.class, launch).setup().get();
	}

	@Test
	public void startsAppActivityAndShowsToast() {
		assertEquals(AppActivity.class.getName(), launch.getComponent().getClassName());
		NativeManager.showToast("hello");
		assertEquals("hello", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
	}

	@Test
	public void vibrates() {
		NativeManager.vibrate(120);
		// The shadow Vibrator records the duration of the latest vibrate request.
		assertEquals(120, shadowOf(activity.getSystemService(Vibrator.class)).getMilliseconds());
	}

	@Test
	public void sharesText() {
		NativeManager.showShareDialog("Share", "score 10");
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share", chooser.getStringExtra(Intent.EXTRA_TITLE));
		// The share goes out as a chooser, and the ACTION_SEND intent with its type and text sits
		// in the chooser's EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals("score 10", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void opensStoreOrWebRatePage() {
		NativeManager.openAppRate();
		assertEquals(Uri.parse("market://details?id=org.cocos2dx.javascript"), shadowOf(activity).getNextStartedActivity().getData());
		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=org.cocos2dx.javascript"));
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
		// Only the web URL is made resolvable and activity checks are switched on, so starting the
		// market intent now fails and the second call is expected to fall back to the web page.
		shadowOf(activity.getApplication()).checkActivities(true);
		NativeManager.openAppRate();
		assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
	}

	@Test
	public void ratedWithinThirtyDaysOfOpeningRatePage() {
		assertFalse(NativeManager.isAppRated());
		NativeManager.openAppRate();
		assertTrue(NativeManager.isAppRated());
		// One day in milliseconds is 24 × 60 × 60 × 1000. Backdating RateTime by 31 days must read
		// as not rated and by 29 days as rated, which brackets a 30-day window.
		long day = 86400000L;
		setRateTime(System.currentTimeMillis() - 31 * day);
		assertFalse(NativeManager.isAppRated());
		setRateTime(System.currentTimeMillis() - 29 * day);
		assertTrue(NativeManager.isAppRated());
	}

	private void setRateTime(long time) {
		// commit() writes synchronously, so the next isAppRated call sees the new time.
		activity.getSharedPreferences("yqd-game", 0).edit().putLong("RateTime", time).commit();
	}

	@Test
	public void dialogButtonsEmitTheirEventsOnGLThread() throws Exception {
		NativeManager.showDialog("Quit?", "Progress is saved", "Yes", "No");
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Quit?", shadowOf(dialog).getTitle());
		assertEquals("Progress is saved", shadowOf(dialog).getMessage());
		assertFalse(shadowOf(dialog).isCancelable());
		assertEquals("Yes", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		assertEquals("No", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText());
		assertEquals("cc.director.emit('onDialogButton1')", click(dialog, DialogInterface.BUTTON_POSITIVE));
		// The first click closes its dialog, so a new one is shown to test the neutral button.
		NativeManager.showDialog("Quit?", "Progress is saved", "Yes", "No");
		assertEquals("cc.director.emit('onDialogButton2')", click((AlertDialog) ShadowAlertDialog.getLatestDialog(), DialogInterface.BUTTON_NEUTRAL));
	}

	private String click(AlertDialog dialog, int button) throws Exception {
		// Clearing the logs makes entry 0 the script this click emits.
		ShadowLog.clear();
		dialog.getButton(button).performClick();
		// Drains the main-looper work the click posted before the GL queue is checked.
		shadowOf(Looper.getMainLooper()).idle();
		FutureTask<Void> glQueued = new FutureTask<>(() -> null);
		// runOnGLThread runs tasks one at a time in order, so once this empty task completes, any
		// script queued before it has been evaluated.
		activity.runOnGLThread(glQueued);
		glQueued.get();
		// evalString logs each script under this tag.
		return ShadowLog.getLogsForTag("Cocos2dxJavascriptJavaBridge").get(0).msg;
	}
}
