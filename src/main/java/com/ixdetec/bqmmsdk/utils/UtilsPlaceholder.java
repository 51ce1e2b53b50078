/*
 * Declares a final class with no members in the utils package.
 */
package com.ixdetec.bqmmsdk.utils;

public final class UtilsPlaceholder {
}
