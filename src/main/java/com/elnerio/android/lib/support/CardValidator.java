package com.elnerio.android.lib.support;

import com.elnerio.android.lib.model.CardType;

/**
 * Card number rules: the type by the number's prefix, the length per type, the Luhn check digit
 * and the CVV length (4 for American Express, 3 for every other type).
 */
public final class CardValidator
{
    /**
     * Returns null for an empty or non-numeric text and Other for a prefix of no known type. The
     * Leumi types share their prefixes with VISA and MasterCard, so they are never detected.
     */
    public static CardType getCardType( String number )
    {
        if ( number == null || !number.matches( "\\d+" ) )
        {
            return null;
        }
        if ( number.startsWith( "4" ) )
        {
            return CardType.VISA;
        }
        if ( startsInRange( number, 2, 51, 55 ) || startsInRange( number, 4, 2221, 2720 ) )
        {
            return CardType.MasterCard;
        }
        if ( number.startsWith( "34" ) || number.startsWith( "37" ) )
        {
            return CardType.AmericanExpress;
        }
        if ( startsInRange( number, 3, 300, 305 ) || number.startsWith( "36" ) || number.startsWith( "38" ) || number.startsWith( "39" ) )
        {
            return CardType.Diners;
        }
        if ( startsInRange( number, 4, 3528, 3589 ) )
        {
            return CardType.JCB;
        }
        if ( number.startsWith( "6011" ) || number.startsWith( "65" ) || startsInRange( number, 3, 644, 649 )
                || startsInRange( number, 6, 622126, 622925 ) )
        {
            return CardType.Discover;
        }
        return CardType.Other;
    }

    /**
     * True when the number's first digits, read as a number, lie in low..high. A number shorter
     * than digits is not in the range yet.
     */
    private static boolean startsInRange( String number, int digits, int low, int high )
    {
        if ( number.length() < digits )
        {
            return false;
        }
        int prefix = Integer.parseInt( number.substring( 0, digits ) );
        return prefix >= low && prefix <= high;
    }

    /**
     * Same check as isValidNumber; the watcher calls it while the number is typed.
     */
    public static boolean isValid( String number, CardType type )
    {
        return isValidNumber( number, type );
    }

    /**
     * True when the number has a length its type allows and a correct Luhn check digit. A null
     * type is never valid.
     */
    public static boolean isValidNumber( String number, CardType type )
    {
        if ( type == null || number == null || !number.matches( "\\d+" ) )
        {
            return false;
        }
        int length = number.length();
        boolean lengthOk;
        switch ( type )
        {
            case AmericanExpress:
                lengthOk = length == 15;
                break;
            case Diners:
                lengthOk = length == 14;
                break;
            case VISA:
            case LeumiVisa:
                lengthOk = length == 13 || length == 16;
                break;
            case Other:
                lengthOk = length >= 12 && length <= 19;
                break;
            default:
                lengthOk = length == 16;
                break;
        }
        return lengthOk && hasLuhnCheckDigit( number );
    }

    public static boolean isValidCvv( String cvv, CardType type )
    {
        int length = type == CardType.AmericanExpress ? 4 : 3;
        return cvv != null && cvv.matches( "\\d{" + length + "}" );
    }

    /**
     * From the right, every second digit is doubled (less 9 when above 9); the sum must end in 0.
     */
    private static boolean hasLuhnCheckDigit( String number )
    {
        int sum = 0;
        boolean doubled = false;
        for ( int i = number.length() - 1; i >= 0; i-- )
        {
            int digit = number.charAt( i ) - '0';
            if ( doubled )
            {
                digit *= 2;
                if ( digit > 9 )
                {
                    digit -= 9;
                }
            }
            sum += digit;
            doubled = !doubled;
        }
        return sum % 10 == 0;
    }
}
