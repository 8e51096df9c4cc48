/*
 * Builds byte payloads for configuration commands. Each method assembles hex text from constant
 * pieces and formatted integer arguments, and then converts it with BleUtils.hexToBytes. Some
 * methods also log that text first. The methods share no state, so they can be called in any
 * order. buildDateTime reads the current local time through Calendar and writes it in year, month,
 * day, hour, minute, second order.
 */
package com.valderel.asthma.ble.command;

import com.orhanobut.logger.Logger;
import com.valderel.asthma.ble.util.BleUtils;
import java.util.Calendar;

public class ConfigCommands extends BaseCommands {
    /**
     * Captures the current time once, so all six fields below come from the same Calendar snapshot
     * and cannot straddle a minute or second rollover.
     */
    public byte[] buildDateTime() {
        Calendar calendar = Calendar.getInstance();
        
        // Two-digit year
        String year = String.valueOf(calendar.get(Calendar.YEAR));
        // Keeps the last two digits of the four-digit year. A year ending in 07 parses to the int
        // 7, because parseInt drops the leading zero.
        int yearNum = Integer.parseInt(year.substring(2, year.length()));
        // Calendar.MONTH counts from 0, so adding 1 gives 1–12.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // HOUR_OF_DAY is the 24-hour value 0–23, not the 12-hour HOUR field.
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        
        StringBuffer stringBuffer = new StringBuffer();
        
        Logger.d("" + yearNum + "" + month + "" + day + "" + hour + "" + minute + "" + second);
        
        stringBuffer.append("");
        stringBuffer.append("");
        stringBuffer.append("");
        
        // The byte order of the payload follows the order of these appends, so reordering them
        // changes the command.
        stringBuffer.append(String.format("", yearNum));
        stringBuffer.append(String.format("", month));
        stringBuffer.append(String.format("", day));
        stringBuffer.append(String.format("", hour));
        stringBuffer.append(String.format("", minute));
        stringBuffer.append(String.format("", second));
        stringBuffer.append("");
        stringBuffer.append("");
        
        Logger.d("" + stringBuffer.toString());
        
        return BleUtils.hexToBytes(stringBuffer.toString());
    }
    
    /**
     * Appends the formatted code after the three constant pieces and converts the whole string to
     * bytes.
     */
    public byte[] buildCode(int code) {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("");
        stringBuffer.append("");
        stringBuffer.append("");
        
        stringBuffer.append(String.format("", code));
        
        Logger.d("" + code + "" + stringBuffer.toString());
        
        return BleUtils.hexToBytes(stringBuffer.toString());
    }
    
    /**
     * Fields are written in a different order than the parameters are declared: dataType first,
     * then hour, minute, subType, duration and frequency.
     */
    public byte[] buildSchedule(int hour, int minute, int duration, int frequency, int dataType, int subType) {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("");
        stringBuffer.append("");
        stringBuffer.append("");
        
        stringBuffer.append(String.format("", dataType));
        stringBuffer.append(String.format("", hour));
        stringBuffer.append(String.format("", minute));
        stringBuffer.append(String.format("", subType));
        stringBuffer.append(String.format("", duration));
        stringBuffer.append(String.format("", frequency));
        
        Logger.d("" + stringBuffer.toString());
        
        return BleUtils.hexToBytes(stringBuffer.toString());
    }
    
    /**
     * Takes no input and converts the same constant string on every call, giving a fresh array
     * each time.
     */
    public byte[] buildStatusQuery() {
        String command = "";
        return BleUtils.hexToBytes(command);
    }
    
    /**
     * The slot id is formatted and joined after the constant pieces in one concatenation
     * expression.
     */
    public byte[] buildIndexQuery(int slotId) {
        String command = "" +
                "" +
                "" +
                String.format("", slotId);
        return BleUtils.hexToBytes(command);
    }
    
    public byte[] buildReset() {
        String command = "";
        return BleUtils.hexToBytes(command);
    }
    
    /**
     * Count is the only variable field, and the log line pairs the built string with the raw
     * count.
     */
    public byte[] buildCountCommand(int count) {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("");
        stringBuffer.append("");
        stringBuffer.append("");
        
        stringBuffer.append(String.format("", count));
        
        Logger.d("" + stringBuffer.toString() + " " + count);
        
        return BleUtils.hexToBytes(stringBuffer.toString());
    }
    
    /**
     * buildRead, buildClear and buildSync each convert a single constant string, so their payloads
     * never vary between calls.
     */
    public byte[] buildRead() {
        return BleUtils.hexToBytes("");
    }
    
    public byte[] buildClear() {
        return BleUtils.hexToBytes("");
    }
    
    public byte[] buildSync() {
        return BleUtils.hexToBytes("");
    }
}
