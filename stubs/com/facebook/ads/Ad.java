// Stand-in for Facebook Audience Network's Ad interface. Marker type only; no ad code.
package com.facebook.ads;

public interface Ad {
}
