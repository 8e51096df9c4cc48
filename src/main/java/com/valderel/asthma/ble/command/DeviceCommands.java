/*
 * Builds byte payloads for device-level commands: read, select by index, pair with weight and
 * height, set the clock, clear, status query and reset. Each method assembles hex text from
 * constants and formatted integers and turns it into bytes with BleUtils.hexToBytes. No state is
 * kept between calls.
 */
package com.valderel.asthma.ble.command;

import com.orhanobut.logger.Logger;
import com.valderel.asthma.ble.util.BleUtils;
import java.util.Calendar;

public class DeviceCommands extends BaseCommands {
    public byte[] buildRead() {
        String commandStr = "";
        return BleUtils.hexToBytes(commandStr);
    }

    /**
     * The index id is the only formatted field, placed after three constant pieces.
     */
    public byte[] buildSelect(int indexId) {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("");
        stringBuffer.append("");
        stringBuffer.append("");
        stringBuffer.append(String.format("", indexId));
        Logger.d("" + indexId + "" + stringBuffer.toString());

        return BleUtils.hexToBytes(stringBuffer.toString());
    }

    /**
     * Weight is written before height, even though the log line prints height first.
     */
    public byte[] buildPair(int weight, int height) {
        Logger.d("" + height + "" + weight);
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("");
        stringBuffer.append(String.format("", weight));
        stringBuffer.append(String.format("", height));
        Logger.d("" + stringBuffer.toString());
        return BleUtils.hexToBytes(stringBuffer.toString());
    }

    /**
     * Captures the clock from one Calendar snapshot, as the configuration builder does. Here the
     * string ends after the seconds, with no trailing pieces appended.
     */
    public byte[] buildDateTime() {
        Calendar calendar = Calendar.getInstance();

        // Two-digit year
        String year = String.valueOf(calendar.get(Calendar.YEAR));
        // Two-digit year taken from the last two characters of the year string; a leading zero is
        // lost in the int.
        int yearNum = Integer.parseInt(year.substring(2, year.length()));
        // Calendar.MONTH is zero-based, so the +1 gives 1–12.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);

        StringBuffer stringBuffer = new StringBuffer();

        Logger.d("" + yearNum + "" + month + "" + day + "" + hour + "" + minute + "" + second);

        stringBuffer.append("");
        stringBuffer.append("");
        stringBuffer.append("");
        stringBuffer.append(String.format("", yearNum));
        stringBuffer.append(String.format("", month));
        stringBuffer.append(String.format("", day));
        stringBuffer.append(String.format("", hour));
        stringBuffer.append(String.format("", minute));
        stringBuffer.append(String.format("", second));
        Logger.d("" + stringBuffer.toString());

        return BleUtils.hexToBytes(stringBuffer.toString());
    }

    /**
     * The clear, status query and reset payloads come from constant strings and take no input.
     */
    public byte[] buildClear() {
        return BleUtils.hexToBytes("");
    }

    public byte[] buildStatusQuery() {
        String command = "";
        return BleUtils.hexToBytes(command);
    }

    public byte[] buildReset() {
        String command = "";
        return BleUtils.hexToBytes(command);
    }
}
