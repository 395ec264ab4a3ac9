package com.lanretix.market.alml.lib;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.IOException;
import java.util.HashMap;

class AccountManagerAccessorSilent$1
  implements AccountManagerCallback<Bundle>
{
  AccountManagerAccessorSilent owner;

  AccountManagerAccessorSilent$1(AccountManagerAccessorSilent paramAccountManagerAccessorSilent)
  {
    owner = paramAccountManagerAccessorSilent;
  }

  /**
   * Checked in order: both tokens present is success (0); else a user intent is passed back as -4;
   * else the authenticator error is mapped. Anything else, including exceptions, ends as -99.
   */
  public void run(AccountManagerFuture<Bundle> paramAccountManagerFuture)
  {
    try
    {
      Bundle localBundle = paramAccountManagerFuture.getResult();
      String str1 = localBundle.getString("accesstoken");
      String str2 = localBundle.getString("accesstoken_secret");
      if ((!TextUtils.isEmpty(str1)) && (!TextUtils.isEmpty(str2)))
      {
        owner.deliverResult(0, str1, str2, null);
        return;
      }
      Intent localIntent = (Intent)localBundle.getParcelable("intent");
      if (localIntent != null)
      {
        HashMap<String, Object> localHashMap2 = new HashMap<String, Object>();
        localHashMap2.put("intent", localIntent);
        owner.deliverResult(-4, null, null, localHashMap2);
        return;
      }
      if (localBundle.containsKey("errorCode"))
      {
        // The sign is dropped before mapping, so -3 and 3 both map to -1; -41 is used only when
        // the stored value is not an int.
        int i = Math.abs(localBundle.getInt("errorCode", -41));
        HashMap<String, Object> localHashMap1 = new HashMap<String, Object>();
        localHashMap1.put("error_code", Integer.valueOf(i));
        localHashMap1.put("error_message", localBundle.get("errorMessage"));
        int j = ApiUtil.mapErrorCode(owner.tokenApiType, i);
        owner.deliverResult(j, null, null, localHashMap1);
        return;
      }
    }
    catch (OperationCanceledException localOperationCanceledException)
    {
      localOperationCanceledException.printStackTrace();
    }
    catch (AuthenticatorException localAuthenticatorException)
    {
      localAuthenticatorException.printStackTrace();
    }
    catch (IOException localIOException)
    {
      localIOException.printStackTrace();
    }
    owner.deliverResult(-99, null, null, null);
  }
}
