/*
 * Marker interface with no methods; implementing it adds no behavior.
 */
package com.amazon.device.ads;

interface Identifiable {
}
