/*
 * Carries the list of emoticon codes that EmoticonQuery sends in a batch lookup; the setter keeps
 * the list reference it is given.
 */
package com.ixdetec.sop.api.models.open.forms;

import com.ixdetec.sop.api.models.BaseModel;

import java.util.List;

public class BatchQueryRequest extends BaseModel {
    private static final long serialVersionUID = -1247151750623957626L;
    private List<String> codes;

    public List<String> getCodes() {
        return codes;
    }

    public void setCodes(List<String> codes) {
        this.codes = codes;
    }
}
