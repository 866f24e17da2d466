/*
 * Shifts each character up by 14 plus 3 times its index, and decrypt shifts it back by the same
 * amount, so decrypt undoes encrypt.
 */
package core2;

/**
 * Simple reversible obfuscation of passwords
 * 
 */
class PassCrypt {

        final static int MAGIC1 = 14;

	final static int MAGIC2 = 3;
	
	/**
	 * 
	 * @param pass
	 * @return
	 */
	public static String encrypt (String pass) {
            String ret = "";
            // Example: "ab" becomes 97+14=111 and 98+14+3=115, giving "os"; the char cast wraps
            // past 65535, and decrypt wraps back.
            for (int i = 0;i < pass.length();i++) ret +=
                    (char)(pass.charAt (i) + MAGIC1 + i * MAGIC2);
            return ret;
	}
	
	/**
	 *
	 * @param pass
	 * @return
	 */
	public static String decrypt (String pass) {
            String ret = "";
            for (int i = 0;i < pass.length();i++) ret +=
                    (char)(pass.charAt (i) - MAGIC1 - i * MAGIC2);
            return ret;
	}

}
