/*
 * Checks Keep.Keep against one fixed legacy cookie. The right system and environment give the
 * clear text, while a wrong environment, an unknown system or a cookie cut to 79 characters each
 * give an empty string.
 */
package solvaZa;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class KeepTest
{
	//A legacy cookie for "A1234567|SMITH|PROD|209912312359", laid out as getEmpInfo and getKey read it.
	private static final String strCookie = "a00002e20008506eace660165a94cc98c4f6a2b44480c224b8c8f2e89a08b0a4eee40488ae0a0e040406a4aecae41c0a";

	@Test
	public void keepReturnsTheClearTextOfALegacyCookie() {
		assertEquals("A1234567|SMITH|PROD|209912312359", Keep.Keep(strCookie, "CSP", "PROD"));
	}

	@Test
	public void keepRefusesAWrongEnvironmentAnUnknownSystemAndAShortCookie() {
		assertEquals("", Keep.Keep(strCookie, "CSP", "TEST"));
		assertEquals("", Keep.Keep(strCookie, "OTHER", "PROD"));
		assertEquals("", Keep.Keep(strCookie.substring(0, 79), "CSP", "PROD"));
	}
}
