/*
 * Encrypts and decrypts strings with a fixed 16-byte key, looking up by reflection the classes and
 * methods it calls, using names stored in byte tables. firstSegment keeps only the part of each
 * table before its '|' separator. encrypt turns text into an encoded string; decrypt takes such a
 * string through the decode step, while decryptBytes starts from raw bytes. ChessServerClient uses
 * encrypt for each move's cipherText.
 */
package com.calvelix.chess.json2;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.security.Key;
import java.util.regex.Pattern;

public abstract class StringCipher {

	// Replace with the real 16-byte key.
	private static final byte[] keyBytes = new byte[16];

	/**
	 * Each name table is read only through firstSegment, so the bytes after the separator are
	 * never used.
	 */
	private static byte[] keySpecClassName = new byte[] {106, 97, 118, 97, 120, 46, 99, 114, 121, 112, 116, 111, 46, 115, 112, 101, 99, 46, 83,
			101, 99, 114, 101, 116, 75, 101, 121, 83, 112, 101, 99, 124, -105, -90, -102, 98, -104, -57, -56, -25, 58,
			-27, 13, 68, -90, -33, -87, 24, -71, 84, 88, 99};

	private static byte[] cipherClassName = new byte[] {106, 97, 118, 97, 120, 46, 99, 114, 121, 112, 116, 111, 46, 67, 105, 112, 104, 101, 114,
			124, 53, 121, -20, -77, 16, 96, 104, 90, -15, 1, 8, -110, -56, -114, 47, 124, -124, 83, 41, 34};
	private static byte[] factoryMethodName = new byte[] {103, 101, 116, 73, 110, 115, 116, 97, 110, 99, 101, 124, 99, 113, 63, 122, -67, 61, -113,
			100, -45, 106, -20, -116, -32, -18, 103, -86, -72, -9, -5, -66};
	private static byte[] initMethodName = new byte[] {105, 110, 105, 116, 124, -93, -126, 30, 24, -30, 3, -24, -25, 44, 97, 26, 32, 96, 81, 31,
			-74, 49, -48, 91, -73};
	private static byte[] finalMethodName = new byte[] {100, 111, 70, 105, 110, 97, 108, 124, -117, 111, 85, 127, -64, -33, -18, -10, -121, -117,
			-110, 104, 101, -20, -63, 80, -108, -77, -47, 119};
	private static byte[] algorithmName = new byte[] {65, 69, 83, 124, 110, 20, -99, 35, 50, -12, -103, -73, -25, -73, -102, -127, 31, 5, 98,
			-13, 43, 90, 33, 65};
	private static byte[] charsetName = new byte[] {85, 84, 70, 45, 56, 124, 105, -102, 66, 10, -74, -22, 121, 121, -75, 10, 53, 84, -14, -1,
			23, 25, 85, 53, -2, -91};

	private static byte[] codecClassName = new byte[] {97, 110, 100, 114, 111, 105, 100, 46, 117, 116, 105, 108, 46, 66, 97, 115, 101, 54, 52,
			124, -5, 31, 23, -52, 55, 16, -13, 33, 1, -58, -70, 1, 19, -24, 36, 100, 54, 95, 107, -53};
	private static byte[] decodeMethodName = new byte[] {100, 101, 99, 111, 100, 101, 124, 71, 88, -111, -29, 114, -90, 115, -4, 80, 124, 103,
			-72, -14, 38, -89, 48, 83, 35, 36, 77};

	private static byte[] encodeMethodName = new byte[] {101, 110, 99, 111, 100, 101, 84, 111, 83, 116, 114, 105, 110, 103, 124, 17, -127, 15, 66,
			122, 119, 125, -53, 30, 62, 87, -49, -91, 28, 2, -114, -98, 69, -107, -82};


	// Returns the text before the first '|' separator.
	private static String firstSegment(byte[] fullName) {
		// Quoting makes split treat '|' literally instead of as regex alternation. Index 0 always
		// exists, so a table with no separator yields its whole text.
		return new String(fullName).split(Pattern.quote("|"))[0];
	}

	public static String encrypt(String value) throws UnsupportedEncodingException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
		// Steps: convert the text to bytes in the named charset, build the key, get an instance
		// from the static factory, initialise it with mode value 1, run the final call over all
		// bytes at once, then encode the result to a String with flags 0.
		byte[] finalBytes = value.getBytes(firstSegment(charsetName));


		// The key is built through a constructor taking a byte array and a String, with the same
		// algorithm name later given to the factory.
		Object secretKeySpec = Class.forName(firstSegment(keySpecClassName)).getConstructor(new Class[] {byte[].class, String.class}).newInstance(keyBytes, firstSegment(algorithmName));
		Class cipherclass = Class.forName(firstSegment(cipherClassName));
		Object cipherObject = cipherclass.getMethod(firstSegment(factoryMethodName), String.class)
										 .invoke(null, firstSegment(algorithmName));

		// Every call creates and initialises its own instance, so nothing is shared between calls
		// or threads. The mode is 1 here and 2 in both decrypt methods.
		cipherclass.getMethod(firstSegment(initMethodName), int.class, Key.class)
				   .invoke(cipherObject, 1, secretKeySpec);
		byte[] result = (byte[])cipherclass.getMethod(firstSegment(finalMethodName), byte[].class)
										   .invoke(cipherObject, new Object[]{finalBytes});
		String encodedString = (String)Class.forName(firstSegment(codecClassName)).getMethod(firstSegment(encodeMethodName), byte[].class, int.class).invoke(null, result, 0);
		return encodedString;
	}

	public static String decrypt(String encryptedString) throws UnsupportedEncodingException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
		// Decodes the string with flags 0 before running the instance with mode value 2, then
		// builds the text in the named charset.
		byte[] result = (byte[])Class.forName(firstSegment(codecClassName)).getMethod(firstSegment(decodeMethodName), String.class, int.class).invoke(null, encryptedString, 0);

		Object secretKeySpec = Class.forName(firstSegment(keySpecClassName)).getConstructor(new Class[] {byte[].class, String.class}).newInstance(keyBytes, firstSegment(algorithmName));
		Class cipherclass = Class.forName(firstSegment(cipherClassName));
		Object cipherObject = cipherclass.getMethod(firstSegment(factoryMethodName), String.class)
										 .invoke(null, firstSegment(algorithmName));
		cipherclass.getMethod(firstSegment(initMethodName), int.class, Key.class)
				   .invoke(cipherObject, 2, secretKeySpec);
		byte[] done = (byte[])cipherclass.getMethod(firstSegment(finalMethodName), byte[].class)
										   .invoke(cipherObject, new Object[]{result});


		return new String(done, firstSegment(charsetName));
	}
	public static String decryptBytes(byte[] encryptedBytes) throws UnsupportedEncodingException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
		// Same as decrypt but starts from raw bytes, so the decode step is skipped.
		Object secretKeySpec = Class.forName(firstSegment(keySpecClassName)).getConstructor(new Class[] {byte[].class, String.class}).newInstance(keyBytes, firstSegment(algorithmName));
		Class cipherclass = Class.forName(firstSegment(cipherClassName));
		Object cipherObject = cipherclass.getMethod(firstSegment(factoryMethodName), String.class)
										 .invoke(null, firstSegment(algorithmName));
		cipherclass.getMethod(firstSegment(initMethodName), int.class, Key.class)
				   .invoke(cipherObject, 2, secretKeySpec);
		byte[] done = (byte[])cipherclass.getMethod(firstSegment(finalMethodName), byte[].class)
										 .invoke(cipherObject, new Object[]{encryptedBytes});


		return new String(done, firstSegment(charsetName));
	}

}
