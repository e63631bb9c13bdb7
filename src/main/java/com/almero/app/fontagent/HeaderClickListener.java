/*
 * Routes header clicks by view id. The left action-bar button reports button 1 to the header's
 * listener when one is set, the dropdown menu view opens the header's dropdown, and other ids are
 * ignored.
 */
package com.almero.app.fontagent;

import android.util.Log;
import android.view.View;

class HeaderClickListener implements View.OnClickListener {
    final MultiSelectHeaderWidget header;

    HeaderClickListener(MultiSelectHeaderWidget widget) {
        this.header = widget;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.actionbar_left_button:
            if (header.listener != null) 
                header.listener.onButtonClick(1);

            break;
        case R.id.actionbar_dropdown_menu:
            Log.i("MultiSelectHeaderWidget", "dropdown menu clicked");
            header.showDropdown();
            break;
        default:
            break;
        }
    }
}
