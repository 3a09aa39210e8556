// Stand-in for the YouMe voice engine (com.youme.voiceengine), written for this project.
package com.youme.voiceengine;

/**
 * PCM frames of the local microphone, the mixed output and the remote voices.
 */
public interface YouMeCallBackInterfacePcm {
    void onPcmDataRecord(int channels, int sampleRate, int bitDepth, byte[] data);

    void onPcmDataMix(int channels, int sampleRate, int bitDepth, byte[] data);

    void onPcmDataRemote(int channels, int sampleRate, int bitDepth, byte[] data);
}
