/*
 * Declares an empty deprecated class with no fields or methods.
 */
package com.midadex.videoslide.ads;

@Deprecated
public class ImInterstitialAdUtil {
}
