/*
 * Shared ad unit state: the event listener and a load-retry counter that drives the backoff
 * delays.
 */
package hct.color.ads;

public class AdUnitBase {
    protected AdEventListener listener;
    protected int retryCount;
}
