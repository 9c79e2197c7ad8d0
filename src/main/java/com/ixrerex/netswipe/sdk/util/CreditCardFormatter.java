/*
 * Guesses a card brand from its leading digits and uses the brand to set the input length limit
 * and the spacing of the digit groups; a Luhn checksum test is also provided. detectCardType is
 * called first by both getMaxInputLength and formatCardNumber, so a wrong prefix guess changes
 * both the limit and the grouping.
 */
package com.ixrerex.netswipe.sdk.util;

import com.ixrerex.netswipe.sdk.enums.CreditCardType;

import java.util.HashMap;

public class CreditCardFormatter {
   public static int getMaxInputLength(String text, boolean includeSpaces) {
      CreditCardType type = detectCardType(text);
      return getMaxLengthForType(text, includeSpaces, type);
   }

   /**
    * Digits plus one space per group gap: Amex 15 (17 with spaces), Diners 14 (16), and Visa,
    * MasterCard, Discover and unknown 16 (19).
    */
   private static int getMaxLengthForType(String text, boolean includeSpaces, CreditCardType type) {
      byte maxLength;
      switch(type) {
      case AMERICAN_EXPRESS:
         maxLength = 15;
         if(includeSpaces) {
            maxLength += 2;
         }
         break;
      case VISA:
      case MASTER_CARD:
      case DISCOVER:
      case UNKNOWN:
         maxLength = 16;
         if(includeSpaces) {
            maxLength += 3;
         }
         break;
      case DINERS_CLUB:
         maxLength = 14;
         if(includeSpaces) {
            maxLength += 2;
         }
         break;
      // Any other type gets 16, with no allowance for spaces.
      default:
         maxLength = 16;
      }

      return maxLength;
   }

   public static String formatCardNumber(String text) {
      CreditCardType type = detectCardType(text);
      return formatCardNumberForType(text, type);
   }

   public static String formatCardNumberForType(String text, CreditCardType type) {
      // Null, empty or shorter than four characters: returned unchanged.
      if(text != null && !text.equals("") && text.length() >= 4) {
         // Whitespace is stripped first, so reformatting text that is already spaced gives the
         // same grouping.
         String textNaked = text.replaceAll("\\s", "");
         String formattedText = "";
         switch(type) {
         case AMERICAN_EXPRESS:
         case DINERS_CLUB:
            StringBuffer buffer = new StringBuffer(textNaked);
            // Inserting at 10 before 4 keeps the second index from shifting: "378282246310005"
            // becomes "3782 822463 10005", groups of 4-6-5.
            if(textNaked.length() > 10) {
               buffer.insert(10, " ");
            }

            if(textNaked.length() > 4) {
               buffer.insert(4, " ");
            }

            formattedText = buffer.toString();
            break;
         case VISA:
         case MASTER_CARD:
         case DISCOVER:
         case UNKNOWN:
            // Groups of four with a shorter last group: "41111111111" becomes "4111 1111 111".
            formattedText = textNaked.substring(0, 4);

            for(int i = 4; i < textNaked.length(); i += 4) {
               if(i + 4 < textNaked.length()) {
                  formattedText = formattedText + " " + textNaked.substring(i, i + 4);
               } else {
                  formattedText = formattedText + " " + textNaked.substring(i, textNaked.length());
               }
            }
         }

         if(formattedText.length() > 3) {
            formattedText = formattedText.replaceAll("^\\s+|\\s+$/g", " ");
         } else {
            formattedText = formattedText.replace("^\\s+|\\s+$/g", "");
         }

         return formattedText;
      } else {
         return text;
      }
   }

   public static CreditCardType detectCardType(String text) {
      CreditCardType cardType = CreditCardType.UNKNOWN;
      // Fewer than two characters is always UNKNOWN, so a lone "4" is not yet Visa.
      if(text.length() >= 2) {
         // The table is rebuilt on every call.
         HashMap cardTypeMap = new HashMap();
         cardTypeMap.put("4", CreditCardType.VISA);
         cardTypeMap.put("51", CreditCardType.MASTER_CARD);
         cardTypeMap.put("52", CreditCardType.MASTER_CARD);
         cardTypeMap.put("53", CreditCardType.MASTER_CARD);
         cardTypeMap.put("54", CreditCardType.MASTER_CARD);
         cardTypeMap.put("55", CreditCardType.MASTER_CARD);
         cardTypeMap.put("34", CreditCardType.AMERICAN_EXPRESS);
         cardTypeMap.put("37", CreditCardType.AMERICAN_EXPRESS);
         cardTypeMap.put("300", CreditCardType.DINERS_CLUB);
         cardTypeMap.put("301", CreditCardType.DINERS_CLUB);
         cardTypeMap.put("302", CreditCardType.DINERS_CLUB);
         cardTypeMap.put("303", CreditCardType.DINERS_CLUB);
         cardTypeMap.put("304", CreditCardType.DINERS_CLUB);
         cardTypeMap.put("305", CreditCardType.DINERS_CLUB);
         cardTypeMap.put("3095", CreditCardType.DINERS_CLUB);
         cardTypeMap.put("36", CreditCardType.DINERS_CLUB);
         cardTypeMap.put("38", CreditCardType.DINERS_CLUB);
         cardTypeMap.put("39", CreditCardType.DINERS_CLUB);
         cardTypeMap.put("6011", CreditCardType.DISCOVER);
         cardTypeMap.put("6440", CreditCardType.DISCOVER);
         cardTypeMap.put("65", CreditCardType.DISCOVER);

         // Prefixes are tried from length 1 upward, and the first key found wins: "4…" matches at
         // one character, while "3095…" matches only after "3", "30" and "309" miss. Spaces are
         // not stripped here.
         for(int i = 1; i <= text.length(); ++i) {
            String prefix = text.substring(0, i);
            if(cardTypeMap.containsKey(prefix)) {
               cardType = (CreditCardType)cardTypeMap.get(prefix);
               break;
            }
         }
      }

      return cardType;
   }

   public static boolean passesLuhnCheck(String cardNumber) {
      // Reversed so index 0 is the check digit; digits at odd indices are doubled, and 9 is taken
      // off when doubling reaches 10 or more. For "79927398713" the sum is 70, so the check
      // passes. An empty string sums to 0 and passes.
      cardNumber = cardNumber.replace(" ", "");
      StringBuffer buffer = new StringBuffer(cardNumber);
      buffer.reverse();
      cardNumber = buffer.toString();
      int oddSum = 0;
      int evenSum = 0;

      for(int i = 0; i < cardNumber.length(); ++i) {
         int digit = Character.digit(cardNumber.charAt(i), 10);
         if(i % 2 == 0) {
            oddSum += digit;
         } else {
            evenSum += digit * 2;
            if(digit >= 5) {
               evenSum -= 9;
            }
         }
      }

      return (oddSum + evenSum) % 10 == 0;
   }
}
