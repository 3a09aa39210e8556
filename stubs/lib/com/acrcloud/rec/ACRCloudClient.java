// Stand-in for the ACRCloud recognition SDK (com.acrcloud.rec), written for this project.
package com.acrcloud.rec;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Recognizes recorded audio: recognize() posts the 16-bit PCM buffer to the identify service at
 * the config's host and returns its JSON answer. A failed request answers with an HTTP error status.
 */
public class ACRCloudClient {
    private ACRCloudConfig config;

    public boolean initWithConfig(ACRCloudConfig config) {
        this.config = config;
        return config != null;
    }

    /**
     * Returns the result as JSON text. Blocks while the service answers, so it is called off the
     * main thread.
     */
    public String recognize(byte[] buffer, int bufferLen, int sampleRate, int channels, ACRCloudConfig.RecognizerType type) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://" + config.host + "/v1/identify?sample_rate=" + sampleRate
                    + "&audio_channels=" + channels + "&access_key=" + config.accessKey).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/octet-stream");
            try (OutputStream out = c.getOutputStream()) {
                out.write(buffer, 0, bufferLen);
            }
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                in.transferTo(answer);
            }
            return answer.toString(StandardCharsets.UTF_8.name());
        } catch (Exception e) {
            return "{\"status\":{\"msg\":\"HTTP Error\",\"code\":3000,\"version\":\"1.0\"}}";
        }
    }
}
