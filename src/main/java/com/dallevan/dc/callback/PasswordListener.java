/*
 * Callback receiving the password widget and its current password text.
 */
package com.dallevan.dc.callback;

import com.dallevan.dc.widget.SecurityPasswordEditText;

/**密码输入控件回调
 */
public interface PasswordListener {
    void onPasswordChanged(final SecurityPasswordEditText passwordEditText, String password);
}
