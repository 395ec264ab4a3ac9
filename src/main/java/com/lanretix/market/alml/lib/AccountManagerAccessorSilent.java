package com.lanretix.market.alml.lib;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.content.Context;
import android.os.Bundle;

import java.util.Map;

public class AccountManagerAccessorSilent
{
  AccountManagerCallback<Bundle> authCallback;
  Context context;
  String consumerKey;
  String consumerSecret;
  private Callback callback;
  ApiUtil.TokenApiType tokenApiType;

  AccountManagerAccessorSilent(Context paramContext, String paramString1, String paramString2, ApiUtil.TokenApiType paramTokenApiType, Callback paramCallback)
  {
    context = paramContext;
    consumerKey = paramString1;
    consumerSecret = paramString2;
    tokenApiType = paramTokenApiType;
    callback = paramCallback;
    authCallback = new AccountManagerAccessorSilent$1(this);
  }

  /**
   * Asks for the au token for GET_AU_TOKEN and for the auone token otherwise, off the main thread.
   */
  void start(boolean paramBoolean)
  {
    if (tokenApiType == ApiUtil.TokenApiType.GET_AU_TOKEN)
      new AccountManagerAccessorSilent$2(this, paramBoolean).execute();
    else
      new AccountManagerAccessorSilent$3(this, paramBoolean).execute();
  }

  /**
   * Only GET_AUONE_TOKEN and GET_AU_TOKEN have an account type; other types, or no account of that
   * type, give null. With several accounts the first one is used.
   */
  final Account findAccount(ApiUtil.TokenApiType paramTokenApiType)
  {
    AccountManager localAccountManager = AccountManager.get(context);
    String str;
    switch (paramTokenApiType)
    {
    case GET_AUONE_TOKEN:
      str = "com.lanretix.ast.auoneid";
      break;
    case GET_AU_TOKEN:
      str = "com.lanretix.ast.au";
      break;
    default:
      return null;
    }
    Account[] arrayOfAccount = localAccountManager.getAccountsByType(str);
    if ((arrayOfAccount != null) && (arrayOfAccount.length != 0))
      return arrayOfAccount[0];
    return null;
  }

  /**
   * Delivers at most once: the callback is cleared after use, so later results are dropped.
   */
  public void deliverResult(int paramInt, String paramString1, String paramString2, Map<String, Object> paramMap)
  {
    Callback localCallback = callback;
    if (localCallback != null)
      localCallback.onResult(paramInt, paramString1, paramString2, paramMap);
    callback = null;
  }

  public static abstract interface Callback
  {
    public abstract void onResult(int paramInt, String paramString1, String paramString2, Map<String, Object> paramMap);
  }
}
