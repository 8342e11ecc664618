/*
 * Issues cookies through SignInServer and checks that each gatekeeper entry point (the command
 * line, ASPGateKeeper, cookieAux.verifyCookie and solvaZa_2.solvaZa) gives back the clear text. On
 * a failed check each one instead gives an empty string. The tests share no state except the clear
 * text and a log folder made fresh for each test.
 */
package solvaZa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import GalreNix.ASPGateKeeper;
import signin.SignInServer;

public class GateKeeperTest
{
	/**
	 * The last field, in the yyyyMMddHHmm form that the expiry test builds, lies far ahead, so
	 * cookies made from this text never expire during a run.
	 */
	private static final String strClear = "A1234567|SMITH|PROD|209912312359";

	/**
	 * JUnit makes this folder before each test and deletes it afterwards, so error logs never leak
	 * between runs.
	 */
	@Rule
	public TemporaryFolder logDir = new TemporaryFolder();

	@Test
	public void cmdGateKeeperPrintsTheClearTextOfAnIssuedCookie() throws Exception {
		String strCookie = SignInServer.issueCookie(strClear, cookieAux.AUTH_SYMCONF);
		// System.out is put back in the finally block, so a throwing main can't leave later tests
		// printing into the buffer.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			CmdGateKeeper.main(new String[] {strCookie, "CSP", "PROD"});
		} finally {
			System.setOut(out);
		}
		// The match is exact, so main must print the clear text with no trailing newline.
		assertEquals(strClear, printed.toString());
	}

	@Test
	public void aspGateKeeperReturnsTheClearTextOfAnIssuedCookie() throws Exception {
		String strCookie = SignInServer.issueCookie(strClear, cookieAux.AUTH_SYMCONF);
		assertEquals(strClear, new ASPGateKeeper().DecriptCookie(strCookie, "NISE", "PROD"));
	}

	@Test
	public void aRefusedCookieIsLoggedInTheDaysErrFile() throws Exception {
		String strCookie = SignInServer.issueCookie(strClear, cookieAux.AUTH_SYMCONF);
		// The trailing slash is needed because the log file name is appended straight onto this
		// path.
		String strLogPath = logDir.getRoot().getPath() + "/";
		// The cookie carries PROD, so asking for TEST is refused with an empty string and is
		// written to the log folder.
		assertEquals("", new ASPGateKeeper().DecriptCookie(strCookie, "CSP", "TEST", -5, strLogPath));
		// The error file is named by today's date in MMddyyyy form, e.g. 03152024.err.
		File errFile = new File(strLogPath + new SimpleDateFormat("MMddyyyy").format(new Date()) + ".err");
		assertTrue(Files.readString(errFile.toPath()).contains("Validation failed [PROD]!=[TEST]"));
	}

	@Test
	public void verifyCookieReturnsTheTextOfASignedOnlyCookie() throws Exception {
		String strCookie = SignInServer.issueCookie(strClear, cookieAux.AUTH_ONLY);
		assertEquals(strClear, new cookieAux().verifyCookie(strCookie, cookieAux.AUTH_ONLY));
	}

	@Test
	public void theChecksRefuseAnUnknownSystem() throws Exception {
		String strCookie = SignInServer.issueCookie(strClear, cookieAux.AUTH_SYMCONF);
		assertEquals("", solvaZa_2.solvaZa(strCookie, "OTHER", "PROD"));
	}

	@Test
	public void verifyCookieRefusesABadSignatureALengthThatIsNotHexAndAnUnknownTransform() throws Exception {
		String strCookie = SignInServer.issueCookie(strClear, cookieAux.AUTH_ONLY);
		cookieAux ca = new cookieAux();
		// Changing PROD to TEST alters the signed data part, so the signature no longer matches.
		assertEquals("", ca.verifyCookie(strCookie.replace("PROD", "TEST"), cookieAux.AUTH_ONLY));
		// "zz" is not hex, so the four-digit length prefix can't be read.
		assertEquals("", ca.verifyCookie("zz" + strCookie.substring(2), cookieAux.AUTH_ONLY));
		assertEquals("", ca.verifyCookie(strCookie, cookieAux.UNKNOWN_TRANSFORM));
	}

	@Test
	public void aCookieExpiredAnHourAgoIsRefusedByDefaultAndAcceptedWithAnOffsetOfZero() throws Exception {
		// Gives an expiry one hour (3600000 ms) before now.
		String strExpired = "A1234567|SMITH|PROD|"
				+ new SimpleDateFormat("yyyyMMddHHmm").format(new Date(System.currentTimeMillis() - 3600000L));
		String strCookie = SignInServer.issueCookie(strExpired, cookieAux.AUTH_SYMCONF);
		assertEquals("", solvaZa_2.solvaZa(strCookie, "CSP", "PROD"));
		assertEquals(strExpired, solvaZa_2.solvaZa(strCookie, "CSP", "PROD", 0));
	}
}
