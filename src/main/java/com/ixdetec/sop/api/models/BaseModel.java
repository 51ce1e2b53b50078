package com.ixdetec.sop.api.models;

import java.io.Serializable;

/**
 * Base of the request forms and the models exchanged with the open API.
 */
public class BaseModel implements Serializable {
    private static final long serialVersionUID = 1L;
}
