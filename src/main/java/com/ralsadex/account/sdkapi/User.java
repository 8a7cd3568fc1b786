/*
 * Serializable account record with public final fields, converted to and from JSON under fixed
 * keys. fromJson reads every field with opt methods, so missing keys fall back to defaults.
 * toString writes the fields back as a JSON object; Token stores that string in its bundle and
 * later reads it back through fromJson. The FROM_TYPE constants list int values for
 * accountFromType, and nothing here checks that a stored value is one of them.
 */
package com.ralsadex.account.sdkapi;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * the user object.
 *
 */
public class User implements Serializable {

    /**
     * account from type value 0.
     */
    public static final int FROM_TYPE_0 = 0;

    /**
     * account from type value 1.
     */
    public static final int FROM_TYPE_1 = 1;

    /**
     * account from type value 2.
     */
    public static final int FROM_TYPE_2 = 2;

    /**
     * account from type value 3.
     */
    public static final int FROM_TYPE_3 = 3;

    /**
     * account from type value 4.
     */
    public static final int FROM_TYPE_4 = 4;

    /**
     * account from type value 5.
     */
    public static final int FROM_TYPE_5 = 5;

    /**
     * account from type value 6.
     */
    public static final int FROM_TYPE_6 = 6;

    /**
     * account from type value 7.
     */
    public static final int FROM_TYPE_7 = 7;

    /**
     * serial version uid.
     */
    private static final long serialVersionUID = 1L;

    /**
     * the account name json key.
     */
    private static final String KEY_ACCOUNT_NAME = "account_name";

    /**
     * the account from type json key.
     */
    private static final String KEY_ACCOUNT_FROM_TYPE = "account_from_type";

    /**
     * the email json key.
     */
    private static final String KEY_EMAIL = "email";

    /**
     * the phone json key.
     */
    private static final String KEY_PHONE = "phone";

    /**
     * the user has been activated.
     */
    private static final String KEY_ACTIVATED = "activated";

    /**
     * the user header icon url.
     */
    private static final String KEY_HEAD_ICON = "headIcon";

    /**
     * the user nickname.
     */
    private static final String KEY_NICK_NAME = "nickName";

    /**
     * the account name.
     */
    public final String accountName;

    /**
     * the account from type.
     */
    public final int accountFromType;

    /**
     * the user email address.
     */
    public final String email;

    /**
     * the phone number.
     */
    public final String phone;

    /**
     * the user has been activated.
     */
    public final boolean activated;

    /**
     * the user header icon url.
     */
    public final String headIcon;

    /**
     * the user nickname.
     */
    public final String nickName;

    /**
     * constructor method.
     *
     * @param accountName the account name.
     * @param accountFromType the account type.
     * @param email   the user's email address.
     * @param phone   the user's phone number.
     * @param activated has the user been activated.
     * @param headIcon  the user header icon url.
     * @param nickName  the user nick name.
     */
    public User(String accountName, int accountFromType, String email, String phone, boolean activated, String headIcon, String nickName) {
        // Values are stored as given with no checks, and any string may be null.
        this.accountName = accountName;
        this.accountFromType = accountFromType;
        this.email = email;
        this.phone = phone;
        this.activated = activated;
        this.headIcon = headIcon;
        this.nickName = nickName;
    }

    /**
     * method to get an user object according to a json object.
     *
     * @param json the user json information.
     * @return the created User object.
     */
    static User fromJson(JSONObject json) {
        // Missing keys give defaults: optString returns an empty string rather than null,
        // optBoolean returns false and optInt returns 0, which equals FROM_TYPE_0. So a user read
        // from JSON without account_name has an empty accountName, which Token.isInvalid treats as
        // invalid.
        String accountName = json.optString(KEY_ACCOUNT_NAME);
        String email = json.optString(KEY_EMAIL);
        String phone = json.optString(KEY_PHONE);
        boolean activated = json.optBoolean(KEY_ACTIVATED);
        int accountFromType = json.optInt(KEY_ACCOUNT_FROM_TYPE);
        String headIcon = json.optString(KEY_HEAD_ICON);
        String nickName = json.optString(KEY_NICK_NAME);

        return new User(accountName, accountFromType, email, phone, activated, headIcon, nickName);
    }

    /**
     * the user's json string.
     *
     * @return string of this user object.
     */
    @Override
    public String toString() {
        // put with a null value removes that key, so null string fields are left out of the
        // output. Example: a User with a null email yields JSON without email, and fromJson then
        // gives email as an empty string. If put throws, the result falls back to an empty JSON
        // object.
        String ret = "{}";

        JSONObject tmp = new JSONObject();
        try {
            tmp.put(KEY_ACCOUNT_NAME, accountName);
            tmp.put(KEY_EMAIL, email);
            tmp.put(KEY_PHONE, phone);
            tmp.put(KEY_ACTIVATED, activated);
            tmp.put(KEY_ACCOUNT_FROM_TYPE, accountFromType);
            tmp.put(KEY_HEAD_ICON, headIcon);
            tmp.put(KEY_NICK_NAME, nickName);
            ret = tmp.toString();
        } catch (JSONException e) {
            ret = "{}";
        }

        return ret;
    }

}
