/*
 * Rebuilds the package font table in the background with no dialog. It lists installed
 * applications and keeps those the shared APP_FILTER accepts. For each, it records every asset in
 * the top-level "fonts" folder whose name ends in ".ttf". The provider's table is emptied before
 * the scan and refilled with one batch insert at the end. Toasts mark the start and the completion
 * on the main thread.
 */
package com.almero.app.fontagent;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class FindFontReceiverTask extends AsyncTask<Void, Void, Void> {
	final RegistPackageFontReceiver receiver;
	/**
	 * Filled on the first doInBackground call.
	 */
	private List installedApps = null;
    private ArrayList fontList = new ArrayList();
    
	FindFontReceiverTask(RegistPackageFontReceiver r) {
		receiver = r;
	}

	/**
	 * Runs on the main thread through onPostExecute.
	 */
	protected void showCompleteToast(Void p) {
		Toast.makeText(receiver.context, "Find Font Complete !!!", Toast.LENGTH_SHORT).show();
	}
	
	@Override
	protected Void doInBackground(Void... params) {
        PackageManager pm = receiver.context.getPackageManager();
        
    	if (installedApps == null)
        	installedApps = pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES | 
        		PackageManager.GET_DISABLED_COMPONENTS);
    	// The filter is shared through a static field, so it is reset before it judges this scan's
    	// applications.
    	AppFilter filter = PackageFontInfo.APP_FILTER;
    	if (filter != null)
    		filter.reset();
    	// Cleared so that the batch insert at the end holds only this scan's results.
    	fontList.clear();

    	PackageFontProvider provider =((FontAgentApplication) receiver.context.getApplicationContext()).getPackageFontProvider();
        // From here until the batch insert, the table holds no package fonts.
        provider.deleteAll(receiver.context);
        
        Iterator<ApplicationInfo> ai = installedApps.iterator();
        while (ai.hasNext()) {
            ApplicationInfo info = ai.next();
            // With no filter, every installed application is scanned.
            if (filter != null && !filter.accept(info))
            	continue;
            
            try {
            	// A package that disappears throws NameNotFoundException, which is caught below so
            	// the loop moves on to the next application.
            	if(pm.getResourcesForApplication(info).getAssets() != null){
            		
            		AssetManager am = pm.getResourcesForApplication(info).getAssets();
            		
            		try{
	            		// Only the top level of the assets' "fonts" folder is listed; files in
	            		// subfolders are not found.
	            		String[] fontFiles = am.list("fonts");
	        
	                    if(fontFiles.length != 0) {
	                        try {
	                            for(int i =0 ; i< fontFiles.length ; i++)
	                            {	             
	                            	if((fontFiles[i].contains(".ttf"))) {
	                            		// For "Sans.ttf", indexOf gives 4, and 4 plus 4 equals the
	                            		// length 8, so fontName becomes "Sans". For "a.ttf.bak"
	                            		// the test is 1+4=5 against 9, so it is skipped.
	                            		int last = fontFiles[i].indexOf(".ttf");
	                            		
	                            		if ((last+".ttf".length() == fontFiles[i].length())) {
	                            			PackageFontInfo fi = new PackageFontInfo();
	    	                            	// Each kept font takes the provider's next id.
	    	                            	fi.id = provider.nextId();
	    	                            	fi.packageName = info.packageName;
	    	                            	fi.fontName = fontFiles[i].substring(0,last);
	    	                            	// The label is wrapped in brackets, for example
	    	                            	// "[Gallery]".
	    	                            	fi.fontAppName = "["+info.loadLabel(pm).toString()+"]";
	    	                            	fi.fontFileName = fontFiles[i];
	    	                            	// The path is relative to the package's assets and
	    	                            	// matches the folder that was listed.
	    	                            	fi.fontPath = "fonts/"+fi.fontFileName;
	    	                            	fontList.add(fi);
		    	                            Log.d("RegistPackageFontReceiver", 
		    	                            		"FindFontTask() mFontListData:" + fi.toString());
	                            		}
	                            	}
	                            }
	                        }catch (Exception e){
		                        // An exception here skips the rest of this package's files; fonts
		                        // already added stay in the list.
		                        Log.e("RegistPackageFontReceiver", "FindFontTask() Invalid timestamp !!");
	                        }
	                    }
            		}catch (IOException e) {
	                    Log.e("RegistPackageFontReceiver", "FindFontTask() Invalid ApplicationInfo !!");
            		}
            	}
            } catch (PackageManager.NameNotFoundException e) {
	            Log.e("RegistPackageFontReceiver", "FindFontTask() Invalid Package !!");
            }  
        }

        // A single batch write stores everything found in this scan.
        provider.insertFontBatch(receiver.context, fontList);
        
        return null;
	}

	@Override
	protected void onPreExecute() {
        Toast.makeText(receiver.context, "Find Font Start !!!", Toast.LENGTH_SHORT).show();
	}
	
	@Override
	protected void onPostExecute(Void param){
		showCompleteToast(param);
	}

}
