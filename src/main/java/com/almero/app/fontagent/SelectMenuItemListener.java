/*
 * Closes the header's popup on any item click, then matches the clicked text against string
 * resources. The select-all text sends 0 and the deselect-all text sends 1 to the widget's check
 * command listener. Any other entry only closes the popup, and the comparison depends on the
 * adapter holding strings.
 */
package com.almero.app.fontagent;

import android.view.View;
import android.widget.AdapterView;

class SelectMenuItemListener implements AdapterView.OnItemClickListener {
    final MultiSelectHeaderWidget widget;

    SelectMenuItemListener(MultiSelectHeaderWidget widget) {
        this.widget = widget;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        widget.popupWindow.dismiss();

        String item = (String) widget.adapter.getItem(position);
        if (item.equals(widget.getContext().getString(R.string.multiselect_actionbar_select_all))) {
            widget.checkCommandListener.onItemSelected(0);
        } else if (item.equals(widget.getContext().getString(R.string.multiselect_actionbar_deselect_all))) {
            widget.checkCommandListener.onItemSelected(1);
        }
    }
}
