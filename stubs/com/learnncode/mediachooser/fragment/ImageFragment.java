// Replacement for the media chooser library's picture grid: the phone's pictures
// with thumbnails; the ticked paths are getSelectedImageList().
package com.learnncode.mediachooser.fragment;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class ImageFragment extends MediaFragment {

	public interface OnImageSelectedListener {
		void onImageSelected(int count);
	}

	protected Uri storeUri() {
		return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	}

	protected void fillTile(LinearLayout tile, String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (options.outWidth / (sample * 2) >= size && options.outHeight / (sample * 2) >= size) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		ImageView image = new ImageView(getActivity());
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		image.setImageBitmap(BitmapFactory.decodeFile(path, options));
		tile.addView(image, new LinearLayout.LayoutParams(size, size));
	}

	protected void notifyHost(int count) {
		if (getActivity() instanceof OnImageSelectedListener) {
			((OnImageSelectedListener) getActivity()).onImageSelected(count);
		}
	}

	public ArrayList<String> getSelectedImageList() {
		return selected;
	}
}
