package signin;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import solvaZa.cookieAux;

/**
 * Stand-in for the sign-in server that issues the security cookies, which can't be had here.
 * It holds the private key of the pair whose public key is cookieAux.RSAPublicKeyBER, and issues a cookie
 * in the form that cookieAux.verifyCookie reads: 4 hex digits giving the data part's length, the data part
 * (the clear text, AES encrypted for AUTH_SYMCONF), and the RSA signature over the data part.
 * Usage: java -cp target/classes signin.SignInServer <clear text> [AUTH_ONLY]
 */
public class SignInServer
{
	// PKCS#8 DER private key of the stand-in's RSA pair, in base64.
	private static final String strPrivateKey =
		"MIIEvQIBADANBgkqhkiG9w0BAQEFAASCBKcwggSjAgEAAoIBAQDpR/Qn4qTtCDJuvMTH874HG3KmasK25lKPelcCAzUDIpFs" +
		"VBgl3ynOQnVkuaqRy7p6lmUAU2ONlGTKWmU3eExgJuJIbKVFOjcbAWXTOLpurCdp+tzITCZadIm57uFXNst510D+1sNUGUcP" +
		"0OUJmmLet7Y54Coy6faX4dImTWOYGVqurPRzxEo0EAJcwAcB2NVMzO2fk+tuyqWL3HoKcLQ5kbHvqyFdJ7nGOu87ejkx0wUb" +
		"lS9d6Tny712GSTlqKR+P6PNFg2fi+6kpkE5WYDwH2+iqozgbcwECHEM7tcASv1pEOOYENy7Etv1oIIJ/V6biZY/KD2ycqTvi" +
		"faPv1gmNAgMBAAECggEAVzpmA9H+HHmvrfOc2y17dVnglXSfKVfXMDotNZ3wYSM4YFrTirm2/p6gGdFJA+o7aOI6kxQbShHe" +
		"XEHPzh2H5X40p6Mka03Y1BrCMeho4cAynrDEhIrg3nrsEt/NV9iv3ffMoF26vQQUq8fPFLerV583Hs4AyXftkp5If7T5VCIT" +
		"+NlVWKQookvOeVRf2rHHWPvZp0/O1ipp73v/7k0Pbo4kXWFQ8jm9xfQX9tI3WUXx+CO5huzx1rHF4l+ZlM8HOlKI4U2uqHQn" +
		"zZWldDhuE5mvXN9eYd5E00OpN1vJJxsx5aUDEYmDAb0S8dniPh5Ls2/hNP3oEkndHDGByphFawKBgQDqT+thS5bT/OoKoYQ/" +
		"HYXY5UJQ5UgOVK1lJyUxqxfw5555B4SJc/G2kYrvl46Dg7OxlRSEjZ4O//NMfp0HzmGDsAenNcjFtT5fpmBXTeri9ibpY2gN" +
		"D8yC/GuT/0Wv5kIrcO6WiBik/bHu5hHp/jLVJo/qJ1N8xRguUdeHdXcLDwKBgQD+35oMRoZmy/IQ5VnIGaBxLJgg9E07CyxH" +
		"KJ9TAQTZEvNtRTZ0BWjjPLDl2otXyoi9oDGvCFMOtIno/Iq6fIsLTMXmEUJB4VMAG056rCc0OTv+g9m8JZPLxrPMPa+kKssC" +
		"o0SevNsy393BKB5We1HF5S/Myn+AoAnH0/M5JdIRowKBgQDR9vG+ywSKS/3RrvCZujPhq3bklMEgDmMe3JgozN90QamxXLo4" +
		"jcxQxFUS4+WSFiek/ylWqqyzVkpIBsFiaF7bqZcCEGEsQYB2J9n3Adx0qw0tYKWx5rFlwxoHkd15hUVQNi+mdqhW2PtkT4hH" +
		"/UDB3n9h3QGkMd28TBxtxyX4owKBgARy8sV0FbSFqtwQpNiRWfOfy6gHm7GEKGm1k9JnGiaP5h/qLWEpFwOgc5YPko8dwfVN" +
		"bpCXnJuNGzst7V4D/olb9bhmZLmxrTk7QMtzZdvLg/iVZJ+cKFBOT6UpDn/XH2QUZYY/1bO1pLFSefUYgfzqW0M/5anhIUqT" +
		"sJM2zcvxAoGAWKWP6ToULzFduA0T0V0ENzAhg0tu2FVs/R2Dxh7C0/6UTj9s3gm7vI83IggZQbcgyW+8mA3jG6PoUG/jTCTA" +
		"A8IHbaQ7q12+tpMV7FIcLmBMhLvU3lCWmnUCaRch73K7GCoLnpE9cSx1F8C/ovwEsLJ1fFbOXEYL2q4Sn+SeQFE=";

	public synchronized static String issueCookie(String strClearCookie, int intTransform) throws Exception {
		String strCookieDta = strClearCookie;

		if (intTransform == cookieAux.AUTH_SYMCONF) {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(cookieAux.fixedConfKey, "AES"), new IvParameterSpec(cookieAux.confIV));
			strCookieDta = b64EncodeWebSafe(cipher.doFinal(strClearCookie.getBytes()));
		}

		Signature sig = Signature.getInstance("SHA256withRSA");
		sig.initSign(KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(strPrivateKey))));
		sig.update(strCookieDta.getBytes());

		return String.format("%04x", strCookieDta.length()) + strCookieDta + b64EncodeWebSafe(sig.sign());
	}

	//The web-safe base64 that cookieAux.b64DecodetoBytes undoes.
	private synchronized static String b64EncodeWebSafe(byte[] bData) {
		return Base64.getEncoder().encodeToString(bData).replace('/', '-').replace('=', '.').replace('+', '_');
	}

	public static void main(String[] args) throws Exception {
		int intTransform = (args.length > 1 && args[1].equals("AUTH_ONLY")) ? cookieAux.AUTH_ONLY : cookieAux.AUTH_SYMCONF;
		System.out.println(issueCookie(args[0], intTransform));
	}
}
