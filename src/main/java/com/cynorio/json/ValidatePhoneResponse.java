package com.cynorio.json;

/**
 * Answer to a registration step (code check, name): answer code 0 means accepted, 1 a wrong or
 * empty value, 2 an unknown registration.
 */
public class ValidatePhoneResponse {

    private int answerCode;
    private String uuid;

    public int getAnswerCode() {
        return answerCode;
    }

    public String getUuid() {
        return uuid;
    }
}
