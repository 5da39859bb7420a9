package com.obleno.adinfo;

import com.obleno.adinfo.vo.MediaFile;

import java.util.ArrayList;

/**
 * Base for linear creatives: the media files that the player can choose from.
 */
public class LinearCreative extends Creative {

	/**
	 * Starts empty and is never null; Ad.getLinearCreativeInfo picks the first entry.
	 */
	protected ArrayList<MediaFile> _mediaFiles = new ArrayList<MediaFile>();

	public ArrayList<MediaFile> getMediaFiles() {
		return _mediaFiles;
	}

	/**
	 * The first media file, or null when the creative has none.
	 */
	public MediaFile getMediaFile() {
		return _mediaFiles.isEmpty() ? null : _mediaFiles.get(0);
	}
}
