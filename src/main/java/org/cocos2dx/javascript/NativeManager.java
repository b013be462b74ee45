/*
 * Exposes static entry points that show native Android UI (dialogs, toasts, share chooser, store
 * page) and trigger vibration, all through one lazily created instance holding the Context given
 * to init. Each entry point casts that Context to AppActivity and posts its work to the UI thread.
 * The rating pair works through shared preferences: openAppRate saves the current time under
 * "RateTime", and isAppRated reports whether that time is recent. Dialog button clicks send events
 * back to the script side on the GL thread.
 */
package org.cocos2dx.javascript;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Vibrator;
import android.widget.Toast;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class NativeManager {

	/**
	 * showDialog and showToast read this field directly rather than through getInstance, so an
	 * earlier getInstance call must have created it.
	 */
	static private NativeManager mInstance = null;
	/**
	 * Set by init; every static entry point casts it to AppActivity, so init must run with that
	 * activity first.
	 */
	private Context mainActive = null;


	/**
	 * timeout is in milliseconds, as Vibrator.vibrate expects.
	 */
	private void doVibrate(int timeout) {
		Vibrator vibrator = (Vibrator) mainActive.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(timeout);
	}

	static public NativeManager getInstance() {
		if(mInstance == null) {
			mInstance = new NativeManager();
		}
		return mInstance;
	}

	static public boolean isAppRated() {
		return getInstance().isRated();
	}

	// Counts as rated if the rate view was opened within the last 30 days (in seconds)
	private boolean isRated() {
		SharedPreferences settings = mainActive.getSharedPreferences("yqd-game", Context.MODE_PRIVATE);
		long rate_time = settings.getLong("RateTime", 0);
		// If nothing was ever saved, rate_time defaults to 0, so delta is the seconds since the
		// epoch, far above 2592000, and the result is false.
		int delta = (int)((System.currentTimeMillis() - rate_time)/1000);
		return delta <= 2592000;
	}

	static public void openAppRate() {
		AppActivity activity = (AppActivity)getInstance().mainActive;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				getInstance().openRateView();
			}
		});
	}

	private void openAppView(String package_id) {
		try {
			// The market URI opens the store app; if startActivity throws, for example because no
			// activity handles it, the web store URL is opened instead.
			Uri uri = Uri.parse("market://details?id=" + package_id);
			Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
			mainActive.startActivity(goToMarket);
		} catch (Exception e) {
			String url = "https://play.google.com/store/apps/details?id=" + package_id;
			Intent webi = new Intent();
			webi.setAction(Intent.ACTION_VIEW);
			webi.setData(Uri.parse(url));
			mainActive.startActivity(webi);
		}
	}

	private void openRateView() {
		// The time is saved before the store opens, so isAppRated returns true from now on even if
		// opening fails.
		updateRateTime();
		openAppView(mainActive.getPackageName());
	}

	static public void showDialog(final String title, final String message, final String btnTitle1, final String btnTitle2) {
		AppActivity activity = (AppActivity)mInstance.mainActive;

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(mInstance.mainActive);
		        builder.setTitle(title);
		        builder.setMessage(message);
		        // The user must press a button to dismiss the dialog. Each button emits its own
		        // event name, onDialogButton1 or onDialogButton2.
		        builder.setCancelable(false);
		        builder.setPositiveButton(btnTitle1, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int id) {
		                AppActivity activity = (AppActivity)mInstance.mainActive;
		                // Click handlers run on the UI thread, so the script call is posted to the
		                // GL thread.
		                activity.runOnGLThread(new Runnable() {
		                    @Override
		                    public void run() {
		                        Cocos2dxJavascriptJavaBridge.evalString("cc.director.emit('onDialogButton1')");
		                    }
		                });
		            }
		        })
		        .setNeutralButton(btnTitle2, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int id) {
		                AppActivity activity = (AppActivity)mInstance.mainActive;
		                 activity.runOnGLThread(new Runnable() {
		                    @Override
		                    public void run() {
		                        Cocos2dxJavascriptJavaBridge.evalString("cc.director.emit('onDialogButton2')");
		                    }
		                });
		            }
		        }).show();
			}
		});
	}

	static public void showShareDialog(final String title, final String text) {
		final AppActivity activity = (AppActivity)getInstance().mainActive;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent txtIntent = new Intent();
				txtIntent.setAction(Intent.ACTION_SEND);
				txtIntent.putExtra(Intent.EXTRA_TEXT, text);
				txtIntent.setType("text/plain");
				// The chooser shows title as its heading and lists apps that accept plain text.
				Intent sendIntent = Intent.createChooser(txtIntent, title);
				activity.startActivity(sendIntent);
			}
		});
	}

	static public void showToast(final String text) {
		AppActivity activity = (AppActivity)mInstance.mainActive;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getInstance().mainActive, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void updateRateTime() {
		SharedPreferences settings = mainActive.getSharedPreferences("yqd-game", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong("RateTime", System.currentTimeMillis());
		// commit writes synchronously on the calling thread.
		editor.commit();
	}

	static public void vibrate(final int timeout) {
		AppActivity activity = (AppActivity)getInstance().mainActive;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				getInstance().doVibrate(timeout);
			}
		});
	}

	public void init(Context mainActive) {
		this.mainActive = mainActive;
	}
}
