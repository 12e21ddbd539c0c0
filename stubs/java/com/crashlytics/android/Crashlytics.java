// A plain stand-in for Crashlytics (com.crashlytics.android), which no registry here serves: a kit that does nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
