/*
 * Callback that hands an Android Dialog to its listener.
 */
package com.dallevan.dc.callback;

import android.app.Dialog;

/**dialog回调
 */
public interface DialogListener {
    void onDialog(Dialog dialog);
}
