/*
 * An empty final class that declares no fields or methods.
 */
package com.ixdetec.bqmmsdk.utils;

public final class PlaceholderHolder {
}
