/*
 * Holds a label and enabled flag, both set in one constructor.
 */
package com.brarerio.spidey.photoeditor.camera.App.options;

public class Option {
	public boolean enabled;
	public String label;
	public Option(String label, boolean enabled) { this.label = label; this.enabled = enabled; }
}
