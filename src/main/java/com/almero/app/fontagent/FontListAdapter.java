/*
 * Backs CustomFontManager's font list and draws it in one of four modes read from manager.mode.
 * modeAdd shows fonts from the PackageFontContract provider, and the delete and storage modes show
 * rows from the dloadfonts provider. loadPackageFonts and loadUserFonts fill the two lists and
 * load each font's Typeface up front. getCount, getItem and getView then pick a list by the
 * current mode, so the list for that mode must already be loaded. Check state is kept in
 * manager.items as one Boolean per position, and it is shared with the touch and key listeners,
 * which flip it through toggleItem.
 */
package com.almero.app.fontagent;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

class FontListAdapter extends BaseAdapter {
    private Context context = null;
    final CustomFontManager manager;

    /**
     * userFonts holds UserFontInfo rows and packageFonts holds PackageFontInfo rows; each load
     * method clears its list and refills it.
     */
    private ArrayList userFonts = new ArrayList();
    private ArrayList packageFonts = new ArrayList();

    private int selectedCount; // 선택된 전체 갯수
    /**
     * Running byte total of the checked rows; addSelectedSize raises it and setAllChecked resets
     * it.
     */
    private int selectedSize = 0;
    /**
     * Pixel sizes read once from dimension resources. nameWidth fixes the text column's width when
     * checkboxes are shown, and nameMarginRight pads the text when they are hidden.
     */
    private int nameWidth;
    private int nameMarginRight;

    /**
     * Holder of the row that getView built or rebound most recently; each call overwrites it.
     */
    FontItemViewHolder currentHolder;

    public FontListAdapter(CustomFontManager mgr, Context c) {
        super();
        this.manager = mgr;
        this.context = c;
        this.selectedCount = 0;
        this.nameWidth = (int) c.getResources().getDimension(R.dimen.font_name_width);
        this.nameMarginRight = (int) c.getResources().getDimension(R.dimen.font_name_marginright);
    }

    /**
     * A negative size gives null instead of text, while 0 is formatted like any other size.
     */
    private String formatSize(long fontSize) {
        if (fontSize >= 0) {
            return Formatter.formatFileSize(context, fontSize);
        }
        return null;
    }

    /**
     * Takes the Typeface from whichever list the mode uses; an unlisted mode gives null.
     */
    private Typeface getTypefaceAt(int position) {
        Typeface typeface = null;
        switch (manager.mode) {
        case CustomFontManager.modeAdd:
            typeface = ((PackageFontInfo) packageFonts.get(position)).typeface;
            break;
        case CustomFontManager.modeDelete:
        case CustomFontManager.modeStorage:
        case CustomFontManager.modeStorageDelete:
            typeface = ((UserFontInfo) userFonts.get(position)).typeface;
            break;
        }
        return typeface;
    }

    /**
     * Sums the sizes only in modeStorageDelete and returns 0 in every other mode. The total is an
     * int, so sizes adding up past Integer.MAX_VALUE bytes wrap around.
     */
    private int sumUserFontSize() {
        if (manager.mode == CustomFontManager.modeStorageDelete) {
            int size = 0;
            for (UserFontInfo fontInfo : (ArrayList<UserFontInfo>) userFonts) {
                size += fontInfo.fontFileSize;
            }
            return size;
        } else {
            return 0;
        }
    }

    /**
     * Opens the named package's context. In modeAdd, fontPath is read as an asset inside that
     * package; in the other modes it is read as a file path. Even the file case runs only when the
     * package context opens. Both failures are only logged, so the caller gets null.
     */
    public Typeface loadTypeface(String packageName, String fontPath) {
        AssetManager mgr = null;
        Typeface typeface = null;
        Context packageContext = null;
        try {
            packageContext = context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
        } catch (Exception e) {
            Log.e("CustomFontManager", "Package Not Found!!" + e);
        }
        if (packageContext != null) {
            mgr = packageContext.getResources().getAssets();
            try {
                if (manager.mode == CustomFontManager.modeAdd)
                    typeface = Typeface.createFromAsset(mgr, fontPath);
                else
                    typeface = Typeface.createFromFile(fontPath);
            } catch (Exception e) {
                Log.e("CustomFontManager", "Typeface make error!!" + e);
            }
        }
        return typeface;
    }

    /**
     * In modeStorageDelete this formats the size of all user fonts; in other modes it formats 0.
     */
    public String getUserFontSizeText() {
        return formatSize(manager.mode == CustomFontManager.modeStorageDelete ? sumUserFontSize() : 0);
    }

    public void addSelectedSize(int fontFileSize) {
        this.selectedSize += fontFileSize;
    }

    /**
     * If setting the face throws, the TextView falls back to a fixed font file under
     * /system/fonts.
     */
    public void applyTypeface(int position, TextView tv) {
        try {
            tv.setTypeface(getTypefaceAt(position));
        } catch (Exception e) {
            Log.e("CustomFontManager", "Typeface NULL!!" + e);
            tv.setTypeface(Typeface.createFromFile("/system/fonts/Vega_Gothic.ttf"));
        }
    }

    /**
     * Called once per check change. The count is not clamped, so isAllSelected is only right while
     * calls stay balanced.
     */
    public void adjustSelectedCount(boolean checked) {
        if (checked)
            this.selectedCount++;
        else
            this.selectedCount--;
    }

    /**
     * Scans userFonts linearly by fontName and stops at the first match. A null fontname throws on
     * equals.
     */
    public boolean isUserFontAdded(String fontname) {
        boolean added = false;
        for (int i = 0; i < userFonts.size(); i++) {
            String name = ((UserFontInfo) userFonts.get(i)).fontName;
            if (fontname.equals(name)) {
                added = true;
                break;
            }
        }
        return added;
    }

    public PackageFontInfo getPackageFont(int position) {
        return (PackageFontInfo) packageFonts.get(position);
    }

    /**
     * Formats the running total; a negative total gives null.
     */
    public String getSelectedSizeText() {
        return formatSize(selectedSize);
    }

    /**
     * Only rows now on screen get their CheckBox changed here. Rows off screen pick up the state
     * from manager.items when getView binds them.
     */
    public void setAllChecked(boolean checked) {
        for (int i = 0; i < manager.listView.getChildCount(); i++) {
            FontItemViewHolder currentHolder = (FontItemViewHolder) manager.listView.getChildAt(i).getTag();
            currentHolder.checkBox.setChecked(checked);
        }

        // Checking all takes the byte total from sumUserFontSize, which is 0 outside
        // modeStorageDelete.
        if (checked) {
            selectedCount = getCount();
            selectedSize = sumUserFontSize();
        } else {
            selectedCount = 0;
            selectedSize = 0;
        }

        // Makes manager.items hold one entry per row. For example, with 3 entries stored and a
        // count of 5, entries 0 to 2 are overwritten and two more are appended.
        for (int position = 0; position < manager.adapter.getCount(); position++) {
            if (manager.items.size() > position)
                manager.items.set(position, checked);
            else
                manager.items.add(checked);
        }

    }

    public int getSelectedCount() {
        return selectedCount;
    }

    public UserFontInfo getUserFont(int position) {
        return (UserFontInfo) userFonts.get(position);
    }

    /**
     * An empty list with a count of 0 counts as all selected.
     */
    public boolean isAllSelected() {
        return selectedCount == getCount();
    }

    /**
     * The position must already have an entry, which getView or setAllChecked adds.
     */
    public boolean isChecked(int position) {
        return ((Boolean) manager.items.get(position)).booleanValue();
    }

    /**
     * Reads every row of the dloadfonts provider into userFonts. A row that fails is logged and
     * skipped. A missing column or a failed query aborts the whole load after the list was
     * cleared, leaving userFonts empty.
     */
    public void loadUserFonts() {
        userFonts.clear();
        ContentResolver resolver = manager.getContentResolver();
        try {
            Cursor cursor = resolver.query(DloadFontsContract.CONTENT_URI, null, null, null, null);
            try {
                int colId = cursor.getColumnIndexOrThrow(DloadFontsContract._ID);
                int colPackageName = cursor.getColumnIndexOrThrow("packagename");
                int colFontName = cursor.getColumnIndexOrThrow("fontname");
                int colFontPath = cursor.getColumnIndexOrThrow("fontpath");
                int colFontFileName = cursor.getColumnIndexOrThrow("fontfilename");
                int colAppsPlayFont = cursor.getColumnIndexOrThrow("appsplayfont");
                int colFileSize = cursor.getColumnIndexOrThrow("fontfilesize");

                if (cursor.moveToFirst()) {
                    do {
                        try {
                            UserFontInfo fontInfo = new UserFontInfo();
                            fontInfo.id = cursor.getLong(colId);
                            fontInfo.packageName = cursor.getString(colPackageName);
                            fontInfo.fontName = cursor.getString(colFontName);
                            fontInfo.fontPath = cursor.getString(colFontPath);
                            fontInfo.fontFileName = cursor.getString(colFontFileName);
                            // Integer columns are read as long and narrowed to int.
                            fontInfo.appsPlayFont = (int) cursor.getLong(colAppsPlayFont);
                            fontInfo.fontFileSize = (int) cursor.getLong(colFileSize);
                            // The Typeface is loaded once per row at load time, so getView only
                            // reads it from memory.
                            fontInfo.typeface = loadTypeface(fontInfo.packageName, fontInfo.fontPath);
                            userFonts.add(fontInfo);

                            Log.i("CustomFontManager", "loadFontInfos() id : " + fontInfo.id + ", packagename : " + fontInfo.packageName + ", fontname : " + fontInfo.fontName + ", fontfilename : " + fontInfo.fontFileName
                                    + ", appsplayfont : " + fontInfo.appsPlayFont + ", fontfilesize : " + fontInfo.fontFileSize);
                        } catch (Exception e) {
                            Log.d("CustomFontManager", "UserFont items loading interrupted : " + e);
                        }
                    } while (cursor.moveToNext());
                } else {
                    Log.i("CustomFontManager", "cursor size is 0");
                }
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            Log.d("CustomFontManager", "UserFont loading cursor interrupted : " + e);
        }
    }

    /**
     * Acts only when the row is on screen, because the CheckBox is reached through the visible
     * child at position minus the first visible position. For example, position 12 with row 10
     * first visible uses child 2. Off-screen positions are ignored, including their manager.items
     * entry. After flipping the state, it reports the change to manager.onCheckboxClicked.
     */
    public void toggleItem(int position) {
        FontItemViewHolder currentHolder;
        if (manager.listView.getChildAt(position - manager.listView.getFirstVisiblePosition()) != null) {
            if ((Boolean) manager.items.get(position)) {
                manager.items.set(position, false);
                currentHolder = (FontItemViewHolder) manager.listView.getChildAt(position - manager.listView.getFirstVisiblePosition()).getTag();
                currentHolder.checkBox.setChecked(false);
            } else {
                manager.items.set(position, true);
                currentHolder = (FontItemViewHolder) manager.listView.getChildAt(position - manager.listView.getFirstVisiblePosition()).getTag();
                currentHolder.checkBox.setChecked(true);
            }

            manager.onCheckboxClicked(currentHolder, position);
        }
    }

    /**
     * Follows the same flow as loadUserFonts for the package font provider. It starts moveToNext
     * from before the first row and looks up packagename with getColumnIndex, so a missing
     * packagename column does not abort at the lookup.
     */
    public void loadPackageFonts() {
        packageFonts.clear();
        ContentResolver resolver = manager.getContentResolver();

        try {
            Cursor cursor = resolver.query(PackageFontContract.CONTENT_URI, null, null, null, null);
            try {
                int colId = cursor.getColumnIndexOrThrow("_id");
                int colPackageName = cursor.getColumnIndex("packagename");
                int colFontName = cursor.getColumnIndexOrThrow("fontname");
                int colFontAppName = cursor.getColumnIndexOrThrow("fontappname");
                int colFontPath = cursor.getColumnIndexOrThrow("fontpath");
                int colFontFileName = cursor.getColumnIndexOrThrow("fontfilename");
                while (cursor.moveToNext()) {
                    try {
                        PackageFontInfo fontInfo = new PackageFontInfo();
                        fontInfo.id = cursor.getInt(colId);
                        fontInfo.packageName = cursor.getString(colPackageName);
                        fontInfo.fontName = cursor.getString(colFontName);
                        fontInfo.fontAppName = cursor.getString(colFontAppName);
                        fontInfo.fontPath = cursor.getString(colFontPath);
                        fontInfo.fontFileName = cursor.getString(colFontFileName);
                        fontInfo.typeface = loadTypeface(fontInfo.packageName, fontInfo.fontPath);
                        packageFonts.add(fontInfo);
                    } catch (Exception e) {
                        Log.d("CustomFontManager", "PackageFont items loading interrupted : " + e);
                    }
                }
                Log.e("CustomFontManager", "loadPackageFontInfos() mPackageFontInfos.size : " + packageFonts.size());
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            Log.d("CustomFontManager", "PackageFont loading cursor interrupted : " + e);
        }
    }

    /**
     * Size of whichever list the mode selects; an unlisted mode gives 0.
     */
    @Override
    public int getCount() {
        int count = 0;
        switch (manager.mode) {
        case CustomFontManager.modeAdd:
            count = packageFonts.size();
            break;
        case CustomFontManager.modeDelete:
        case CustomFontManager.modeStorage:
        case CustomFontManager.modeStorageDelete:
            count = userFonts.size();
            break;
        }
        return count;
    }

    /**
     * An unlisted mode returns null.
     */
    @Override
    public Object getItem(int index) {
        Object item = null;
        switch (manager.mode) {
        case CustomFontManager.modeAdd:
            item = packageFonts.get(index);
            break;
        case CustomFontManager.modeDelete:
        case CustomFontManager.modeStorage:
        case CustomFontManager.modeStorageDelete:
            item = userFonts.get(index);
            break;
        }
        return item;
    }

    /**
     * The position doubles as the id, so ids are not tied to a font and change when the lists are
     * reloaded.
     */
    @Override
    public long getItemId(int index) {
        return index;
    }

    /**
     * Picks a layout by mode only when it inflates a fresh row. A recycled convertView keeps the
     * layout and holder fields from the mode it was first built in.
     */
    @Override
    public View getView(int index, View convertView, ViewGroup group) {
        View listItemView = null;

        if (convertView == null) {
            this.currentHolder = new FontItemViewHolder(manager);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (manager.mode == CustomFontManager.modeAdd) {
                listItemView = inflater.inflate(R.layout.font_list_item, null);
            } else if (manager.mode == CustomFontManager.modeDelete) {
                listItemView = inflater.inflate(R.layout.font_list_item_delete, null);
            } else if (manager.mode == CustomFontManager.modeStorage || manager.mode == CustomFontManager.modeStorageDelete) {
                listItemView = inflater.inflate(R.layout.font_list_item_storage_delete, null);
            } else {
                listItemView = inflater.inflate(R.layout.font_list_item, null);
            }

            this.currentHolder.nameView = (TextView) listItemView.findViewById(R.id.font_name);
            // detailView is bound only in modeAdd and the storage modes; in modeDelete it stays
            // null and that branch never reads it.
            if (manager.mode == CustomFontManager.modeAdd) {
                this.currentHolder.detailView = (TextView) listItemView.findViewById(R.id.font_package_name);
            } else if (manager.mode == CustomFontManager.modeStorage || manager.mode == CustomFontManager.modeStorageDelete) {
                this.currentHolder.detailView = (TextView) listItemView.findViewById(R.id.font_size);
                this.currentHolder.checkBoxLayout = listItemView.findViewById(R.id.check_box_layout);
                this.currentHolder.textLayout = (LinearLayout) listItemView.findViewById(R.id.font_text_layout);
            }

            listItemView.setTag(this.currentHolder);
        } else {
            this.currentHolder = (FontItemViewHolder) convertView.getTag();
            listItemView = convertView;
        }

        // The checkbox does not take clicks itself, so toggles go through toggleItem. A new
        // KeyClickListener bound to this row's position replaces the old one on every bind.
        CheckBox chkBox = (CheckBox) listItemView.findViewById(R.id.select_box);
        chkBox.setClickable(false);
        chkBox.setFocusable(true);
        KeyClickListener keyListener = new KeyClickListener(this, index);
        chkBox.setOnKeyListener(keyListener);

        this.currentHolder.checkBox = chkBox;

        // Gives this row an unchecked entry in manager.items when it has none yet.
        if (manager.items.size() <= index)
            manager.items.add(index, false);
        this.currentHolder.checkBox.setChecked((Boolean) manager.items.get(index));

        switch (manager.mode) {
        case CustomFontManager.modeAdd:
            PackageFontInfo fontInfo = (PackageFontInfo) packageFonts.get(index);
            this.currentHolder.nameView.setText(fontInfo.fontName);
            this.currentHolder.detailView.setText(fontInfo.fontAppName);
            applyTypeface(index, this.currentHolder.nameView);
            applyTypeface(index, this.currentHolder.detailView);
            // Fonts whose name already appears among the user fonts are drawn in the added colour;
            // all others are drawn in white.
            if (isUserFontAdded(fontInfo.fontName)) {
                this.currentHolder.nameView.setTextColor(context.getResources().getColor(R.color.added_text_color));
                this.currentHolder.detailView.setTextColor(this.context.getResources().getColor(R.color.added_text_color));
            } else {
                this.currentHolder.nameView.setTextColor(Color.WHITE);
                this.currentHolder.detailView.setTextColor(Color.WHITE);
            }
            break;
        case CustomFontManager.modeDelete:
            UserFontInfo userInfo = (UserFontInfo) userFonts.get(index);
            this.currentHolder.nameView.setText(userInfo.fontName);
            applyTypeface(index, this.currentHolder.nameView);
            break;
        case CustomFontManager.modeStorage:
        case CustomFontManager.modeStorageDelete:
            UserFontInfo sdcardFontInfo = (UserFontInfo) userFonts.get(index);
            this.currentHolder.nameView.setText(sdcardFontInfo.fontFileName);
            this.currentHolder.detailView.setText(formatSize(sdcardFontInfo.fontFileSize));
            applyTypeface(index, this.currentHolder.nameView);
            applyTypeface(index, this.currentHolder.detailView);
            // Storage mode hides the checkbox column but keeps its space by using INVISIBLE;
            // storage-delete mode shows it.
            if (this.currentHolder.checkBoxLayout != null) {
                if (manager.mode == CustomFontManager.modeStorage) {
                    this.currentHolder.checkBoxLayout.setVisibility(View.INVISIBLE);
                } else {
                    this.currentHolder.checkBoxLayout.setVisibility(View.VISIBLE);
                }
            }

            // In storage mode the text fills the row minus nameMarginRight. In storage-delete mode
            // the text is narrowed to nameWidth to make room for the checkbox, and the row's file
            // size is kept on the holder.
            if (this.currentHolder.textLayout != null) {
                if (manager.mode == CustomFontManager.modeStorage) {
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    layoutParams.rightMargin = nameMarginRight;
                    this.currentHolder.textLayout.setLayoutParams(layoutParams);
                } else {
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(this.nameWidth, ViewGroup.LayoutParams.MATCH_PARENT);
                    this.currentHolder.textLayout.setLayoutParams(layoutParams);
                    this.currentHolder.fileSize = sdcardFontInfo.fontFileSize;
                }
            }
            break;
        default:
            break;
        }
        return listItemView;
    }
}
