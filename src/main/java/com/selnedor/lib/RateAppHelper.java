/*
 * Reads one stored flag before scheduling the prompt and has every button write it back, so the
 * value in PrefStore at the time of the call decides whether anything is posted to handler. The
 * dialog is built inside the posted runnable, so context must still be able to show a dialog delay
 * ms later.
 */
package com.selnedor.lib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import com.app.res.R;
import com.selnedor.lib.util.AppUtil;

/**
 * Asks the user to rate the app, delay ms after show is called. The answer is kept under
 * PrefKeys.keyAskRateAgain: "Later" stores "1" and the next start asks again; "Never" and "Rate
 * now", which also opens the store page, store "0" and it is not asked again.
 */
public class RateAppHelper {

	public static void show(final Context context, Handler handler, int delay, final String title,
							final String message) {
		final PrefStore prefs = PrefStore.getInstance(context);
		// Only the exact value "0" stops here; a missing key reads as "1", so the first call
		// always schedules the prompt.
		if (prefs.getString(PrefKeys.keyAskRateAgain, "1").equals("0")) {
			return;
		}
		// The flag is checked now, not when the runnable fires, so two calls made before any
		// answer post two dialogs.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(context)
						.setTitle(title)
						.setMessage(message)
						.setPositiveButton(R.string.btn_rate_now, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Written before openMarket runs, so the prompt is off whatever
								// opening the store page then does.
								prefs.putString(PrefKeys.keyAskRateAgain, "0");
								AppUtil.openMarket(context, context.getPackageName());
							}
						})
						.setNeutralButton(R.string.btn_late, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								prefs.putString(PrefKeys.keyAskRateAgain, "1");
							}
						})
						.setNegativeButton(R.string.btn_rate_never, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								prefs.putString(PrefKeys.keyAskRateAgain, "0");
							}
						})
						.show();
			}
		}, delay);
	}
}
