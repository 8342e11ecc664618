package com.phaos.crypto;

/**
 * Stand-in for the com.phaos crypto toolkit, which can't be had here; done through the JDK's own crypto.
 * AES decryption in CBC mode through javax.crypto.
 */
public class AES extends Cipher
{
	private javax.crypto.Cipher cipher = null;

	public void initialize(CBCAlgorithmIdentifier cbcAlg, SymmetricKey key, Padding padding) throws Exception {
		cipher = javax.crypto.Cipher.getInstance(cbcAlg.algID.strName + "/CBC/" + padding + "Padding");
		cipher.init(javax.crypto.Cipher.DECRYPT_MODE, key.key, cbcAlg.iv);
	}

	//bFinal: the data ends here, so the padding is taken off.
	public byte[] decrypt(byte[] bData, boolean bFinal) throws Exception {
		return bFinal ? cipher.doFinal(bData) : cipher.update(bData);
	}
}
