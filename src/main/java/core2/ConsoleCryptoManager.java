package core2;

import java.nio.charset.StandardCharsets;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * Password-based encryption (javax.crypto PBE) used by ConsoleLicenseManager and by the
 * voice-mail password of ConsoleOptionPane.
 *
 * <pre>
 * The salt, the iteration count and the IV are fixed, so the same text and password always give
 * the same result: the license check rebuilds the authorization key and compares it.
 * The encrypted text is written as upper-case hex digits.
 * </pre>
 */
public class ConsoleCryptoManager
{
	/**
	 * password and encrypted license of the last license operation (ConsoleLicenseManager)
	 */
	public static String	pass2		= null;
	public static String	license2	= null;
	/**
	 * fresh random key made by createKey, in hex digits; its hash is the root of a new license
	 * code
	 */
	public static String	key1		= null;

	/**
	 * getCipher uses this one name for both the key factory and the cipher; changing it changes
	 * every authorization key already issued.
	 */
	private static final String		ALGORITHM	= "PBEWithHmacSHA256AndAES_128";
	private static final byte[]		SALT		= {
		(byte)0x3A, (byte)0x91, (byte)0x5C, (byte)0x07, (byte)0xE2, (byte)0x6B, (byte)0xD4, (byte)0x18 };
	/**
	 * The IV is fixed like the salt, so encryption stays deterministic; changing the salt, the IV
	 * or ITERATIONS makes stored authorization keys stop matching.
	 */
	private static final byte[]		IV			= new byte[16];
	private static final int		ITERATIONS	= 1000;

	/**
	 * createKey: a new random key in key1
	 */
	public static void createKey()
	{
		try {
			KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
			// Only the hashCode of this text is used as the root key, so its form matters: upper
			// case and hex encoding are part of the result.
			key1 = HexFormat.of().withUpperCase().formatHex(keyGenerator.generateKey().getEncoded());
		} catch (Exception e) {
			// On failure key1 keeps its previous value, which is null before the first successful
			// call.
			System.out.println("Error(createKey): " + e);
		}
	}

	/**
	 * createLicenseCode: the license code of a root key, eight hex digits
	 * (root key 0x1A2B3C gives "001A2B3C", the same text the PublicKey keeps)
	 */
	public static String createLicenseCode(int key)
	{
		// Negative keys print as their 32-bit two's complement, e.g. -1 gives "FFFFFFFF", so the
		// result always has exactly eight digits.
		return String.format("%08X", key);
	}

	/**
	 * encryptUsingPass
	 *
	 * @param text
	 * @param pass
	 * @return the encrypted text in hex digits, or null if it cannot be encrypted
	 */
	public static String encryptUsingPass(String text, String pass)
	{
		try {
			Cipher cipher = getCipher(Cipher.ENCRYPT_MODE, pass);
			// UTF-8 here and in decryptUsingPass must agree, or non-ASCII text will not survive a
			// round trip.
			byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
			return HexFormat.of().withUpperCase().formatHex(encrypted);
		} catch (Exception e) {
			System.out.println("Error(encryptUsingPass): " + e);
			return null;
		}
	}

	/**
	 * decryptUsingPass
	 *
	 * @param text encrypted text in hex digits
	 * @param pass
	 * @return the plain text, or null if the text or the password is not valid
	 */
	public static String decryptUsingPass(String text, String pass)
	{
		try {
			Cipher cipher = getCipher(Cipher.DECRYPT_MODE, pass);
			// parseHex accepts either case; an odd number of digits or a non-hex character throws
			// and ends as a null result.
			byte[] decrypted = cipher.doFinal(HexFormat.of().parseHex(text));
			return new String(decrypted, StandardCharsets.UTF_8);
		} catch (Exception e) {
			System.out.println("Error(decryptUsingPass): " + e);
			return null;
		}
	}

	private static Cipher getCipher(int mode, String pass) throws Exception
	{
		// A null password throws here; the callers catch it and return null.
		PBEKeySpec keySpec = new PBEKeySpec(pass.toCharArray());
		SecretKey key = SecretKeyFactory.getInstance(ALGORITHM).generateSecret(keySpec);
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		cipher.init(mode, key, new PBEParameterSpec(SALT, ITERATIONS, new IvParameterSpec(IV)));
		return cipher;
	}
}
