/*
 * Receives an AccountBindState; UserManagerActivity implements it to switch screens.
 */
package com.sylavik.games.sdk.callback;

import com.sylavik.games.sdk.core.AccountBindState;

public interface UserActionListener {

    void onAction(AccountBindState accountBindState);

}
