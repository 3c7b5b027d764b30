/*
 * Checks generateDigits for lengths 3 to 10 with 200 draws each. Each result must have exactly two
 * 8s, the first in the first half and the second in the second half with at least one digit
 * between them, and no other digit repeated.
 */
package com.elvetia.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RandomDigitGeneratorTest {

    @Test
    public void twoEightsAtTheirPositionsAndNoOtherDigitRepeated() {
        for (int count = 3; count <= 10; count++) {
            for (int run = 0; run < 200; run++) {
                String digits = RandomDigitGenerator.generateDigits(count);
                assertEquals(count, digits.length());
                int first = digits.indexOf('8');
                int second = digits.lastIndexOf('8');
                int half = count / 2;
                assertTrue(digits, first >= 0 && first < half);
                assertTrue(digits, second >= half && second >= first + 2);
                // Removing the 8s leaves count - 2 distinct characters only when there are exactly
                // two 8s and no other repeats. For example, count 6 with three 8s leaves 3
                // characters, not 4.
                assertEquals(count - 2, digits.replace("8", "").chars().distinct().count());
            }
        }
    }
}
