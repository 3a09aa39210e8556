// Stand-in for the ACRCloud recognition SDK (com.acrcloud.rec), written for this project.
package com.acrcloud.rec;

import android.content.Context;

/**
 * Account, listener and recorder settings for ACRCloudClient.
 */
public class ACRCloudConfig {
    public String host;
    public String accessKey;
    public String accessSecret;
    public String hostAuto;
    public String accessKeyAuto;
    public String accessSecretAuto;
    public IACRCloudListener acrcloudListener;
    public Context context;
    public RecorderConfig recorderConfig = new RecorderConfig();

    public enum RecognizerType {
        HUMMING
    }

    public static class RecorderConfig {
        public int channels;
        public int rate;
        public boolean isVolumeCallback;
        public int source;
    }
}
