/*
 * Holds the content URI of the package font list, together with the _id and _count column names
 * inherited from BaseColumns.
 */
package com.almero.app.fontagent;

import android.net.Uri;
import android.provider.BaseColumns;

public final class PackageFontContract implements BaseColumns {
	public static final Uri CONTENT_URI = Uri.parse("content://com.almero.app.fontagent.PackageFontProvider/packagefontlist");
}
