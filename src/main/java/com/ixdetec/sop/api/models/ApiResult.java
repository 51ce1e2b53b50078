package com.ixdetec.sop.api.models;

/**
 * The envelope as the category, banner and callback clients hand it to their ApiCallback.
 */
public class ApiResult<T> extends ApiResponse<T> {
    private static final long serialVersionUID = 1L;
}
