package GalreNix;

import solvaZa.solvaZa_2;

/**
 * Class Description: 
 * This is the public entry class for ASP clients. 
 *
 */
public class ASPGateKeeper {
	
    public String DecriptCookie(String strSecCookie, String strSysName, String strAuthEnv) {
	    String strRet = "";
        solvaZa_2 egk = new solvaZa_2();          
		strRet = egk.solvaZa(strSecCookie, strSysName, strAuthEnv);
        return strRet;
    }

    public String DecriptCookie(String strSecCookie, String strSysName, String strAuthEnv, int intTimeZoneDiff) {
	    String strRet = "";
        solvaZa_2 egk = new solvaZa_2();          
		strRet = egk.solvaZa(strSecCookie, strSysName, strAuthEnv, intTimeZoneDiff);
        return strRet;
    }

    public String DecriptCookie(String strSecCookie, String strSysName, String strAuthEnv, int intTimeZoneDiff, String strLogPath) {
	    String strRet = "";
        solvaZa_2 egk = new solvaZa_2();          
		strRet = egk.solvaZa(strSecCookie, strSysName, strAuthEnv, intTimeZoneDiff, strLogPath);
        return strRet;
    }
}
