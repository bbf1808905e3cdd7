/*
 * Lists station names in an alert dialog and hands the tapped StationBean to the listener, since
 * the position of a tapped name is also its index into stations. newInstance copies the list, so
 * later changes to the caller's list do not change what is shown, though the StationBean objects
 * themselves are shared.
 */
package com.dallevan.dc.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.dallevan.dc.base.model.StationBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 站点选择对话框：列出站点名称，点选后交给 OnStationSelectedListener。
 */
public class StationDialog extends DialogFragment {

    public interface OnStationSelectedListener {
        void onStationSelected(@NonNull StationBean station);
    }

    /**
     * Not stored in the arguments: a dialog recreated by the system starts with this empty list
     * and no listener, and shows no items.
     */
    private List<StationBean> stations = new ArrayList<>();
    private OnStationSelectedListener listener;

    public static StationDialog newInstance(List<StationBean> stations) {
        StationDialog dialog = new StationDialog();
        // A null list throws here.
        dialog.stations = new ArrayList<>(stations);
        return dialog;
    }

    public void setListener(OnStationSelectedListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] names = new String[stations.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = stations.get(i).getName();
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle("选择站点")
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onStationSelected(stations.get(which));
                        }
                    }
                })
                .create();
    }
}
