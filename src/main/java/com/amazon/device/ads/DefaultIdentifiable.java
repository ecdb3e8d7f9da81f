/*
 * Empty, instantiable implementation of the Identifiable marker interface, with no members.
 */
package com.amazon.device.ads;

public final class DefaultIdentifiable implements Identifiable {
}
