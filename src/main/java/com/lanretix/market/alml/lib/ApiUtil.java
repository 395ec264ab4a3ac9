/*
 * Static helpers for the silent account accessor. They check whether an authenticator type is
 * installed and build the getAuthToken option Bundles in a plain form and a secured form. They
 * also map authenticator error codes to negative result codes and read the network type from the
 * market app's manifest meta-data. The "secure" account feature is queried once per process and
 * kept in a static cache.
 */
package com.lanretix.market.alml.lib;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorDescription;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.lanretix.market.auth.aSTKDDISecureUtil;

import java.io.IOException;

class ApiUtil
{
  /**
   * Stays null until a hasFeatures query succeeds. From then on, one value serves every account
   * and context for the life of the process. Failed queries are not cached, so they are retried.
   */
  private static Boolean secureFeatureCache = null;

  private ApiUtil()
  {
  }

  /**
   * Looks only at registered authenticators; an account of that type need not exist yet.
   */
  static boolean hasAccountType(Context context, String accountType)
  {
    AuthenticatorDescription[] authenticators = AccountManager.get(context).getAuthenticatorTypes();
    if (authenticators == null)
      return false;
    int i = authenticators.length;
    for (int j = 0; j < i; j++)
    {
      AuthenticatorDescription authenticator = authenticators[j];
      if (accountType.equals(authenticator.type))
        return true;
    }
    return false;
  }

  /**
   * Uses the same keys as createBundle, except that the transformed secret goes under
   * "consumer_secret_secure". The last argument to makeSecure is true only for TYPE_3G.
   */
  static Bundle createSecureBundle(String consumerKey, String consumerSecret, boolean refresh, NETWORK_TYPE networkType, Context context)
  {
    Bundle bundle = new Bundle();
    bundle.putString("consumer_key", consumerKey);
    bundle.putString("consumer_secret_secure", aSTKDDISecureUtil.makeSecure(context, consumerSecret, true, NETWORK_TYPE.TYPE_3G.getCode() == networkType.getCode()));
    bundle.putBoolean("refresh", refresh);
    return bundle;
  }

  static Bundle createBundle(String consumerKey, String consumerSecret, boolean refresh)
  {
    Bundle bundle = new Bundle();
    bundle.putString("consumer_key", consumerKey);
    bundle.putString("consumer_secret", consumerSecret);
    bundle.putBoolean("refresh", refresh);
    return bundle;
  }

  /**
   * Takes the positive code (the caller applies abs) and returns the result code, with 0 meaning
   * success. The type matters only for 17. For example, 3094 gives -3, 17 with GET_AU_TOKEN gives
   * -41, and an unlisted 41 gives -99.
   */
  static int mapErrorCode(TokenApiType type, int errorCode)
  {
    switch (errorCode)
    {
    case 3:
      return -1;
    case 7:
      return -8;
    case 4:
    case 13:
      return -4;
    case 11:
      return -2;
    case 12:
      return -6;
    case 15:
      return -99;
    case 3094:
      return -3;
    case 17:
      return getErrorCode(type);
    case 18:
      return -9;
    case 19:
      return -5;
    case 3005:
    case 3006:
    case 3007:
    case 3012:
    case 3013:
    case 3014:
    case 3016:
    case 3097:
      return -4;
    case 3001:
    case 3002:
      return -99;
    case 3003:
      return -57;
    case 0:
      return 0;
    case 1:
    case 5:
    case 6:
    case 8:
    case 2101:
    case 2102:
    case 2105:
    case 2106:
    case 2107:
    case 2108:
    case 2109:
    case 2110:
    case 2201:
    case 2202:
    case 2203:
    case 2204:
    case 2205:
    case 2206:
    case 2207:
    case 2208:
    case 2209:
    case 2210:
    case 2301:
    case 2302:
    case 2303:
    case 2304:
    case 2400:
    case 2402:
    case 2412:
    case 2413:
    case 2414:
    case 2415:
    case 2416:
    case 2509:
    case 3008:
    case 3015:
    case 3098:
    case 3099:
    default:
      return -99;
    }
  }

  /**
   * The result for error 17 depends on the requested API type; all six types are listed, so -99 is
   * never reached for a non-null type.
   */
  static int getErrorCode(TokenApiType type)
  {
    switch (type)
    {
    case GET_AUONE_TOKEN:
    case GET_AU_TOKEN:
      return -41;
    case GET_AUONE_OTHER:
    case GET_AU_OTHER:
      return -49;
    case GET_OPEN_ID:
      return -43;
    case GET_EZNO:
      return -46;
    default:
      return -99;
    }
  }

  /**
   * A null account returns false without a query. Otherwise getResult blocks until the
   * authenticator answers.
   */
  static boolean hasSecureFeature(Context context, Account account)
  {
    if (account == null)
      return false;
    if (secureFeatureCache != null)
      return secureFeatureCache.booleanValue();
    AccountManager accountManager = AccountManager.get(context);
    try
    {
      AccountManagerFuture<Boolean> future = accountManager.hasFeatures(account, new String[] { "secure" }, null, null);
      // A null future gives false and is not cached.
      if (future == null)
        return false;
      boolean secure = future.getResult().booleanValue();
      secureFeatureCache = Boolean.valueOf(secure);
      return secure;
    }
    catch (OperationCanceledException e)
    {
    }
    catch (AuthenticatorException e)
    {
    }
    catch (IOException e)
    {
    }
    // Any exception also gives false and leaves the cache empty.
    return false;
  }

  // The network type is read from the meta-data of the market app.
  public static NETWORK_TYPE getNetworkType(Context context)
  {
    try
    {
      PackageManager packageManager = context.getPackageManager();
      // GET_META_DATA is needed for metaData to be filled.
      ApplicationInfo applicationInfo = packageManager.getApplicationInfo("com.lanretix.market", PackageManager.GET_META_DATA);
      if ((applicationInfo == null) || (applicationInfo.metaData == null))
        return NETWORK_TYPE.TYPE_NONE;
      // Bundle.getInt returns 0 when "type" is absent, and 0 is the STB code, so a missing key
      // yields TYPE_STB. A value outside 0, 1 and 2 yields TYPE_NONE.
      int type = applicationInfo.metaData.getInt("type");
      if (NETWORK_TYPE.TYPE_3G.getCode() == type)
        return NETWORK_TYPE.TYPE_3G;
      if (NETWORK_TYPE.TYPE_WIFI.getCode() == type)
        return NETWORK_TYPE.TYPE_WIFI;
      if (NETWORK_TYPE.TYPE_STB.getCode() == type)
        return NETWORK_TYPE.TYPE_STB;
    }
    catch (PackageManager.NameNotFoundException e)
    {
    }
    return NETWORK_TYPE.TYPE_NONE;
  }

  /**
   * Values are compared through getCode rather than identity: 3G is 1, WIFI is 2, STB is 0 and
   * NONE is -1.
   */
  public static enum NETWORK_TYPE
  {
    TYPE_3G
    {
      public int getCode()
      {
        return 1;
      }
    },
    TYPE_WIFI
    {
      public int getCode()
      {
        return 2;
      }
    },
    TYPE_STB
    {
      int getCode()
      {
        return 0;
      }
    },
    TYPE_NONE
    {
      public int getCode()
      {
        return -1;
      }
    };

    abstract int getCode();
  }

  /**
   * Only the first two values select an account type in findAccount; the others affect only the
   * mapping of error 17.
   */
  static enum TokenApiType
  {
    GET_AUONE_TOKEN,
    GET_AU_TOKEN,
    GET_AUONE_OTHER,
    GET_AU_OTHER,
    GET_OPEN_ID,
    GET_EZNO
  }
}
