/*
 * Fetches a token and token secret silently through Android's AccountManager and reports them once
 * to a Callback. start picks one of two background tasks by tokenApiType. Each task checks that an
 * authenticator for its account type is installed and takes the first account of that type. It
 * then builds an options Bundle, using the secured form when the account has the "secure" feature
 * and the network is neither none nor STB, and calls getAuthToken. AuthCallback turns the returned
 * Bundle into a result code, token, secret and extras. Every path ends in deliverResult.
 */
package com.lanretix.market.alml.lib;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class AccountManagerAccessorSilent
{
  /**
   * Built once in the constructor and shared by both tasks, so every getAuthToken answer for this
   * instance arrives in the same handler.
   */
  AccountManagerCallback<Bundle> authCallback;
  Context context;
  String consumerKey;
  String consumerSecret;
  /**
   * Cleared by deliverResult after its first use, which makes each instance single-shot.
   */
  private Callback callback;
  ApiUtil.TokenApiType tokenApiType;

  AccountManagerAccessorSilent(Context context, String consumerKey, String consumerSecret, ApiUtil.TokenApiType tokenApiType, Callback callback)
  {
    this.context = context;
    this.consumerKey = consumerKey;
    this.consumerSecret = consumerSecret;
    this.tokenApiType = tokenApiType;
    this.callback = callback;
    authCallback = new AuthCallback(this);
  }

  /**
   * Asks for the au token for GET_AU_TOKEN and for the auone token otherwise, off the main thread.
   */
  void start(boolean refresh)
  {
    // Every other type, such as GET_OPEN_ID, also runs AuoneTokenTask, where findAccount returns
    // null and the result is -40.
    if (tokenApiType == ApiUtil.TokenApiType.GET_AU_TOKEN)
      new AuTokenTask(this, refresh).execute();
    else
      new AuoneTokenTask(this, refresh).execute();
  }

  /**
   * Only GET_AUONE_TOKEN and GET_AU_TOKEN map to an account type; any other type returns null.
   * When several accounts exist, the first one in the array AccountManager returns is used.
   */
  final Account findAccount(ApiUtil.TokenApiType type)
  {
    AccountManager accountManager = AccountManager.get(context);
    String accountType;
    switch (type)
    {
    case GET_AUONE_TOKEN:
      accountType = "com.lanretix.ast.auoneid";
      break;
    case GET_AU_TOKEN:
      accountType = "com.lanretix.ast.au";
      break;
    default:
      return null;
    }
    Account[] accounts = accountManager.getAccountsByType(accountType);
    if ((accounts != null) && (accounts.length != 0))
      return accounts[0];
    return null;
  }

  /**
   * Forwards only while a callback is held and then drops it, so a second call does nothing, for
   * example from calling start again.
   */
  public void deliverResult(int resultCode, String token, String tokenSecret, Map<String, Object> extras)
  {
    Callback target = callback;
    if (target != null)
      target.onResult(resultCode, token, tokenSecret, extras);
    callback = null;
  }

  public static abstract interface Callback
  {
    public abstract void onResult(int resultCode, String token, String tokenSecret, Map<String, Object> extras);
  }

  static class AuthCallback
    implements AccountManagerCallback<Bundle>
  {
    AccountManagerAccessorSilent owner;

    AuthCallback(AccountManagerAccessorSilent owner)
    {
      this.owner = owner;
    }

    public void run(AccountManagerFuture<Bundle> future)
    {
      try
      {
        // getResult can throw the three exceptions caught below; each of them ends in -99.
        Bundle bundle = future.getResult();
        String accessToken = bundle.getString("accesstoken");
        String accessTokenSecret = bundle.getString("accesstoken_secret");
        // Both values must be non-empty; a token without a secret falls through to the intent and
        // error checks.
        if ((!TextUtils.isEmpty(accessToken)) && (!TextUtils.isEmpty(accessTokenSecret)))
        {
          owner.deliverResult(0, accessToken, accessTokenSecret, null);
          return;
        }
        // The authenticator returned an intent instead of a token, because getAuthToken was called
        // without failure notification. It is passed on under "intent" with result -4, so the
        // caller can launch it.
        Intent intent = bundle.getParcelable("intent");
        if (intent != null)
        {
          HashMap<String, Object> extras = new HashMap<String, Object>();
          extras.put("intent", intent);
          owner.deliverResult(-4, null, null, extras);
          return;
        }
        if (bundle.containsKey("errorCode"))
        {
          // The code is made positive before mapping. For example, -3094 becomes 3094, which maps
          // to -3. The -41 default applies only if the value under the key is not an int; 41 is
          // not in the table, so it maps to -99.
          int errorCode = Math.abs(bundle.getInt("errorCode", -41));
          HashMap<String, Object> extras = new HashMap<String, Object>();
          extras.put("error_code", Integer.valueOf(errorCode));
          extras.put("error_message", bundle.get("errorMessage"));
          int resultCode = ApiUtil.mapErrorCode(owner.tokenApiType, errorCode);
          owner.deliverResult(resultCode, null, null, extras);
          return;
        }
      }
      catch (OperationCanceledException e)
      {
        e.printStackTrace();
      }
      catch (AuthenticatorException e)
      {
        e.printStackTrace();
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
      // Reached after any caught exception, or when the Bundle has no token pair, no intent and no
      // errorCode.
      owner.deliverResult(-99, null, null, null);
    }
  }

  static class AuTokenTask extends AsyncTask<Void, Void, Void>
  {
    AccountManagerAccessorSilent owner;
    private boolean refresh;

    AuTokenTask(AccountManagerAccessorSilent owner, boolean refresh)
    {
      this.owner = owner;
      this.refresh = refresh;
    }

    /**
     * Runs off the main thread, because hasSecureFeature may block on AccountManager.
     */
    protected Void doInBackground(Void[] params)
    {
      if (!ApiUtil.hasAccountType(owner.context, "com.lanretix.ast.au"))
      {
        owner.deliverResult(-41, null, null, null);
        return null;
      }
      // owner.tokenApiType is GET_AU_TOKEN here, because start chose this task by that value.
      Account account = owner.findAccount(owner.tokenApiType);
      if (account == null)
      {
        owner.deliverResult(-40, null, null, null);
        return null;
      }
      Bundle bundle;
      if (ApiUtil.hasSecureFeature(owner.context, account))
      {
        ApiUtil.NETWORK_TYPE networkType = ApiUtil.getNetworkType(owner.context);
        // A missing network is an error (-6) only on the secure path; accounts without the feature
        // never read the network type.
        if (ApiUtil.NETWORK_TYPE.TYPE_NONE.getCode() == networkType.getCode())
        {
          owner.deliverResult(-6, null, null, null);
          return null;
        }
        // STB keeps the plain secret even when the account has the secure feature.
        if (ApiUtil.NETWORK_TYPE.TYPE_STB.getCode() == networkType.getCode())
          bundle = ApiUtil.createBundle(owner.consumerKey, owner.consumerSecret, refresh);
        else
          bundle = ApiUtil.createSecureBundle(owner.consumerKey, owner.consumerSecret, refresh, networkType, owner.context);
      }
      else
      {
        bundle = ApiUtil.createBundle(owner.consumerKey, owner.consumerSecret, refresh);
      }
      // Returns without waiting; the outcome is delivered later through authCallback, and
      // notifyAuthFailure is false, so no notification is shown.
      AccountManager.get(owner.context).getAuthToken(account, "au_token", bundle, false, owner.authCallback, null);
      return null;
    }
  }

  /**
   * Same steps as AuTokenTask, but with the auoneid account type and the "auone_token" token type.
   */
  static class AuoneTokenTask extends AsyncTask<Void, Void, Void>
  {
    AccountManagerAccessorSilent owner;
    private boolean refresh;

    AuoneTokenTask(AccountManagerAccessorSilent owner, boolean refresh)
    {
      this.owner = owner;
      this.refresh = refresh;
    }

    protected Void doInBackground(Void[] params)
    {
      if (!ApiUtil.hasAccountType(owner.context, "com.lanretix.ast.auoneid"))
      {
        owner.deliverResult(-41, null, null, null);
        return null;
      }
      Account account = owner.findAccount(owner.tokenApiType);
      if (account == null)
      {
        owner.deliverResult(-40, null, null, null);
        return null;
      }
      Bundle bundle;
      if (ApiUtil.hasSecureFeature(owner.context, account))
      {
        ApiUtil.NETWORK_TYPE networkType = ApiUtil.getNetworkType(owner.context);
        if (ApiUtil.NETWORK_TYPE.TYPE_NONE.getCode() == networkType.getCode())
        {
          owner.deliverResult(-6, null, null, null);
          return null;
        }
        if (ApiUtil.NETWORK_TYPE.TYPE_STB.getCode() == networkType.getCode())
          bundle = ApiUtil.createBundle(owner.consumerKey, owner.consumerSecret, refresh);
        else
          bundle = ApiUtil.createSecureBundle(owner.consumerKey, owner.consumerSecret, refresh, networkType, owner.context);
      }
      else
      {
        bundle = ApiUtil.createBundle(owner.consumerKey, owner.consumerSecret, refresh);
      }
      AccountManager.get(owner.context).getAuthToken(account, "auone_token", bundle, false, owner.authCallback, null);
      return null;
    }
  }
}
