package com.cynorio.json;

/** The referring driver's id; 0 when no driver has the given phone. */
public class RegistrationReferrerResponse {

    private int referrerId;

    public int getReferrerId() {
        return referrerId;
    }
}
