/*
 * Registers itself for accelerometer and magnetic-field events at UI rate and keeps the latest
 * three-value reading of each. Once both have arrived, it recomputes the azimuth on every event.
 * getDegree returns the last value computed, which stays 0 until both sensors have reported, and
 * for good if either sensor or the sensor service is missing.
 */
package com.melvarel.windymarine;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Kompas naprave iz pospeskometra in magnetometra; getDegree je smer (0..360) vrha naprave.
 */
public class Kompas implements SensorEventListener {

    private final float[] gravitacija = new float[3];
    private final float[] magnetno = new float[3];
    private boolean imaGravitacijo, imaMagnetno;
    private float stopinje;

    public Kompas(Context context) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            Sensor pospesek = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            Sensor magnet = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
            if (pospesek != null) {
                sensorManager.registerListener(this, pospesek, SensorManager.SENSOR_DELAY_UI);
            }
            if (magnet != null) {
                sensorManager.registerListener(this, magnet, SensorManager.SENSOR_DELAY_UI);
            }
        }
    }

    public float getDegree() {
        return stopinje;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            System.arraycopy(event.values, 0, gravitacija, 0, 3);
            imaGravitacijo = true;
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            System.arraycopy(event.values, 0, magnetno, 0, 3);
            imaMagnetno = true;
        }
        float[] rotacija = new float[9];
        // getRotationMatrix returns false when it cannot build a matrix from the pair, and the
        // previous heading is then kept.
        if (imaGravitacijo && imaMagnetno && SensorManager.getRotationMatrix(rotacija, null, gravitacija, magnetno)) {
            float[] orientacija = new float[3];
            SensorManager.getOrientation(rotacija, orientacija);
            // The azimuth comes in radians from −π to π; adding 360 and then taking % 360 maps
            // −90° to 270° and leaves 90° at 90°.
            stopinje = ((float) Math.toDegrees(orientacija[0]) + 360) % 360;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
