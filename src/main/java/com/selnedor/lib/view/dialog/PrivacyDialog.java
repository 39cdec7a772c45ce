/*
 * Each show builds a new dialog with a new WebView, which starts loading url before the dialog
 * appears, so setUrl must run first.
 */
package com.selnedor.lib.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.webkit.WebView;

import com.app.res.R;
import com.selnedor.lib.prefs.AppSettings;

/**
 * Shows the privacy policy page in a dialog. Accepting stores the choice, so callers that check
 * AppSettings.isPrivacyAccepted stop showing it; dismissing it any other way leaves it unaccepted.
 */
public class PrivacyDialog {
	private Context context;
	private String url;

	/**
	 * The context must be able to host a dialog, such as an Activity.
	 */
	public PrivacyDialog(Context context) {
		this.context = context;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void show() {
		WebView webView = new WebView(context);
		webView.loadUrl(url);
		new AlertDialog.Builder(context)
				.setTitle(R.string.str_privacy_title)
				.setView(webView)
				.setPositiveButton(R.string.btn_privacy_accept, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The only place acceptance is stored; nothing here ever sets it back to
						// false.
						AppSettings.getInstance(context).setPrivacyAccepted(true);
						dialog.dismiss();
					}
				})
				.show();
	}
}
