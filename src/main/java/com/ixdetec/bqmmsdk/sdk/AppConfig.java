package com.ixdetec.bqmmsdk.sdk;

/**
 * The older name of SdkConfig; the request builders of that generation read the same settings.
 */
public class AppConfig extends SdkConfig {
}
