/*
 * Unwraps a signed cookie whose first four hex characters give the length of a Base64 payload,
 * followed by a Base64 signature. verifyCookie splits it, initCSPKeys loads the RSA public key
 * and, for AUTH_SYMCONF, the AES key into static fields on first use, verifyCookieSignature checks
 * the signature over the payload text, and AESdecrypt decrypts the payload in CBC mode with PKCS5
 * padding. Keys, the CBC identifier and the logging settings are static, so every instance shares
 * them. logDebug appends to a dated file when a log path is set; failures return an empty string
 * or false rather than throwing.
 */
package solvaZa;

import com.phaos.crypto.AES;
import com.phaos.crypto.AlgID;
import com.phaos.crypto.CBCAlgorithmIdentifier;
import com.phaos.crypto.Cipher;
import com.phaos.crypto.Padding;
import com.phaos.crypto.RSAMDSignature;
import com.phaos.crypto.RSAPublicKey;
import com.phaos.crypto.Signature;
import com.phaos.crypto.SymmetricKey;
import com.phaos.utils.Utils;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * <p>
 * The object processing/validation part of the logic.
 * </p>
 *
 */
public class cookieAux
{
/**
 * initCSPKeys loads the public key only while this is false; verifyCookie clears it before calling
 * initCSPKeys.
 */
private boolean isServerOp = true;
private static SymmetricKey confKey = null;
private static AES confCipher = null; 
/**
 * Set only by loadSymKey and read by AESdecrypt, so decryption requires initCSPKeys to have run
 * with AUTH_SYMCONF.
 */
private static CBCAlgorithmIdentifier cbcAlg = null;
private static RSAPublicKey authPublic = null;
private static boolean providerLoaded = false;

/**
 * When true, logDebug writes informational messages as well as errors.
 */
private static boolean devMode = false;
/**
 * Full path of the log file; an empty value disables logging.
 */
private static String cspDebug= "";
/**
 * Date.toString value from the last log-name computation, compared by getCurrentLogFile.
 */
static private String strCurrentLogFileDate = ""; 
static private String strLogFile = ""; 

private static String _logId = "cookieAux";

/**
 * Transform codes for verifyCookie: AUTH_ONLY checks the signature, AUTH_SYMCONF also decrypts,
 * and any other value fails.
 */
public static final int UNKNOWN_TRANSFORM = 0;
public static final int AUTH_ONLY = 1;
public static final int AUTH_SYMCONF = 2;

/**
 * Passed as logDebug's fyi flag: true marks informational messages, false marks errors.
 */
public static final boolean LOG_FYI = true;
public static final boolean LOG_ERROR = false;
public static final boolean FAILURE = false;
public static final boolean SUCCESS = true;

// AES-128 confidentiality key; set the real key bytes here.
public static final byte[] fixedConfKey = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
/**
 * CBC initialisation vector that loadSymKey pairs with fixedConfKey.
 */
public static final byte[] confIV = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
// DER-encoded RSA public key used to verify cookie signatures: the sign-in stand-in's key (stubs/signin),
// to be replaced by the real sign-in server's.
static byte[] RSAPublicKeyBER = {
	48, -126, 1, 34, 48, 13, 6, 9, 42, -122, 72, -122, -9, 13, 1, 1, 1, 5, 0, 3, -126, 1, 15, 0,
	48, -126, 1, 10, 2, -126, 1, 1, 0, -23, 71, -12, 39, -30, -92, -19, 8, 50, 110, -68, -60, -57, -13, -66,
	7, 27, 114, -90, 106, -62, -74, -26, 82, -113, 122, 87, 2, 3, 53, 3, 34, -111, 108, 84, 24, 37, -33, 41,
	-50, 66, 117, 100, -71, -86, -111, -53, -70, 122, -106, 101, 0, 83, 99, -115, -108, 100, -54, 90, 101, 55, 120, 76,
	96, 38, -30, 72, 108, -91, 69, 58, 55, 27, 1, 101, -45, 56, -70, 110, -84, 39, 105, -6, -36, -56, 76, 38,
	90, 116, -119, -71, -18, -31, 87, 54, -53, 121, -41, 64, -2, -42, -61, 84, 25, 71, 15, -48, -27, 9, -102, 98,
	-34, -73, -74, 57, -32, 42, 50, -23, -10, -105, -31, -46, 38, 77, 99, -104, 25, 90, -82, -84, -12, 115, -60, 74,
	52, 16, 2, 92, -64, 7, 1, -40, -43, 76, -52, -19, -97, -109, -21, 110, -54, -91, -117, -36, 122, 10, 112, -76,
	57, -111, -79, -17, -85, 33, 93, 39, -71, -58, 58, -17, 59, 122, 57, 49, -45, 5, 27, -107, 47, 93, -23, 57,
	-14, -17, 93, -122, 73, 57, 106, 41, 31, -113, -24, -13, 69, -125, 103, -30, -5, -87, 41, -112, 78, 86, 96, 60,
	7, -37, -24, -86, -93, 56, 27, 115, 1, 2, 28, 67, 59, -75, -64, 18, -65, 90, 68, 56, -26, 4, 55, 46,
	-60, -74, -3, 104, 32, -126, 127, 87, -90, -30, 101, -113, -54, 15, 108, -100, -87, 59, -30, 125, -93, -17, -42, 9,
	-115, 2, 3, 1, 0, 1};

	/**
	 * Loads missing keys lazily; AUTH_ONLY never loads confKey or cbcAlg. A failed load leaves the
	 * field null, so the next call retries it.
	 */
	private boolean initCSPKeys(int intTransform) {

		if (!isServerOp && authPublic == null) { // no keys, create Public(AUTH) key
			authPublic = loadPubKey(RSAPublicKeyBER);
				
			if (authPublic == null) { return FAILURE; }
		}

		if (intTransform == AUTH_SYMCONF && confKey == null) {       //no keys, create confidentiality key
			confKey = loadSymKey(fixedConfKey, confIV);
				
			if (confKey == null) { return FAILURE; }
		}

		return SUCCESS;
	}

	public String verifyCookie(String CookieData, int intTransform) { 
		// Verification/Unwrap

		int intlength = Integer.MAX_VALUE;

		String strCookieDta = "";
		String strSignature = "";
			
			//This following process is to split the Signed Cookie into the Cookie and the Signature.
		isServerOp = false;
			
		//substring extracts the key length from the CookieData (Byte 0 - 4)
		try {
			// The first four characters are a hex length: "0010" gives 16, so the payload is
			// characters 4 to 19 and the signature starts at 20. A non-hex prefix or a length past
			// the end throws and is logged.
			intlength = 4+Integer.parseInt(CookieData.substring(0,4), 16);
		
			strCookieDta = CookieData.substring(4,intlength);
			strSignature = CookieData.substring(intlength);
		
		} catch (Exception e) {
			logDebug("Error parsing cookie content:" + e.toString(), LOG_ERROR);
			return "";
		}

		//Create keys that don't exist yet
		if (!initCSPKeys( intTransform))
		{
			logDebug("initCSPKeys failed",LOG_ERROR);
			return "";
		}

		//Unwrap cookie based on intTransform (AuthorizeOnly, Verify/decrypt, otherwise fail)
		boolean boolValidated = false;
		String DecodedCookie = "";
			
		switch(intTransform)
		{
			case (AUTH_ONLY):
				// The payload is returned unchanged only when the signature verifies; otherwise
				// DecodedCookie stays empty.
				if( (boolValidated = verifyCookieSignature( strCookieDta, strSignature))) {
					DecodedCookie = strCookieDta;     
				}
				break;
			// The signature is checked over the still-encrypted Base64 payload, and decryption
			// runs only after it passes.
			case (AUTH_SYMCONF):
				// Verify, then decrypt
				if((boolValidated = verifyCookieSignature( strCookieDta, strSignature)))
					DecodedCookie = AESdecrypt(strCookieDta);     
				break;
		// Unknown transforms are logged and rejected before any signature work.
		default: 
			logDebug("Unwrap failed, unknown transform:" + intTransform, LOG_ERROR);
			return "";
	
		}
	
		// An empty result means the signature failed or decryption failed.
		return(DecodedCookie);
	}

	/**
	 * Uses the payload's bytes in the platform default charset as the signed document; any decode
	 * or library exception is logged and reported as FAILURE.
	 */
	public boolean verifyCookieSignature(String strCookieDta, String strSignature) {
		boolean valid = false; 
		byte[] sigBin = null;
		
		try {
			sigBin = b64DecodetoBytes(strSignature);

			RSAMDSignature sig = new RSAMDSignature(authPublic);
				
			sig.setDocument(strCookieDta.getBytes());
			sig.setSigBytes(sigBin);
			valid = sig.verify();
		} catch(Exception e) {
			logDebug("Auth validation errored: " + e.toString(), LOG_ERROR);
			return FAILURE;
		}
			
		logDebug("Verification result:" + valid, LOG_FYI);
		
		if (!valid) 
			return FAILURE;
		else
			return SUCCESS;
	}
	
	private String AESdecrypt(String strDataForDecryption)
	{
		
		String strDataDecrypted = "";
	    
		try {
	    	byte[] edData = null, result = null;
	   	   	
	    	edData = b64DecodetoBytes(strDataForDecryption);
		
	    	// A new cipher is created on each call and stored in the static field, initialised
	    	// with the shared cbcAlg and confKey.
	    	confCipher = new AES();
	    	confCipher.initialize(cbcAlg, confKey, Padding.PKCS5);
	   	    result = confCipher.decrypt(edData, true);
	    	// The decrypted bytes become a String in the platform default charset.
	    	strDataDecrypted = new String(result);
		} 
		catch(Exception e)
		{
			logDebug("Decrypt errored: " + e.toString(), LOG_ERROR);
			return "";
		}
	    
    	// Logged as FYI, so the clear text reaches the log file only in dev mode.
    	logDebug("Decryption Result:"+ strDataDecrypted , LOG_FYI);

		return strDataDecrypted;
	}
	
 	private SymmetricKey loadSymKey(byte[] confKey, byte[] confIV) {
		
	 SymmetricKey cipher_key = null;
		
	 try {
		 // Sets the static cbcAlg as a side effect, pairing the IV with AES-128 in CBC mode.
		 cbcAlg = new CBCAlgorithmIdentifier(AlgID.aes128_CBC, confIV);
		 cipher_key = new SymmetricKey(confKey, cbcAlg);   
	 }
	 catch (Exception e) {
			logDebug("SKey load failure: " + e.toString(), LOG_ERROR);
		 return null;
	 }
     logDebug("Loaded SKey: " + cipher_key.toString(), LOG_FYI);

     return cipher_key;
     
	}
	
	private RSAPublicKey loadPubKey(byte[] KeyStr){
		
		 RSAPublicKey authPublicKey = null;
		 
		 try {
			// Parses the DER bytes of RSAPublicKeyBER; a parse error returns null, which
			// initCSPKeys reports as FAILURE.
			authPublicKey = new RSAPublicKey(KeyStr);
		}
		catch (Exception e) {
			logDebug("Public key load failure: " + e.toString(), LOG_ERROR);
			return null;
		}

	    logDebug("Loaded public key: " + authPublicKey.toString(), LOG_FYI);

	    return authPublicKey;
	}

	private static byte[] b64DecodetoBytes(String in) throws Exception {

		String Deweb = null;// handle b64/UrlsafeB64.

		try	{
			// Maps '-' to '/', '.' to '=' and '_' to '+' before Base64 decoding, so text already
			// using '/', '=' and '+' passes through unchanged; a decode error is logged and
			// rethrown.
			Deweb = in.replace('-', '/');
			Deweb = Deweb.replace('.', '=');
			Deweb = Deweb.replace('_', '+');
			return (Utils.fromBase64(Deweb));
		}
		catch (Exception e) {
			logDebug("b64Decode failure: " + e.toString(), LOG_ERROR);
			throw e;
		}   
	}	

	public static void setdevMode(boolean boolMode)
	{
		devMode = boolMode;
	}

	public static void setCSPDebug(String strLogPath)
	{
		// A null or empty path disables logging; otherwise the file name is appended directly, so
		// the path needs its own trailing separator, e.g. "/logs/" followed by a name of the form
		// MMddyyyy.err.
		if (strLogPath != null)	
		{
			if (strLogPath.length() < 1)
			{
				cspDebug = "";
			}
			else
			{
				cspDebug = strLogPath + getLogFileForToday( "err" );  
			}
		}
		else	
			cspDebug = "";

	}

	public static void logDebug(String strMessage, boolean fyi)
	{
		// Each call opens the file in append mode and closes it again; dev mode writes everything,
		// otherwise only messages with fyi false are written. Write errors are ignored.
		if (cspDebug.equals("")) { return; }
		
		try
		{
			if ( devMode )
			{
				PrintWriter plogfile = new PrintWriter( new FileWriter( cspDebug, true ) );
				plogfile.println( strMessage );
 				plogfile.close();
			}
			else if ( ! fyi )
			{
				PrintWriter plogfile = new PrintWriter( new FileWriter( cspDebug, true ) );
				plogfile.println( strMessage );
				plogfile.close();
			}
		}
		catch (IOException ioe) { }
		
		return;
	}

    private static String getLogFileForToday(String strSuffix) {

        String strNewName = "";

        Date dNow = new Date();
        // Records the current Date text so getCurrentLogFile can tell when to rebuild the name.
        strCurrentLogFileDate = dNow.toString();
        SimpleDateFormat formatter = new SimpleDateFormat ("MMddyyyy.");
        String dateString = formatter.format(dNow);
        strNewName = dateString + strSuffix;

        return strNewName;
   }

   private static String getCurrentLogFile(){
        Date dNow = new Date();
        // Date.toString has one-second resolution, so the name is rebuilt whenever the text
        // differs from the recorded one.
        if ( ! strCurrentLogFileDate.equals(dNow.toString())  ){
            strLogFile = getLogFileForToday("err");
        }
        return strLogFile;
    }

}
