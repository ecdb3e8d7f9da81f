/*
 * Empty public final class; PermissionChecker keeps one instance in a static field.
 */
package com.amazon.device.ads;

public final class SyncLock {
}
