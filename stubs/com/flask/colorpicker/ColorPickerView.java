// Stand-in for com.flask.colorpicker.ColorPickerView (QuadFlask colorpicker, not served).
package com.flask.colorpicker;

/**
 * Only the wheel types are used: the stand-in builder shows a palette instead of a wheel.
 */
public class ColorPickerView {
    public enum WHEEL_TYPE {
        FLOWER
    }
}
