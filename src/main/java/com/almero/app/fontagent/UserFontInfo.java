/*
 * Holds one row of the dloadfonts table plus the Typeface loaded for it. FontListAdapter fills the
 * fields straight from a provider cursor and reads them to draw rows.
 */
package com.almero.app.fontagent;

import android.content.ContentValues;
import android.graphics.Typeface;

public class UserFontInfo {
    long id = -1;
    String packageName = null;
    String fontName = null;
    String fontAppName = null;
    String fontPath = null;
    String fontFileName = null;
    int appsPlayFont = 0;
    /**
     * Font file size in bytes from the fontfilesize column; the list formats it for display and
     * sums it for the storage-delete total.
     */
    int fontFileSize = 0;

    Typeface typeface = null;

    UserFontInfo() {

    }

    /**
     * Copies every column except _id into values, so the row id is left to the caller or the
     * database. The Typeface is never stored.
     */
    void fillContentValues(ContentValues values) {
        values.put("packagename", this.packageName);
        values.put("fontname", this.fontName);
        values.put("fontappname", this.fontAppName);
        values.put("fontpath", this.fontPath);
        values.put("fontfilename", this.fontFileName);
        values.put("appsplayfont", this.appsPlayFont);
        values.put("fontfilesize", this.fontFileSize);
    }

    @Override
    public String toString() {
        return new StringBuilder("Font(id=").append(this.id).append(" packagename=").append(this.packageName).append(" fontname=").append(this.fontName).append(" fontappname=").append(this.fontAppName)
                .append(" fontpath=").append(this.fontPath).append(" fontfilename=").append(this.fontFileName).append(" appsplayfont=").append(this.appsPlayFont).append(" fontfilesize=").append(this.fontFileSize)
                .append(")").toString();
    }
}
