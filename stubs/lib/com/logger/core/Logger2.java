// Stand-in for the logging library com.logger.core, which no registry serves: hands each line on to android.util.Log.
package com.logger.core;

import android.util.Log;

public class Logger2 {
    private final String tag;

    private Logger2(String tag) {
        this.tag = tag;
    }

    public static Logger2 tag(String tag) {
        return new Logger2(tag);
    }

    public void d(String message) {
        Log.d(tag, message);
    }

    public void v(String message) {
        Log.v(tag, message);
    }

    public void i(String message) {
        Log.i(tag, message);
    }
}
