package com.cynorio.json;

/** Registration settings: the companies and the phone mask (X marks a digit). */
public class EmploymentSettings {

    public CompanyInfo[] companyInfo;
    private String phoneMask;

    public String getPhoneMask() {
        return phoneMask;
    }
}
