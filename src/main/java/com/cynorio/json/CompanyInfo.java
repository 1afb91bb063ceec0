package com.cynorio.json;

/** A taxi company a new driver can join. */
public class CompanyInfo {

    private int companyId;
    private String companyName;
    private String companyLogo;

    public int getCompanyId() {
        return companyId;
    }

    public String getCompanyName() {
        return companyName;
    }

    /** URL of the company's logo. */
    public String getCompanyLogo() {
        return companyLogo;
    }
}
