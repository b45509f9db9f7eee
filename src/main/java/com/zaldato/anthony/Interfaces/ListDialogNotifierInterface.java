/*
 * Callback through which a list dialog reports the index the user picked.
 */
package com.zaldato.anthony.Interfaces;

public interface ListDialogNotifierInterface {

    public void setSelectedItemIndex(int index);
}
