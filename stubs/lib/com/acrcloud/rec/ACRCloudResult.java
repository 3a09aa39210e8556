// Stand-in for the ACRCloud recognition SDK (com.acrcloud.rec), written for this project.
package com.acrcloud.rec;

/**
 * A recognition result with its audio.
 */
public class ACRCloudResult {
}
