/*
 * Holds one image load's asset folder, file name and download URL.
 */
package com.solvelin.core;

class ImageRequest {
	String folder;
	String url;
	String fileName;
	final ImageWorker imageWorker;
	ImageRequest(ImageWorker imageWorker){
		this.imageWorker = imageWorker;
	}

}
