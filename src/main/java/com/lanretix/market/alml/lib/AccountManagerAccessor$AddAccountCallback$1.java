package com.lanretix.market.alml.lib;

class AccountManagerAccessor$AddAccountCallback$1
  implements Runnable
{
  final AccountManagerAccessor.AddAccountCallback callback;

  AccountManagerAccessor$AddAccountCallback$1(AccountManagerAccessor.AddAccountCallback paramAddAccountCallback)
  {
    callback = paramAddAccountCallback;
  }

  /**
   * Runs access$3300 on the callback's owner and wrapper, always passing false.
   */
  public void run()
  {
    AccountManagerAccessor.access$3300(callback.owner, callback.wrapper, false);
  }
}
