package core2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/**
 * Password-based encryption: the voice-mail password reads back only with its key, and the
 * license check accepts only the authorization key made from its license code and private key.
 * The licensed state is set up here by the test itself.
 */
public class ConsoleCryptoManagerTest {

	/**
	 * The License fields are static. They go back to unlicensed after each test (no keys, not
	 * verified, licence required) so a licensed state never carries into another test.
	 */
	@After
	public void resetLicense() {
		ConsoleCore.License.PrivateKey = null;
		ConsoleCore.License.PublicKey = null;
		ConsoleCore.License.AuthorizationKey = null;
		ConsoleCore.License.LicenseCode = null;
		ConsoleCore.License.Verified = false;
		ConsoleCore.License.Required = true;
	}

	@Test
	public void voiceMailPasswordReadsBackOnlyWithItsKey() {
		String encrypted = ConsoleCryptoManager.encryptUsingPass("123456", ConsoleCore.VoiceMail.vmPrivateKey);

		assertNotEquals("123456", encrypted);
		assertEquals("123456", ConsoleCryptoManager.decryptUsingPass(encrypted, ConsoleCore.VoiceMail.vmPrivateKey));
		// A wrong key must not give back the plain text.
		assertNotEquals("123456", ConsoleCryptoManager.decryptUsingPass(encrypted, "otra clave"));
	}

	@Test
	public void authorizationKeyVerifiesOnlyWithItsLicenseCodeAndPrivateKey() {
		int rootKey = 0x1A2B3C;
		ConsoleCore.License.PrivateKey = "clave privada";
		String licenseCode = ConsoleCryptoManager.createLicenseCode(rootKey);
		ConsoleCore.License.AuthorizationKey = ConsoleLicenseManager.getAuthorizationKeyFromLicenseCode(licenseCode);
		// The public key is the root key as eight upper-case hex digits: 0x1A2B3C gives
		// "001A2B3C".
		ConsoleCore.License.PublicKey = String.format("%08X", rootKey);

		assertEquals(licenseCode, ConsoleLicenseManager.verifyAuthorizationKey());
		assertTrue(ConsoleCore.License.Verified);
		assertFalse(ConsoleCore.License.Required);

		// another console's private key
		ConsoleCore.License.PrivateKey = "otra clave privada";
		// The same authorization key with another private key fails, and the licence becomes
		// required again.
		ConsoleLicenseManager.verifyAuthorizationKey();
		assertFalse(ConsoleCore.License.Verified);
		assertTrue(ConsoleCore.License.Required);

		// another license code (public key)
		ConsoleCore.License.PrivateKey = "clave privada";
		// rootKey + 1 gives "001A2B3D", a different licence code, so the same authorization key no
		// longer verifies.
		ConsoleCore.License.PublicKey = String.format("%08X", rootKey + 1);
		ConsoleLicenseManager.verifyAuthorizationKey();
		assertFalse(ConsoleCore.License.Verified);
	}
}
