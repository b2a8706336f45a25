// Stand-in for com.flask.colorpicker.OnColorChangedListener (QuadFlask colorpicker, not served).
package com.flask.colorpicker;

public interface OnColorChangedListener {
    void onColorChanged(int selectedColor);
}
