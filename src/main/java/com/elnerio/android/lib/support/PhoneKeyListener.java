package com.elnerio.android.lib.support;

import android.text.InputType;
import android.text.method.NumberKeyListener;

/**
 * Lets only the digits 0 to 9 be typed, and asks for the phone keypad.
 */
public final class PhoneKeyListener extends NumberKeyListener
{
    private static final char[] DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' };

    @Override
    protected final char[] getAcceptedChars()
    {
        return DIGITS;
    }

    @Override
    public final int getInputType()
    {
        return InputType.TYPE_CLASS_PHONE;
    }
}
