/*
 * Shows and tracks dialogs, progress spinners and toasts through static methods, keeping one live
 * reference per kind. The feedback, station, list, alert and auto-tip dialogs share one alert
 * slot, and confirm dialogs, the spinner and the toast each have their own slot. Methods that fill
 * the alert, progress or toast slot first close what it holds, so the new one replaces the old.
 * Show paths skip creation when the context is an AppCompatActivity that is finishing or
 * destroyed. Auto tips also start a Timer whose DismissTask closes the tip after two seconds, and
 * all timer code locks on the class so a newer timer replaces an older one.
 */
package com.dallevan.dc.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dallevan.dc.R;

import java.util.Timer;
import java.util.TimerTask;

public class DialogUtils {

    /**
     * Every alert-slot dialog is stored here. DismissTask and dismissListener compare against this
     * field to tell whether their tip is still the current one.
     */
    private static AlertDialog alertDialog;
    /**
     * Kept apart from alertDialog, so a confirm dialog can stay open while alert-slot dialogs come
     * and go.
     */
    private static AlertDialog confirmDialog;
    private static ProgressDialog progressDialog;

    /**
     * Kept so that the next toast cancels this one instead of queueing behind it.
     */
    private static Toast toast;

    /**
     * Each auto tip gets its own Timer thread. Both timer fields are read and written only under
     * the class lock, by the synchronized methods and DismissTask.run.
     */
    private static Timer dismissTimer;
    private static DismissTask dismissTask;
    /**
     * Used by the default auto tip, so a tip closed early also cancels its pending timer. A tip
     * already replaced in the alert slot leaves the newer tip's timer alone.
     */
    private static DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            if (dialog == alertDialog) {
                DialogUtils.cancelDismissTimer();
            }
        }
    };


    /**
     * Rewrites the open spinner's message; for example, 45 becomes "45%". Does nothing when no
     * progress dialog is open.
     */
    public static void updateProgress(int percent) {
        if (progressDialog != null) {
            progressDialog.setMessage(percent + "%");
        }
    }

    /**
     * Back and outside touches cannot close it. Cancel closes it without calling listener, which
     * only receives the confirm button. A confirm dialog already showing is not closed here, and
     * the slot simply points to the newest one.
     */
    public static void showConfirmDialog(Context context, String msg, DialogInterface.OnClickListener listener) {
        if (!isActivityGone(context)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(msg).setCancelable(false)
                    .setPositiveButton(R.string.confirm, listener)
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            confirmDialog = builder.create();
            confirmDialog.show();
        }
    }

    /**
     * Clearing the reference after dismiss makes repeated calls do nothing.
     */
    public static void dismissConfirmDialog() {
        if (confirmDialog != null) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }
    }

    /**
     * Each alert-slot show method calls this before filling the slot. Setting the field to null is
     * what DismissTask and dismissListener later compare against.
     */
    public static void dismissAlertDialog() {
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
    }

    /**
     * Closes any earlier spinner even when the activity is gone. It then opens an indeterminate
     * spinner with an empty title that the user can cancel.
     */
    public static void showProgress(Context context, String text) {
        dismissProgress();
        if (!isActivityGone(context)) {
            progressDialog = ProgressDialog.show(context, "", text, true, true);
            progressDialog.show();
        }
    }

    public static void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Hides the soft keyboard only when the dialog has a focused view attached to a window; a null
     * dialog or no focus does nothing. HIDE_NOT_ALWAYS leaves a keyboard that was forced open.
     */
    public static void hideKeyboard(Dialog dialog) {
        if (dialog != null) {
            InputMethodManager imm = (InputMethodManager) dialog.getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            if (dialog.getCurrentFocus() != null && dialog.getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(dialog.getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * A flags value of 0 asks for an ordinary, non-forced show. etInput must not be null.
     */
    public static void showKeyboard(EditText etInput) {
        InputMethodManager imm = (InputMethodManager) etInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(etInput, 0);
    }

    // Returns true when the context is an activity that is destroyed or finishing.
    private static boolean isActivityGone(Context context) {
        // Only AppCompatActivity is checked. Any other context, such as an application context,
        // counts as alive.
        if (context instanceof AppCompatActivity) {
            return ((AppCompatActivity) context).isDestroyed() || ((AppCompatActivity) context).isFinishing();
        }
        return false;
    }

    /**
     * The title of the inflated layout comes from resId. Back or an outside touch cancels the
     * dialog and calls onCancelListener.
     */
    public static void showFeedbackDialog(Context context, int resId, DialogInterface.OnCancelListener onCancelListener) {
        dismissAlertDialog();
        if (!isActivityGone(context)) {
            AlertDialog.Builder adb = new AlertDialog.Builder(context);
            View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_ble_feedback, null);
            TextView tvTitle = dialogView.findViewById(R.id.tvTitle);
            tvTitle.setText(resId);
            adb.setView(dialogView).setCancelable(true).setOnCancelListener(onCancelListener);
            alertDialog = adb.create();
            alertDialog.show();
        }
    }

    /**
     * Works like showProgress, with the text read from a string resource.
     */
    public static void showProgressRes(Context context, int resId) {
        dismissProgress();
        if (!isActivityGone(context)) {
            progressDialog = ProgressDialog.show(context, "", context.getString(resId), true, true);
            progressDialog.show();
        }
    }

    /**
     * Works like showProgressRes but tells the caller whether a spinner was shown. The earlier
     * spinner is closed either way.
     */
    public static boolean showProgressIfAlive(Context context, int resId) {
        dismissProgress();
        if (isActivityGone(context)) {
            return false;
        } else {
            progressDialog = ProgressDialog.show(context, "", context.getString(resId), true, true);
            progressDialog.show();
            return true;
        }
    }

    /**
     * The two buttons are plain views in a custom layout, not dialog buttons, so tapping one runs
     * its listener without closing the dialog. A listener that should close it has to call
     * dismissAlertDialog itself.
     */
    public static void showStationDialog(Context context, String msg, String tvBindContent, String tvCheckContent, View.OnClickListener bindListener, View.OnClickListener detailListener) {
        dismissAlertDialog();
        if (!isActivityGone(context)) {
            AlertDialog.Builder adb = new AlertDialog.Builder(context);
            View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_station_tip, null);
            TextView tvMsg = dialogView.findViewById(R.id.tvMsg);
            Button btnCheck = dialogView.findViewById(R.id.btnCheck);
            Button btnBind = dialogView.findViewById(R.id.btnBind);

            tvMsg.setText(msg);
            btnBind.setText(tvBindContent);
            btnBind.setOnClickListener(bindListener);
            btnCheck.setText(tvCheckContent);
            btnCheck.setOnClickListener(detailListener);
            adb.setView(dialogView).setCancelable(true);
            alertDialog = adb.create();
            alertDialog.show();
        }
    }

    /**
     * listener receives the index of the tapped entry in items.
     */
    public static void showListDialog(Context context, String title, String[] items, DialogInterface.OnClickListener listener){
        dismissAlertDialog();
        if (!isActivityGone(context)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(title)
                    .setItems(items, listener);
            alertDialog = builder.create();
            alertDialog.show();
        }
    }

    public static void showConfirmDialogRes(Context context, int resId, DialogInterface.OnClickListener listener) {
        showConfirmDialog(context, context.getString(resId), listener);
    }

    /**
     * Built like showConfirmDialog but stored in the alert slot, so it replaces any other
     * alert-slot dialog. A null or empty msg shows nothing and leaves the current alert open.
     */
    public static void showAlertDialog(Context context, String msg, DialogInterface.OnClickListener listener) {
        if (!DateUtils.isEmpty(msg)) {
            dismissAlertDialog();
            if (!isActivityGone(context)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(msg).setCancelable(false)
                        .setPositiveButton(R.string.confirm, listener)
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                alertDialog = builder.create();
                alertDialog.show();
            }
        }
    }

    /**
     * Goes through the default tip, so its timer is cancelled if the tip closes early.
     */
    public static void showAutoTipRes(Context context, int resId){
        showAutoTipDialogDefault(context, context.getString(resId));
    }

    /**
     * The caller's listener takes the place of dismissListener, so closing this tip early leaves
     * its timer to run out on its own.
     */
    public static void showAutoTipDialog(Context context, String msg, DialogInterface.OnDismissListener listener) {
        if (!DateUtils.isEmpty(msg)) {
            dismissAlertDialog();
            if (!isActivityGone(context)) {
                AlertDialog.Builder adb = new AlertDialog.Builder(context);
                View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_auto_tip, null);
                TextView tvMsg = dialogView.findViewById(R.id.tvMsg);
                TextView tvTime = dialogView.findViewById(R.id.tvTime);
                // This number only feeds the label. It must match the 2000 ms delay in
                // startDismissTimer.
                long autoDismissTime = 2; //秒
                String autoDismissString = context.getString(R.string.dialog_time_tip, autoDismissTime);
                tvMsg.setText(msg);
                tvTime.setText(autoDismissString);
                adb.setView(dialogView).setCancelable(true).setOnDismissListener(listener);
                alertDialog = adb.create();
                alertDialog.show();
                // Called after alertDialog is assigned because DismissTask captures the slot's
                // dialog when it is constructed.
                startDismissTimer();
            }
        }
    }

    public static void showAutoTipDialogDefault(Context context, String msg) {
        if (!DateUtils.isEmpty(msg)) {
            dismissAlertDialog();
            if (!isActivityGone(context)) {
                AlertDialog.Builder adb = new AlertDialog.Builder(context);
                View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_auto_tip, null);
                TextView tvMsg = dialogView.findViewById(R.id.tvMsg);
                TextView tvTime = dialogView.findViewById(R.id.tvTime);
                long autoDismissTime = 2; //秒
                String autoDismissString = context.getString(R.string.dialog_time_tip, autoDismissTime);
                tvMsg.setText(msg);
                tvTime.setText(autoDismissString);
                adb.setView(dialogView).setCancelable(true).setOnDismissListener(dismissListener);
                alertDialog = adb.create();
                alertDialog.show();
                startDismissTimer();
            }
        }
    }

    /**
     * Cancels any earlier timer first, so at most one auto-dismiss is pending. The new task
     * captures whatever alertDialog holds at this moment.
     */
    private static synchronized void startDismissTimer() {
        cancelDismissTimer();
        dismissTimer = new Timer();
        dismissTask = new DismissTask();
        dismissTimer.schedule(dismissTask, 2000L); //定时器
    }

    public static void showToastRes(Context context, int resId) {
        showToastWithDuration(context, context.getString(resId), Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, String msg) {
        showToastWithDuration(context, msg, Toast.LENGTH_SHORT);
    }

    /**
     * The previous toast is cancelled before the activity check, so a call for a gone activity
     * still clears it. A null or empty msg leaves everything as it is.
     */
    private static void showToastWithDuration(Context context, String msg, int duration) {
        if (!DateUtils.isEmpty(msg)) {
            if (toast != null) {
                toast.cancel();
                toast = null;
            }
            if (!isActivityGone(context)) {
                toast = Toast.makeText(context, msg, duration);
                toast.show();
            }
        }
    }

    /**
     * Cancelling the task stops a pending run, and cancelling the Timer ends its thread. Both
     * fields are set to null so that a stale task fails its identity check. DismissTask.run also
     * calls this from the timer's own thread, which Timer permits.
     */
    public static synchronized void cancelDismissTimer() {
        if (dismissTask != null) {
            dismissTask.cancel();
            dismissTask = null;
        }
        if (dismissTimer != null) {
            dismissTimer.cancel();
            dismissTimer = null;
        }
    }

    /**
     * Runs on the Timer's own thread after 2000 ms, closing its tip if that is still the alert
     * dialog and then releasing the timer, unless a newer timer has replaced it.
     */
    private static class DismissTask extends TimerTask {
        /**
         * Set when startDismissTimer builds the task, right after the tip is shown, so it refers
         * to that one tip.
         */
        private final AlertDialog dialog = alertDialog;

        public void run() {
            // Takes the same lock as the static synchronized methods, so this check cannot run
            // while a timer is being replaced or cancelled.
            synchronized (DialogUtils.class) {
                // A task that was replaced but still started running fails this check and does
                // nothing.
                if (dismissTask == this) {
                    // If another alert-slot dialog has replaced the tip, that dialog stays open,
                    // but this timer is still released.
                    if (dialog == alertDialog) {
                        dismissAlertDialog();
                    }
                    cancelDismissTimer();
                }
            }
        }
    }

}
