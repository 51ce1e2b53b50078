package com.ixdetec.sop.api.models;

/**
 * The envelope as the signed service client hands it on: the status becomes the error code
 * (0 on success), the error text the message.
 */
public class ApiResponseObject<T> extends ApiResponse<T> {
    private static final long serialVersionUID = 1L;

    public ApiResponseObject(ResponseStatus status, String error) {
        this(status, error, null);
    }

    public ApiResponseObject(ResponseStatus status, String error, T data) {
        setCode(status.getCode());
        setMessage(error);
        setData(data);
    }

    public Integer getErrorCode() {
        return getCode();
    }
}
