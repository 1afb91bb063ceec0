package com.cynorio.json;

/** The call sign and numeric password issued when a registration completes. */
public class NewCallSignResponse {

    private int newCallSign;
    private int newCallSignPassword;

    public int getNewCallSign() {
        return newCallSign;
    }

    public int getNewCallSignPassword() {
        return newCallSignPassword;
    }
}
