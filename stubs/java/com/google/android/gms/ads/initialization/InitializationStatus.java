// Stand-in for the Google Mobile Ads SDK's InitializationStatus (nothing in the app reads it).
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
