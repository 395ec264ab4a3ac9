package com.lanretix.market.alml.lib;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.AsyncTask;
import android.os.Bundle;

class AccountManagerAccessorSilent$2 extends AsyncTask<Void, Void, Void>
{
  AccountManagerAccessorSilent owner;
  private boolean refresh;

  AccountManagerAccessorSilent$2(AccountManagerAccessorSilent paramAccountManagerAccessorSilent, boolean paramBoolean)
  {
    owner = paramAccountManagerAccessorSilent;
    refresh = paramBoolean;
  }

  /**
   * Runs in the background because hasSecureFeature may block on getResult. Each early failure is
   * delivered and ends the request: -41 no au authenticator, -40 no account, -6 no network.
   */
  protected Void doInBackground(Void[] paramArrayOfVoid)
  {
    boolean bool = refresh;
    if (!ApiUtil.hasAccountType(owner.context, "com.lanretix.ast.au"))
    {
      owner.deliverResult(-41, null, null, null);
      return null;
    }
    AccountManagerAccessorSilent localAccountManagerAccessorSilent = owner;
    Account localAccount = localAccountManagerAccessorSilent.findAccount(localAccountManagerAccessorSilent.tokenApiType);
    if (localAccount == null)
    {
      owner.deliverResult(-40, null, null, null);
      return null;
    }
    Bundle localBundle;
    if (ApiUtil.hasSecureFeature(owner.context, localAccount))
    {
      ApiUtil.NETWORK_TYPE localNETWORK_TYPE = ApiUtil.getNetworkType(owner.context);
      if (ApiUtil.NETWORK_TYPE.TYPE_NONE.getCode() == localNETWORK_TYPE.getCode())
      {
        owner.deliverResult(-6, null, null, null);
        return null;
      }
      if (ApiUtil.NETWORK_TYPE.TYPE_STB.getCode() == localNETWORK_TYPE.getCode())
        localBundle = ApiUtil.createBundle(owner.consumerKey, owner.consumerSecret, bool);
      else
        localBundle = ApiUtil.createSecureBundle(owner.consumerKey, owner.consumerSecret, bool, localNETWORK_TYPE, owner.context);
    }
    else
    {
      localBundle = ApiUtil.createBundle(owner.consumerKey, owner.consumerSecret, bool);
    }
    // With notifyAuthFailure false, a needed user intent comes back in the bundle to authCallback
    // rather than as a notification.
    AccountManager.get(owner.context).getAuthToken(localAccount, "au_token", localBundle, false, owner.authCallback, null);
    return null;
  }
}
