package com.ixrerex.netswipe.sdk.util;

import static org.junit.Assert.assertEquals;

import com.ixrerex.netswipe.sdk.enums.CreditCardType;

import org.junit.Test;

public class CreditCardFormatterTest {
    /**
     * The whole text counts as a prefix too: a text that is exactly a known prefix is typed.
     */
    @Test
    public void detectsTypeFromATextThatIsExactlyAPrefix() {
        assertEquals(CreditCardType.MASTER_CARD, CreditCardFormatter.detectCardType("51"));
        assertEquals(CreditCardType.DISCOVER, CreditCardFormatter.detectCardType("6011"));
        assertEquals(CreditCardType.VISA, CreditCardFormatter.detectCardType("4111111111111111"));
    }
}
