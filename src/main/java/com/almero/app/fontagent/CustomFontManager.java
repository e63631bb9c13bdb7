/*
 * Shows either a list of font packages to install or a list of stored fonts to delete, in one of
 * four modes chosen from the launching intent's action. onCreate opens preferences, builds the
 * views and listeners for the mode in initMode, configures the action bar, and starts a list
 * refresh. List rows report checks back through onCheckboxClicked. The confirm, cancel, back and
 * menu handlers route to installSelectedFonts or deleteFontItems. Installing copies .ttf assets
 * out of another package into this app's files directory and registers them with the provider held
 * by FontAgentApplication; deleting removes the file, unregisters it, and may reset the system
 * font or uninstall the source package.
 */
package com.almero.app.fontagent;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManagerNative;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.almero.providers.skysettings.SKYDisplay;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Acts as its own click listener for the confirm and cancel buttons and as the dropdown listener
 * handed to the multi-select header, so both routes land in this activity's mode checks.
 */
public class CustomFontManager extends Activity implements View.OnClickListener, OnDropdownSelectListener {
    private final String logTag = "CustomFontManager";
    private final boolean enabled = true;

    /**
     * Mode values: add lists package fonts to install, delete and storage-delete show checkable
     * stored fonts, and storage is a read-only list that enters storage-delete through the delete
     * menu item.
     */
    static final int modeAdd        = 0;
    static final int modeDelete            = 1;
    static final int modeStorage        = 2;
    static final int modeStorageDelete    = 3;

    /**
     * Defaults to add mode, which stays in effect when the intent action matches none of the three
     * known actions.
     */
    int mode = modeAdd;

    private View loadingContainer;
    private View noContentView;
    private View searchButton;
    private View buttonLayout ;
    private View searchDateView;

    private TextView totalSizeText;
    private TextView searchDateText;

    private MultiSelectHeaderWidget multiSelectHeader;


    private View actionBarView;


    SharedPreferences prefs;

 // 함수 종속 변수
    ListView listView;
    FontListAdapter adapter;
    private ListTouchListener listTouchListener;

    /**
     * Set by deleteSelectedFonts; the next switch back into storage mode reloads the list once and
     * clears it.
     */
    private boolean refreshPending = false;

    private final String addListAction = "com.almero.app.fontagent.action.ADD_LIST";
    private final String deleteListAction = "com.almero.app.fontagent.action.DELETE_LIST";
    private final String storageListAction = "com.almero.app.fontagent.action.STORAGE_LIST";
    private final String registPackageFontAction = "com.almero.app.fontagent.action.REGIST_PACKAGE_FONT";

    private final String systemFontPath = "/system/fonts/Vega_Gothic.ttf";

    private final String prefsName = "com.almero.app.fontagent.prefs";
    private final String searchDateKey = "search_date";

    boolean resultPending = false;

    /**
     * Null until onCreateOptionsMenu runs; changeMode dereferences it without a check, so mode
     * changes must come after the menu exists.
     */
    private MenuItem deleteMenuItem;            // Storage 모드에서 Delete 메뉴 on/off 위해 사용됨.

    private OnItemCheckListener selectionListener;



    // 리스트의 아이템들
    ArrayList items = new ArrayList();

    /**
     * Created with this activity; the multi-select header receives it each time the custom action
     * bar is set up.
     */
    private OnHeaderButtonListener headerListener = new FontManagerActionHandler(CustomFontManager.this);



    /**
     * Returns a context for another installed package so its assets can be read, ignoring security
     * checks; any failure is logged and yields null, which copyFontFile treats as a failed copy.
     */
    private Context getPackageContext(String packageName) {
        Context context = null;
        try {
            context = createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);

        } catch (Exception e) {
            Log.e(logTag, "Package Not Found!!" + e);
        }

        return context;
    }

    /**
     * Builds the stored-font record for a package font. Names are copied, the path points at the
     * same file name under this app's files directory, and appsPlayFont starts at 0. fontFileSize
     * is filled in later by copyFontFile. A null package name returns null, which ends
     * installSelectedFonts.
     */
    private UserFontInfo toFontFileData(PackageFontInfo packageFont) {

        Log.i(logTag, "getFontFileData()");

        if(packageFont.packageName == null) {
            Log.e(logTag, "Package Name is NULL !!");
            return null;
        }

        UserFontInfo fontinfo = new UserFontInfo();
        fontinfo.packageName = packageFont.packageName;
        fontinfo.fontName = packageFont.fontName;
        fontinfo.fontAppName = packageFont.fontAppName;
        fontinfo.fontPath = "data/data/com.almero.app.fontagent/files/" + packageFont.fontFileName;
        fontinfo.fontFileName = packageFont.fontFileName;
        fontinfo.appsPlayFont = 0;

        return fontinfo;
    }

    /**
     * Makes fontType the active system font through several channels in turn: the settings value,
     * the persistent configuration's typeface, two persist.sys properties and two broadcasts. It
     * then clears Canvas's text layout caches so text is laid out again with the new face.
     * Failures reading or updating the configuration are printed and the remaining steps still
     * run. deleteSelectedFonts calls it with 0 and an empty name to fall back to the system font.
     */
    public static void applySystemFont(Context context, int fontType, String fontName) {
        //전체 CP의 폰트를 적용.
        SKYDisplay.putInt(context.getContentResolver(), "font_type", fontType);
        // Starts from the current global configuration so only the typeface field differs when it
        // is written back.
        Configuration currentConfig = new Configuration();
        try {
            currentConfig.updateFrom(ActivityManagerNative.getDefault().getConfiguration());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        currentConfig.typeface = fontType;
        try {
            ActivityManagerNative.getDefault().updatePersistentConfiguration(currentConfig);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // These two properties are what deleteSelectedFonts later compares to decide whether a
        // font being removed is the active one.
        SystemProperties.set("persist.sys.font", Integer.toString(fontType));
        SystemProperties.set("persist.sys.dloadfont", fontName);
        context.sendBroadcast (new Intent("com.android.action.CHANGE_FONT"));
        Intent intent = new Intent("com.android.contacts.FONT_TYPE");       //연락처 사용을 위함.
        intent.putExtra("fonttype", fontType);
        context.sendBroadcast(intent);

        Canvas.freeTextLayoutCaches();
    }

    /**
     * Copies until read reports end of stream with -1; for a 2500-byte asset the writes are 1024,
     * 1024 and 452 bytes. Neither stream is closed here; the caller's try-with-resources owns
     * them.
     */
    private void copyStream(InputStream inputStream, OutputStream outputStream)
            throws IOException {
        byte[] buffer = new byte[1024];

        int length = inputStream.read(buffer);
        while (length > 0) {
            outputStream.write(buffer, 0, length);
            length = inputStream.read(buffer);
        }
    }

    /**
     * Swaps between the loading view and either the list or the empty-state view. After loading,
     * an empty adapter hides the list and, in storage mode, the delete menu item, since there is
     * nothing to select. The search date row is only touched in add mode, the only mode that looks
     * it up.
     */
    void updateViewVisibility(boolean isloading) {
        if (isloading == true) {
            // S: Do start the LOADING 
            loadingContainer.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            noContentView.setVisibility(View.GONE);

            if (mode == modeAdd) {
                searchDateView.setVisibility(View.GONE);
            }
        } else {
            // F: Do finished loading 
            if (mode == modeAdd) {
                searchDateView.setVisibility(View.VISIBLE);
            }

            if (adapter.getCount() == 0) {
                noContentView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);

                if (mode == modeStorage) {
                    if (deleteMenuItem != null) {
                        deleteMenuItem.setVisible(false);
                    }
                }
            } else {
                noContentView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);

                if (mode == modeStorage) {
                    if (deleteMenuItem != null) {
                        deleteMenuItem.setVisible(true);
                    }
                }
            }

            loadingContainer.setVisibility(View.GONE);
        }
    }

    // 폰트 파일을 복사해서 사용함
    private boolean copyFontFile(UserFontInfo fontinfo) {
        // Destination directory used to measure the copied file; openFileOutput writes into the
        // same directory.
        String outputFolder = getFilesDir() + "/";

        Context sourceContext = getPackageContext(fontinfo.packageName);

        if(sourceContext == null) {
            return false;
        }

        // Reads the fonts asset folder of the font's source package, not of this app.
        AssetManager assets = sourceContext.getResources().getAssets();
        String[] fontFileList = null;

        try {
            fontFileList = assets.list("fonts");
        } catch (Exception e) {
            Log.e(logTag, "fonts list Not Found!! " + e);
        }

        Log.i(logTag, "copyFont() fontname  : " + fontinfo.fontFileName);

        if(fontFileList != null) {
            for (String file : fontFileList) {
                if (!file.endsWith(".ttf")) continue;

                // Matching is by substring, so fontFileName "Abc" copies both "Abc.ttf" and
                // "AbcBold.ttf", and fontFileSize ends as the size of the last one copied.
                if(file.contains(fontinfo.fontFileName)) {
                    // World-readable mode lets other processes open the copied file; an error
                    // opening or copying any match makes the whole call return false.
                    try (InputStream inputStream = assets.open("fonts/" + file);
                            OutputStream outputStream = openFileOutput(file,
                                Context.MODE_WORLD_READABLE)) {
                        copyStream(inputStream, outputStream);
                        outputStream.flush();
                    } catch (Exception e) {
                        Log.e(logTag, "font file list Not Found!! fontname=" + fontinfo.fontName + e);
                        return false;
                    }

                    String filepath = outputFolder + file;
                    File file2 = new File(filepath);
                    // The size is taken from the written file, cast to int.
                    fontinfo.fontFileSize = (int)file2.length();

                    Log.i(logTag, "copyFont() fontfilesize : " + fontinfo.fontFileSize);
                }
            }

            // True whenever the fonts folder could be listed, even if no entry matched.
            return true;
        } else {
            return false;
        }
    }

    /**
     * Moves between storage and storage-delete, the only mode change after creation. mode is set
     * before updateActionBar so the bar is built for the new mode. Storage clears all checks,
     * reloads the list if a deletion happened and detaches the touch and scroll listeners.
     * Storage-delete shows the size text, attaches the touch listener and disables confirm until
     * something is checked. Both branches dereference deleteMenuItem, so the options menu must
     * already exist.
     */
    void changeMode(int newMode) {

        Log.d(logTag, "changeMode() " + mode + " > " + newMode);

        mode = newMode;
        updateActionBar();

        if(mode == modeStorage) {
            deleteMenuItem.setVisible(true);

            // 버튼은 화면에서 감춘다.
            buttonLayout.setVisibility(View.INVISIBLE);

            totalSizeText.setVisibility(View.GONE);

            // Checks are cleared on leaving selection so a later return to storage-delete starts
            // with nothing selected, and the header is told the new count.
            adapter.setAllChecked(false);

            if(selectionListener != null) {
                selectionListener.setItemChecked(adapter.getSelectedCount(), adapter.isAllSelected());
            }

            //Refresh Data
            if(refreshPending) {
                loadFontList();
                refreshPending = false;
            }

            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            listView.setItemsCanFocus(true);
            listTouchListener = new ListTouchListener(this, listView, adapter);
            // Clearing the listeners keeps touches from toggling checks while the list is
            // read-only.
            listView.setOnTouchListener(null);
            listView.setOnScrollListener(null);

        } else if(mode == modeStorageDelete)  {
            deleteMenuItem.setVisible(false);

            totalSizeText.setVisibility(View.VISIBLE);

            updateTotalSize();

            // allow checking
            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            listView.setItemsCanFocus(true);
            listTouchListener = new ListTouchListener(this, listView, adapter);
            listView.setOnTouchListener(listTouchListener);
            listView.setOnScrollListener(listTouchListener);
            listView.setDivider(null);

            // disable confirm button
            Button confirmButton = (Button) findViewById(R.id.confirmButton);
            // Nothing is checked yet, so confirm stays off until onCheckboxClicked or select-all
            // enables it.
            confirmButton.setEnabled(false);

            buttonLayout.setVisibility(View.VISIBLE);

        }
        // Forces rows to rebind after the mode and check state changed.
        adapter.notifyDataSetChanged();
    }

    /**
     * Deletes a file in the files directory whose name equals targetName exactly and reports
     * whether it did. installSelectedFonts uses a true result to skip registering again a font
     * that was already stored.
     */
    private boolean deleteDuplicateFont(String targetName) {
        String resourcePath = getFilesDir()+"/";
        boolean ret = false;

        String[] extfont = new File(resourcePath).list();
        if(extfont != null) {
            for (String file : extfont) {
                if (file.contentEquals(targetName)) {
                    File font = new File(resourcePath + file);
                    if (font.exists()) {
                        font.delete();
                        ret = true;
                        Log.i(logTag, "duplicated Font : " + file);
                    }
                }
            }
        }

        return ret;
    }

    /**
     * 설정된 작동모드에 따라 액티비티의 화면을 초기화한다. 
     */
    private void initMode() {
        Intent intent = getIntent();

        Log.e(logTag, "setMode() action : " + intent.getAction());

        String action = intent.getAction();

        // With a null action nothing is inflated or looked up, leaving all view fields null.
        if (action != null) {
            if (action.equals(addListAction)) {
                mode = modeAdd;
            } else if (action.equals(deleteListAction)) {
                mode = modeDelete;
            } else if (action.equals(storageListAction)) {
                mode = modeStorage;
            }

            // The layout must be set before any findViewById below; add mode uses its own layout
            // and the other three share the delete layout.
            setContentLayout();

            loadingContainer = findViewById(R.id.loading_container);

            noContentView = findViewById(R.id.list_no_content);
            updateNoContentText();

            listView = (ListView) findViewById(R.id.custom_font_listview);

            adapter = new FontListAdapter(this, getBaseContext());

            listView.setAdapter(adapter);
            listView.setFocusable(true);

            // Storage mode starts without touch listeners; changeMode attaches them when entering
            // storage-delete.
            if (mode != modeStorage) {
                listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                listView.setItemsCanFocus(true);
                listTouchListener = new ListTouchListener(this, listView, adapter);
                listView.setOnTouchListener(listTouchListener);
                listView.setOnScrollListener(listTouchListener);
                listView.setDivider(null);
            }

            if (buttonLayout == null) {
                buttonLayout = findViewById(R.id.buttonLayout);
            }

            Button confirmButton = (Button) findViewById(R.id.confirmButton);
            confirmButton.setOnClickListener(this);

            Button cancelButton = (Button) findViewById(R.id.cancelButton);
            cancelButton.setOnClickListener(this);

            // Only add mode looks up the search button and last-search-date row; in other modes
            // searchButton and searchDateView stay null, and code touching them checks for add
            // mode first.
            if (mode == modeAdd) {
                searchButton = findViewById(R.id.search_button);

                searchButton.setOnClickListener(new SearchClickListener(this));

                searchDateView = findViewById(R.id.search_date);
                searchDateText = (TextView) findViewById(R.id.search_date_text);
                updateSearchDate();

                confirmButton.setText(R.string.confirm);
            } else if (mode == modeStorage || mode == modeStorageDelete) {
                totalSizeText = (TextView) findViewById(R.id.custom_font_total_size);

                confirmButton.setText(R.string.trashcan_title);
            } else if (mode == modeDelete) {
                confirmButton.setText(R.string.trashcan_title);
                // Delete mode starts with confirm disabled and the buttons visible, since nothing
                // is checked yet.
                confirmButton.setEnabled(false);

                buttonLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Only add and storage modes set their own empty-state text; the delete modes keep the
     * layout's text.
     */
    private void updateNoContentText() {
        if (noContentView != null) {
            TextView textView = (TextView) noContentView.findViewById(R.id.no_content_text);

            if (mode == modeAdd) {
                textView.setText(getResources().getText(R.string.no_contents_add));
            } else if (mode == modeStorage) {
                textView.setText(getResources().getText(R.string.no_contents_storage));
            }
        }
    }

    private void setContentLayout() {

        switch (mode) {
            case modeAdd:
                setContentView(R.layout.custom_font_add);
                break;
            case modeDelete:
                setContentView(R.layout.custom_font_delete);
                break;
            case modeStorage:
                setContentView(R.layout.custom_font_delete);
                break;
            case modeStorageDelete:
                setContentView(R.layout.custom_font_delete);
                break;
        }
    }

    /**
     * Add and storage show a titled bar with home-as-up, while both delete modes replace it with
     * the multi-select custom view.
     */
    private void updateActionBar() {
        ActionBar actionbar = getActionBar();

        switch(mode) {
            case modeAdd:
                actionbar.setTitle(R.string.add_list_title);
                actionbar.setIcon(R.drawable.n_shortcut_icon23);
                actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME);
                actionbar.setDisplayHomeAsUpEnabled(true);
                actionbar.setDisplayShowTitleEnabled(true);
                break;
            case modeStorageDelete:
            case modeDelete:
                setupMultiSelectActionBar();
                actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
                break;
            case modeStorage:
                actionbar.setDisplayShowCustomEnabled(false);
                actionbar.setDisplayShowHomeEnabled(true);
                actionbar.setDisplayShowTitleEnabled(true);
                actionbar.setDisplayHomeAsUpEnabled(true);
                actionbar.setTitle(R.string.storage_list_title);
                actionbar.setIcon(R.drawable.n_shortcut_icon23);
                break;
        }
    }

    /**
     * Delete 모드에서 사용하는 Actionbar를 준비한다.
     */
    private void setupMultiSelectActionBar() {
        ActionBar actionBar = getActionBar();

        if (actionBar != null) {
            // The custom view is inflated once and reused across mode switches, then recycled in
            // onDestroy.
            if(actionBarView == null) {
                actionBarView = LayoutInflater.from(actionBar.getThemedContext()).inflate(R.layout.multi_select_actionbar, null);
            }

            actionBar.setCustomView(actionBarView, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            actionBar.setDisplayShowCustomEnabled(true);

            actionBar.setDisplayShowHomeEnabled(false);

            setupMultiSelectHeader();
        }
    }

    private void setupMultiSelectHeader() {
        // header included in custom actionbar
        multiSelectHeader = (MultiSelectHeaderWidget) findViewById(R.id.multi_select_header);
        multiSelectHeader.setVisibility(View.VISIBLE);

        multiSelectHeader.setListener(headerListener);
        setupHeaderListeners();
    }

    private void setupHeaderListeners() {
        OnDropdownSelectListener commandListener = getCheckCommandListener();
        multiSelectHeader.setCheckCommandListener(commandListener);

        // The header's own listener is installed only when no selection listener is set yet, so
        // later switches into storage-delete keep the same one.
        if(getSelectionListener() == null) {
            setSelectionListener(multiSelectHeader.getCheckedChangeListener());
        }
    }

    /**
     * Recycles the header widget once and drops the reference, so repeated calls do nothing.
     */
    private void releaseHeader() {
        if (multiSelectHeader != null) {
            ViewRecycler.recycle(multiSelectHeader);
            multiSelectHeader = null;
        }
    }

    /**
     * 리스트에서 선택된 폰트 항목을 삭제한다
     */
    final void deleteSelectedFonts() {
        // items.size() sets how many positions are checked against the adapter.
        for(int i = 0; i < items.size(); i++) {

            if(adapter.isChecked(i)) {

                UserFontInfo font = adapter.getUserFont(i);

                // 현재 폰트를 사용 중일 경우 시스템 폰트로 설정한다.
                if(font.fontFileName.equals(SystemProperties.get("persist.sys.dloadfont"))) {
                    // The active font is reset only when both properties match: the downloaded
                    // font name equals this file name and persist.sys.font equals the font id plus
                    // 13 as text, so id 2 matches "15".
                    if (Long.toString(font.id + 13L).equals(SystemProperties.get("persist.sys.font"))) {
                        applySystemFont(this, 0, "");
                    }
                }

                // 폰트 파일 삭제
                String fontpath = getFilesDir() + "/" + font.fontFileName;
                File fontfile = new File(fontpath);
                if(fontfile != null) {
                    fontfile.delete();
                    ((FontAgentApplication) getApplicationContext()).getFontAgentProvider().removeFont(this, font);

                    // Fonts with appsPlayFont 1 also have their source package uninstalled;
                    // toFontFileData sets the flag to 0, so fonts installed from this screen skip
                    // this branch.
                    if(font.appsPlayFont == 1) {
                        PackageInstaller installer = null;

                        try {
                            // Constructing the installer can fail with a security or
                            // missing-method error; either is logged and the uninstall is skipped,
                            // while the file removal and provider update stand.
                            installer = new PackageInstaller(this);
                        } catch (SecurityException e) {
                            Log.e(logTag, "AppsPlay uninstall SecurityException : " + e);
                        } catch (NoSuchMethodException e) {
                            Log.e(logTag, "AppsPlay uninstall NoSuchMethodException : " + e);
                        }

                        if(installer != null) {
                            installer.setCallback(new FontOperationLogger(CustomFontManager.this));

                            try {
                                installer.uninstallPackage(font.packageName);
                            } catch (Exception e) {
                                Log.e(logTag, "AppsPlay uninstall Error : " + e);
                            }
                        }
                    }
                }

                // Marks that storage mode should reload when it is shown again.
                refreshPending = true;
            }
        }
    }

    /**
     * Shows the adapter's selected-size text and total-size text separated by " / ", only in
     * storage-delete, where totalSizeText is visible.
     */
    private void updateTotalSize() {

        if(mode == modeStorageDelete) {
            String sizeText = adapter.getSelectedSizeText() + " / " + adapter.getUserFontSizeText();
            totalSizeText.setText(sizeText);
        }
    }

    private void updateSearchDate() {
        Resources res = getBaseContext().getResources();

        // -1 marks that no search date has been stored and shows the no-date text; otherwise the
        // stored millisecond time is formatted with the localized date pattern.
        Long lastSearchDate = prefs.getLong(searchDateKey, -1);

        String strDate = null;
        if(lastSearchDate == -1) {
            strDate = res.getString(R.string.no_date);
        } else {
            strDate = DateFormat.format(res.getString(R.string.date_format), lastSearchDate).toString();
        }

        // searchDateText is looked up only in add mode, so other modes skip the update.
        if(searchDateText != null) {
            searchDateText.setText(res.getString(R.string.search_date) + strDate);
        }
    }

    /**
     * Runs on create, after a non-cancelled activity result, and when storage mode has pending
     * deletions.
     */
    private void loadFontList() {
        FontListRefreshTask loadTask = new FontListRefreshTask(this);

        loadTask.execute();
    }

    /**
     * Copies each checked package font into the files directory and registers it with the font
     * provider. A font whose file already existed is copied again but not registered again, and a
     * failed copy is not registered. A checked row whose package name is null ends the loop,
     * leaving later rows uninstalled.
     */
    private void installSelectedFonts() {
        // 폰트 파일들을 복사해서 사용함
        String resourcePath = getFilesDir()+"/";

        File file = new File(resourcePath);
        // Creates the files directory if missing, before any duplicate scan or copy.
        if(!file.exists()) {
            file.mkdirs();
            Log.i(logTag, "Create Fonts Directory !!");
        }

        for(int i = 0; i < items.size(); i++) {
            if(adapter.isChecked(i)) {

                PackageFontInfo packageFont = adapter.getPackageFont(i);

                UserFontInfo fontFile = toFontFileData(packageFont);

                if(fontFile == null) {
                    return;
                }

                boolean duplicated = deleteDuplicateFont(fontFile.fontFileName);
                Log.i(logTag, "duplicated Font : " + duplicated);

                boolean copied = copyFontFile(fontFile);

                if(duplicated == false && copied == true) {
                    ((FontAgentApplication) getApplicationContext()).getFontAgentProvider().addFont(CustomFontManager.this, fontFile);
                }
            }
        }
    }

    /**
     * Routes the delete action by mode: storage enters selection, and delete removes the checked
     * fonts and closes. Storage-delete removes them, then closes if every row went, or otherwise
     * returns to storage, where the pending refresh reloads the list. Any exception is logged and
     * swallowed, leaving the screen as it was at that point.
     */
    private void deleteFontItems() {
        try {

            if(mode == modeStorage) {
                changeMode(modeStorageDelete);
            } else if(mode == modeDelete) {
                boolean isAllSelected = false;
                int checkedCount = 0;

                for(int i = 0; i < adapter.getCount(); i++) {
                    if(adapter.isChecked(i)) {
                        checkedCount++;
                    }
                }
                // Counting picks the toast: 3 of 3 checked gives the all-deleted message, 1 of 3
                // the plain deleted message, and 0 of 3 none. With an empty list, 0 equals 0 and
                // the all-deleted message shows.
                if(adapter.getCount() == checkedCount) {
                    isAllSelected = true;
                }

                if(isAllSelected) {
                    Toast.makeText(CustomFontManager.this, R.string.toast_all_deleted, Toast.LENGTH_SHORT).show();
                } else {
                    if(checkedCount != 0)
                        Toast.makeText(CustomFontManager.this, R.string.deleted, Toast.LENGTH_SHORT).show();
                }

                deleteSelectedFonts();
                finish();

            } else if(mode == modeStorageDelete) {

                boolean isAllSelected = false;
                int checkedCount = 0;
                for (int i =0; i < adapter.getCount(); i++) {
                    if(adapter.isChecked(i)) {
                        checkedCount++;
                    }
                }
                if(adapter.getCount() == checkedCount) {
                    isAllSelected = true;
                }

                if(isAllSelected) {
                    Toast.makeText(CustomFontManager.this, R.string.toast_all_deleted, Toast.LENGTH_SHORT).show();
                } else {
                    if(checkedCount != 0)
                    Toast.makeText(CustomFontManager.this, R.string.deleted, Toast.LENGTH_SHORT).show();
                }
                deleteSelectedFonts();

                if(isAllSelected) {
                    finish();
                } else {
                    changeMode(modeStorage);
                }
            }
        } catch (Exception e) {
            Log.e(logTag, "deleteFontItem Exception");
        }
    }

    public OnItemCheckListener getSelectionListener() {
        return selectionListener;
    }

    /**
     * Handles the header dropdown: position 0 checks every row and enables confirm, position 1
     * unchecks all and disables it, and other positions change nothing. It is ignored in add and
     * storage modes. The size text, visible rows and header count are refreshed afterward.
     */
    @Override
    public void onItemSelected(int position) {
        if(mode != modeAdd && mode != modeStorage) {
            Button confirmButton = (Button) findViewById(R.id.confirmButton);

            switch(position) {
                case 0:
                    adapter.setAllChecked(true);
                    confirmButton.setEnabled(true);
                    break;
                case 1:
                    adapter.setAllChecked(false);
                    confirmButton.setEnabled(false);
                    break;
                default:
                    break;
            }
            updateTotalSize();

            // Redraws visible rows so their checkboxes match the adapter.
            listView.invalidateViews();

            if(selectionListener != null) {
                selectionListener.setItemChecked(adapter.getSelectedCount(), adapter.isAllSelected());
            }
        }
    }

    /**
     * 전체  체크/체크 해제 시에 호출되는 리스너를 설정한다.
     * @param listener 설정할 리스너
     */
    public void setSelectionListener(OnItemCheckListener listener) {
        selectionListener = listener;
    }

    /**
     * The activity itself receives dropdown commands, so they arrive in onItemSelected.
     */
    public OnDropdownSelectListener getCheckCommandListener() {
        return this;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(logTag, "onActivityResult() !!");

        // A result code of 0 (RESULT_CANCELED) skips the reload; any other result reloads the list
        // and the last-search date.
        if (resultCode != 0) {
            loadFontList();
            updateSearchDate();
        }

        super.onActivityResult(requestCode, resultCode, data);

        resultPending = false;
    }

    @Override
    public void onBackPressed() {

        Log.i(logTag, "onBackPressed()");

        // Only storage-delete has a screen to go back to, so back returns it to storage; every
        // other mode closes the activity.
        switch(mode) {
            case modeAdd:
                finish();
                break;
            case modeDelete:
                finish();
                break;
            case modeStorage:
                finish();
                break;
            case modeStorageDelete:
                changeMode(modeStorage);
                break;
        }
    }

    /**
     * Called for a row whose check changed; items.get(position) holds the row's check state as a
     * Boolean, and the adapter's selected count is adjusted from it.
     */
    public void onCheckboxClicked(FontItemViewHolder holder, int position) {

        adapter.adjustSelectedCount((boolean) items.get(position));

        // In add mode the search button and the install buttons trade places: none checked shows
        // search, one or more shows confirm and cancel.
        if(mode == modeAdd) {
            // Toggle Search Button and Confirmbutton
            if(adapter.getSelectedCount() == 0) {
                searchButton.setVisibility(View.VISIBLE);
                buttonLayout.setVisibility(View.INVISIBLE);
            } else {
                buttonLayout.setVisibility(View.VISIBLE);
                searchButton.setVisibility(View.INVISIBLE);
            }
        } else if(mode == modeDelete || mode == modeStorageDelete) {
            // Enable/Disable Confirm Button
            Button confirmButton = (Button) findViewById(R.id.confirmButton);
            if(adapter.getSelectedCount() == 0) {
                confirmButton.setEnabled(false);
            } else {
                confirmButton.setEnabled(true);
            }

            // Update the total size of the selected items
            if(mode == modeStorageDelete) {
                int size = holder.fileSize;

                // An unchecked row subtracts its size: checking a 2048-byte font adds 2048, and
                // unchecking it again adds -2048, restoring the selected total.
                if ((boolean)items.get(position) == false) {
                    size = -size;
                }

                adapter.addSelectedSize(size);

                updateTotalSize();
            }

            if(selectionListener != null) {
                selectionListener.setItemChecked(adapter.getSelectedCount(), adapter.isAllSelected());
            }
        }
    }

    /**
     * Confirm installs and closes in add mode or deletes in the delete modes, and does nothing in
     * storage mode. Cancel returns storage-delete to storage and closes the activity in every
     * other mode.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        if(viewId == R.id.confirmButton) {
            if (mode == modeAdd) {
                installSelectedFonts();
                finish();
            } else if (mode == modeDelete || mode == modeStorageDelete) {
                deleteFontItems();
            }
        } else if(viewId == R.id.cancelButton) {
            if(mode == modeStorageDelete) {
                changeMode(modeStorage);
            } else {
                finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Log.i(logTag, "onCreate()");

        // Opened first because initMode reads the last search date from it.
        prefs = getSharedPreferences(prefsName, MODE_PRIVATE);

        if(getWindow() != null) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER, WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER);
        }

        // initMode must run before updateActionBar and loadFontList, since it sets mode and
        // creates the adapter and list they use.
        initMode();

        updateActionBar();

        loadFontList();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.actionbar_menu, menu);
        // Kept so changeMode and updateViewVisibility can toggle the delete item later.
        deleteMenuItem = menu.findItem(R.id.storage_list_menu_item_delete);

        // In storage mode the delete item shows only when there are stored fonts; other modes keep
        // the menu's own visibility.
        if(mode == modeStorage) {
            if(adapter.getCount() == 0) {
                deleteMenuItem.setVisible(false);
            } else {
                deleteMenuItem.setVisible(true);
            }
        }

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.i(logTag, "onDestroy()");

        // Releases the list, custom action bar view and header through ViewRecycler and nulls the
        // fields, dropping the adapter as well.
        if(listView != null) {
            ViewRecycler.recycle(listView);
            listView = null;
        }

        adapter = null;

        if(actionBarView != null) {
            ViewRecycler.recycle(actionBarView);
            actionBarView = null;
        }

        releaseHeader();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        Log.d(logTag, "onOptionsItemSelected() mMode : " + mode);

        // The delete item goes through deleteFontItems, which from storage mode enters
        // storage-delete selection.
        if (id == R.id.storage_list_menu_item_delete) {
            deleteFontItems();
        } else if(id == android.R.id.home) {
            finish();
        }

        return true;
    }


}
