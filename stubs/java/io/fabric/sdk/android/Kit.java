// A plain stand-in for Fabric (io.fabric.sdk.android), which no registry here serves: the kit type Fabric.with takes.
package io.fabric.sdk.android;

public abstract class Kit {
}
