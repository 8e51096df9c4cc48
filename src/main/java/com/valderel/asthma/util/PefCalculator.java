/*
 * Predicts peak expiratory flow from gender, age, height and weight, choosing a different formula
 * for each age band. The result is rounded to two decimals. CommonUtils.calculatePef calls it and
 * scales the result by 60.
 */
package com.valderel.asthma.util;

import com.orhanobut.logger.Logger;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class PefCalculator {

  public enum Gender {male, female};

  /**
   * The bands are: above 3 and below 6, 6 to 11, above 11 up to 17, and 18 or more. Ages up to 3,
   * or between 17 and 18 such as 17.5, give -1. Example: a female aged 8 with height 100 gets 2.36
   * * 1^2.37 = 2.36.
   */
  public static double predictPef(Gender gender, double age, double height, double weight) {
    double pef;
    if (age > 3 && age < 6) {
      if (gender == Gender.male) {
        pef = -1.382 + 0.02596 * height + 0.194 * age;
        Logger.d("pef is " + pef);
      } else if (gender == Gender.female) {
        pef = 0.287 * age - 0.29 + 0.0586 * weight;
      } else {
        pef = -1;
      }
    } else if (age >= 6 && age <= 11) {
      if (gender == Gender.male) {
        pef = 2.12 * Math.pow(height/100, 2.79);
      } else if (gender == Gender.female) {
        pef = 2.36 * Math.pow(height/100, 2.37);
      } else {
        pef = -1;
      }
    } else if (age > 11 && age <= 17) {
      if (gender == Gender.male) {
        pef = 0.166 * age + 0.078 * height - 8.06;
      } else if (gender == Gender.female) {
        pef = 0.157 * age + 0.049 * height - 3.92;
      } else {
        pef = -1;
      }
    } else if (age >= 18) {
      if (gender == Gender.male) {
        pef = 6.14 * height / 100 - 0.043 * age + 0.15;
      } else if (gender == Gender.female) {
        pef = 5.5 * height / 100 - 0.03 * age - 1.11;
      } else {
        pef = -1;
      }
    } else {
      pef = -1;
    }
    // US symbols make the formatted string always use '.', which Double.parseDouble needs in every
    // locale. HALF_UP rounds to two decimals.
    DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
    df.setRoundingMode(RoundingMode.HALF_UP);
    String pefStr = df.format(pef);
    double formatPef = Double.parseDouble(pefStr);
    return formatPef;
  }
}
