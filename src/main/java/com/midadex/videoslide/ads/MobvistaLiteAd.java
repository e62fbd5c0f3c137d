/*
 * Deprecated empty class with no fields, constructors or methods declared.
 */
package com.midadex.videoslide.ads;

@Deprecated
public class MobvistaLiteAd {
}
