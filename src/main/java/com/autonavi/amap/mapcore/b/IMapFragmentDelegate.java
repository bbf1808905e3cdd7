/*
 * Names its methods after the Android Fragment lifecycle callbacks, from onInflate and onAttach
 * through onCreateView, onSaveInstanceState, onStop and onDestroyView to onDestroy, plus
 * setOptions and setOrientation; getMapDelegate exposes the IMapDelegate behind the fragment.
 * onAttach, setOptions and setOrientation alone declare no RemoteException.
 */
package com.autonavi.amap.mapcore.b;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.maps.AMapOptions;

public interface IMapFragmentDelegate {
    void setOrientation(int orientation);

    void onInflate(Activity activity, AMapOptions options, Bundle savedInstanceState) throws RemoteException;

    void onAttach(Context context);

    void onCreate(Bundle savedInstanceState) throws RemoteException;

    void setOptions(AMapOptions options);

    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) throws RemoteException;

    void onResume() throws RemoteException;

    void onSaveInstanceState(Bundle outState) throws RemoteException;

    void onPause() throws RemoteException;

    void onStop() throws RemoteException;

    void onDestroyView() throws RemoteException;

    void onDestroy() throws RemoteException;

    IMapDelegate getMapDelegate() throws RemoteException;
}
