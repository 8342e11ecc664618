/*
 * Decodes the legacy cookie layout: four equal hex data segments interleaved with four 8-character
 * key pieces. The reassembled 32-character key both decrypts the data and must equal a key
 * recomputed from the first field of the clear text. Keep drives the steps: getKey and getEmpInfo
 * split the cookie, esDecryptDta XORs and rotates the decoded bits, the tokenizer helpers read
 * '|'-separated fields, and createKey rebuilds the expected key. Each failure returns an empty
 * string.
 */
package solvaZa;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Class Description: 
 * 
 * Legacy cookie keeper. 
 *
 */
public class Keep
{
	private static String _logId = "Keep";
	// for any date validation, we are using the US/EST timezone offset
	private static int EST_OFFSET = -5;
		
	/**
	 * Passing EST_OFFSET as the caller's zone difference makes the clock shift in the
	 * four-argument overload zero.
	 */
	public synchronized static String Keep(String strSecCookie, String strSysName, String strAuthEnv) {
		
		return(Keep(strSecCookie, strSysName, strAuthEnv, EST_OFFSET));
	}

    /**
     * Accepts only if the system name is listed, the second-last field equals strAuthEnv after
     * trimming, the last field's timestamp is not before the shifted clock, and the embedded key
     * equals createKey of the first field; every other outcome, including any exception, returns
     * an empty string.
     */
    public synchronized static String Keep(String strSecCookie, String strSysName, String strAuthEnv, int intTimeZoneDiff) {
		
		String strClearCookie = ""; //string for the actual cookie value
		String strCookieKey = ""; //string for the decryption key
    	String strExpectedKey = "";
    	String strSystemName = "";
    	Vector vSystemList = new Vector();

    	// Only these four system names are accepted; solvaZa_2 repeats the same list.
    	vSystemList.addElement("CSP");
    	vSystemList.addElement("ncpdui");
    	vSystemList.addElement("NISE");
    	vSystemList.addElement("NISESDI");
    	
    	// At least 80 characters guarantee that each of the four data segments, (length - 32) / 4
    	// long, has at least 12 characters.
    	if ( strSecCookie.equals("") || strSecCookie.length() < 80 )
    		return "";
    	
    	// We will decrypt the cookie and compare information 
    	
   		if ( vSystemList.contains(strSysName) )
   		{
   			try {
   				
		    	// The key must be extracted first because esDecryptDta XORs every data block with
		    	// it.
		    	strCookieKey = getKey(strSecCookie);

   				strClearCookie = esDecryptDta(strCookieKey, getEmpInfo(strSecCookie));

   				SimpleDateFormat sdfFormat1 = new SimpleDateFormat("yyyyMMddHHmm");
				ParsePosition pp = new ParsePosition(0);
				Calendar calNow = new GregorianCalendar();
				Calendar calCookieDate = new GregorianCalendar();	    	
				// Shifts the clock by -intTimeZoneDiff + EST_OFFSET hours: the default -5 gives 0,
				// while -6 gives +1 hour, so a cookie stamped less than an hour ahead of the real
				// time already counts as expired.
				calNow.add(Calendar.HOUR_OF_DAY,-intTimeZoneDiff + EST_OFFSET);
				
				// An environment mismatch rejects the cookie before the expected key is even
				// built.
				if ( getValidationEnv(strClearCookie).trim().equals(strAuthEnv.trim() ))
				{
	   				// createKey reads characters 0 through 6 of the first field, so an HRID
	   				// shorter than 7 characters throws and the catch below returns an empty
	   				// string.
	   				strExpectedKey = createKey(getHRID(strClearCookie)); 

					// parse with a ParsePosition returns null instead of throwing on a bad
					// timestamp; setTime(null) then throws and the catch returns an empty string.
					calCookieDate.setTime(sdfFormat1.parse(getDateTimeStamp(strClearCookie), pp));
					// before is strict, so a timestamp equal to the shifted clock is still
					// accepted.
					if( calCookieDate.before(calNow))
					{
						return "";
					}
				}
				else
					return "";
			} 
			catch (Exception e){return "";}

			// createKey emits lowercase hex through Integer.toHexString, so a key piece written in
			// uppercase never matches.
			if ( strCookieKey.equals(strExpectedKey) )
				return(strClearCookie);
			else
				return "";
		}
		else 
			return "";
	}	
    
    /**
     * This function get the Decryption Key from the main cookie
     * @param strCookie
     * @return (String)
     */
	private synchronized static String getKey(String strCookie)
	{
		String strKey = "";
		// With L = (length - 32) / 4 the key pieces sit at L, 2L+8, 3L+16 and 4L+24; for a
		// 112-character cookie L is 20, so they start at 20, 48, 76 and 104, and the last ends
		// exactly at 112.
		int intLenght = (strCookie.length()-32)/4;
		int intPos = intLenght;
		
		for (int i = 0; i < 4; i ++)
		{
			strKey = strKey+strCookie.substring(intPos, intPos+8); 
			
			// Each step skips the 8 key characters just read plus the next data segment of L
			// characters.
			intPos = intLenght * (i+2)+8 * (i+1);
		} // end for loop
		return strKey;
	} // end getKey function

	/**
	 * This function gets the HRID of the user in order to re encript a cookie and 
	 * compare against the one posted in the browser
	 * @param strClearCookie
	 * @return (String)
	 */
	private synchronized static String getHRID(String strClearCookie)
	{
		// StringTokenizer skips empty fields, so a leading '|' does not produce an empty HRID; the
		// next non-empty field is returned instead.
		StringTokenizer st = new StringTokenizer(strClearCookie,"|");
		
		if(st.hasMoreTokens())
			return st.nextToken();
		else
			return "";
		
	}

	private synchronized static String getValidationEnv(String strClearCookie)
	{
		StringTokenizer st = new StringTokenizer(strClearCookie,"|");

		String strTemp = new String();
		String strRet = new String();
		
		// Keeps the token before the last: for "A|B|C" strRet ends as "B", and with fewer than two
		// tokens it stays empty.
		while(st.hasMoreTokens())
		{ 
			strRet = strTemp;
			strTemp = st.nextToken();
		}
		
		return strRet;
	}

	private synchronized static String getDateTimeStamp(String strClearCookie)
	{
		StringTokenizer st = new StringTokenizer(strClearCookie,"|");
		String strTemp = new String();
		
		// Returns the last token, which the callers parse as a yyyyMMddHHmm timestamp.
		while(st.hasMoreTokens())
		{ 
			strTemp = st.nextToken();
		}
		
		return strTemp;
	}

	
    /**This function gets the encripted data from the main cookie
     * 
     * @param strSecCookie
     * @return (String)
     */
	private synchronized static String getEmpInfo(String strSecCookie)
	{
		String strReturn = "";
		// Reads the four data segments at 0, L+8, 2L+16 and 3L+24, the gaps between getKey's
		// pieces; a 112-character cookie yields 80 hex characters.
		int lenghtKeys = strSecCookie.length()-32;
		int intPos = 0;
		int chartoget = lenghtKeys/4;
		for (int i =0; i<4; i++)
		{
			strReturn = strReturn+strSecCookie.substring(intPos, intPos+chartoget);
			intPos = (i+1) * chartoget+8 * (i+1);
		}
		
		return strReturn;
	}

	/**
	 * This function builds the one time key from the HRID, to compare against the key in the cookie.
	 * @param (String) strHrid 
	 * @return (String) 
	 */
	private synchronized static String createKey(String strHrid)
	{
		String strRet = "";
		// Characters 1 to 5 of the HRID give five characters; padding to 7 and cutting to 6 leaves
		// them followed by one '0', e.g. "12345" becomes "123450".
		String strDigit = strHrid.substring(1,6);
	
		//Pad with trailing 0s to 7 chars, then keep the first 6
		strDigit = rightPad(strDigit, '0', 7);
		strDigit = strDigit.substring(0,6);
	
		String strTemporalKey = "";
		// Copies the HRID's first seven characters, adding 3 to the character code at indexes 1, 3
		// and 5.
		for (int i = 1; i <= 7; i++)
		{
			if (i%2 == 0)
			{
				strTemporalKey = strTemporalKey + (char)(strHrid.charAt(i-1) + 3);	
			}
			else
			{
				strTemporalKey = strTemporalKey + strHrid.charAt(i-1);
			}
		}
		
		// The reversed copy plus the original gives 14 characters, which become 112 bits below.
		String strDigit1 = reverseString(strTemporalKey) + strTemporalKey;
		// Starts with strDigit's sixth character, the padding '0', and the loop adds 15 more, so
		// strKey1 has 16 characters (128 bits).
		String strKey1 = strRet+strDigit.charAt(5);
		for(int i = 2; i<= 16; i++)
		{
			// Maps i to an index: i = 2 gives 1 and i = 7 gives 0; multiples of 6 also give 0 but
			// take the i % 3 branch, so position - 1 is never evaluated at 0.
			int position = i%6;
			
			if (position != 0)
				position = position -1;
			
			int iStrCH = strDigit.charAt(position);
			// Multiples of 3 copy strDigit[i/3 - 1], indexes 0 to 4; other even i add the code of
			// the left neighbour, other odd i that of the right neighbour.
			if (i%3 == 0)
			{
				strKey1 = strKey1+strDigit.charAt(i/3-1);
			}
			else if (i%2 == 0)
				strKey1 = strKey1+(char)(iStrCH+strDigit.charAt(position-1));
			else
				strKey1 = strKey1+(char)(iStrCH+strDigit.charAt(position+1));
		}

		String strTemp = "";
		for (int i = 0; i< strDigit1.length(); i++)
		{
			// Each character becomes 8 bits, so strTemp holds 112 bits and strRet 128 bits as long
			// as every character code stays below 256.
			strTemp = strTemp + leftPad(Integer.toBinaryString(strDigit1.charAt(i)), '0',8);
		}
		
		for (int i = 0; i< strKey1.length(); i++)
		{
			strRet = strRet + leftPad(Integer.toBinaryString(strKey1.charAt(i)), '0',8);
		}
		
		// The rotation amount is the third character's code mod 17, with 0 replaced by 7, so it
		// always lies between 1 and 16.
		int intPadA = strDigit1.charAt(2);
		intPadA = intPadA%17;
		
		if (intPadA == 0)
			intPadA = 7;
		
		String strA = rotateBinaryLeft(strTemp, intPadA);

		String strB = rotateBinaryRight(strRet,11);

		String strReturn = "";
		// The shorter string is left-padded with zeros, here strA from 112 to 128 bits, so both
		// align for the bitwise XOR.
		if (strA.length() < strB.length())
			strA = leftPad(strA,'0',strB.length());
		
		else if (strA.length() > strB.length())
			strB = leftPad(strB,'0',strA.length());
		
		for (int i = 0; i< strA.length(); i++)
		{
			// XORing the codes of '0' and '1' yields the integer 0 or 1, appended as a digit.
			int intXor = strB.charAt(i) ^ strA.charAt(i); 
			strReturn = strReturn + intXor;
		}
		
		String strHex = "";
		
		for (int i=0; i < strReturn.length(); i= i+4)
		{
			// Every 4 bits become one hex digit, so 128 bits give the 32-digit key.
			strHex = strHex + Integer.toHexString(Integer.parseInt(strReturn.substring(i, i+4), 2));
		}
		
		return strHex;
	}

	/**
	 * Decrypts the cookie data with the given key.
	 * @param strCliveKey
	 * @param strCriptedDta
	 * @return (String)
	 */
	public synchronized static String esDecryptDta(String strCliveKey, String strCriptedDta) 
	{
		String strTemp = "";
		String strDeEncriptedKey1 = "";

		
		strTemp = ""; 
		// Each key character becomes 8 bits; the 32-character key gives 256 bits.
		for (int i = 0; i< strCliveKey.length(); i++)
		{
			strTemp = strTemp + leftPad(Integer.toBinaryString(strCliveKey.charAt(i)), '0',8);
		}
		
		String strHexEnc = "";
		strDeEncriptedKey1 = "";
		// Each data character is read as one hex digit and becomes 4 bits, so 80 characters give
		// 320 bits; a non-hex character makes parseInt throw to the caller.
		for (int i = 0; i< strCriptedDta.length(); i++)
		{
			
			strHexEnc = strHexEnc+strCriptedDta.charAt(i);
			
			int iInt = Integer.parseInt(strHexEnc, 16);
			strDeEncriptedKey1 = strDeEncriptedKey1 + leftPad(Integer.toBinaryString(iInt), '0',4);
			strHexEnc = "";
		}
		
		// Rotates the whole bit string right by 17 before it is split into blocks.
		strDeEncriptedKey1 = rotateBinaryRight(strDeEncriptedKey1, 17);
		
		// Four equal blocks: 320 bits give four blocks of 80.
		int intLenghtKeys = strDeEncriptedKey1.length() / 4;
		
		String strD= "";
		String strClearCookie = "";
		String strKey = "";
		
		for (int i = 0; i < 4 ; i++)
		{
			strKey = strDeEncriptedKey1.substring(i * intLenghtKeys, (i+1) * intLenghtKeys);
			
			// Pad the key bits to the block length
			if (strTemp.length() < strKey.length())
			{
				// A block longer than the key bits gets the key left-padded with zeros; when the
				// key is longer, only its first block-length bits are XORed.
				strTemp = leftPad(strTemp,'0', strKey.length());
			}
			
			strD = "";
			

			// Decrypt Char by char
			for (int ii = 0; ii < strKey.length(); ii++)
			{
				int intXor = strTemp.charAt(ii) ^ strKey.charAt(ii); 
				strD = strD + intXor;
			}
			

			strKey = "";
			
			// this loop has to be done each 8 bits
			for (int ii = 0; ii < strD.length(); ii= ii+8)
			{
				
				// Every 8 bits become one character, so an 80-bit block gives 10 characters; a
				// block length that is not a multiple of 8 makes substring throw.
				String strRegX = strD.substring(ii, ii+8);
				strKey += (char) Integer.parseInt(strRegX, 2);
			}
			
			// Here we rotate to the right the values
			String strMyNewD = "";
			// rotateBinaryRight here moves characters, not bits: blocks 0 to 3 move their last 3,
			// 3, 5 and 7 characters to the front.
			if (i%2 == 0)
				strMyNewD = rotateBinaryRight(strKey, (3+i));
			else
				strMyNewD = rotateBinaryRight(strKey, 1+(2*i));

			strClearCookie += strMyNewD;
		}
		return strClearCookie;
	}

	private synchronized static String rightPad(String source, char filler, int maxlen) {
		String Padded = source;

		// Appends the filler until maxlen is reached; input already at or above maxlen is returned
		// unchanged.
		while (Padded.length() < maxlen) {Padded += filler;}

    	return Padded;
    }

	private synchronized static String leftPad(String source, char filler, int maxlen) {
		String Padded = source;

		// Prepends the filler until maxlen is reached; longer input is returned unchanged.
		while (Padded.length() < maxlen) {Padded = filler + Padded;}

    	return Padded;
    }

	private synchronized static String reverseString(String source)
	{
		String strTemp = "";
		for (int i = source.length()-1; i >= 0; i--)
		{
			strTemp = strTemp+source.charAt(i);
		}
		return strTemp;		
	}
		
	private synchronized static String rotateBinaryRight(String strBin,int intPow)
	{
		String strRet = "";

		// Moves the last intPow characters to the front: "abcdef" by 2 gives "efabcd". An intPow
		// above the length gives a negative index and charAt throws.
		for (int i = strBin.length() - intPow; i<strBin.length();i++)
		{
			strRet= strRet+strBin.charAt(i);
		}
		
		for (int i = 0; i< (strBin.length() - intPow); i++)
		{
			strRet = strRet + strBin.charAt(i);
		}
		
		return strRet;
	}
	
	private synchronized static String rotateBinaryLeft(String strBin,int intPow)
	{
		String strRet = "";
		
		// Moves the first intPow characters to the end: "abcdef" by 2 gives "cdefab".
		for (int i = intPow; i< strBin.length() ; i++)
		{
			strRet= strRet+strBin.charAt(i);
		}		

		for (int i = 0; i< intPow; i++)
		{
			strRet = strRet + strBin.charAt(i);
		}

		return strRet;
	}
}
