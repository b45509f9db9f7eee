package com.zaldato.anthony.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.zaldato.anthony.Interfaces.ListDialogNotifierInterface;

/**
 * Lists items under a title; the index of the tapped item goes to the notifier. Like
 * SimpleAlertDialog, the fields are set by newInstance and kept in the saved state.
 */
public class ListDialog extends DialogFragment {
	/**
	 * Package-private, so a subclass's newInstance, such as ChooseDialog's, can set these fields.
	 */
	String title;
	CharSequence[] items;
	ListDialogNotifierInterface notifier;

	public static ListDialog newInstance(String title, CharSequence[] items, ListDialogNotifierInterface notifier) {
		ListDialog listDialog = new ListDialog();
		listDialog.title = title;
		listDialog.items = items;
		listDialog.notifier = notifier;
		return listDialog;
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// A recreated dialog reports to the new notifier screen. ChooseDialog's screen does not
		// keep its search results, so that list is not restored.
		if (bundle != null && getActivity() instanceof ListDialogNotifierInterface) {
			title = bundle.getString("title");
			items = bundle.getCharSequenceArray("items");
			notifier = (ListDialogNotifierInterface) getActivity();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("title", title);
		// The notifier is not saved; onCreate takes it from the activity again.
		outState.putCharSequenceArray("items", items);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Uses title and items after onCreate has restored them, so a recreated dialog shows the
		// same list.
		return new AlertDialog.Builder(getActivity()).setTitle(title)
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int index) {
						itemSelected(index);
					}
				}).create();
	}

	/**
	 * Subclasses override this to send the index elsewhere. Here the notifier must be set, or a
	 * tap throws.
	 */
	protected void itemSelected(int index) {
		notifier.setSelectedItemIndex(index);
	}
}
