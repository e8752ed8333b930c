// Replacement for the lazy-list image loader: shows the picture a url "content:/" +
// <vault path> names, unscrambled and read as ImageShowActivity2 reads it, scaled to about the
// size asked; the placeholder where there is no picture. Synchronous.
package com.fedorvlasov.lazylist;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.zalvivex.secret.c.utils.FileEncryptAndDecrypt;
import com.zalvivex.secret.c.utils.Utils;

import java.io.IOException;

public class ImageLoader {
	private Context context;
	private int placeholder;

	public ImageLoader(Context context, int placeholderRes) {
		this.context = context;
		this.placeholder = placeholderRes;
	}

	public void DisplayImage(String url, ImageView imageView, int size) {
		String path = url.replace("content:/", "");
		try {
			FileEncryptAndDecrypt.decrypt(path);
		} catch (IOException e) {
			e.printStackTrace();
		}
		Bitmap bitmap = Utils.readBitMapFromSdcard(context, path, size, size);
		try {
			FileEncryptAndDecrypt.encrypt(path);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			imageView.setImageResource(placeholder);
		}
	}
}
