/*
 * Plain holder for one account-binding row: its state, icon and title resource ids, and whether it
 * is bound.
 */
package com.sylavik.games.sdk.bean;

import com.sylavik.games.sdk.core.AccountBindState;

public class AccountBinding {
    public AccountBindState bindState;
    public int iconResId;
    public int titleResId;
    public boolean bound;
}
