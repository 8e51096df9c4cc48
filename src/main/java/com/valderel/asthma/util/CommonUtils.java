/*
 * Static helpers for profile, date, number, image and UI tasks. calculatePef turns profile strings
 * into numbers, checks their ranges and passes them to PefCalculator. The number parsers turn bad
 * input into -1, and the cent helpers turn a string of cents into decimal text. splitImagePath
 * feeds computeImageResize, which reads image dimensions from the URL. The only shared mutable
 * state is lastCallTime, which is read and written by the synchronized isDebounced.
 */
package com.valderel.asthma.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.valderel.asthma.R;
import com.valderel.asthma.beans.ImageResize;
import com.valderel.asthma.dbmodel.CircleCommentCache;
import com.valderel.asthma.dbmodel.ConsultCommentCache;
import com.valderel.asthma.dbmodel.UserInfoDbModel;
import com.valderel.asthma.view.BaseDialog;
import com.valderel.asthma.view.PictureItem;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.litepal.crud.DataSupport;

public class CommonUtils {

  /**
   * Time of the last call that isDebounced accepted. It starts at 0, so the first call is
   * accepted.
   */
  private static long lastCallTime;

  /**
   * Returns -1 for any missing input, unparsable number or out-of-range value. Any sex other than
   * "M" is treated as female. For example, a male aged 40 with height 200 gets 12.28 - 1.72 + 0.15
   * = 10.71, times 60 = about 642.6.
   */
  public static double calculatePef(String userSex, String age, String height, String weight) {
    if (TextUtils.isEmpty(userSex) || TextUtils.isEmpty(height) || TextUtils.isEmpty(age) || TextUtils.isEmpty(weight))
      return -1;
    try {
      PefCalculator.Gender gender;
      if (userSex.equals("M")) {
        gender = PefCalculator.Gender.male;
      } else {
        gender = PefCalculator.Gender.female;
      }
      double cAge = Double.parseDouble(age);
      double cHeight = Double.parseDouble(height);
      double cWeight = Double.parseDouble(weight);
      // Ages from 1 to 3 pass this check, but predictPef returns -1 for ages up to 3. The pef > 0
      // test below then makes the result -1.
      if (cAge < 1 || cHeight <= 30 || cWeight < 1)
        return -1;
      double pef = PefCalculator.predictPef(gender, cAge, cHeight, cWeight);
      // predicted value is per second, result is per minute
      if (pef > 0)
        return pef * 60;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return -1;
  }

  /**
   * Counts completed years up to today. A null birthday or a birthday in the future gives -1.
   */
  public static int getAge(Date birthDay) {
    Calendar cal = Calendar.getInstance();

    if (birthDay == null)
      return -1;

    if (cal.getTime().before(birthDay))
      return -1;

    int yearNow = cal.get(Calendar.YEAR);
    int monthNow = cal.get(Calendar.MONTH) + 1;
    int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH);

    cal.setTime(birthDay);
    int yearBirth = cal.get(Calendar.YEAR);
    int monthBirth = cal.get(Calendar.MONTH) + 1;
    int dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH);

    int age = yearNow - yearBirth;

    // Takes a year off when this year's birthday has not yet arrived. If the birthday is month 6
    // day 15 and today is month 6 day 14, the age is the year difference minus 1.
    if (monthNow <= monthBirth) {
      if (monthNow == monthBirth) {
        if (dayOfMonthNow < dayOfMonthBirth)
          age--;
      } else {
        age--;
      }
    }
    return age;
  }

  /**
   * Pads single-digit months with a zero, so month 3 gives "-03" and month 12 gives "-12". The
   * month range is not checked.
   */
  public static String formatYearMonth(int year, int month) {
    StringBuffer sb = new StringBuffer();
    sb.append(String.valueOf(year));
    sb.append("-");
    sb.append((month > 9 ? month : ("0" + month)));
    return sb.toString();
  }

  public static String formatCurrentTime(String formatPattern) {
    SimpleDateFormat dateFormat = new SimpleDateFormat(formatPattern);
    return dateFormat.format(new Date(System.currentTimeMillis()));
  }

  /**
   * Appends the app name and version to the given agent. Version "2.1.0" gives
   * "agent;asthmaMangerPub210;2.1.0". Any exception yields "".
   */
  public static String buildUserAgent(String agent, Context context) {
    try {
      String myVerName = AppInfoUtil.getVersionName(context);
      String verName = myVerName.replace(".", "");
      StringBuffer sb = new StringBuffer();
      sb.append(agent);
      sb.append(";");
      sb.append("asthmaMangerPub");
      sb.append(String.valueOf(verName));
      sb.append(";");
      sb.append(myVerName);
      String myUserAgent = sb.toString();
      Logger.d("myUserAgent is " + myUserAgent);
      return myUserAgent;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return "";
  }

  /**
   * Returns "" for empty input and also when parsing fails, because destDateStr keeps its initial
   * value.
   */
  public static String reformatDate(String srcFormatPattern, String destFormatPattern, String dateString) {
    if (TextUtils.isEmpty(dateString))
      return "";
    SimpleDateFormat formatter = new SimpleDateFormat(srcFormatPattern);
    String destDateStr = "";
    try {
      Date date = formatter.parse(dateString);
      SimpleDateFormat format = new SimpleDateFormat(destFormatPattern);
      destDateStr = format.format(new Date(date.getTime()));
    } catch (Exception e) {
      e.printStackTrace();
    }
    return destDateStr;
  }

  /**
   * Deletes every row of the three user-related tables, then clears all preferences through
   * PrefsUtil.
   */
  public static void clearUserCaches(Context context) {
    DataSupport.deleteAll(UserInfoDbModel.class);
    DataSupport.deleteAll(CircleCommentCache.class);
    DataSupport.deleteAll(ConsultCommentCache.class);
    PrefsUtil.clearAll(context);
  }

  // true if called again within one second of the last accepted call
  public static synchronized boolean isDebounced() {
    long currentTime = System.currentTimeMillis();
    // A rejected call does not update lastCallTime. The one-second window therefore runs from the
    // last accepted call, not from the latest attempt.
    if (currentTime - lastCallTime < 1000) {
      return true;
    } else {
      lastCallTime = currentTime;
      return false;
    }
  }

  /**
   * Recompiles the pattern on every call. matches() requires the whole string to match, not just a
   * substring.
   */
  public static boolean matchesRegex(String str, String regex) {
    Pattern pattern = Pattern.compile(regex);
    Matcher matcher = pattern.matcher(str);
    return matcher.matches();
  }

  /**
   * PNG is lossless, so the quality argument of 100 has no effect on the output.
   */
  public static byte[] bitmapToPngBytes(Bitmap bitmap) {
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
    return bos.toByteArray();
  }

  // image width and height are taken from the "__"-separated last path segment of the url
  public static ImageResize computeImageResize(String imgUrl, Context context) {
    String[] strArr = splitImagePath(imgUrl);
    final ImageResize size = new ImageResize();
    // Needs at least four "__"-separated pieces. Index 1 is read as the width and index 2 as the
    // height; otherwise a zero-sized result is returned.
    if (strArr == null || strArr.length <= 3)
      return size;
    int imgWidth = parseInt(strArr[1]);
    int imgHeight = parseInt(strArr[2]);
    float maxWidth = 0.5f * ScreenUtil.getInstance(context).getScreenWidth();
    float normalSize = ScreenUtil.getInstance(context).dpToPx(200);
    if (imgWidth <= 0 || imgHeight <= 0)
      return size;
    // Landscape images get a width of 200dp and a proportional height. For example, 400x300 with
    // normalSize 600px gives 600x450. Square images get 200dp on both sides.
    if (imgWidth > imgHeight) {
      size.targetWidth = normalSize;
      size.targetHeight = normalSize * imgHeight / imgWidth;
    } else if (imgWidth == imgHeight) {
      size.targetWidth = normalSize;
      size.targetHeight = normalSize;
    } else {
      // Portrait images get a height of 200dp and a proportional width, with the width capped at
      // half the screen. For example, 300x400 with normalSize 600 gives width 450. On an 800px
      // screen the cap of 400 applies, giving 400x533.3.
      size.targetHeight = normalSize;
      size.targetWidth = normalSize * imgWidth / imgHeight;
      if (size.targetWidth > maxWidth) {
        size.targetWidth = maxWidth;
        size.targetHeight = maxWidth * imgHeight / imgWidth;
      }
    }
    return size;
  }

  public static String randomUuid() {
    return UUID.randomUUID().toString();
  }

  /**
   * Each comma-separated entry becomes a PictureItem with the fixed values 250 and 350. A null or
   * empty string gives an empty list, and split drops trailing empty entries.
   */
  public static List<PictureItem> splitToLabels(String imageList) {
    List<PictureItem> list = new ArrayList<PictureItem>();
    if (imageList == null)
      return list;
    if (imageList.isEmpty())
      return list;
    String[] strs = imageList.split(",");
    for (int i = 0; i < strs.length; i++) {
      list.add(new PictureItem(strs[i], 250, 350));
    }
    return list;
  }

  /**
   * Scans every installed package for an exact package-name match and stops at the first hit.
   */
  public static boolean isWeChatInstalled(Context context) {
    List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(0);
    if (packageInfos != null) {
      for (int i = 0; i < packageInfos.size(); i++) {
        String packageName = packageInfos.get(i).packageName;
        if (packageName.equals("com.tencent.mm")) {
          return true;
        }
      }
    }
    return false;
  }

  public static boolean notMatchesRegex(String str, String regex) {
    Pattern pattern = Pattern.compile(regex);
    Matcher matcher = pattern.matcher(str);
    return !matcher.matches();
  }

  /**
   * Returns -1 for empty or unparsable input, so callers cannot tell that apart from an actual
   * "-1".
   */
  public static int parseInt(String intStr) {
    if (TextUtils.isEmpty(intStr))
      return -1;
    try {
      return Integer.parseInt(intStr);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return -1;
  }

  /**
   * Reads the hour through the Date accessor, which uses the default time zone. A parse failure
   * leaves the result at -1.
   */
  public static int parseHour(String formatPattern, String date) {
    SimpleDateFormat format = new SimpleDateFormat(formatPattern);
    int hour = -1;
    try {
      hour = format.parse(date).getHours();
    } catch (ParseException e) {
      e.printStackTrace();
    }
    return hour;
  }

  /**
   * Looks only at the top task reported by getRunningTasks(1) and compares its package name. Any
   * exception is treated as not in foreground.
   */
  public static boolean isAppInForeground(Context context) {
    try {
      ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
      List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
      if (!runningTaskInfos.isEmpty()) {
        ComponentName top = runningTaskInfos.get(0).topActivity;
        if ("com.valderel.asthma".equals(top.getPackageName())) {
          return true;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }

  /**
   * Same convention as parseInt: empty or unparsable input gives -1.
   */
  public static float parseFloat(String floatStr) {
    if (TextUtils.isEmpty(floatStr))
      return -1;
    try {
      return Float.parseFloat(floatStr);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return -1;
  }

  public static int parseMinute(String formatPattern, String date) {
    SimpleDateFormat format = new SimpleDateFormat(formatPattern);
    int minute = -1;
    try {
      minute = format.parse(date).getMinutes();
    } catch (ParseException e) {
      e.printStackTrace();
    }
    return minute;
  }

  /**
   * Shows a dialog whose confirm button opens the dialer with a fixed number filled in.
   * ACTION_DIAL does not place the call itself. Both buttons dismiss the dialog only if it is
   * still showing.
   */
  public static void showCallPhoneDialog(final Context context) {
    final BaseDialog dialog = new BaseDialog(context, R.style.commonDialogStyleNoBg);
    LayoutInflater inflater = LayoutInflater.from(context);
    View contentView = inflater.inflate(R.layout.call_phone_layout, null);
    dialog.setContentView(contentView);
    TextView confirmTv = (TextView) contentView.findViewById(R.id.call_phone_ok_tv);
    confirmTv.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:5550100"));
        context.startActivity(intent);
        if (dialog.isShowing()) {
          dialog.dismiss();
        }
      }
    });
    TextView cancelTv = (TextView) contentView.findViewById(R.id.call_phone_cancel_tv);
    cancelTv.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (dialog.isShowing()) {
          dialog.dismiss();
        }
      }
    });
    dialog.show();
  }

  /**
   * Same -1 convention as parseInt, for long values.
   */
  public static long parseLong(String longStr) {
    if (TextUtils.isEmpty(longStr))
      return -1;
    try {
      return Long.parseLong(longStr);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return -1;
  }

  /**
   * Inserts a decimal point two digits from the end: "5" gives "0.05", "45" gives "0.45", "1234"
   * gives "12.34" and "1205" gives "12.05".
   */
  public static String centsToDecimal(String cents) {
    if ((TextUtils.isEmpty(cents) || cents.length() <= 0)) {
      return "";
    } else if (cents.length() <= 1) {
      return "0.0" + cents;
    } else if (cents.length() <= 2) {
      return "0." + cents;
    } else {
      int length = cents.length();
      int startIndex = length - 2;
      String end = cents.substring(startIndex, length);
      // If the last two characters do not parse, endValue stays 99 and the decimal branch below is
      // taken.
      int endValue = 99;
      try {
        endValue = Integer.valueOf(end);
      } catch (NumberFormatException e) {
        e.printStackTrace();
      }
      // Whole amounts drop the fraction entirely, so "1200" gives "12".
      if (endValue > 0) {
        String front = cents.substring(0, startIndex);
        return front + "." + (endValue < 10 ? "0" : "") + endValue;
      } else {
        return cents.substring(0, startIndex);
      }
    }
  }

  /**
   * Returns the digits before the last two: "1234" gives "12". Inputs of up to two characters give
   * "0".
   */
  public static String getIntegerPart(String cents) {
    if (TextUtils.isEmpty(cents))
      return "";
    if (cents.length() <= 2) {
      return "0";
    } else {
      return cents.substring(0, cents.length() - 2);
    }
  }

  /**
   * Returns the last two digits with a leading point: "5" gives ".05", "45" gives ".45" and "1234"
   * gives ".34". Unlike centsToDecimal, ".00" is kept.
   */
  public static String getFractionalPart(String cents) {
    if (TextUtils.isEmpty(cents))
      return "";
    if (cents.length() <= 1) {
      return ".0" + cents;
    } else if (cents.length() > 2) {
      int length = cents.length();
      return "." + cents.substring(length - 2, length);
    } else {
      return "." + cents;
    }
  }

  /**
   * Splits the last URL path segment on "__" and logs each piece. Returns null when the URL has no
   * path segments.
   */
  public static String[] splitImagePath(String imgPath) {
    Uri uri = Uri.parse(imgPath);
    List<String> paths = uri.getPathSegments();
    if (paths != null && paths.size() > 0) {
      String lastPath = paths.get(paths.size() - 1);
      Logger.d("lastPath is " + lastPath);
      final String[] strArr = lastPath.split("__");
      for (String str : strArr) {
        Logger.d("str is " + str);
      }
      return strArr;
    }
    return null;
  }
}
