/*
 * Runs one-second timers by key and hands their ticks to a Handler, so listener callbacks run on
 * the thread whose Looper created the helper. start resets the count, then startTimer schedules a
 * CountdownTask that posts the key every second. onTick reports the count and stops that key's
 * timer once maxCount is reached. count, maxCount and listener are single fields shared by every
 * key, so each start call replaces them for all running timers.
 */
package tv.telnevia.lark.util;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class CountdownHelper {

    private HashMap<String, Timer> timers = new HashMap<>();
    private int maxCount;
    private int count;
    private CountdownListener listener;

    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so the helper must
     * be created on a thread that has one.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            onTick((String) msg.obj);
        }
    };

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        stopAll();
    }

    private boolean startTimer(String key) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        if (timers.containsKey(key)) {
            stopTimer(key);
        }
        Timer timer = new Timer();
        CountdownTask task = new CountdownTask(key);
        // Delay 0 makes the first tick, with count 0, arrive at once, so with maxCount 3 onFinish
        // comes about three seconds after start.
        timer.schedule(task, 0, 1000);
        timers.put(key, timer);
        return true;
    }

    public boolean stopTimer(String key) {
        // Returns true only for a non-empty key that has a timer; cancelling it stops further
        // ticks from that timer.
        if (!(TextUtils.isEmpty(key) || !timers.containsKey(key))) {
            Timer timer = timers.get(key);
            if (timer != null) {
                timer.cancel();
            }
            timers.remove(key);
            return true;
        }
        return false;
    }

    public void stopAll() {
        Collection<Timer> values = timers.values();
        for (Timer timer : values) {
            if (timer != null)
                timer.cancel();
        }
        timers.clear();
    }

    public void start(String key, int maxCount, CountdownListener listener) {
        this.maxCount = maxCount;
        this.listener = listener;
        count = 0;
        startTimer(key);
    }

    /**
     * Every tick reports the current count through onTick. With maxCount 3 this gives 0, 1, 2
     * and 3. At 3 the timer stops and onFinish receives 3.
     */
    private void onTick(String key) {
        if (listener != null) {
            listener.onTick(count);
        }
        if (count >= maxCount) {
            stopTimer(key);
            if (listener != null) {
                listener.onFinish(maxCount);
            }
        } else {
            count++;
        }
    }

    public void removeTimer(String key) {
        stopTimer(key);
    }

    private final class CountdownTask extends TimerTask {

        private String key;

        public CountdownTask(String key) {
            this.key = key;
        }

        @Override
        public void run() {
            handler.sendMessage(Message.obtain(handler, 1, key));
        }
    }

    public interface CountdownListener {
        void onTick(int count);

        void onFinish(int count);
    }
}
