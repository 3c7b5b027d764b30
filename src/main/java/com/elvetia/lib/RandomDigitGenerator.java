/*
 * Builds a digit string for the user to read aloud. Two positions hold 8: one in the first half
 * and one at least two places after it. Every other position takes the next key from a shuffled
 * set of the nine other digits, so no digit appears twice.
 */
package com.elvetia.lib;

import java.security.SecureRandom;
import java.util.Random;

public class RandomDigitGenerator {

    public static String generateDigits(int digitCount) {
        // digitCount must be at least 3. With 2, minPosStar is 2 and nextInt(0) throws. With 6,
        // posHeart is 0 to 2 and posStar falls in 3 to 5.
        if (digitCount > 10) digitCount = 10;
        String[] keys = {"0", "1", "2", "3", "4", "5", "6", "7", "9"};
        int halfDigitCount = digitCount / 2;
        Random random = new SecureRandom();
        int posHeart = random.nextInt(halfDigitCount);
        int minPosStar = Math.max(halfDigitCount, posHeart + 2);
        int posStar = random.nextInt(digitCount - minPosStar) + minPosStar;
        for (int i = 0; i < 9; i++) {
            int n = random.nextInt(9);
            String tmp = keys[i];
            keys[i] = keys[n];
            keys[n] = tmp;
        }
        StringBuilder sb = new StringBuilder();
        // keys are consumed only by the non-8 positions, so ten digits fit the nine keys
        int keyIndex = 0;
        for (int pos = 0; pos < digitCount; pos++) {
            if (pos == posHeart || pos == posStar) {
                sb.append("8");
            } else {
                sb.append(keys[keyIndex++]);
            }
        }
        return sb.toString();
    }
}
