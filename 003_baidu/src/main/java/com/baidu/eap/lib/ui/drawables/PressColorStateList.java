/*
 * ColorStateList takes the first row that matches, so the disabled row comes before the pressed
 * one, and a pressed but disabled view shows the disabled colour.
 */
package com.baidu.eap.lib.ui.drawables;

import android.content.res.ColorStateList;

/**
 * Text colours of a clickable view: one when pressed, one when disabled, one otherwise.
 */
public class PressColorStateList extends ColorStateList {

    public PressColorStateList(int normal, int pressed, int disabled) {
        super(new int[][]{
                {-android.R.attr.state_enabled},
                {android.R.attr.state_pressed},
                {}
        }, new int[]{disabled, pressed, normal});
    }
}
