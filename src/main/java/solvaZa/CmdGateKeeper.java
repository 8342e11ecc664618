package solvaZa;

/**
 * Class Description: 
 * This is the public entry class for command line execution. 
 *
 */
public class CmdGateKeeper 
{
private static String strRet = null;
private static String strSecCookie = null; 
private static String strSysName = null;
private static String strAuthEnv = null;
private static int zoneOffset = -5;
private static String strLogPath = null;
	    
    public static void main(String[] args) 
    {
        strRet = "";
        strSecCookie = args[0]; 
        strSysName = args[1];
        strAuthEnv = args[2];
        
        if (args.length > 3)
        	zoneOffset = Integer.parseInt(args[3]);
        
        //Set the debug path if applicable otherwise leave it null.
        //logging is disabled if null.
        if (args.length > 4)
        	strLogPath = args[4];
        
		strRet = solvaZa_2.solvaZa(strSecCookie, strSysName, strAuthEnv, zoneOffset, strLogPath);
        System.out.print(strRet);
    }	
}
