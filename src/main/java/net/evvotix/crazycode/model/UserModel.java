/*
 * Keeps one process-wide user record (auth flag, phone and user id) that is backed by shared
 * preferences. getUserInfo builds it lazily from the saved keys. Every setter commits its value
 * synchronously before setting the field, so the cache and the storage stay in step.
 */
package net.evvotix.crazycode.model;

import net.evvotix.crazycode.RuntimeContext;

public class UserModel {
    private static UserModel userModel;
    public int is_auth;
    public String userid;
    public String phone;


    public String getUserId() {
        return userid;
    }

    public void setUserId(String userId) {
        RuntimeContext.getSharedPreferences().edit().putString("user_id",userId).commit();
        this.userid = userId;
    }

    /**
     * This runs on the first call, or after clearData or clearStaticData. It reads the keys with
     * defaults of empty string and 0, and the setters it calls write those same values back.
     */
    public static UserModel getUserInfo(){
        if(userModel == null){
            userModel = new UserModel();
            userModel.setPhone(RuntimeContext.getSharedPreferences().getString("user_phone_number",""));
            userModel.setIs_auth(RuntimeContext.getSharedPreferences().getInt("user_is_auth",0));
            userModel.setUserId(RuntimeContext.getSharedPreferences().getString("user_id",""));
        }
        return userModel;
    }

    /**
     * A null argument returns the current singleton unchanged; otherwise each field is copied
     * through its setter, so all three values are also persisted.
     */
    public static UserModel init(final UserModel userModel){
        getUserInfo();
        if(userModel != null){
            UserModel.userModel.setIs_auth(userModel.getIs_auth());
            UserModel.userModel.setPhone(userModel.getPhone());
            UserModel.userModel.setUserId(userModel.getUserId());
        }

        return UserModel.userModel;
    }

    public int getIs_auth() {
        return is_auth;
    }

    public void setIs_auth(int is_auth) {
        RuntimeContext.getSharedPreferences().edit().putInt("user_is_auth",is_auth).commit();
        this.is_auth = is_auth;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        RuntimeContext.getSharedPreferences().edit().putString("user_phone_number",phone).commit();
        this.phone = phone;
    }

    public void clearData(){
        // Clears every key in these preferences, including the cookie and session keys that
        // CookieManager writes there.
        RuntimeContext.getSharedPreferences().edit().clear().commit();
        userModel = null;
    }

    public void clearStaticData(){
        userModel = null;
    }



}
