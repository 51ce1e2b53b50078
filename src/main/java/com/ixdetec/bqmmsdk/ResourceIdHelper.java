package com.ixdetec.bqmmsdk;

import com.ixdetec.bqmmsdk.resourceutil.ResourceUtils;

/**
 * Another generation's name for ResourceUtils.
 */
public class ResourceIdHelper extends ResourceUtils {
}
