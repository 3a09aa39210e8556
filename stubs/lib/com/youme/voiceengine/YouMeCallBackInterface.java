// Stand-in for the YouMe voice engine (com.youme.voiceengine), written for this project.
package com.youme.voiceengine;

/**
 * Engine events: event code, error code, channel id and an event-specific value.
 */
public interface YouMeCallBackInterface {
    void onEvent(int event, int error, String channel, Object param);
}
