// Stand-in for the ad network's Ad type, which is not rebuilt here: a plain interface that lets the
// app compile and run.
package com.facebook.ads;

public interface Ad {
}
