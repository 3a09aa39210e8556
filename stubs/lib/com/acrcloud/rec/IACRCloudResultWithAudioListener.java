// Stand-in for the ACRCloud recognition SDK (com.acrcloud.rec), written for this project.
package com.acrcloud.rec;

public interface IACRCloudResultWithAudioListener {
    void onResult(ACRCloudResult result);
}
