/*
 * Pairs a public, mutable text label with an on/off enabled flag.
 */
package com.brarerio.spidey.photoeditor.camera.App.options;

public class Choice {
	public boolean enabled;

	public String label;

	public Choice(String label, boolean enabled) {
		this.label = label;
		this.enabled = enabled;
	}
}
