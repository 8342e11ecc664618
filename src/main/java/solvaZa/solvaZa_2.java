/*
 * Decides whether a cookie is accepted and returns its clear text, or an empty string on any
 * rejection. Before a fixed cutoff time, cookies without an uppercase letter go to the legacy Keep
 * decoder; all others go through cookieAux with AUTH_SYMCONF. The system name is then checked
 * against four accepted names, the second-last '|' field against the environment, and the last
 * field against the shifted clock.
 */
package solvaZa;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Class Description: 
 * 
 * Validates and decrypts security cookies.
 * </p>
 *
 */
public class solvaZa_2
{
	private static String _logId = "solvaZa";
	private static int EST_OFFSET = -5;

	public synchronized static String solvaZa(String strSecCookie, String strSysName, String strAuthEnv)
	{
		// An empty log path keeps logging off, and EST_OFFSET as the zone difference makes the
		// clock shift zero.
		return(solvaZa(strSecCookie, strSysName, strAuthEnv, EST_OFFSET, ""));
	}
    
	public synchronized static String solvaZa(String strSecCookie, String strSysName, String strAuthEnv, int intTimeZoneDiff)
	{
		return(solvaZa(strSecCookie, strSysName, strAuthEnv, intTimeZoneDiff, ""));
	}

	public synchronized static String solvaZa(String strSecCookie, String strSysName, String strAuthEnv, int intTimeZoneDiff, String strLogPath)
	{
		// The cutoff is compared in milliseconds since the epoch; after it, every cookie takes the
		// signed path regardless of case.
		Date dNow = new Date();

		//Before the cutoff date, cookies without uppercase characters use the legacy Keep decryption.
		if  ( dNow.getTime() <1071550600000d &&
		!isNewStyle(strSecCookie) )
		{
			// The log path is not passed on, so the legacy path writes no log.
			return (Keep.Keep(strSecCookie, strSysName, strAuthEnv, intTimeZoneDiff));
		}

	    // setdevMode and setCSPDebug change static state that later calls share; a null strLogPath
	    // leaves whatever path an earlier call set.
	    cookieAux ca = new cookieAux();	
		ca.setdevMode(false);
		
		//An empty log directory disables logging.
	    if (strLogPath != null)
	    	ca.setCSPDebug(strLogPath.trim()); 
			
		// Returns an empty string on any parse, key, signature or decryption failure rather than
		// throwing.
		String strClearCookie = ca.verifyCookie(strSecCookie, ca.AUTH_SYMCONF);  //service may not throw exceptions

		if ( strClearCookie.length() == 0) 	
		{
			ca.logDebug( "Extender Validation failed.\n", ca.LOG_ERROR);
			return ""; 
		}

		Vector vSystemList = new Vector();
		vSystemList.addElement("CSP");
		vSystemList.addElement("ncpdui");
		vSystemList.addElement("NISE");
		vSystemList.addElement("NISESDI");
		
		// Unlike Keep, this path checks the system list only after the cookie has been verified
		// and decrypted.
		if( !vSystemList.contains(strSysName)) 
		{
			ca.logDebug( "System mismatch [" + strSysName + "]\n", ca.LOG_ERROR);
			return "";
		}
		
		try {
			
				if ( getValidationEnv(strClearCookie).trim().equals(strAuthEnv.trim() )) {
					//VALIDATED
					SimpleDateFormat sdfFormat1 = new SimpleDateFormat("yyyyMMddHHmm");
					ParsePosition pp = new ParsePosition(0);
					Calendar calNow = new GregorianCalendar();
					Calendar calCookieDate = new GregorianCalendar();

					// Uses the same clock shift as Keep: -intTimeZoneDiff + EST_OFFSET hours,
					// which is zero for the default -5.
					calNow.add(Calendar.HOUR_OF_DAY,-intTimeZoneDiff + solvaZa_2.EST_OFFSET);

					// A timestamp that fails to parse yields null, setTime throws, and the catch
					// below logs it and returns an empty string.
					calCookieDate.setTime(sdfFormat1.parse(getDateTimeStamp(strClearCookie), pp));
					if(calCookieDate.before(calNow)) {
						ca.logDebug( "Cookie expired [" + calCookieDate.get(Calendar.DAY_OF_YEAR)
								+ " " + calCookieDate.get(Calendar.HOUR_OF_DAY)
								+ ":" + calCookieDate.get(Calendar.MINUTE) + "]<["               
								+ calNow.get(Calendar.DAY_OF_YEAR)
								+ " " + calNow.get(Calendar.HOUR_OF_DAY)
								+ ":" + calNow.get(Calendar.MINUTE) +  "]\n", ca.LOG_ERROR);          
						return "";
					}
					else
						return strClearCookie;
				}
				else {
					ca.logDebug( "Validation failed ["
								+ getValidationEnv(strClearCookie).trim() + "]!=["
	                          + strAuthEnv.trim() + "]\n", ca.LOG_ERROR); 
					return "";
				}
			} 
			catch (Exception e) {
				ca.logDebug( "Exception [" + e +	"]\n", ca.LOG_ERROR);
				return ""; }

	}	

    /**
     * Applies the same field rule as Keep: the second-last '|' token, or an empty string when
     * there are fewer than two tokens.
     */
    private synchronized static String getValidationEnv(String strClearCookie) {
		
		StringTokenizer st = new StringTokenizer(strClearCookie,"|");
		String strTemp = new String();
		String strRet = new String();
		
			while(st.hasMoreTokens()) { 
				strRet = strTemp;
				strTemp = st.nextToken();
			}

			return strRet;
	}

	private synchronized static String getDateTimeStamp(String strClearCookie) {

		StringTokenizer st = new StringTokenizer(strClearCookie,"|");
		String strTemp = new String();
		
		while(st.hasMoreTokens())
			strTemp = st.nextToken();

		return strTemp;
	}
	
	private synchronized static boolean isNewStyle(String strClearCookie)
	{
		boolean bRet = false;
		char chInterrogate = ' ';

		// One uppercase character is enough to select the signed format; an empty string returns
		// false.
		for(int x = 0; x < strClearCookie.length();x++) {
			chInterrogate = strClearCookie.charAt(x);
			if(Character.isUpperCase(chInterrogate)) {
				bRet = true;
				break;
			}
		}
		
		return bRet;
	}
}
