/*
 * Stand-in for the VkQuality library (not served): it answers with a recommendation that a run sets,
 * by default one outside 0..2, which the game reads as a GLES recommendation.
 */
package com.google.android.games.vkquality;

import android.content.Context;

public class VKQuality {
    public static int recommendation = -1;

    public VKQuality(Context context) {
    }

    public int StartVkQuality(String dataFilename) {
        return 0;
    }

    public int GetVkQuality() {
        return recommendation;
    }

    public void StopVkQuality() {
    }
}
