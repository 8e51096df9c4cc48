/*
 * Converts raw records read from a device into comma-separated text columns, choosing the layout
 * by device type 10, 30 or 40. parseRecords splits the record list into ranges of at most 100,
 * parseRange picks the matching parser, and each parser reads every record in its range and
 * returns a string array whose first slot is the range size. Records whose declared length does
 * not match their byte count, or whose type byte is not the expected one, are skipped, so columns
 * can hold fewer entries than that count.
 */
package com.valderel.asthma.ble;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class SyncDataParser {
    public static SyncDataParser instance;
    private Context context;
    public final int packetLength = 18;

    public SyncDataParser(Context context) {
        this.context = context;
    }
    
    /**
     * Keeps the first context it is given; later calls return the same parser whatever context
     * they pass.
     */
    public static SyncDataParser getInstance(Context context) {
        if(instance == null) {
            instance = new SyncDataParser(context);
        }

        return instance;
    }

    /**
     * Returns six slots: the record count, then comma-joined lists of times, pef values, four-byte
     * values, and the two flag columns, in record order. Slots 1 and 2 stay null when no record in
     * the range was accepted, while slots 3 to 5 become empty strings.
     */
    private String[] parseType10(int startPoint, int endPoint, List<byte[]> bytes) {
        String[] results = new String[6];
        StringBuffer tempTimeBuffer = new StringBuffer();
        StringBuffer tempPefBuffer = new StringBuffer();
        StringBuffer tempFvcBuffer = new StringBuffer();
        StringBuffer tempFlagFBuffer = new StringBuffer();
        StringBuffer tempFlagTBuffer = new StringBuffer();

        for(int p_outer = startPoint; p_outer < endPoint; p_outer++) {
            byte[] tempArr = bytes.get(p_outer);
            int arrLen = tempArr.length;

            StringBuffer timeBuffer = new StringBuffer();
            try {
                // Formatting a byte with %02X gives its unsigned value in hex, so parsing it back
                // yields 0 to 255; for example, byte -1 becomes "FF" and then 255.
                String recordLenStr = String.format("%02X", tempArr[1]);
                int recordLen = Integer.parseInt(recordLenStr, 16);
                String typeOrder = String.format("%02X", tempArr[2]);
                int type = Integer.parseInt(typeOrder, 16);

                // A record is used only when byte 1 equals the array's length; otherwise it is
                // ignored but still counted in results[0].
                if(arrLen == recordLen) {
                    if(type == 26 || type == 0x8a) {
                        // Date and time come from bytes 4 to 9, with the year stored as an offset
                        // from 2000, and each part below 10 is padded to two digits to give the
                        // form yyyy-MM-dd HH:mm:ss.
                        String yearStr = String.format("%02X", tempArr[4]);
                        int year = 2000 + Integer.parseInt(yearStr, 16);

                        String monthStr = String.format("%02X", tempArr[5]);
                        int month = Integer.parseInt(monthStr, 16);

                        String dayStr = String.format("%02X", tempArr[6]);
                        int day = Integer.parseInt(dayStr, 16);

                        String hourStr = String.format("%02X", tempArr[7]);
                        int hour = Integer.parseInt(hourStr, 16);

                        String minuteStr = String.format("%02X", tempArr[8]);
                        int minute = Integer.parseInt(minuteStr, 16);

                        String secondStr = String.format("%02X", tempArr[9]);
                        int second = Integer.parseInt(secondStr, 16);
                        timeBuffer.append(year).append("-").append((month < 10 ? "0" + month : month)).
                                append("-").append((day < 10 ? "0" + day : day)).append(" ").
                                append((hour < 10 ? "0" + hour : hour)).append(":").append((minute < 10 ? "0" + minute : minute)).
                                append(":").append(second < 10 ? "0" + second : second);

                        // Bytes 10 and 11 form a big-endian 16-bit number that is halved and
                        // rounded half up; for example, 0x01 0x2D is 301, and 301 * 0.5 + 0.5 =
                        // 151.0, which gives 151.
                        String pefStr = String.format("%02X", tempArr[10]) + String.format("%02X", tempArr[11]);
                        long pefBig = Long.parseLong(pefStr, 16);
                        int pef = (int)((float)pefBig * 0.5 + 0.5);
                        tempTimeBuffer.append(timeBuffer.toString());
                        tempTimeBuffer.append(",");

                        tempPefBuffer.append(String.valueOf(pef));
                        tempPefBuffer.append(",");

                        // Records shorter than 18 bytes still add a time and a pef value but
                        // nothing to the last three columns, so those columns may hold fewer
                        // entries than the first two.
                        if(arrLen >= 18) {
                            // Bytes 12 to 15 form a big-endian 32-bit unsigned value; parsing it
                            // as a long keeps values above 0x7FFFFFFF positive.
                            String fvcStr = String.format("%02X", tempArr[12]) + String.format("%02X", tempArr[13]) +
                                    String.format("%02X", tempArr[14]) + String.format("%02X", tempArr[15]);
                            long fvcBig = Long.parseLong(fvcStr, 16);
                            long fvc = fvcBig;

                            tempFvcBuffer.append(String.valueOf(fvc));
                            tempFvcBuffer.append(",");

                            int flagF = Integer.parseInt(String.format("%02X", tempArr[16]), 16);
                            int flagT = Integer.parseInt(String.format("%02X", tempArr[17]), 16);

                            tempFlagFBuffer.append(String.valueOf(flagF));
                            tempFlagFBuffer.append(",");

                            tempFlagTBuffer.append(String.valueOf(flagT));
                            tempFlagTBuffer.append(",");
                        }
                    }
                }

                // The results are rebuilt after every record that parsed without error.
                String tempTimeStr = tempTimeBuffer.toString();
                String tempPefStr = tempPefBuffer.toString();
                String tempFvcStr = tempFvcBuffer.toString();
                String tempFlagFStr = tempFlagFBuffer.toString();
                String tempFlagTStr = tempFlagTBuffer.toString();

                // If 100 records are in range and 3 are rejected, this is still 100.
                results[0] = String.valueOf(endPoint - startPoint);

                if(TextUtils.isEmpty(tempTimeStr) || tempTimeStr.length() <= 0) {
                } else {
                    // Dropping the last character removes the trailing comma, so "a,b," becomes
                    // "a,b".
                    results[1] = tempTimeStr.substring(0, tempTimeStr.length() - 1);
                }

                if(TextUtils.isEmpty(tempPefStr) || tempPefStr.length() <= 0) {
                } else {
                    results[2] = tempPefStr.substring(0, tempPefStr.length() - 1);
                }

                if(tempFvcBuffer.length() > 0) {
                    results[3] = tempFvcStr.substring(0, tempFvcStr.length() - 1);
                } else {
                    results[3] = "";
                }

                if(tempFlagFBuffer.length() > 0) {
                    results[4] = tempFlagFStr.substring(0, tempFlagFStr.length() - 1);
                } else {
                    results[4] = "";
                }

                if(tempFlagTBuffer.length() > 0) {
                    results[5] = tempFlagTStr.substring(0, tempFlagTStr.length() - 1);
                } else {
                    results[5] = "";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return results;
    }

    /**
     * Parses type 0x3a records. The date sits one byte later than in parseType10, at bytes 5 to
     * 10, and three big-endian 16-bit values follow at bytes 11 to 16. Returns the count, the
     * times, and those triples joined by hyphens inside a comma list, for example
     * "300-280-310,295-270-305". Slots 1 and 2 stay null if nothing was accepted.
     */
    private String[] parseType30(int startPoint, int endPoint, List<byte[]> input) {
        String[] results = new String[3];
        StringBuffer tempTimeBuffer = new StringBuffer();
        StringBuffer tempPefBuffer = new StringBuffer();

        for(int p_outer = startPoint; p_outer < endPoint; p_outer++) {
            byte[] tempArr = input.get(p_outer);
            int arrLen = tempArr.length;

            StringBuffer timeBuffer = new StringBuffer();
            try {
                String recordLenStr = String.format("%02X", tempArr[1]);
                int recordLen = Integer.parseInt(recordLenStr, 16);
                String typeOrder = String.format("%02X", tempArr[2]);
                int type = Integer.parseInt(typeOrder, 16);

                if(arrLen == recordLen) {
                    if(type == 0x3a) {
                        String yearStr = String.format("%02X", tempArr[5]);
                        int year = 2000 + Integer.parseInt(yearStr, 16);

                        String monthStr = String.format("%02X", tempArr[6]);
                        int month = Integer.parseInt(monthStr, 16);

                        String dayStr = String.format("%02X", tempArr[7]);
                        int day = Integer.parseInt(dayStr, 16);

                        String hourStr = String.format("%02X", tempArr[8]);
                        int hour = Integer.parseInt(hourStr, 16);

                        String minuteStr = String.format("%02X", tempArr[9]);
                        int minute = Integer.parseInt(minuteStr, 16);

                        String secondStr = String.format("%02X", tempArr[10]);
                        int second = Integer.parseInt(secondStr, 16);

                        timeBuffer.append(year).append("-").append((month < 10 ? "0" + month : month)).
                                append("-").append((day < 10 ? "0" + day : day)).append(" ").
                                append((hour < 10 ? "0" + hour : hour)).append(":").append((minute < 10 ? "0" + minute : minute)).
                                append(":").append(second < 10 ? "0" + second : second);
                        // Each value is two bytes read high byte first, so 0x01 0x2C gives 300.
                        String v1 = Integer.parseInt(String.format("%02X", tempArr[11]) + String.format("%02X", tempArr[12])
                                , 16) + "";
                        String v2 = Integer.parseInt(String.format("%02X", tempArr[13])+ String.format("%02X", tempArr[14])
                                ,16) + "";
                        String v3 = Integer.parseInt(String.format("%02X", tempArr[15]) + String.format("%02X", tempArr[16])
                                ,16) + "";
                        String salve = v1 + "-" + v2 + "-" + v3;

                        tempTimeBuffer.append(timeBuffer.toString());
                        tempTimeBuffer.append(",");

                        tempPefBuffer.append(salve);
                        tempPefBuffer.append(",");
                    }
                }

                String tempTimeStr = tempTimeBuffer.toString();
                String tempPefStr = tempPefBuffer.toString();

                results[0] = String.valueOf(endPoint - startPoint);

                if(TextUtils.isEmpty(tempTimeStr) || tempTimeStr.length() <= 0) {
                } else {
                    results[1] = tempTimeStr.substring(0, tempTimeStr.length() - 1);
                }

                if(TextUtils.isEmpty(tempPefStr) || tempPefStr.length() <= 0) {
                } else {
                    results[2] = tempPefStr.substring(0, tempPefStr.length() - 1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return results;
    }

    /**
     * Parses type 0x59 records with the same date layout as parseType30, at bytes 5 to 10, plus
     * one big-endian 16-bit value at bytes 11 and 12; slot 2 lists those values, so 0x00 0x3C
     * gives 60. Slots 1 and 2 stay null if nothing was accepted.
     */
    private String[] parseType40(int startPoint, int endPoint, List<byte[]> input) {
        String[] results = new String[3];
        StringBuffer tempTimeBuffer = new StringBuffer();
        StringBuffer tempTimeLengthBuffer = new StringBuffer();

        for(int p_outer = startPoint; p_outer < endPoint; p_outer++) {
            byte[] tempArr = input.get(p_outer);
            int arrLen = tempArr.length;

            StringBuffer timeBuffer = new StringBuffer();
            try {
                String recordLenStr = String.format("%02X", tempArr[1]);
                int recordLen = Integer.parseInt(recordLenStr, 16);
                String typeOrder = String.format("%02X", tempArr[2]);
                int type = Integer.parseInt(typeOrder, 16);

                if(arrLen == recordLen) {
                    if(type == 0x59) {
                        String yearStr = String.format("%02X", tempArr[5]);
                        int year = 2000 + Integer.parseInt(yearStr, 16);

                        String monthStr = String.format("%02X", tempArr[6]);
                        int month = Integer.parseInt(monthStr, 16);

                        String dayStr = String.format("%02X", tempArr[7]);
                        int day = Integer.parseInt(dayStr, 16);

                        String hourStr = String.format("%02X", tempArr[8]);
                        int hour = Integer.parseInt(hourStr, 16);

                        String minuteStr = String.format("%02X", tempArr[9]);
                        int minute = Integer.parseInt(minuteStr, 16);

                        String secondStr = String.format("%02X", tempArr[10]);
                        int second = Integer.parseInt(secondStr, 16);

                        timeBuffer.append(year).append("-").append((month < 10 ? "0" + month : month)).
                                append("-").append((day < 10 ? "0" + day : day)).append(" ").
                                append((hour < 10 ? "0" + hour : hour)).append(":").append((minute < 10 ? "0" + minute : minute)).
                                append(":").append(second < 10 ? "0" + second : second);

                        String secondsSalve = String.valueOf(Integer.parseInt(String.format("%02X", tempArr[11]) +
                                String.format("%02X", tempArr[12]), 16));
                        tempTimeBuffer.append(timeBuffer.toString());
                        tempTimeBuffer.append(",");

                        tempTimeLengthBuffer.append(secondsSalve);
                        tempTimeLengthBuffer.append(",");
                    }
                }

                String tempTimeStr = tempTimeBuffer.toString();
                String tempTimeLengthStr = tempTimeLengthBuffer.toString();

                results[0] = String.valueOf(endPoint - startPoint);

                if(TextUtils.isEmpty(tempTimeStr) || tempTimeStr.length() <= 0) {
                } else {
                    results[1] = tempTimeStr.substring(0, tempTimeStr.length() - 1);
                }

                if(TextUtils.isEmpty(tempTimeLengthStr) || tempTimeLengthStr.length() <= 0) {
                } else {
                    results[2] = tempTimeLengthStr.substring(0, tempTimeLengthStr.length() - 1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return results;
    }

    /**
     * Returns one string array per group, in order; an empty list gives an empty result, and an
     * unknown type gives null entries because parseRange returns null for it.
     */
    public List<String[]> parseRecords(List<byte[]> results, int bType) {
        List<String[]> groups = new ArrayList<>();

        int length = results.size();
        if(length <= 0) {
            return groups;
        }

        // Records are parsed in groups of 100, the remainder forming a last group.
        int step = 100;
        // For 250 records mId is 2, giving ranges 0-100 and 100-200, and the remainder of 50 adds
        // 200-250. Exactly 200 records give only the two full groups, and fewer than 100 give one
        // group covering all of them.
        int mId = length / 100;

        if(mId <= 0) {
            groups.add(parseRange(0, length, bType, results));
        } else {
            int remainder = length % 100;
            for(int i = 0; i < mId; i++) {
                if(i < mId + 1) {
                    String[] temp = parseRange(i * step, step * (i + 1), bType, results);
                    groups.add(temp);
                }
            }

            if(remainder <= 0) {
                return groups;
            }
            groups.add(parseRange(step * mId, step * mId + remainder, bType, results));
        }
        return groups;
    }

    /**
     * end is exclusive; any type other than 10, 30 or 40 leaves the result null.
     */
    public String[] parseRange(int start, int end, int type, List<byte[]> results) {
        String[] result = null;
        if(type == 10) {
            result = parseType10(start, end, results);
        } else if(type == 30) {
            result = parseType30(start, end, results);
        } else if(type == 40) {
            result = parseType40(start, end, results);
        }

        return result;
    }
}
