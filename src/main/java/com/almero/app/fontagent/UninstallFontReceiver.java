/*
 * Cleans up a downloaded user font when the package it came from is fully removed. onReceive
 * stores the context in a field and passes the package name from the intent's data URI to
 * removeUninstalledFont. That method scans the downloaded fonts table for rows with that package
 * name. If the match has appsPlayFont set to 1, it resets the system font when this font is the
 * one the system properties name. It then deletes the font file from the app's files directory and
 * its database record.
 */
package com.almero.app.fontagent;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemProperties;

import java.io.File;

public class UninstallFontReceiver extends BroadcastReceiver{
	
	/**
	 * Set on every broadcast before use; UninstallFontThread reads it as well.
	 */
	Context context = null;
	
	private void removeUninstalledFont(String packageName){
		
		ContentResolver resolver = context.getContentResolver();
		UserFontInfo data = null;
		
		try{
			// Every row is fetched and filtered in the loop below rather than by a selection.
			Cursor cursor = resolver.query(DloadFontsContract.CONTENT_URI, null, null, null, null);
			try{
				int ID_COLUMN = cursor.getColumnIndexOrThrow("_id");
				int PACKAGENAME_COLUMN = cursor.getColumnIndexOrThrow("packagename");
				int FONTNAME_COLUMN = cursor.getColumnIndexOrThrow("fontname");
				int FONTPATH_COLUMN = cursor.getColumnIndexOrThrow("fontpath");
				int FONTFILENAME_COLUMN = cursor.getColumnIndexOrThrow("fontfilename");
				int APPSPLAYFONT_COLUMN = cursor.getColumnIndexOrThrow("appsplayfont");
				int FONTFILESIZE_COLUMN = cursor.getColumnIndexOrThrow("fontfilesize");
				
				if(cursor.moveToFirst()){
					do {
						try{
							// A later matching row overwrites an earlier one, so the last match is
							// the one acted on.
							if(packageName.equals(cursor.getString(PACKAGENAME_COLUMN))){
								data = new UserFontInfo();
								data.id = cursor.getLong(ID_COLUMN);
								data.packageName = cursor.getString(PACKAGENAME_COLUMN);
								data.fontName = cursor.getString(FONTNAME_COLUMN);
								data.fontPath = cursor.getString(FONTPATH_COLUMN);
								data.fontFileName = cursor.getString(FONTFILENAME_COLUMN);
								data.appsPlayFont = (int) cursor.getLong(APPSPLAYFONT_COLUMN);
								data.fontFileSize = (int) cursor.getLong(FONTFILESIZE_COLUMN);
							}
						}catch(Exception e){}
					}while (cursor.moveToNext());
				}
			}finally {
				try {
					cursor.close();
				} catch (Exception e) {}
			}
		}catch(Exception e){}
		
		// Only fonts with appsPlayFont equal to 1 are removed.
		if (data != null && data.appsPlayFont == 1){
			
			// 유저폰트 설정 해제
            if (data.fontFileName.equals(SystemProperties.get("persist.sys.dloadfont")) &&
            		Long.toString(data.id + 13L).equals(SystemProperties.get("persist.sys.font"))) {
                (new UninstallFontThread(this, "uninstallFont")).run();
            }
            
			//폰트삭제 및 폰트 DB 삭제
			String fontFullPath = context.getFilesDir() + "/" + data.fontFileName;
			File fontFile = new File(fontFullPath);
			// The database record is removed only when the file exists; if the file is missing,
			// the row stays.
			if (fontFile != null && fontFile.exists()){
				fontFile.delete();
				FontAgentApplication app = (FontAgentApplication) context.getApplicationContext();
				FontAgentProvider fontAgentProvider = app.getFontAgentProvider();
				fontAgentProvider.removeFont(context, data);
			}	
		}
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		if(intent != null){
			// The data URI has the form "package:<name>", so its scheme-specific part is the
			// package name.
			if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_PACKAGE_FULLY_REMOVED)) {
				if(intent.getData() != null){
					removeUninstalledFont(intent.getData().getSchemeSpecificPart());
				}
			}
		}
    }
}
