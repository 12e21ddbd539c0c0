// A small replacement of Spotlight (com.takusemba.spotlight), which no registry here serves.
package com.takusemba.spotlight;

public interface OnSpotlightStartedListener {
    void onStarted();
}
