package com.ixdetec.bqmmsdk.emoji.recommend;

import com.ixdetec.bqmmsdk.emojikeyboard.PackageListener;

/**
 * Told when the recommended packages are known and when all of them are downloaded.
 */
public interface PackageCallback extends PackageListener {
}
