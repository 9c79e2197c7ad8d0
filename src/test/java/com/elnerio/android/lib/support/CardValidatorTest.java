package com.elnerio.android.lib.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elnerio.android.lib.model.CardType;

import org.junit.Test;

public class CardValidatorTest {

	@Test
	public void numberNeedsTheLuhnCheckDigit() {
		assertTrue(CardValidator.isValidNumber("4111111111111111", CardType.VISA));
		assertFalse(CardValidator.isValidNumber("4111111111111112", CardType.VISA));
	}

	@Test
	public void numberNeedsTheLengthOfItsType() {
		// Both pass the Luhn check; only the length differs from what the type allows.
		assertTrue(CardValidator.isValidNumber("378282246310005", CardType.AmericanExpress));
		assertFalse(CardValidator.isValidNumber("3782822463100005", CardType.AmericanExpress));
		assertTrue(CardValidator.isValidNumber("30569309025904", CardType.Diners));
		assertFalse(CardValidator.isValidNumber("30569309025904", CardType.MasterCard));
	}

	@Test
	public void typeFollowsThePrefix() {
		assertEquals(CardType.VISA, CardValidator.getCardType("4111"));
		assertEquals(CardType.MasterCard, CardValidator.getCardType("5500"));
		assertEquals(CardType.MasterCard, CardValidator.getCardType("2221"));
		assertEquals(CardType.AmericanExpress, CardValidator.getCardType("3782"));
		assertEquals(CardType.Diners, CardValidator.getCardType("3056"));
		assertEquals(CardType.JCB, CardValidator.getCardType("3530"));
		assertEquals(CardType.Discover, CardValidator.getCardType("6011"));
		assertEquals(CardType.Other, CardValidator.getCardType("9999"));
	}

	@Test
	public void cvvHasFourDigitsForAmexOnly() {
		assertTrue(CardValidator.isValidCvv("1234", CardType.AmericanExpress));
		assertFalse(CardValidator.isValidCvv("123", CardType.AmericanExpress));
		assertTrue(CardValidator.isValidCvv("123", CardType.VISA));
		assertFalse(CardValidator.isValidCvv("1234", CardType.VISA));
	}
}
