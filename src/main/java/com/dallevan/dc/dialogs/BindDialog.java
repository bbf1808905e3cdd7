/*
 * Shows an alert dialog with name and ID-number fields prefilled from the fragment arguments and,
 * on 确定, passes both trimmed values to the listener. Create it through newInstance, because
 * onCreateDialog reads getArguments() and would throw on a fragment without arguments.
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

import com.dallevan.dc.R;

/**
 * 绑定身份证对话框：输入真实姓名与身份证号，确定后交给 OnBindListener。
 */
public class BindDialog extends DialogFragment {

    public interface OnBindListener {
        void onBindConfirmed(String realName, String idNum);
    }

    /**
     * Kept only in this field, not in the arguments, so a dialog recreated after a configuration
     * change has no listener until setListener is called again.
     */
    private OnBindListener listener;

    public static BindDialog newInstance(String realName, String idNum) {
        BindDialog dialog = new BindDialog();
        Bundle args = new Bundle();
        args.putString("realName", realName);
        args.putString("idNum", idNum);
        dialog.setArguments(args);
        return dialog;
    }

    public void setListener(OnBindListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.dialog_bind, null);
        final EditText nameEdit = (EditText) view.findViewById(R.id.etRealName);
        final EditText idEdit = (EditText) view.findViewById(R.id.etIdNum);
        nameEdit.setText(getArguments().getString("realName"));
        idEdit.setText(getArguments().getString("idNum"));
        return new AlertDialog.Builder(getActivity())
                .setTitle("绑定身份证")
                .setView(view)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Without a listener the click only closes the dialog; empty fields arrive
                        // as empty strings, so checking the values is left to the listener.
                        if (listener != null) {
                            listener.onBindConfirmed(nameEdit.getText().toString().trim(),
                                    idEdit.getText().toString().trim());
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .create();
    }
}
