// Stand-in for the Nokia UI API's DeviceControl, which no registry serves: the emulator has no
// vibrator, so vibrating does nothing.
package com.nokia.mid.ui;

public final class DeviceControl {

    public static void startVibra(int frequency, long duration) {
    }
}
