// Stand-in for the YouMe voice engine (com.youme.voiceengine), written for this project.
package com.youme.voiceengine;

/**
 * One user joining or leaving a channel.
 */
public class MemberChange {
    public String userID;
}
