package com.phaos.crypto;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

/**
 * Stand-in for the com.phaos crypto toolkit, which can't be had here; done through the JDK's own crypto.
 * An RSA public key read from its DER X.509 SubjectPublicKeyInfo; an empty or malformed one throws.
 */
public class RSAPublicKey
{
	final PublicKey key;

	public RSAPublicKey(byte[] bDER) throws Exception {
		this.key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(bDER));
	}
}
