package com.phaos.crypto;

/**
 * Stand-in for the com.phaos crypto toolkit, which can't be had here; done through the JDK's own crypto.
 * Names a symmetric algorithm by its JDK name.
 */
public class AlgID
{
	public static final AlgID aes128_CBC = new AlgID("AES");

	final String strName;

	private AlgID(String strName) {
		this.strName = strName;
	}
}
