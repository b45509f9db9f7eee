/*
 * Callback letting a dialog report which button was clicked, identified by tag.
 */
package com.zaldato.anthony.Interfaces;

public interface SimpleAlertDialogNotifierInterface {
	
	public void positiveButtonClicked(String tag);
	public void negativeButtonClicked(String tag);

}
