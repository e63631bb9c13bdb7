/*
 * Toggles one list row's check from the keyboard, for the position given at construction. Enter
 * shows the pressed state on key down and toggles on key up, and it consumes both events. The
 * D-pad centre key toggles on key up but returns false, which leaves the event to other handlers.
 */
package com.almero.app.fontagent;

import android.view.KeyEvent;
import android.view.View;

class KeyClickListener implements View.OnKeyListener {
    private final int position;
    final FontListAdapter adapter;

    KeyClickListener(FontListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        boolean handled = false;

        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                view.setPressed(false);
                adapter.toggleItem(this.position);
            } else if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // show pressed state
                view.setPressed(true);
            }
            handled = true;

        } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                adapter.toggleItem(this.position);
            }
        }

        return handled;
    }
}
