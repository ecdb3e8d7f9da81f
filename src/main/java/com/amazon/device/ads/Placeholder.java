/*
 * Empty final class with no fields, members or behavior of its own.
 */
package com.amazon.device.ads;

final class Placeholder {
}
