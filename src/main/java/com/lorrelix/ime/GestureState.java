/*
 * Listens to the linear acceleration sensor from construction until release and sorts each reading
 * into a jolt or a calm sample. Jolts less than 500 ms apart form one chain; the third jolt of a
 * chain starts a gesture. The first calm reading more than 500 ms after the last jolt either ends
 * that gesture or, when the chain held a single jolt, reports a tap. The callback may be null or
 * set later.
 */
package com.lorrelix.ime;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/**
 * Device gestures while the keyboard lives: shaking the phone starts a gesture and ends it once
 * still again; a single knock (one short jolt) is a tap.
 */
public class GestureState implements SensorEventListener {
    public interface Callback {
        void onGestureStart();

        void onGestureEnd();

        void onTap();
    }

    /**
     * Threshold in m/s² on the magnitude of the gravity-free acceleration; readings at or below it
     * count as calm.
     */
    private static final float JOLT = 6f;
    private static final long SHAKE_WINDOW = 500L;
    private final SensorManager sensorManager;
    private Callback callback;
    private boolean shaking;
    private long lastJolt;
    private int jolts;

    public GestureState(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void release() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        callback = null;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0], y = event.values[1], z = event.values[2];
        long now = SystemClock.uptimeMillis();
        boolean jolt = Math.sqrt(x * x + y * y + z * z) > JOLT;
        if (jolt) {
            jolts = now - lastJolt < SHAKE_WINDOW ? jolts + 1 : 1;
            lastJolt = now;
            if (jolts == 3 && !shaking) {
                shaking = true;
                if (callback != null) {
                    callback.onGestureStart();
                }
            }
        } else if (lastJolt > 0 && now - lastJolt > SHAKE_WINDOW) {
            if (shaking) {
                shaking = false;
                if (callback != null) {
                    callback.onGestureEnd();
                }
            } else if (jolts == 1 && callback != null) {
                callback.onTap();
            }
            jolts = 0;
            lastJolt = 0;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
