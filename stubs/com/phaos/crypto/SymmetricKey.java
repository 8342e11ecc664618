package com.phaos.crypto;

import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the com.phaos crypto toolkit, which can't be had here; done through the JDK's own crypto.
 * A secret key for the algorithm that its CBC identifier names.
 */
public class SymmetricKey
{
	final SecretKeySpec key;

	public SymmetricKey(byte[] bKey, CBCAlgorithmIdentifier cbcAlg) {
		this.key = new SecretKeySpec(bKey, cbcAlg.algID.strName);
	}
}
