/*
 * Adds nothing to PackageListener and only names it in this package.
 */
package com.ixdetec.bqmmsdk.ui.keyboard;

import com.ixdetec.bqmmsdk.emojikeyboard.PackageListener;

public interface PackageDataListener extends PackageListener {
}
