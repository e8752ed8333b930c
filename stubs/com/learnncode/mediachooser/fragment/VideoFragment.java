// Replacement for the media chooser library's video grid: the phone's videos by file
// name; the ticked paths are getSelectedVideoList().
package com.learnncode.mediachooser.fragment;

import android.net.Uri;
import android.provider.MediaStore;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class VideoFragment extends MediaFragment {

	public interface OnVideoSelectedListener {
		void onVideoSelected(int count);
	}

	protected Uri storeUri() {
		return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
	}

	protected void fillTile(LinearLayout tile, String path) {
	}

	protected void notifyHost(int count) {
		if (getActivity() instanceof OnVideoSelectedListener) {
			((OnVideoSelectedListener) getActivity()).onVideoSelected(count);
		}
	}

	public ArrayList<String> getSelectedVideoList() {
		return selected;
	}
}
