/*
 * Runs the font scan behind the RegistPackageFont progress dialog. onPreExecute marks the task as
 * kept and shows the dialog. scanFonts then walks installed applications in the background,
 * collects ".ttf" assets under "fonts", and publishes one progress step per application.
 * updateProgress writes each step to the views that FindFontDialog stored in static fields.
 * finishScan replaces the provider's table with the results and finishes the activity with
 * success. Because AsyncTask skips onPostExecute after a cancel, a cancelled scan leaves the
 * stored table untouched.
 */
package com.almero.app.fontagent;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class FindFontTask extends AsyncTask<Void, Integer, Void> {
	final RegistPackageFont activity;
	/**
	 * Fetched once in scanFonts; updateProgress indexes this same list by the published count.
	 */
	private List installedApps = null;
    private ArrayList fontList = new ArrayList();
    /**
     * Kept so that finishScan can report the final step.
     */
    private int totalApps = 0;
    
	FindFontTask(RegistPackageFont a) {
		activity = a;
	}

	protected void finishScan(Void p) {
        Log.d("RegistPackageFont", "FindFontTask:onPostExecute()");

        PackageFontProvider provider =((FontAgentApplication) activity.context.getApplicationContext()).getPackageFontProvider();
        // The table is cleared only now, after a complete scan, and then refilled in one batch.
        provider.deleteAll(activity.context);
        provider.insertFontBatch(activity.context, fontList);

        // set tasks completed
        publishProgress(totalApps, totalApps, 100);
        
        // finish activity with success
        activity.finishWithSuccess();
		
        // Cleared after a full scan, or by a cancel so that onDestroy stops the scan. onPreExecute sets it.
        RegistPackageFont.keepTask = false;
	}

	protected Void scanFonts(Void... params) {
        Log.d("RegistPackageFont", "FindFontTask:doInBackground()");

        PackageManager pm = activity.context.getPackageManager();
        
    	if (installedApps == null)
        	installedApps = pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES | 
        		PackageManager.GET_DISABLED_COMPONENTS);
    	AppFilter filter = PackageFontInfo.APP_FILTER;
    	if (filter != null)
    		filter.reset();
    	fontList.clear();
    	// The total is taken before the loop; the count starts at 1, so the first step reads as
    	// application 1 of N.
    	long totalCount = installedApps.size();
    	totalApps = installedApps.size();
    	long count = 1;
    	int progressCount = 0;
    	// Ids restart at 1 on every scan; finishScan clears the table before inserting, so they do
    	// not clash with old rows.
    	long id = 1;
    	Iterator<ApplicationInfo> ai = installedApps.iterator();
        LOOP: while (ai.hasNext()) {

        	// check before checking filters
        	// for faster and responsive cancellation
        	if (isCancelled())
        		break LOOP;
                    		
            ApplicationInfo info = ai.next();
            Log.d("RegistPackageFont", "FindFontTask:app=" + info.packageName);
            // A null filter accepts every application; rejected applications still advance the
            // progress below.
            if (filter == null || filter.accept(info)) {
                try {
                	// A NameNotFoundException from a vanished package is caught below, and the
                	// scan goes on.
                	if(pm.getResourcesForApplication(info).getAssets() != null){
                		
                		AssetManager am = pm.getResourcesForApplication(info).getAssets();
                		
                		try{
	                		String[] fontFiles = am.list("fonts");
	            
	                        if(fontFiles.length != 0) {
	                            try {
	                                for(int i =0 ; i< fontFiles.length ; i++)
	                                {	             
	                                	if((fontFiles[i].contains(".ttf"))) {
	                                		// For "Sans.ttf", indexOf gives 4 and 4+4 equals
	                                		// length 8, so the file is kept as "Sans"; "a.ttf.bak"
	                                		// fails because 1+4 is not 9.
	                                		int last = fontFiles[i].indexOf(".ttf");
	                                		
	                                		if ((last+".ttf".length() == fontFiles[i].length())) {
	                                			PackageFontInfo fi = new PackageFontInfo();
	    	                                	fi.id = id;
	    	                                	fi.packageName = info.packageName;
	    	                                	fi.fontName = fontFiles[i].substring(0,last);
	    	                                	fi.fontAppName = "["+info.loadLabel(pm).toString()+"]";
	    	                                	fi.fontFileName = fontFiles[i];
	    	                                	fi.fontPath = "fonts/"+fi.fontFileName;
	    	                                	fontList.add(fi);
	    	                                	// The id advances only for stored fonts, so stored
	    	                                	// ids run consecutively.
	    	                                	id++;
		    	                            	Log.d("RegistPackageFont", "FindFontTask() mFontListData:" + fi.toString());
	                                		}
	                                	}
	                                }
	                            }catch (Exception e){
		                            // An exception here drops the rest of this package's files;
		                            // earlier entries remain.
		                            Log.e("RegistPackageFont", "FindFontTask() Invalid timestamp !!");
	                            }
	                        }
                		}catch (IOException e) {
	                    	Log.e("RegistPackageFont", "FindFontTask() Invalid ApplicationInfo !!");
                		}
                	}
                } catch (PackageManager.NameNotFoundException e) {
	            	Log.e("RegistPackageFont", "FindFontTask() Invalid Package !!");
                }
            }
            
            // For the third of 8 applications, 3/8*100 = 37.5, which truncates to 37; the last
            // application gives 100.
            progressCount = (int)(count/(double)totalCount * 100);
            // The values are published in the order total, count, percent, which is the order
            // updateProgress reads them.
            publishProgress((int) totalCount, (int) count, progressCount);
            count++;
        }
        return null;
	}
	
	protected void updateProgress(Integer... values) {
		final int totalCount = values[0];
		final int count = values[1];
		final int progress = values[2];
		
		final PackageManager pm = activity.context.getPackageManager();
		// The count is 1-based, so subtracting one gives the application just scanned.
		final ApplicationInfo app = (ApplicationInfo) installedApps.get(count - 1);
		final String title = app.loadLabel(pm).toString();
		// bind progress
		
		RegistPackageFont.titleView.setText(title);
		RegistPackageFont.progressBar.setProgress(progress);
		// The regist_count_format string receives the count, then the total, for example 3 and 8.
		RegistPackageFont.messageView.setText(
			String.format(
				activity.context.getString(R.string.regist_count_format),
				count,
				totalCount));
		super.onProgressUpdate(values);
	}
	
	/**
	 * After a cancel, onPostExecute and finishScan do not run, so neither the table nor the
	 * activity result changes.
	 */
	protected void onCancelled() {
        Log.d("RegistPackageFont", "FindFontTask:onCancelled()");
		super.onCancelled();
	}
	
	protected void onPostExecute(Void param){
		finishScan(param);
	}
	
	protected void onPreExecute() {
        Log.d("RegistPackageFont", "FindFontTask:onPreExecute()");
        // Set before the dialog appears; finishScan clears it after a complete scan.
        RegistPackageFont.keepTask = true;
		activity.showDialog(0);
	}
	
	protected void onProgressUpdate(Integer... values) {
		updateProgress(values);
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		return scanFonts(params);
	}


}
