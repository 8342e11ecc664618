package com.phaos.crypto;

/**
 * Stand-in for the com.phaos crypto toolkit, which can't be had here; done through the JDK's own crypto.
 * Verifies an RSA signature over the SHA-256 digest of a document.
 */
public class RSAMDSignature extends Signature
{
	private RSAPublicKey publicKey = null;
	private byte[] bDocument = null;
	private byte[] bSignature = null;

	public RSAMDSignature(RSAPublicKey publicKey) {
		this.publicKey = publicKey;
	}

	public void setDocument(byte[] bDocument) {
		this.bDocument = bDocument;
	}

	public void setSigBytes(byte[] bSignature) {
		this.bSignature = bSignature;
	}

	public boolean verify() throws Exception {
		java.security.Signature sig = java.security.Signature.getInstance("SHA256withRSA");
		sig.initVerify(publicKey.key);
		sig.update(bDocument);
		return sig.verify(bSignature);
	}
}
