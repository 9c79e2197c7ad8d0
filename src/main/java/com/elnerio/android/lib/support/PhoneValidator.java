/*
 * Accepts a whole string of exactly 10 digits, or 11 or more digits with an optional leading "+";
 * "+1234567890" fails, having only 10 digits.
 */
package com.elnerio.android.lib.support;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PhoneValidator
{
    private Pattern pattern;
    private Matcher matcher;

    public PhoneValidator()
    {
        //Create Pattern object
        pattern = Pattern.compile( "\\+?\\d{11,}|\\d{10}" );
    }

    public final boolean matches( final String phone )
    {
        //Match with regex expression
        matcher = pattern.matcher( phone );
        return matcher.matches();
    }
}
