/*
 * Handles a font registration request broadcast that names a package. It finds that package's .ttf
 * assets, copies the font into this app's files directory, records it through FontAgentProvider,
 * and broadcasts a response carrying result 1 or 0. onReceive stores its Context in a field that
 * every helper reads, so the helpers only work during onReceive. The order of steps is
 * getFontFileData, deleteDuplicate, copyFont, then either addFont or updateFont followed by
 * addFont. Whether the font file already existed picks the replace path, which may also reapply
 * the system font.
 */
package com.almero.app.fontagent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.SystemProperties;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class InstallFontReceiver extends BroadcastReceiver {

    /**
     * Null until onReceive assigns it. Every helper dereferences it.
     */
    private Context context = null;

    private Context getPackageContext(String packageName) {
        Context packageContext = null;
        try {
            // CONTEXT_IGNORE_SECURITY allows a context for another package so its assets can be
            // read. Any failure is logged and returns null, which copyFont treats as failure.
            packageContext = context.createPackageContext(packageName,
                    Context.CONTEXT_IGNORE_SECURITY);
        } catch (Exception e) {
            Log.e ("InstallFontReceiver", "Package Not Found!!" + e );
        }
        return packageContext;
    }

    private void copyStream(InputStream is, OutputStream os)
            throws IOException {
        // Copies in 1024-byte chunks until read returns -1 at end of stream, or 0. The caller owns
        // and closes both streams.
        int len = 0;
        byte[] buffer = new byte[1024];
        len = is.read(buffer);
        while (len > 0) {
            os.write(buffer, 0, len);
            len = is.read(buffer);
        }
    }

    /**
     * Response broadcast: retCode 1 means the font was registered and 0 means failure. packageName
     * may be null when the request had none.
     */
    private void sendResult(String packageName, int retCode) {
        Intent intent = new Intent( "android.intent.action.ALMERO_FONT_REGIST_RESPONSE");
        intent.putExtra("package_name", packageName);
        intent.putExtra("result", retCode);
        context.sendBroadcast(intent);
    }

    /**
     * TTF파일을 사용자 폰트 영역에 복사한다
     */
    private boolean copyFont(UserFontInfo info) {
        Context packageContext = getPackageContext(info.packageName);

        if (packageContext == null) {
            // This failure returns false without sending a response. onReceive then only logs it.
            return false;
        }
        AssetManager assets = packageContext.getResources().getAssets();

        String[] fontList = null;
        try {
            fontList = assets.list("fonts");
        } catch (Exception e) {
            Log.e ("InstallFontReceiver", "fonts list Not Found!! " + e );
        }
        
        Log.i ("InstallFontReceiver","copyFont() fontfilename  : " +info.fontFileName);
        
        if (fontList != null) {            
            for (String fontAsset : fontList) {
                // Matching uses a substring test, so besides the exact asset name, any longer .ttf
                // name containing it is copied too. For example, fontFileName "A.ttf" also matches
                // "BA.ttf".
                if (fontAsset.endsWith(".ttf") && fontAsset.contains(info.fontFileName)) {
                    // Try-with-resources closes both streams even when copying fails. The output
                    // file takes the asset's name in this app's files directory and overwrites any
                    // file already there.
                    try (InputStream in = assets.open("fonts"
                                + "/" + fontAsset);
                        OutputStream os = context.openFileOutput(
                                fontAsset, Context.MODE_WORLD_READABLE)) {
                        copyStream(in, os);
                        os.flush();
                        
                    } catch (Exception e) {
                        Log.e ("InstallFontReceiver", "font file list Not Found!! fontname=" + info.fontName + e );
                        // A copy failure sends result 0 here itself before returning false.
                        sendResult(info.packageName,
                                0);
                        return false;
                    }
                    
                    String fontDirPath = context.getFilesDir()+"/";                    
                    File dircopy = new File(fontDirPath + fontAsset);
                    // The size is read from the copied file and cast to int. If several assets
                    // match, the last one copied sets the size.
                    info.fontFileSize = (int) dircopy.length();                 
                    Log.i ("InstallFontReceiver","copyFont() fontfilesize : " +info.fontFileSize);
                    
                }
            }
            // Returns true whenever the asset list was read, even if no asset matched and nothing
            // was copied.
            return true;
        }
        return false;
    }
    
    /**
     * 설치된 폰트정보를 조회한다.
     */
    private UserFontInfo getFontFileData(String packageName) {
        // Stays null on every failure path. Each of those paths also sends result 0, except when
        // the AssetManager is null.
        UserFontInfo info = null;

        Log.i ("InstallFontReceiver", "getFontFileData()");
        if(packageName == null ) {
            Log.e ("InstallFontReceiver", "Package Name is NULL !!" );
            sendResult(null, 0);
        }
        else {
            UserFontInfo fontInfo = new UserFontInfo();
            fontInfo.packageName = packageName;

            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = null;
            try {
                // An uninstalled or unknown package ends here with result 0.
                ai = pm.getApplicationInfo(fontInfo.packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("InstallFontReceiver", "Package Not Found !!");
                sendResult(packageName, 0);
                return info;
            }

            try {
                if (pm.getResourcesForApplication(ai).getAssets() != null) {
                    AssetManager assets = pm.getResourcesForApplication(ai)
                    .getAssets();
                    try {
                        String[] fontList = assets.list("fonts");
                        if (fontList.length != 0) {
                            // There is no break, so with several .ttf assets the last one fills
                            // every field. Note that this test uses contains(".ttf") while
                            // copyFont requires endsWith(".ttf").
                            for (int i = 0; i < fontList.length; i++) {
                                if (fontList[i].contains(".ttf")) {
                                    fontInfo.fontName = ai.loadLabel(pm).toString();
                                    fontInfo.fontAppName = "[AppsPlay]";
                                    // The path points into this app's files directory, which is
                                    // where copyFont writes the file under the same asset name.
                                    fontInfo.fontPath = "data/data/com.almero.app.fontagent/files/" + fontList[i];
                                    fontInfo.fontFileName = fontList[i];                                    
                                    fontInfo.appsPlayFont = 1;                                    
                                    Log.i ("InstallFontReceiver", "getFontFileData() info : " +fontInfo.toString());
                                }
                            }

                        }
                        // fontFileName is set only when a .ttf asset was found, so a package
                        // without one gets result 0.
                        if (fontInfo.fontFileName != null) {
                            info = fontInfo;
                        } else {
                            sendResult(packageName, 0);
                        }
                    } catch (IOException e) {
                        Log.e ("InstallFontReceiver", "GetData Error !!");
                        sendResult(packageName, 0);
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.e ("InstallFontReceiver", "Package Not Found !!");
                sendResult(packageName, 0);
            }
        }
        return info;
    }
    
    /**
     * Deletes any file in the files directory whose name exactly equals fontFileName. The returned
     * true is what sends onReceive down the replace path.
     */
    private boolean deleteDuplicate(String fontFileName) {
    	boolean isDuplicated = false;
        String fontDirPath = context.getFilesDir()+"/";

        File dir = new File(fontDirPath);
        String[] fileList = dir.list();
        if (fileList != null) {
            for (String fileName : fileList) {
            	if (fileName.contentEquals(fontFileName)) {
	                File file = new File(fontDirPath + fileName);
	                if (file.exists()) {
	                	file.delete();
	                	isDuplicated = true;
	                	Log.i("InstallFontReceiver", "duplicated Font : " + fileName );
	                }
            	}
            }
        }
        
        return isDuplicated;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("InstallFontReceiver", "FontAgent InstallFontReceiver onReceive");
        // Must come first, because every helper reads this field.
        this.context = context;
        if( intent != null && intent.getAction() != null ) {
            if (intent.getAction().equals("android.intent.action.ALMERO_FONT_REGIST_REQUEST")) {
                String packageName = intent.getStringExtra("package_name");
                Log.i ("InstallFontReceiver", "packageName : " + packageName );

                //디렉토리 생성
                String fontDirPath = this.context.getFilesDir()+"/";
                File dircopy = new File(fontDirPath);
                // Makes sure the files directory exists before any copy is written into it.
                if(!dircopy.exists()) {
                    dircopy.mkdirs();
                    Log.i ("InstallFontReceiver", "Create Fonts Directory !!" );
                }
                //폰트 목록을 구한다
                UserFontInfo info = getFontFileData(packageName);
                // A null here means getFontFileData has already reported the failure.
                if (info != null) {
                    //폰트 파일을 삭제한다
                	boolean isDuplicatedFont = deleteDuplicate(info.fontFileName);
                	Log.i("InstallFontReceiver", "duplicated Font : " + isDuplicatedFont );
                	//폰트 파일을 복사한다. (있으면) remove, (없으면) insert
                    if (copyFont(info)) {
                    	// Whether the file already existed, not the database contents, decides
                    	// between a plain insert and a replace.
                    	if (!isDuplicatedFont) {
                            //폰트 항목을 DB에 입력한다
                            FontAgentApplication app = (FontAgentApplication) this.context.getApplicationContext();
                            app.getFontAgentProvider().addFont(this.context, info);                            
                        } else {
                            //기존 폰트 항목을 DB에서 삭제한다
                        	FontAgentApplication app = (FontAgentApplication) this.context.getApplicationContext();
                            // updateFont deletes the package's old row, and addFont then inserts
                            // the new row under a fresh id from nextId.
                            app.getFontAgentProvider().updateFont(this.context, info);
                            //폰트 항목을 DB에 입력한다
                        	app.getFontAgentProvider().addFont(this.context, info);
                        	
                        	//현재 설정된 다운로드 폰트와 같으면 시스템 폰트 변경
                        	if( info.fontFileName != null && info.fontFileName.equals(SystemProperties.get("persist.sys.dloadfont"))) {
                        		CustomFontManager.applySystemFont(this.context, (int)(info.id + 13), info.fontFileName);
                        	}
                        }
                        //Regist 결과 전송 
                        sendResult(packageName, 1);
                    } else {
                        Log.e ("InstallFontReceiver", "copyfont fail :" +intent);
                    }
                }
            } else {
              // An unknown action is only logged, and no response is sent.
              Log.e ("InstallFontReceiver", "invalide intent received:"+intent);
            }
        } else {
            Log.e ("InstallFontReceiver", "Intent is NULL!!");
            // A missing intent or action still gets a failure response, with a null package name.
            sendResult(null, 0);
        }
    }

}
