// Replacement for the media chooser library's constants: the folder name captures go
// into under Pictures, and the "please wait" dialog shown while a capture is being added.
package com.learnncode.mediachooser;

import android.app.AlertDialog;
import android.content.Context;

public class MediaChooserConstants {
	public static String folderName = "MediaChooser";

	public static AlertDialog.Builder getDialog(Context context) {
		return new AlertDialog.Builder(context).setMessage("Please wait...").setCancelable(false);
	}
}
