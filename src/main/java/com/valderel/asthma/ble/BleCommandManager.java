/*
 * Hands out one builder object for each command family (configuration, device and time), so
 * callers ask this manager instead of creating builders themselves. getInstance creates a shared
 * instance on its first call and reuses it afterwards. The public constructor also allows separate
 * instances. Each getter returns the builder held in its field.
 */
package com.valderel.asthma.ble;

import android.content.Context;
import com.valderel.asthma.ble.command.ConfigCommands;
import com.valderel.asthma.ble.command.DeviceCommands;
import com.valderel.asthma.ble.command.TimeCommands;

public class BleCommandManager {
    private static BleCommandManager instance;
    private ConfigCommands configCommands;
    private DeviceCommands deviceCommands;
    private TimeCommands timeCommands;
    private Context context;

    public BleCommandManager(Context context) {
        this.context = context;
        configCommands = new ConfigCommands();
        deviceCommands = new DeviceCommands();
        timeCommands = new TimeCommands();
    }

    /**
     * The context from the first call is kept, and contexts passed in later calls are ignored. The
     * getter null checks only rebuild a field if it is ever null, since the constructor fills all
     * three.
     */
    public static BleCommandManager getInstance(Context context) {
        if (instance == null) {
            instance = new BleCommandManager(context);
        }
        return instance;
    }

    public ConfigCommands getConfigCommands() {
        if (configCommands == null) {
            configCommands = new ConfigCommands();
        }
        return configCommands;
    }

    public DeviceCommands getDeviceCommands() {
        if (deviceCommands == null) {
            deviceCommands = new DeviceCommands();
        }
        return deviceCommands;
    }

    public TimeCommands getTimeCommands() {
        if (timeCommands == null) {
            timeCommands = new TimeCommands();
        }
        return timeCommands;
    }
}
