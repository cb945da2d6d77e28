/*
 * Stand-in for the photo picker's picked-photo record (com.photoselector.model.PhotoModel): the
 * path of the picked image file. PhotoSelectorActivity returns a list of them as the extra "photos".
 */
package com.photoselector.model;

import java.io.Serializable;

public class PhotoModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String originalPath;

	public PhotoModel(String originalPath) {
		this.originalPath = originalPath;
	}

	public String getOriginalPath() {
		return originalPath;
	}
}
