/*
 * Listens to the accelerometer from construction on and calls the callback after seven readings
 * whose change from the previous accepted reading is large enough. Readings less than 50 ms after
 * the last accepted one are dropped. Each accepted reading updates the stored x, y, z values and
 * the time. unregisterSensor stops the listening.
 */
package com.baidu.game.publish.base.operation.view.floatview;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 名称：ShakeDetector</br>
 * 描述：摇一摇检测</br>
 */

public class ShakeDetector implements SensorEventListener {
    /**
     * 上下文
     */
    private Context context;
    /**
     * 系统层支持的传感器服务
     */
    private SensorManager sensorManager;
    /**
     * 加速度传感器
     */
    private Sensor accelerometer;
    /**
     * 触发响应动作
     */
    private ShakeCallback callback;

    private int shakeThreshold = 3000;
    private int minInterval = 50;
    private int shakeCount;
    private long lastUpdateTime;
    private float lastX;
    private float lastY;
    private float lastZ;

    /**
     * 构造函数
     * @param ctx 上下文
     */
    public ShakeDetector(Context ctx, ShakeCallback callback) {
        this.context = ctx;
        this.callback = callback;
        registerSensor();
    }

    /**
     * 注册传感器监听事件
     */
    public final void registerSensor() {
        sensorManager = (SensorManager) context.getSystemService(context.SENSOR_SERVICE);
        // With no sensor service, or with no accelerometer below, the listener is never
        // registered, so the callback never fires.
        if (sensorManager == null) {
            return;
        }
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer != null) {
            //注册事件
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    /**
     *取消监听事件
     */
    public void unregisterSensor() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        long currentTime = System.currentTimeMillis();
        // lastUpdateTime starts at 0, so the first reading always passes, and its change is
        // measured against zeroes.
        long durationTime = currentTime - lastUpdateTime;
        if (durationTime < minInterval) {  //判断两次传感器改变的时间间隔，过滤掉小于minInterval的改变
            return;
        }
        lastUpdateTime = currentTime;
        //获取三个方向x、y、z的加速度值
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        //计算加速度改变的距离
        float dx = x - lastX;
        float dy = y - lastY;
        float dz = z - lastZ;
        lastX = x;
        lastY = y;
        lastZ = z;

        // The change is divided by the fixed minInterval, not by the real gap. A change vector of
        // length 15 gives 15 / 50 * 10000 = 3000, just reaching the threshold, while a length of 5
        // gives 1000.
        double speed = Math.sqrt(dx * dx + dy * dy + dz * dz) / minInterval * 10000;
        //加速度不小于阈值，则判断为摇事件，进行变量++
        if (speed >= shakeThreshold) {
            shakeCount++;
        }
        //变量等于7，摇成功
        if(shakeCount==7){
            // The count never decays, so seven strong readings spread over any length of time
            // trigger a shake. The count goes back to zero whether or not a callback is set.
            if (callback != null) {
                callback.callBack();
            }      shakeCount=0;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
