/*
 * Outcome a DeleteTask carries for a package removal; one value.
 */
package com.ixdetec.bqmmsdk.utils;

public enum DeleteState {
    SUCCESS
}
