// Stand-in for the Google Mobile Ads SDK: a banner size, which the placeholder banner ignores.
package com.google.android.gms.ads;

public class AdSize {
    public AdSize(int width, int height) {
    }
}
