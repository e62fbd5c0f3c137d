// Stand-in for the kyleduo SwitchButton library (com.kyleduo.switchbutton): a plain on/off
// switch on the support library's SwitchCompat, with the library's constructors.
package com.kyleduo.switchbutton;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

/**
 * An on/off switch; setChecked, isChecked and the checked-change listener come from
 * CompoundButton.
 */
public class SwitchButton extends SwitchCompat {
    public SwitchButton(Context context) {
        super(context);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
