package com.phaos.utils;

import java.util.Base64;

/**
 * Stand-in for the com.phaos crypto toolkit, which can't be had here; done through the JDK's own crypto.
 */
public class Utils
{
	public static byte[] fromBase64(String strBase64) {
		return Base64.getDecoder().decode(strBase64);
	}
}
