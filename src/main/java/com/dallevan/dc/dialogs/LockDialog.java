/*
 * Shows the chosen lock's id and a code field and, on 确定, hands the trimmed code to the listener.
 * The LockBean travels in the arguments as a Serializable, so it survives the fragment being
 * recreated; the listener does not and must be set again.
 */
package com.dallevan.dc.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dallevan.dc.R;
import com.dallevan.dc.beans.LockBean;

/**
 * 桩车租车验证码对话框：显示所选锁桩，输入短信验证码后交给 OnPinSubmitListener。
 */
public class LockDialog extends DialogFragment {

    public interface OnPinSubmitListener {
        void onSubmit(String code);
    }

    private OnPinSubmitListener listener;

    public static LockDialog newInstance(LockBean lock) {
        LockDialog dialog = new LockDialog();
        Bundle args = new Bundle();
        args.putSerializable("lock", lock);
        dialog.setArguments(args);
        return dialog;
    }

    public void setListener(OnPinSubmitListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.dialog_lock, null);
        // A missing lock leaves the label empty rather than failing, but getArguments() itself
        // must be non-null, so the dialog has to come from newInstance.
        LockBean lock = (LockBean) getArguments().getSerializable("lock");
        ((TextView) view.findViewById(R.id.tvLockId)).setText(lock != null ? "锁桩 " + lock.getLockId() : "");
        final EditText codeEdit = (EditText) view.findViewById(R.id.etCode);
        return new AlertDialog.Builder(getActivity())
                .setTitle("输入短信验证码")
                .setView(view)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The code is not checked here; an empty field is passed as an empty
                        // string, and with no listener the click only closes the dialog.
                        if (listener != null) {
                            listener.onSubmit(codeEdit.getText().toString().trim());
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .create();
    }
}
