package com.daltadex.base;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

/**
 * Images of the plug-in, loaded from its icons folder on first use.
 */
public class Images {

	/**
	 * Shared by every caller and reused until it is disposed; the check below then makes a new
	 * one.
	 */
	private static Image consoleTabImage;

	/**
	 * Get the image of the launch configuration console tab.
	 * 
	 * @return console tab image
	 */
	public static Image getConsoleTabImage() {
		// Loaded again when the display that owned the image has been disposed.
		if (consoleTabImage == null || consoleTabImage.isDisposed()) {
			// The leading slash makes the path start at the class path root, not at this class's
			// package.
			consoleTabImage = ImageDescriptor.createFromFile(Images.class, "/icons/console_tab.png").createImage(); //$NON-NLS-1$
		}
		return consoleTabImage;
	}
}
