/*
 * Keeps the driver's settings in one private SharedPreferences file named "cynorio", with a typed
 * getter and setter for each key. Every setter uses apply(), so a new value is readable at once
 * but is written to disk later in the background. A getter gives a fixed default when its key was
 * never written: an empty string for most text, null for the company logo, 0 for the company, 1
 * for the parking limit, false for the rating and order-id flags and true for the pickup-time
 * flag.
 */
package com.cynorio;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The driver's stored values: login, registration progress and the settings the server sends in
 * its config packet.
 */
public class Preferences {

    /**
     * Each key is written with only one type here; reading a key with a getter of another type
     * would throw ClassCastException.
     */
    private static final String LOGIN = "login";
    private static final String PASSWORD = "password";
    private static final String DRIVER_UUID = "driver_uuid";
    private static final String DRIVER_REG_PHONE = "driver_reg_phone";
    private static final String REG_COMPANY = "reg_company";
    private static final String REG_COMPANY_LOGO = "reg_company_logo";
    private static final String REG_PHONE_MASK = "reg_phone_mask";
    private static final String CURRENCY = "currency";
    private static final String MAX_ALLOWED_PARKS = "max_allowed_parks";
    private static final String RATING_ENABLED = "rating_enabled";
    private static final String SHOW_ORDER_ID_IN_ARCHIVE = "show_order_id_in_archive";
    private static final String SHOW_PICKUP_TIME = "show_pickup_time";

    private final SharedPreferences preferences;

    public Preferences(Context context) {
        preferences = context.getSharedPreferences("cynorio", Context.MODE_PRIVATE);
    }

    /**
     * Each call opens and applies its own edit, so two setters in a row make two separate writes.
     */
    private void put(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    private void put(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public String getLogin() {
        return preferences.getString(LOGIN, "");
    }

    public void setLogin(String login) {
        put(LOGIN, login);
    }

    public String getPassword() {
        return preferences.getString(PASSWORD, "");
    }

    public void setPassword(String password) {
        put(PASSWORD, password);
    }

    public String getPrefDriverUuid() {
        return preferences.getString(DRIVER_UUID, "");
    }

    public void setPrefDriverUuid(String uuid) {
        put(DRIVER_UUID, uuid);
    }

    public String getPrefDriverRegPhone() {
        return preferences.getString(DRIVER_REG_PHONE, "");
    }

    public void setPrefDriverRegPhone(String phone) {
        put(DRIVER_REG_PHONE, phone);
    }

    /**
     * The three values go into one edit, so they are applied together rather than one at a time.
     */
    public void setRegistrationValues(int companyId, String logo, String phoneMask) {
        preferences.edit().putInt(REG_COMPANY, companyId).putString(REG_COMPANY_LOGO, logo)
                .putString(REG_PHONE_MASK, phoneMask).apply();
    }

    public int getPrefRegCompany() {
        return preferences.getInt(REG_COMPANY, 0);
    }

    public String getPrefRegCompanyLogo() {
        // Unlike the other string getters, this one gives null, not an empty string, when nothing
        // is stored.
        return preferences.getString(REG_COMPANY_LOGO, null);
    }

    public String getPrefRegPhoneMask() {
        return preferences.getString(REG_PHONE_MASK, "");
    }

    public String getCurrency() {
        return preferences.getString(CURRENCY, "");
    }

    public void setCurrency(String currency) {
        put(CURRENCY, currency);
    }

    /**
     * Gives 1 until the config has stored a value.
     */
    public int getMaxAllowedParks() {
        return preferences.getInt(MAX_ALLOWED_PARKS, 1);
    }

    /**
     * Writes the int directly, because the put helpers only take a String or a boolean.
     */
    public void setMaxAllowedParks(int maxAllowedParks) {
        preferences.edit().putInt(MAX_ALLOWED_PARKS, maxAllowedParks).apply();
    }

    public boolean isRatingEnabled() {
        return preferences.getBoolean(RATING_ENABLED, false);
    }

    public void setRatingEnabled(boolean enabled) {
        put(RATING_ENABLED, enabled);
    }

    public boolean showOrderIdInArchive() {
        return preferences.getBoolean(SHOW_ORDER_ID_IN_ARCHIVE, false);
    }

    public void setShowOrderIdInArchive(boolean show) {
        put(SHOW_ORDER_ID_IN_ARCHIVE, show);
    }

    public boolean showPickupTime() {
        // This is the only flag that defaults to true, so pickup time shows until the config turns
        // it off.
        return preferences.getBoolean(SHOW_PICKUP_TIME, true);
    }

    public void setShowPickupTime(boolean show) {
        put(SHOW_PICKUP_TIME, show);
    }
}
