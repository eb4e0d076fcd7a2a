/*
 * Pairs a verification id with an msisdn verification code; both are set in the constructor and
 * can be replaced through setters, and neither is checked.
 */
package com.evlavik.megadateapp.model;

public class verifyData {
    private String verify_id;
    private String msisdn_verify_code;

    /**
     * Accepts nulls for either argument.
     */
    public verifyData(String verify_id, String msisdn_verify_code) {
        this.verify_id = verify_id;
        this.msisdn_verify_code = msisdn_verify_code;
    }


    public String getVerify_id() {
        return verify_id;
    }

    public void setVerify_id(String verify_id) {
        this.verify_id = verify_id;
    }

    public String getMsisdn_verify_code() {
        return msisdn_verify_code;
    }

    public void setMsisdn_verify_code(String msisdn_verify_code) {
        this.msisdn_verify_code = msisdn_verify_code;
    }


}
