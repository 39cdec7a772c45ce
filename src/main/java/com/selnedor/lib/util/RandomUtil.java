/*
 * Random helpers: randomInt returns a value from 0 to range - 1 and needs a positive range.
 */
package com.selnedor.lib.util;

import java.security.SecureRandom;
import java.util.Random;

public class RandomUtil {

	public static String ALPHABET = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
	static SecureRandom secureRandom = new SecureRandom();

	public static int randomInt(int range) {
		return new Random().nextInt(range);
	}
}
