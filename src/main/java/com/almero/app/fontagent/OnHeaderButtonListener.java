/*
 * Callback told, by number, which header button was pressed.
 */
package com.almero.app.fontagent;

public interface OnHeaderButtonListener {
    public abstract void onButtonClick(int leftRight);
}
