/*
 * Keeps controllers in the order they were added and forwards each lifecycle call to every one of
 * them in that order. The host activity must call these methods itself.
 */
package tv.telnevia.lark.common;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the host activity's lifecycle on to its controllers.
 */
public class ActivityHelper {
    private final List<BaseController> listeners = new ArrayList<>();

    /**
     * No duplicate check is made: a controller added twice gets every callback twice.
     */
    public void addListener(BaseController listener) {
        listeners.add(listener);
    }

    public void start() {
        for (BaseController listener : listeners) listener.onStart();
    }

    public void resume() {
        for (BaseController listener : listeners) listener.onResume();
    }

    public void pause() {
        for (BaseController listener : listeners) listener.onPause();
    }

    public void stop() {
        for (BaseController listener : listeners) listener.onStop();
    }

    public void destroy() {
        for (BaseController listener : listeners) listener.onDestroy();
    }

    public void clear() {
        // Drops the controllers without calling onDestroy, so call destroy first if they need it.
        listeners.clear();
    }
}
