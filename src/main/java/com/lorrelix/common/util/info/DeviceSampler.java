package com.lorrelix.common.util.info;

import android.content.Context;
import android.os.Build;

import com.lorrelix.baselibrary.utils.EventTracker;

/**
 * Reports the device's make-up (model, system, memory, storage) from a sample of the installs:
 * sample(percent) reports only on devices whose id falls in that share, the same ones each time.
 */
public class DeviceSampler {

    private static DeviceSampler instance;

    private final Context context;

    private DeviceSampler(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized DeviceSampler getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceSampler(context);
        }
        return instance;
    }

    public void sample(int percent) {
        if (Math.floorMod(DeviceInfo.getDeviceId(context).hashCode(), 100) >= percent) {
            return;
        }
        new EventTracker(context).withEvent("DeviceSample")
                .put("model", DeviceInfo.getDeviceModel())
                .put("sdk", Build.VERSION.SDK_INT)
                .put("ram", DeviceInfo.getRam(context))
                .put("rom", DeviceInfo.getRom(context))
                .send();
    }
}
