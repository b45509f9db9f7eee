/*
 * Lists the three ways an alert can end: snoozed, dismissed, or closed with the back key.
 */
package com.zaldato.anthony.utilities;

public enum AlertHandledType {
    Snoozed,
    Dismissed,
    BackKeyPress;
}
