/* Stand-in for Fabric's Kit (Fabric is not served): a component that Fabric.with starts. */
package io.fabric.sdk.android;

/**
 * Declares none of the abstract methods of Fabric's Kit, such as getIdentifier and getVersion.
 */
public abstract class Kit {
}
