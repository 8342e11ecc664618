/*
 * Exposes three overloads that pass an encrypted cookie, a system name, an environment and
 * optional zone and log settings straight to solvaZa_2.solvaZa, which returns the clear cookie
 * text or an empty string on rejection.
 */
package GalreNix;

import solvaZa.solvaZa_2;

/**
 * Class Description: 
 * This is the public entry class for ASP clients. 
 *
 */
public class ASPGateKeeper {
	
    public String DecriptCookie(String strSecCookie, String strSysName, String strAuthEnv) {
        return solvaZa_2.solvaZa(strSecCookie, strSysName, strAuthEnv);
    }

    public String DecriptCookie(String strSecCookie, String strSysName, String strAuthEnv, int intTimeZoneDiff) {
        return solvaZa_2.solvaZa(strSecCookie, strSysName, strAuthEnv, intTimeZoneDiff);
    }

    public String DecriptCookie(String strSecCookie, String strSysName, String strAuthEnv, int intTimeZoneDiff, String strLogPath) {
        return solvaZa_2.solvaZa(strSecCookie, strSysName, strAuthEnv, intTimeZoneDiff, strLogPath);
    }
}
