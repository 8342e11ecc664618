package com.phaos.crypto;

/**
 * Stand-in for the com.phaos crypto toolkit, which can't be had here; done through the JDK's own crypto.
 * A block padding, by the name that the JDK gives it less its "Padding" suffix.
 */
public enum Padding
{
	PKCS5
}
