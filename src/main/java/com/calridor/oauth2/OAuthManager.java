/*
 * Keeps the signed-in user and bearer token in private preferences and keeps the in-memory user in
 * step with them. attach must run first: it chooses the API base from Environment.server, stores
 * the activity used for all preferences and requests, and reloads the saved user, which starts a
 * silent token sign-in. Browser login goes through PXLoginWebActivity, which hands the redirect to
 * handleRedirect; the token is checked with RestClient, and on success the returned user is saved
 * and the callback stored by login is told. updateUserInfo posts profile edits and copies them
 * into the saved user only when the server reports success.
 */
package com.calridor.oauth2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.UrlQuerySanitizer;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import app.core.Environment;

import com.calridor.framework.ServerClient;
import com.calridor.webservices.RestClient;
import com.calridor.webservices.RestClientCallback;
import com.calridor.webservices.model.PXUser;
import com.calridor.webservices.model.UserDetailEvent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * OAuth manager
 */
public class OAuthManager {

    /**
     * Built lazily by getInstance, so the user, activity and callback it holds are shared by every
     * caller.
     */
    public static OAuthManager instance;
    private String baseUrl;
    /**
     * Set by attach. Every preferences read or write and every request goes through it, so those
     * methods throw a NullPointerException until attach has run.
     */
    private Activity activity;
    /**
     * Set by login and kept afterwards, so every later sign-in reports to it, including the silent
     * one started from attach.
     */
    private OAuthCallback callback;
    private PXUser user;
    /**
     * Set to true only by a successful sign-in and never set back here, not even by logout. After
     * that, a later attach reloads the user without signing in again.
     */
    private boolean signedIn = false;

    /**
     * All keys below live in this one file, so clearPrefs also removes the location written by
     * saveLocation.
     */
    private String prefsName = "PXPreferences";
    private String userNameKey = "PXUserName";
    private String nameKey = "PXName";
    private String emailKey = "PXUserEmail";
    private String tokenKey = "PXUserToken";
    private String internalKey = "PXUserInternal";
    private String userIdKey = "PXUserID";
    private String genderKey = "PXUserGender";
    private String countryKey = "PXUserCountryCode";
    private String stateKey = "PXUserState";
    private String birthdateKey = "PXUserDateOfBirth";
    private String newsletterKey = "PXUserNewsletter";
    private void clearPrefs(){
        SharedPreferences prefs = activity.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear().apply();
    }
    /**
     * Missing strings load as empty and missing flags load as false, so the user is never built
     * from null values.
     */
    private void loadUser(){
        //load user from local prefs
        SharedPreferences prefs = activity.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        user = new PXUser();
        user.id = prefs.getString(userIdKey, "");
        user.name = prefs.getString(nameKey, "");
        user.username = prefs.getString(userNameKey, "");
        user.email = prefs.getString(emailKey, "");
        user.token = prefs.getString(tokenKey, "");
        user.gender = prefs.getString(genderKey, "");
        user.birthdate = prefs.getString(birthdateKey, "");
        user.country = prefs.getString(countryKey, "");
        user.state = prefs.getString(stateKey, "");
        user.internal = prefs.getBoolean(internalKey, false);
        user.newsletter = prefs.getBoolean(newsletterKey, false);

        // clean local user if token empty
        if (user.getToken().equalsIgnoreCase("")){
            this.user = null;
        }

        // The stored user stays in place while the token is checked in the background. It is
        // replaced by the server's copy only if that check succeeds.
        if(this.user!=null && this.user.getToken()!=null && signedIn == false){
            signInWithToken(this.user.getToken(), true);
        }
    }
    /**
     * apply writes in the background, while the in-memory user is already current, so reads
     * through getUser see the new values at once.
     */
    private void saveUser(){
        SharedPreferences prefs = activity.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(userIdKey, user.id);
        editor.putString(userNameKey, user.username);
        editor.putString(nameKey, user.name);
        editor.putString(emailKey, user.email);
        editor.putString(tokenKey, user.getToken());
        editor.putString(countryKey, user.country);
        editor.putBoolean(internalKey, user.internal);
        editor.putString(genderKey, user.gender);
        editor.putString(birthdateKey, user.birthdate);
        editor.putBoolean(newsletterKey, user.isNewsletter());
        editor.putString(stateKey, user.state);
        editor.apply();
    }



    /**
     * Result of updateUserInfo. Failure covers HTTP errors, replies that can't be parsed and a
     * false status.
     */
    public interface UserInfoCallback{
        public void onSuccess();
        public void onFailure();
    }

    public OAuthManager() {


    }

    public static OAuthManager getInstance() {
        if (instance == null) {
            instance = new OAuthManager();
        }
        return instance;
    }

    /**
     * Call this before anything else and again whenever the activity changes. It returns this for
     * chaining, and each call reloads the user from preferences, replacing the one in memory.
     */
    public OAuthManager attach(Activity activity) {

        if(Environment.server == Environment.Server.STAGING){
            baseUrl = "https://staging-api.editor.example:3000";
        } else if(Environment.server == Environment.Server.ULTRON){
            baseUrl = "https://test-api.editor.example";
        } else {
            baseUrl = "https://api.editor.example";
        }

        this.activity = activity;
        loadUser();
        return this;
    }

    public PXUser getUser() {
        return user;
    }

    /**
     * Call only while isLoggedIn is true, since this reads the user's token and puts it into the
     * page's query string.
     */
    public void openProfile() {
        String urlString = baseUrl.concat("/profile?token=").concat(user.getToken());
        Intent authIntent = new Intent(Intent.ACTION_VIEW);
        authIntent.setData(Uri.parse(ServerClient.serverUrl(urlString)));
        activity.startActivity(authIntent);

    }


    /**
     * Needs a non-null user. Complete means gender and birthdate are both non-empty; name, country
     * and state are not checked.
     */
    public boolean isProfileComplete() {

        // check profile is complete
        if(user.gender == null || user.gender.isEmpty()){
            return false;
        }
        if (user.birthdate == null || user.birthdate.isEmpty()) {
            return false;
        }

        return true;
    }

    /**
     * True only for a non-null user whose token has at least one character.
     */
    public boolean isLoggedIn() {

        if (user != null && user.getToken() != null && user.getToken().length() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Clears the whole preferences file, so the saved country and state go too.
     */
    public void logout(){
        clearPrefs();
        this.user = null;
    }

    /**
     * Reads preferences rather than the user object, so it shows what saveLocation wrote even with
     * nobody signed in. It returns an empty string when nothing is stored.
     */
    public String getCountryCode()
    {
        // load from prefs
        SharedPreferences prefs = activity.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return prefs.getString(countryKey, "");
    }
    public String getState()
    {
        // load from prefs
        SharedPreferences prefs = activity.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return prefs.getString(stateKey, "");
    }

    /**
     * The callback is kept for the token sign-in that follows the browser redirect. The intent is
     * built on the attached activity but started from openActivity.
     */
    public void login(Activity openActivity, OAuthCallback callback)
    {
        this.callback = callback;
        // open up the login activity, which calls login in the browser
        Intent loginIntent = new Intent(activity, PXLoginWebActivity.class);
        openActivity.startActivity(loginIntent);
    }

    /**
     * A null URL is ignored. Otherwise the token query parameter is read and used for a non-silent
     * sign-in.
     */
    public void handleRedirect(String urlString){
        if(urlString == null ){
            return;
        }
        UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(urlString);

        String token = sanitizer.getValue("token");
        signInWithToken(token, false);


    }
    /**
     * silent is passed straight to getUserInfo: attach uses true and redirects use false.
     */
    public void signInWithToken(final String token, boolean silent) {

        String msg = "Signing in...";

        RestClientCallback restCallback = new RestClientCallback() {
            @Override
            public void onSuccess(Object value) {
                signedIn = true;
                OAuthManager.this.user = ((UserDetailEvent)value).getUser();
                // The token is taken from the argument and stored on the user, so that saveUser
                // keeps the token that was just checked.
                OAuthManager.this.user.setToken(token);
                saveUser();

                if(callback!= null){
                    callback.onSuccess();
                }
            }
            @Override
            public void onFailed(String error) {
                // Both kinds of failure end in the same onFailure, and the stored user and
                // signedIn are left as they were.
                if(callback!= null){
                    callback.onFailure();
                }
            }

            @Override
            public void onExceptionError(String error) {
                if(callback!= null){
                    callback.onFailure();
                }
            }
        };

        RestClient client = new RestClient(activity, msg, restCallback);
        client.setBearerAuth(token);
        client.getUserInfo(silent);


    }



    /**
     * Sends the new profile as a form POST, with the current token as bearer auth.
     */
    public void updateUserInfo(final PXUser newInfo, final UserInfoCallback userInfoCallback) {


        if(!Environment.release) {
            OAuthDebug.trace();
        }

        final Map<String,String> params = new HashMap<String,String>();

        params.put("name", newInfo.name);
        params.put("gender", newInfo.gender);
        params.put("country", newInfo.country);
        params.put("state", newInfo.state);
        params.put("birthdate", newInfo.birthdate);
        // The newsletter flag is sent as a string, for example true becomes "1".
        params.put("newsletter", newInfo.isNewsletter() ? "1" : "0");

        String urlString = "/api/user/info";

        // Instantiate the RequestQueue.
        RequestQueue queue = Volley.newRequestQueue(activity);
        String url = ServerClient.serverUrl(baseUrl + urlString);

        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {


                        saveUser();

                        try {
                            // The reply must be JSON with a boolean status. A missing key or text
                            // that is not JSON throws and is reported as failure. The in-memory
                            // user is changed and saved only when status is true.
                            JSONObject json = new JSONObject(response);
                            boolean success = json.getBoolean("status");
                            if (success) {
                                user.name = newInfo.name;
                                user.gender = newInfo.gender;
                                user.country = newInfo.country;
                                user.state = newInfo.state;
                                user.birthdate = newInfo.birthdate;
                                user.newsletter = newInfo.newsletter;
                                saveUser();
                                userInfoCallback.onSuccess();
                            }else{
                                userInfoCallback.onFailure();
                            }
                        }catch (Exception e){
                            userInfoCallback.onFailure();
                        }



                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                userInfoCallback.onFailure();
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                // Volley asks for the headers when it sends the request, so the token is read at
                // that moment, not when updateUserInfo was called.
                headers.put("Authorization", "Bearer "+user.getToken());
                return headers;
            }

            @Override
            protected Map<String,String> getParams() {
                // Volley encodes these pairs as the request body, which matches the form content
                // type below.
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };

        // Add the request to the RequestQueue.
        queue.add(stringRequest);




    }


    public void saveLocation(String country, String state) {
        SharedPreferences prefs = activity.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(countryKey, country);
        editor.putString(stateKey, state);
        // commit writes at once, unlike the apply used elsewhere. The in-memory user's country and
        // state are not changed, but getCountryCode and getState return the new values.
        editor.commit();
    }


}
