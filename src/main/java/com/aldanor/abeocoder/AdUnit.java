package com.aldanor.abeocoder;

/**
 * Immutable pairing of a drawable resource id with the link opened when that ad is tapped.
 */
public class AdUnit {
    
    public final int resourceId;
    public final String url;
    
    public AdUnit(String url, int resourceId) {
        this.url = url;
        this.resourceId = resourceId;
    }
}
