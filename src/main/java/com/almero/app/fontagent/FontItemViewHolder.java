/*
 * Holds one list row's views and its font file size, stored as the row view's tag so that recycled
 * rows skip the view lookups.
 */
package com.almero.app.fontagent;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

class FontItemViewHolder {
    public TextView nameView;
    public TextView detailView;
    public CheckBox checkBox;
    public View checkBoxLayout;
    public LinearLayout textLayout;
    public int fileSize;
    final CustomFontManager owner;

    FontItemViewHolder(CustomFontManager owner) {
        this.owner = owner;
    }
}
