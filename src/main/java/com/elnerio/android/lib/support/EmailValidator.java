package com.elnerio.android.lib.support;

import java.util.regex.Pattern;

/**
 * Whole-string match: a local part, "@", and a domain whose last label has at least two letters,
 * e.g. "a.b@example.com". Callers lower-case the address first.
 */
public final class EmailValidator
{
    private Pattern pattern;

    public EmailValidator()
    {
        pattern = Pattern.compile( "[a-z0-9._%+-]+@[a-z0-9-]+(\\.[a-z0-9-]+)*\\.[a-z]{2,}" );
    }

    public final boolean isValid( final String email )
    {
        return pattern.matcher( email ).matches();
    }
}
