package com.ixdetec.bqmmsdk.resourceutil.strings;

import com.ixdetec.bqmmsdk.resourceutil.StringIds;

/**
 * The string table under the name the later engine's screens use.
 */
public class StringKeys extends StringIds {
}
