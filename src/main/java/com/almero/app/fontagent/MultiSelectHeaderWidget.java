/*
 * Header bar for multi-select mode. It shows the selected-item count and a one-entry dropdown that
 * reads either select-all or deselect-all. Every constructor inflates the layout into the widget
 * itself. Selection changes arrive through setItemChecked, which rebuilds both the count text and
 * the adapter's single entry. Clicks on the left button and the count text go to
 * HeaderClickListener, and dropdown item clicks go to SelectMenuItemListener, each built with this
 * widget.
 */
package com.almero.app.fontagent;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

public class MultiSelectHeaderWidget extends LinearLayout implements OnItemCheckListener {
    private final String tag = "MultiSelectHeaderWidget";
    OnHeaderButtonListener listener;
    private View actionbarLeftButton;
    private TextView dropdownMenu;

    private final boolean checkable = true;

    private int selectedCount = 0;
    /**
     * When true, updateHeader labels the dropdown entry deselect-all instead of select-all.
     */
    private boolean isMaxCount;


    /**
     * Pixels added to the measured item width when sizing the popup.
     */
    private static int dropdownPadding = 30; 
    /**
     * Static, so all instances share it. Each initialize call reloads it from the dimension
     * resource.
     */
    private static int dropdownItemWidth;
    private int dropdownWidth;
    private Drawable background;

    ArrayAdapter adapter;
    ListPopupWindow popupWindow;

    OnDropdownSelectListener checkCommandListener;

    /**
     * Field initializers run before the constructor body, so both listeners exist by the time
     * initialize attaches them.
     */
    private AdapterView.OnItemClickListener itemClickListener = new SelectMenuItemListener(this);
    private View.OnClickListener clickListener = new HeaderClickListener(this);

    public MultiSelectHeaderWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    public MultiSelectHeaderWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public MultiSelectHeaderWidget(Context context) {
        super(context);
        initialize();
    }

    private void initialize() {
        Log.d(tag, "initialize()");
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the inflated views become children of this LinearLayout and the
        // findViewById calls below find them.
        inflater.inflate(R.layout.multi_select_header, this, true);

        actionbarLeftButton = findViewById(R.id.actionbar_left_button);
        dropdownMenu = (TextView)findViewById(R.id.actionbar_dropdown_menu);
        actionbarLeftButton.setOnClickListener(clickListener);
        dropdownMenu.setOnClickListener(clickListener);

        adapter = new ArrayAdapter<String>(getContext(), R.layout.dropdown_list_item,  
            android.R.id.text1, new ArrayList<String>());

        // Has to come after the adapter is created, because updateHeader clears the adapter and
        // adds to it.
        setCount(0);
        background = getResources().getDrawable(R.drawable.dropdown_list_bg_dark);
        dropdownItemWidth = getResources().getDimensionPixelSize(R.dimen.dropdown_item_width);
        actionbarLeftButton.requestFocus();
    }

    private void measureDropdownWidth() {
        int menuItemWidthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int menuItemHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        // Measures the adapter's first item. updateHeader always leaves exactly one item, so
        // position 0 exists.
        View view = adapter.getView(0, null, null);
        view.measure(menuItemWidthSpec, menuItemHeightSpec);
        // For example, a 150 px item plus 30 padding gives 180, and with a 200 px dimension the
        // popup is 200 wide.
        dropdownWidth = Math.max(dropdownItemWidth, view.getMeasuredWidth() + dropdownPadding);
    }

    private void updateHeader() {
        dropdownMenu.setText(getContext().getString(R.string.multiselect_actionbar_selected_item_count, selectedCount));
        // Clearing before adding keeps the adapter at exactly one entry.
        adapter.clear();
        String selectTypeString = getContext().getString(isMaxCount ?
                R.string.multiselect_actionbar_deselect_all : R.string.multiselect_actionbar_select_all);
        adapter.add(selectTypeString); 
    }

    protected void showDropdown() {
        // Each call builds a new popup and replaces the earlier reference.
        popupWindow = new ListPopupWindow(getContext());
        measureDropdownWidth();
        popupWindow.setWidth(dropdownWidth);
        popupWindow.setBackgroundDrawable(background);
        popupWindow.setAdapter(adapter);
        popupWindow.setAnchorView(dropdownMenu);
        popupWindow.setOnItemClickListener(itemClickListener);
        popupWindow.setModal(true);
        popupWindow.show();
    }

    @Override
    public void setItemChecked(int count, boolean isMaxCount) {
        Log.d(tag, "received check count changed message." + "count is " + count + ", isMaxCount : " + isMaxCount);
        // Must be set before setCount, because updateHeader reads it to choose the label.
        this.isMaxCount = isMaxCount;
        this.setCount(count);
    }

    public OnDropdownSelectListener getCheckCommandListener() {
        return checkCommandListener;
    }

    public OnItemCheckListener getCheckedChangeListener() {
        return this;
    }

    public void setCheckCommandListener(OnDropdownSelectListener checkCommandListener) {
        this.checkCommandListener = checkCommandListener;
        // The count text is clickable only while a command listener is set.
        dropdownMenu.setClickable(checkCommandListener != null);
    }

    public void setCount(int count) {
        selectedCount = count;
        updateHeader();
    }

    public void setListener(OnHeaderButtonListener listener) {
        this.listener = listener; 
    }
}
