/*
 * Runs a Twitter login when the attached view is clicked, but only if UnionSDK loaded a Twitter
 * agent during init. The agent's login(Context, OnLoginListener) is found and called by
 * reflection. Success goes to the game's loginListener and closes the login popup, failures are
 * ignored, and reflection errors are only printed.
 */
package com.cyviza.sdk.overseas;

import android.content.Context;
import android.view.View;

import com.cyviza.sdk.listener.LoginResult;
import com.cyviza.sdk.listener.OnLoginListener;

class TwitterLoginClickListener implements View.OnClickListener {
    final UnionSDK sdk;

    TwitterLoginClickListener(UnionSDK unionSDK) {
        this.sdk = unionSDK;
    }

    @Override
    public void onClick(View view) {
        if (this.sdk.hasTwitter) {
            try {
                // The callback uses sdk.loginListener and sdk.popupWindow, so login must have
                // stored a listener and built the popup first.
                this.sdk.twitterAgentCls.getDeclaredMethod("login", Context.class, OnLoginListener.class).invoke(this.sdk.twitterAgent, this.sdk.context, new OnLoginListener() {

                    @Override
                    public void onLoginSuccess(LoginResult loginResult) {
                        sdk.loginListener.onLoginSuccess(loginResult);
                        sdk.popupWindow.dismiss();
                    }

                    @Override
                    public void onLoginFailure(int errorCode, String message) {
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
