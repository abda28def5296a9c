/*
 * Runnable base that gives each discovery job the listener to report boxes to.
 */
package discovery

abstract class DiscoveryTask(protected val listener: DiscoveryManager.BoxDiscoveryListener) : Runnable
