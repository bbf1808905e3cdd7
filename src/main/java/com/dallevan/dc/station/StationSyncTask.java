/*
 * Downloads the full station list from the API on an AsyncTask background thread and upserts each
 * station into the local station store. The OkHttpClient and Gson fields are filled by
 * StationSyncTask_MembersInjector and must be injected before execute. The store comes from
 * StationDaoImpl.getInstance at construction. Every failure, from the network call to parsing,
 * ends in the catch block, so the task never reports an error to its caller.
 */
package com.dallevan.dc.station;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.dallevan.dc.base.database.StationDao;
import com.dallevan.dc.base.database.StationDaoImpl;
import com.dallevan.dc.base.model.StationBean;
import com.dallevan.dc.util.AppConfig;
import com.dallevan.dc.util.Logger;
import com.dallevan.dc.http.BikeApiClient;
import com.dallevan.dc.http.rdata.RGetAllStations;

import java.util.List;

import javax.inject.Inject;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class StationSyncTask extends AsyncTask<Void, Void, Void> {
    private StationDao stationStore;
    private static final String TAG =StationSyncTask.class.getSimpleName();

    @Inject
    OkHttpClient httpClient;

    @Inject
    Gson gson;

    public StationSyncTask(Context context) {
        stationStore = StationDaoImpl.getInstance(context);
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            String json=null;
             com.dallevan.dc.base.net.request.GenericRequest req = new com.dallevan.dc.base.net.request.GenericRequest("GetAllStations");
           // The request body is the GenericRequest's getPStr text, posted as JSON to the single
           // API URL that AppConfig supplies.
           RequestBody body = RequestBody.create(BikeApiClient.JSON_TYPE, req.getPStr());
            Request.Builder builder = new Request.Builder().url(AppConfig.getApiUrl());
            builder.post(body);

            Request request = builder.build();
            // execute() blocks until the response arrives, which works here only because
            // doInBackground runs off the main thread.
            Response response = httpClient.newCall(request).execute();

            if (response.isSuccessful()) {
                 json= response.body().string();
                Logger.logErrorTagged(TAG, json);
                RGetAllStations data = gson.fromJson(json, RGetAllStations.class);
                int result = data.getResult();
                // Only a result code of 0 applies the list; any other code leaves the stored
                // stations unchanged.
                if(result==0){
                    List<StationBean> stationes = data.getStationList();
                    // 已存在的站点更新，否则插入
                    for(StationBean stationBean:stationes){
                       // Upsert keyed by station id: exists chooses between insert and update, so
                       // a station already stored is overwritten with the server's copy.
                       if(!stationStore.exists(stationBean.getStationId()))
                       stationStore.insert(stationBean);
                       else
                           stationStore.update(stationBean);
                    }
                }

            }else{
                // A failed HTTP status only logs the body; nothing is written to the store.
                json= response.body().string();
                Logger.logErrorTagged(TAG, json);
            }


        } catch (Exception e) {
            // Catches IOException from the call, Gson parse errors and any runtime exception from
            // the loop alike.
            e.printStackTrace();
        }
        return null;




    }



}
