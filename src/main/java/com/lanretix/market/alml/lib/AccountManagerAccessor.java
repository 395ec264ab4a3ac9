/*
 * Gets au and auone tokens for an activity and delivers each result to the caller's callback on
 * the main thread. getAuToken goes straight to proceed, while getAuoneToken first shows a confirm
 * dialog whose ConfirmListener either calls proceed or reports a decline code. proceed looks for
 * an account of the type; if there is none it starts the add-account flow, and AddAccountCallback
 * then posts a request without refresh. Each request runs through a new
 * AccountManagerAccessorSilent whose results are posted by CallbackWrapper. The tokenApiType and
 * refresh fields are set per call and read later by the dialog and add-account steps, so a later
 * call changes what a pending step sees.
 */
package com.lanretix.market.alml.lib;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import io.binstream.github.demo.tw.R;

import java.util.Map;

/**
 * The interactive token client. The auone token is asked for only after the user confirms; with no
 * account of the type the add-account screen is shown first. Results reach the callback once, on
 * the main thread.
 */
public class AccountManagerAccessor
{
  private final Activity activity;
  private final String consumerKey;
  private final String consumerSecret;
  /**
   * This handler is bound to the main looper, so results and the add-account callback always run
   * on the main thread.
   */
  final Handler handler = new Handler(Looper.getMainLooper());
  private boolean refresh;
  /**
   * The get methods set this, and proceed, ConfirmListener and AddAccountCallback read it. A
   * second call before the first finishes replaces it.
   */
  ApiUtil.TokenApiType tokenApiType;

  public AccountManagerAccessor(Activity activity, String consumerKey, String consumerSecret)
  {
    this.activity = activity;
    this.consumerKey = consumerKey;
    this.consumerSecret = consumerSecret;
  }

  public void getAuToken(boolean refresh, AccountManagerAccessorSilent.Callback callback)
  {
    tokenApiType = ApiUtil.TokenApiType.GET_AU_TOKEN;
    this.refresh = refresh;
    proceed(new CallbackWrapper(callback, handler));
  }

  public void getAuoneToken(boolean refresh, AccountManagerAccessorSilent.Callback callback)
  {
    tokenApiType = ApiUtil.TokenApiType.GET_AUONE_TOKEN;
    this.refresh = refresh;
    ConfirmListener listener = new ConfirmListener(this, new CallbackWrapper(callback, handler));
    // Because the dialog is not cancelable, back or an outside touch cannot close it, so one of
    // the two buttons always decides, and ConfirmListener handles both.
    new AlertDialog.Builder(activity).setMessage(R.string.lanretix_confirm_token).setCancelable(false)
        .setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).show();
  }

  /**
   * With no account of the type, the add-account screen comes first and AddAccountCallback asks
   * again; otherwise the token is asked for at once.
   */
  void proceed(CallbackWrapper wrapper)
  {
    // A throwaway accessor with no callback is used only to look up the account.
    if (new AccountManagerAccessorSilent(activity, consumerKey, consumerSecret, tokenApiType, null).findAccount(tokenApiType) == null)
    {
      // Only GET_AU_TOKEN picks the first account type; every other type picks the second.
      String accountType = tokenApiType == ApiUtil.TokenApiType.GET_AU_TOKEN ? "com.lanretix.ast.au" : "com.lanretix.ast.auoneid";
      // The activity is passed so that the account's own add screen can be launched from it, and
      // the callback runs through handler on the main thread.
      AccountManager.get(activity).addAccount(accountType, null, null, null, activity, new AddAccountCallback(this, wrapper), handler);
    }
    else
      requestToken(tokenApiType, wrapper, refresh);
  }

  private void requestToken(ApiUtil.TokenApiType type, CallbackWrapper wrapper, boolean refresh)
  {
    // Each request gets a fresh accessor whose callback is this wrapper's notifyResult, so the
    // result is posted to the main thread.
    new AccountManagerAccessorSilent(activity, consumerKey, consumerSecret, type, wrapper::notifyResult).start(refresh);
  }

  /**
   * Carries the caller's callback through the dialog and add-account steps. handler.post queues
   * each result, so the callback always runs later on the main thread, never inline.
   */
  static class CallbackWrapper
  {
    private final AccountManagerAccessorSilent.Callback callback;
    private final Handler handler;

    CallbackWrapper(AccountManagerAccessorSilent.Callback callback, Handler handler)
    {
      this.callback = callback;
      this.handler = handler;
    }

    void notifyResult(int resultCode, String token, String tokenSecret, Map<String, Object> extras)
    {
      handler.post(() -> callback.onResult(resultCode, token, tokenSecret, extras));
    }
  }

  /**
   * Whether an account was added or not, the token is asked for again without refresh; the request
   * then reports what is still missing.
   */
  static class AddAccountCallback
    implements AccountManagerCallback<Bundle>
  {
    final AccountManagerAccessor owner;
    final CallbackWrapper wrapper;

    AddAccountCallback(AccountManagerAccessor owner, CallbackWrapper wrapper)
    {
      this.owner = owner;
      this.wrapper = wrapper;
    }

    public void run(AccountManagerFuture<Bundle> future)
    {
      // tokenApiType is read when the add-account screen ends, not when it started.
      if (owner.tokenApiType == ApiUtil.TokenApiType.GET_AU_TOKEN)
        owner.handler.post(new AuTokenRequest(this));
      else
        owner.handler.post(new AuoneTokenRequest(this));
    }

    static class AuoneTokenRequest
      implements Runnable
    {
      final AccountManagerAccessor.AddAccountCallback callback;

      AuoneTokenRequest(AccountManagerAccessor.AddAccountCallback callback)
      {
        this.callback = callback;
      }

      /**
       * Asks the callback's owner for the auone token again, always without refresh.
       */
      public void run()
      {
        callback.owner.requestToken(ApiUtil.TokenApiType.GET_AUONE_TOKEN, callback.wrapper, false);
      }
    }

    static class AuTokenRequest
      implements Runnable
    {
      final AccountManagerAccessor.AddAccountCallback callback;

      AuTokenRequest(AccountManagerAccessor.AddAccountCallback callback)
      {
        this.callback = callback;
      }

      /**
       * Asks the callback's owner for the au token again, always without refresh.
       */
      public void run()
      {
        callback.owner.requestToken(ApiUtil.TokenApiType.GET_AU_TOKEN, callback.wrapper, false);
      }
    }
  }

  /**
   * Answers the confirm dialog that getAuoneToken shows.
   */
  static class ConfirmListener
    implements DialogInterface.OnClickListener
  {
    final AccountManagerAccessor owner;
    private final AccountManagerAccessor.CallbackWrapper wrapper;

    ConfirmListener(AccountManagerAccessor owner, AccountManagerAccessor.CallbackWrapper wrapper)
    {
      this.owner = owner;
      this.wrapper = wrapper;
    }

    public void onClick(DialogInterface dialog, int which)
    {
      int declineCode;
      // Only GET_AUONE_TOKEN and GET_AUONE_OTHER have a decline code; any other type reports -99
      // whichever button was pressed.
      switch (owner.tokenApiType)
      {
      case GET_AUONE_TOKEN:
        // Example: for GET_AUONE_TOKEN, pressing Cancel posts onResult(-40, null, null, null); for
        // GET_AUONE_OTHER the code is -48.
        declineCode = -40;
        break;
      case GET_AUONE_OTHER:
        declineCode = -48;
        break;
      default:
        wrapper.notifyResult(-99, null, null, null);
        return;
      }
      if (which == DialogInterface.BUTTON_POSITIVE)
      {
        // OK goes on to proceed, which may still show the add-account screen before any token is
        // requested.
        owner.proceed(wrapper);
      }
      else if (which == DialogInterface.BUTTON_NEGATIVE)
      {
        // Declining reports the type's code; any other button value reports nothing.
        wrapper.notifyResult(declineCode, null, null, null);
      }
    }
  }
}
