package com.lanretix.market.alml.lib;

import android.content.DialogInterface;

class AccountManagerAccessor$3
  implements DialogInterface.OnClickListener
{
  final AccountManagerAccessor owner;
  private final AccountManagerAccessor.CallbackWrapper wrapper;

  AccountManagerAccessor$3(AccountManagerAccessor paramAccountManagerAccessor, AccountManagerAccessor.CallbackWrapper paramCallbackWrapper)
  {
    owner = paramAccountManagerAccessor;
    wrapper = paramCallbackWrapper;
  }

  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    int i;
    // Only GET_AUONE_TOKEN and GET_AUONE_OTHER have a decline code; any other type reports -99
    // whichever button was pressed.
    switch (owner.tokenApiType)
    {
    case GET_AUONE_TOKEN:
      i = -40;
      break;
    case GET_AUONE_OTHER:
      i = -48;
      break;
    default:
      wrapper.notifyResult(-99, null, null, null);
      return;
    }
    // -1 is the positive button, -2 the negative one
    if (paramInt == -1)
    {
      owner.proceed(wrapper);
    }
    else if (paramInt == -2)
    {
      // Declining reports the type's code; any other button value reports nothing.
      wrapper.notifyResult(i, null, null, null);
    }
  }
}
