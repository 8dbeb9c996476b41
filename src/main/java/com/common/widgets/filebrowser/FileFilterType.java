package com.common.widgets.filebrowser;

/**
 * Kinds of file a filter can select; folders are not among them.
 */
public enum FileFilterType {
	/*** images */
	image,
	/*** executables */
	application,
	/*** music files */
	audio,
	/*** video */
	video,
	/*** document text */
	doc
}
