package com.ixdetec.sop.api.models;

/**
 * The envelope as the request client's parser returns it, before the data is read into a model.
 */
public class ApiResponse2 extends ApiResponse<Object> {
    private static final long serialVersionUID = 1L;
}
