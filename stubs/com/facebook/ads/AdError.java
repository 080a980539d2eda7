// Stand-in for the ad network's AdError, which is not rebuilt here: carries no error, as no ad loads.
package com.facebook.ads;

/**
 * Holds nothing here, unlike the library's AdError with its code and message.
 */
public class AdError {
}
