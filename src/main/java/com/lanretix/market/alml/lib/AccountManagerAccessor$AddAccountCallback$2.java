package com.lanretix.market.alml.lib;

class AccountManagerAccessor$AddAccountCallback$2
  implements Runnable
{
  final AccountManagerAccessor.AddAccountCallback callback;

  AccountManagerAccessor$AddAccountCallback$2(AccountManagerAccessor.AddAccountCallback paramAddAccountCallback)
  {
    callback = paramAddAccountCallback;
  }

  /**
   * Runs access$3200 on the callback's owner and wrapper, always passing false.
   */
  public void run()
  {
    AccountManagerAccessor.access$3200(callback.owner, callback.wrapper, false);
  }
}
