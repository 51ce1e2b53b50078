/*
 * Names OnTopPageChangedListener in this package without adding members.
 */
package com.ixdetec.bqmmsdk.view.emojikeyboard;

import com.ixdetec.bqmmsdk.emojikeyboard.OnTopPageChangedListener;

public interface TopPageChangedListener extends OnTopPageChangedListener {
}
