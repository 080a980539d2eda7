// Stand-in for the ad network's banner view, which is not rebuilt here: an empty layout that never
// loads an ad.
package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

public class AdView extends LinearLayout {
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    /**
     * Empty here; the library requests and shows a banner.
     */
    public void loadAd() {
    }

    public void destroy() {
    }
}
