// Stand-in for the ACRCloud recognition SDK (com.acrcloud.rec), written for this project.
package com.acrcloud.rec;

/**
 * Recognizes recorded audio. This stand-in has no recognition service: every buffer comes back
 * as "no result".
 */
public class ACRCloudClient {
    public boolean initWithConfig(ACRCloudConfig config) {
        return config != null;
    }

    /**
     * Returns the result as JSON text.
     */
    public String recognize(byte[] buffer, int bufferLen, int sampleRate, int channels, ACRCloudConfig.RecognizerType type) {
        return "{\"status\":{\"msg\":\"No result\",\"code\":1001,\"version\":\"1.0\"}}";
    }
}
