package com.lanretix.market.alml.lib;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.AsyncTask;
import android.os.Bundle;

class AccountManagerAccessorSilent$3 extends AsyncTask<Void, Void, Void>
{
  AccountManagerAccessorSilent owner;
  private boolean refresh;

  AccountManagerAccessorSilent$3(AccountManagerAccessorSilent paramAccountManagerAccessorSilent, boolean paramBoolean)
  {
    owner = paramAccountManagerAccessorSilent;
    refresh = paramBoolean;
  }

  /**
   * Same flow as the au-token task, but checks the auone authenticator and asks for "auone_token";
   * failures are -41, -40 and -6 as there.
   */
  protected Void doInBackground(Void[] paramArrayOfVoid)
  {
    boolean bool = refresh;
    if (!ApiUtil.hasAccountType(owner.context, "com.lanretix.ast.auoneid"))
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
      // A set-top box network sends the plain secret even when the account has the secure feature;
      // 3G and Wi-Fi use the secure bundle.
      if (ApiUtil.NETWORK_TYPE.TYPE_STB.getCode() == localNETWORK_TYPE.getCode())
        localBundle = ApiUtil.createBundle(owner.consumerKey, owner.consumerSecret, bool);
      else
        localBundle = ApiUtil.createSecureBundle(owner.consumerKey, owner.consumerSecret, bool, localNETWORK_TYPE, owner.context);
    }
    else
    {
      localBundle = ApiUtil.createBundle(owner.consumerKey, owner.consumerSecret, bool);
    }
    AccountManager.get(owner.context).getAuthToken(localAccount, "auone_token", localBundle, false, owner.authCallback, null);
    return null;
  }
}
