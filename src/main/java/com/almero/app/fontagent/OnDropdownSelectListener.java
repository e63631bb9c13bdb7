/*
 * Callback that receives the index of the chosen dropdown entry.
 */
package com.almero.app.fontagent;

public interface OnDropdownSelectListener {
    public abstract void onItemSelected(int which);
}
