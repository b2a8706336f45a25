/*
 * Stores a label and enabled flag; callers may change either field directly.
 */
package com.brarerio.spidey.photoeditor.camera.App.options;

public class Setting {

	public boolean enabled;

	public String label;

	public Setting(String label, boolean enabled) {
		this.label = label;
		this.enabled = enabled;
	}
}
