/*
 * Wraps a list of billing entries; the list is stored by reference as passed, not copied.
 */
package com.evlavik.megadateapp.model;

import java.util.List;

public class billingResponse {

    private List<billing> billing;

    public List<billing> getBilling() {
        return billing;
    }

    public void setBilling(List<billing> billing) {
        this.billing = billing;
    }

    public billingResponse(List<billing> billing) {
        this.billing = billing;
    }
}
