/*
 * Wraps the default gyroscope and passes the first two axis values of each reading, swapped, to a
 * single TiltListener. If the sensor service or a gyroscope is unavailable, start and stop do
 * nothing and no callbacks arrive.
 */
package tv.telnevia.lark.common.tilt;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class TiltSensor implements SensorEventListener {

    /** Tilt callback interface */
    public interface TiltListener {
        void onTilt(float vx, float vy);
    }

    private SensorManager sensorManager;
    private Sensor sensor;
    public Context context;

    private TiltListener listener;


    public TiltSensor(Context context) {
        this.context = context;
        //获取传感器管理服务
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Leaving sensor null here turns start and stop into no-ops.
        if (sensorManager == null) {
            return;
        }
        //陀螺仪
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
    }

    public void setListener(TiltListener listener) {
        this.listener = listener;
    }

    /**
     * Start listening to the gyroscope.
     */
    public void start() {
        if (sensor == null) {
            return;
        }
        // SENSOR_DELAY_GAME requests readings faster than the normal UI rate, so onTilt is called
        // often.
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
    }

    /**
     * Stop the sensor.
     */
    public void stop() {
        if (sensor == null) {
            return;
        }
        // Unregisters this listener from every sensor it was registered with.
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        float vx = event.values[0];
        float vy = event.values[1];
        if (listener != null) {
            // The axes are swapped: the y reading is passed as vx and the x reading as vy.
            listener.onTilt(vy, vx);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
