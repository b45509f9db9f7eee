/*
 * Shows an alert with a title, a message and up to two buttons, and reports which button was
 * pressed, together with its tag, to a SimpleAlertDialogNotifierInterface. newInstance sets the
 * fields directly. onSaveInstanceState stores them in a Bundle, and onCreate reads them back when
 * the fragment is recreated and takes the new host activity as the listener. onCreateDialog builds
 * the AlertDialog from these fields.
 */
package com.zaldato.anthony.views;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.zaldato.anthony.Interfaces.SimpleAlertDialogNotifierInterface;

/*
 * Will handle error and other simple alerts for the app
 */
public class SimpleAlertDialog extends DialogFragment {

	/**
	 * These fields are set by newInstance. The texts and tag are kept in the saved state, and the
	 * recreated fragment reports to its new activity.
	 */
	SimpleAlertDialogNotifierInterface callingActivity;
	String title;
	String contents;
	String positiveButtonText;
	String negativeButtonText;
	/**
	 * Handed back to the callbacks so the host can tell its dialogs apart; it is kept apart from
	 * the fragment manager tag, though callers pass the same value for both.
	 */
	String tag;

	public static final SimpleAlertDialog newInstance(String title,
			String contents, String positiveButtonText,
			String negativeButtonText,
			SimpleAlertDialogNotifierInterface callingActivity, String tag) {
		SimpleAlertDialog alertDialog = new SimpleAlertDialog();

		alertDialog.title = title;
		alertDialog.contents = contents;
		alertDialog.positiveButtonText = positiveButtonText;
		alertDialog.negativeButtonText = negativeButtonText;
		alertDialog.callingActivity = callingActivity;
		alertDialog.tag = tag;

		return alertDialog;
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// The bundle is non-null only on recreation, and then the host activity must implement the
		// notifier interface or the cast throws.
		if (bundle != null) {
			title = bundle.getString("title");
			contents = bundle.getString("contents");
			positiveButtonText = bundle.getString("positiveButtonText");
			negativeButtonText = bundle.getString("negativeButtonText");
			tag = bundle.getString("tag");
			callingActivity = (SimpleAlertDialogNotifierInterface) getActivity();
		}
		// Being cancelable, the dialog can be closed with back or an outside touch without either
		// callback being called.
		this.setCancelable(true);
		this.setStyle(DialogFragment.STYLE_NO_FRAME, 0);
	}

	@Override
	public AlertDialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
				.setCancelable(true).setTitle(title).setMessage(contents)
				.create();
		// A null text adds no button, so a caller passing null as the negative text gets a dialog
		// with OK only.
		if (positiveButtonText != null) {
			alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
					positiveButtonText, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int index) {
							// The dialog is dismissed before the host is notified, so the host can
							// open another screen without the dialog still showing.
							dialog.dismiss();
							callingActivity.positiveButtonClicked(tag);
						}
					});
		}

		if (negativeButtonText != null) {
			alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
					negativeButtonText, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int index) {
							dialog.dismiss();
							callingActivity.negativeButtonClicked(tag);
						}
					});
		}

		return alertDialog;

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("title", title);
		outState.putString("contents", contents);
		outState.putString("positiveButtonText", positiveButtonText);
		outState.putString("negativeButtonText", negativeButtonText);
		outState.putString("tag", tag);
	}

}
