package com.almero.app.fontagent;

/**
 * Callback for a row's checked state changing at a given position.
 */
public interface OnItemCheckListener {
    public abstract void setItemChecked(int position, boolean checked);
}
