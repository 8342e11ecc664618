package com.phaos.crypto;

import javax.crypto.spec.IvParameterSpec;

/**
 * Stand-in for the com.phaos crypto toolkit, which can't be had here; done through the JDK's own crypto.
 * An algorithm in CBC mode with its initialisation vector.
 */
public class CBCAlgorithmIdentifier
{
	final AlgID algID;
	final IvParameterSpec iv;

	public CBCAlgorithmIdentifier(AlgID algID, byte[] bIV) {
		this.algID = algID;
		this.iv = new IvParameterSpec(bIV);
	}
}
