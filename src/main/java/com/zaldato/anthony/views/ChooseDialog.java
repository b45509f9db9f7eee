package com.zaldato.anthony.views;

/**
 * The list of addresses found by a search; the tapped one goes to the AddLocationMapV2Activity
 * that shows this dialog.
 */
public class ChooseDialog extends ListDialog {

	public static ChooseDialog newInstance(String title, CharSequence[] items) {
		ChooseDialog chooseDialog = new ChooseDialog();
		chooseDialog.title = title;
		chooseDialog.items = items;
		return chooseDialog;
	}

	/**
	 * Ignores the notifier. The hosting activity must be an AddLocationMapV2Activity, or the cast
	 * throws.
	 */
	@Override
	protected void itemSelected(int index) {
		((AddLocationMapV2Activity) getActivity()).setSelectedAddressIndex(index);
	}
}
