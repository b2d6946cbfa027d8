/*
 * Detects a shake from accelerometer events. Each event counts as active when its squared
 * magnitude, gravity included, exceeds the squared threshold. Samples go into a time-ordered
 * linked list whose nodes are reused from a free list. Samples older than 0.6 s are trimmed from
 * the front while at least four remain. The listener fires when the kept samples span at least 0.5
 * s and at least about three quarters of them are active; the window is then cleared. start
 * registers for events and stop unregisters.
 */
package com.selnotro.atwork.helper;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class ShakeDetector implements SensorEventListener {
    /**
     * Compared as 13 × 13 = 169 against x² + y² + z². A device at rest reads about 9.8² ≈ 96 and
     * so is not active.
     */
    private int threshold = 13;

    private final ShakeWindow window = new ShakeWindow();
    private final ShakeListener listener;
    private SensorManager sensorManager;
    private Sensor sensor;

    public ShakeDetector(ShakeListener listener) {
        this.listener = listener;
    }

    /**
     * Clears the window on every call but registers only when not already registered. The rate
     * argument 0 is SENSOR_DELAY_FASTEST. Returns false when the device has no accelerometer.
     */
    public boolean start(SensorManager sensorManager) {
        boolean success = true;

        window.clear();
        if (sensor == null) {
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (sensor != null) {
                this.sensorManager = sensorManager;
                sensorManager.registerListener(this, sensor, 0);
            }
            if (sensor == null) {
                success = false;
            }
        }

        return success;
    }

    /**
     * Does nothing if start never registered, so repeated calls are harmless.
     */
    public void stop() {
        if (sensor != null) {
            sensorManager.unregisterListener(this, sensor);
            sensorManager = null;
            sensor = null;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        boolean isShake = isShake(event);
        long timestamp = event.timestamp;

        window.addSample(timestamp, isShake);
        if (window.isShakeDetected()) {
            // Clearing after firing means the same samples cannot trigger a second shake.
            window.clear();
            listener.onShake();
        }
    }

    private boolean isShake(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];

        // squared magnitude, compared against the squared threshold
        double forceIncGravity = x * x + y * y + z * z;

        return forceIncGravity > (threshold * threshold);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    static class SampleNode {
        long timestamp;

        boolean active;

        SampleNode next;
    }

    /**
     * Keeps recycled nodes in a singly linked stack, so that events at the fastest sensor rate do
     * not allocate a new node each time.
     */
    static class NodePool {
        private com.selnotro.atwork.helper.ShakeDetector.SampleNode pool;

        com.selnotro.atwork.helper.ShakeDetector.SampleNode obtain() {
            com.selnotro.atwork.helper.ShakeDetector.SampleNode node = pool;
            if (node == null) {
                node = new com.selnotro.atwork.helper.ShakeDetector.SampleNode();
            } else {
                pool = node.next;
            }
            return node;
        }

        void recycle(com.selnotro.atwork.helper.ShakeDetector.SampleNode node) {
            node.next = pool;
            pool = node;
        }
    }

    static class ShakeWindow {
        private com.selnotro.atwork.helper.ShakeDetector.SampleNode head;
        private com.selnotro.atwork.helper.ShakeDetector.SampleNode tail;
        private int activeCount;
        private int count;
        private final com.selnotro.atwork.helper.ShakeDetector.NodePool nodePool = new com.selnotro.atwork.helper.ShakeDetector.NodePool();

        void addSample(long timestamp, boolean isActive) {
            // Sensor timestamps are in nanoseconds, so 600000000 is 0.6 s before the new sample.
            trimOld(timestamp - 600000000);

            com.selnotro.atwork.helper.ShakeDetector.SampleNode node = nodePool.obtain();
            node.timestamp = timestamp;
            node.active = isActive;
            node.next = null;

            if (tail != null) {
                tail.next = node;
            }
            tail = node;
            if (head == null) {
                head = node;
            }

            count++;

            if (isActive) {
                activeCount++;
            }
        }

        void clear() {
            while (head != null) {
                com.selnotro.atwork.helper.ShakeDetector.SampleNode node = head;
                head = node.next;
                nodePool.recycle(node);
            }
            tail = null;
            count = 0;
            activeCount = 0;
        }

        void trimOld(long limit) {
            // Stops at three remaining samples, so a sparse stream still keeps enough history to
            // measure a span.
            while (count >= 4 && head != null && limit - head.timestamp > 0) {
                com.selnotro.atwork.helper.ShakeDetector.SampleNode node = head;
                if (node.active) {
                    activeCount--;
                }
                count--;

                head = node.next;
                if (head == null) {
                    tail = null;
                }
                nodePool.recycle(node);
            }
        }

        /**
         * Needs a span of 500000000 ns, or 0.5 s. The active threshold is count/2 + count/4 with
         * each part rounded down; for 10 samples that is 5 + 2 = 7 active.
         */
        boolean isShakeDetected() {
            return tail != null && head != null
                    && tail.timestamp - head.timestamp >= 500000000
                    && activeCount >= (count >> 1) + (count >> 2);
        }
    }

    public interface ShakeListener {

        void onShake();
    }
}
