package com.almero.app.fontagent;

/**
 * Told how many rows are checked, and whether that is every row, when the check state changes.
 */
public interface OnItemCheckListener {
    public abstract void setItemChecked(int count, boolean isMaxCount);
}
