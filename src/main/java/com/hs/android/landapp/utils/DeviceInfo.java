package com.hs.android.landapp.utils;

public class DeviceInfo {

    /**
     * The number of CPU cores, which ffmpeg gets as its thread count.
     */
    public static int getNumberOfCPUCores() {
        // Counts the processors available to the VM, which may change between calls.
        return Runtime.getRuntime().availableProcessors();
    }
}
