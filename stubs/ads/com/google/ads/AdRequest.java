// Stand-in for the ad SDK's ad request (see AdView): carries nothing.
package com.google.ads;

public class AdRequest {
}
