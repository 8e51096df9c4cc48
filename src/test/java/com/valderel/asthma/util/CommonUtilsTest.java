/*
 * Checks the CommonUtils helpers: predicted peak flow per minute from sex, age, height and weight
 * strings, which gives -1 for input it cannot use, and the number, date and money formatters,
 * which give -1 or an empty string on bad input.
 */
package com.valderel.asthma.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {

    @Test
    public void predictsPefPerMinuteFromTheProfile() {
        // An adult man of 180 cm and 30 years: 6.14 * 1.8 - 0.043 * 30 + 0.15 = 9.912 l/s.
        assertEquals(9.91 * 60, CommonUtils.calculatePef("M", "30", "180", "70"), 1e-9);
        // A girl of 8 and 130 cm: 2.36 * 1.3^2.37 l/s, rounded to two decimals.
        assertEquals(4.39 * 60, CommonUtils.calculatePef("F", "8", "130", "25"), 1e-9);
        // An empty age, a height of 30 cm and an age that is not a number each give -1.
        assertEquals(-1, CommonUtils.calculatePef("M", "", "175", "70"), 0);
        assertEquals(-1, CommonUtils.calculatePef("M", "40", "30", "70"), 0);
        assertEquals(-1, CommonUtils.calculatePef("M", "forty", "175", "70"), 0);
        // No band covers ages between 17 and 18.
        assertEquals(-1, CommonUtils.calculatePef("M", "17.5", "175", "70"), 0);
    }

    @Test
    public void readsNumbersDatesAndMoney() {
        assertEquals(12, CommonUtils.parseInt("12"));
        // A string that is not a whole number gives -1.
        assertEquals(-1, CommonUtils.parseInt("1x"));
        assertEquals("03月05日", CommonUtils.reformatDate("yyyy-MM-dd", "MM月dd日", "2024-03-05"));
        // Text that does not match the input pattern gives an empty string.
        assertEquals("", CommonUtils.reformatDate("yyyy-MM-dd", "MM月dd日", "5 March"));
        assertEquals("2024-03", CommonUtils.formatYearMonth(2024, 3));
        assertEquals("0.05", CommonUtils.centsToDecimal("5"));
        assertEquals("12.05", CommonUtils.centsToDecimal("1205"));
        // A zero fraction is dropped, so 1200 fen reads 12, while 5 fen keeps its leading zero as
        // 0.05.
        assertEquals("12", CommonUtils.centsToDecimal("1200"));
        // getFractionalPart keeps the .00 that centsToDecimal drops.
        assertEquals(".00", CommonUtils.getFractionalPart("1200"));
    }
}
