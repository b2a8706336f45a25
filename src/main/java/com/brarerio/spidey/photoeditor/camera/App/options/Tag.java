/*
 * Holds text and a checked flag; checked starts false, text starts null.
 */
package com.brarerio.spidey.photoeditor.camera.App.options;

public class Tag {
	public boolean checked = false;
	public String text;
}
