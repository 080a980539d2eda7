// Stand-in for the ad network's AdSize, which is not rebuilt here: only the banner size that the app
// asks for.
package com.facebook.ads;

public class AdSize {
    /**
     * Only size here, unlike the library's several.
     */
    public static final AdSize BANNER_HEIGHT_50 = new AdSize(50);

    private final int height;

    private AdSize(int height) {
        this.height = height;
    }

    public int getHeight() {
        return height;
    }
}
