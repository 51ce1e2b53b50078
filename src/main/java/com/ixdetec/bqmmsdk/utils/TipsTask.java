package com.ixdetec.bqmmsdk.utils;

/**
 * A tip that a forced update check hands to its observers.
 */
public class TipsTask {
}
