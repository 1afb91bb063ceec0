package com.cynorio.json;

/** The id of a registration in progress, issued with the SMS code. */
public class RegistrationUuid {

    private String uuid;

    public String getUuid() {
        return uuid;
    }
}
