/*
 * Uploads rent records one at a time and keeps the BleState rent flags and the stored user in step
 * with the outcomes. addRecord saves each record, then queues it in pendingQueue. The queue head
 * is sent by a RentUploadTask on a single-thread executor. Its callbacks either remove the head
 * and move on, or leave it in place and stop. On success the payload also goes to the listener for
 * the bike, and the upload thread waits on BleState's condition before the queue advances.
 */
package com.galtavia.smartlocker.ble.net;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import com.dallevan.dc.base.database.RecordDao;
import com.dallevan.dc.base.database.RecordDaoImpl;
import com.dallevan.dc.base.database.UserDao;
import com.dallevan.dc.base.database.UserDaoImpl;
import com.dallevan.dc.base.model.MeasureRecord;
import com.dallevan.dc.base.util.Logger;
import com.dallevan.dc.base.util.StringUtils;
import com.galtavia.smartlocker.ble.R;
import com.galtavia.smartlocker.ble.common.BleState;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.OkHttpClient;

public class RentManager implements RentUploadTask.UploadCallback {

    private final String TAG = RentManager.class.getSimpleName();

    private Context context;
    private OkHttpClient httpClient;
    private ExecutorService executor;
    /**
     * True from processQueue until the queue empties or a status "2" failure stops it. While it is
     * true, addRecord only appends.
     */
    private AtomicBoolean busy = new AtomicBoolean(false);
    private RentListener listener;
    /**
     * The head is always the record in flight. It is removed only after that record's result
     * arrives.
     */
    private LinkedBlockingQueue<MeasureRecord> pendingQueue;
    private RecordDao recordStore;
    private UserDao userStore;
    private MediaPlayer player;
    /**
     * Set by loadHistory and cleared only when processQueue receives null, meaning the queue has
     * no head.
     */
    private AtomicBoolean loadingHistory = new AtomicBoolean(false);

    public RentManager(Context context, OkHttpClient httpClient) {
        this.context = context;
        this.executor = Executors.newSingleThreadExecutor();
        this.httpClient = httpClient;
        this.pendingQueue = new LinkedBlockingQueue<>();
        this.recordStore = RecordDaoImpl.getInstance(context);
        this.userStore = UserDaoImpl.getInstance(context);
    }

    /**
     * Called on the executor thread after a successful upload. It drops the finished head and
     * sends the next record if any remain. Otherwise it clears busy and reports the last record's
     * isSuccess to the listener. When that value is false and tag is "0", the user id is cut to
     * its last 11 characters, e.g. "ab12345678901" becomes "12345678901". The sound plays only if
     * that matches the current account id.
     */
    private synchronized void onUploadResult(MeasureRecord record, String tag) {
        if (pendingQueue == null) {
            return;
        }
        try {
            pendingQueue.poll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (pendingQueue.size() == 0) {
            busy.set(false);
            if (record.isSuccess()) {
                if (listener != null) {
                    listener.onUploadDone(true);
                }
            } else {
                if (listener != null) {
                    listener.onUploadDone(false);
                }
                BleState.rentActive = false;

                if ("0".equals(tag)) {
                    String accountId = record.getUserId();
                    if (accountId.length() > 11) {
                        accountId = accountId.substring(accountId.length() - 11, accountId.length());
                    }
                    if (BleState.currentUser != null && accountId.equals(BleState.currentUser.accountId)) {
                        playRentSound();
                    }
                }
            }
        } else {
            processQueue(pendingQueue.peek());
        }
    }

    /**
     * After a successful upload, rentFlag takes the record's isSuccess value. After a failure it
     * is false when the record is not a middle box, has status "2" and a rent is active; otherwise
     * it mirrors rentActive. For example, a failure with a middle box and an active rent gives
     * true.
     */
    private void updateRentStatus(boolean isUploadSuccess, boolean isMiddleBox, MeasureRecord record) {
        if (isUploadSuccess) {
            BleState.rentFlag = isMiddleBox;
        } else {
            if (!isMiddleBox && "2".equals(record.getStatus()) && BleState.rentActive) {
                BleState.rentFlag = false;
            } else {
                if (BleState.rentActive) {
                    BleState.rentFlag = true;
                } else {
                    BleState.rentFlag = false;
                }
            }
        }
        syncStatus();
    }

    private void releasePlayer() {
        try {
            if (player != null) {
                player.stop();
                player.release();
                player = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases any earlier player before creating one for R.raw.rent; failures while creating or
     * starting are caught and only printed.
     */
    private void playRentSound() {
        try {
            final int rentSoundResId = R.raw.rent;
            if (player != null) {
                player.release();
            }
            player = MediaPlayer.create(context, rentSoundResId);
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends record when it matches the head by recordId; otherwise it appends record and recurses
     * with the head. An empty queue with record R offers R, which becomes the head and is
     * uploaded. Queue [A] with B appends B and recurses with A, which is uploaded. A record whose
     * id equals the head's counts as the head and is not queued again. null clears both flags.
     */
    private void processQueue(MeasureRecord record) {
        busy.set(true);
        if (record == null) {
            loadingHistory.set(false);
            busy.set(false);
        } else {
            if (pendingQueue.isEmpty()) {
                pendingQueue.offer(record);
            }
            MeasureRecord peek = pendingQueue.peek();
            if (peek != null && peek.getRecordId().equals(record.getRecordId())) {
                RentUploadTask uploadTask = new RentUploadTask(httpClient, peek);
                uploadTask.setCallback(this);
                executor.execute(uploadTask);
            } else {
                pendingQueue.offer(record);
                if (peek != null) {
                    processQueue(peek);
                } else {
                    processQueue(record);
                }
            }
        }
    }

    /**
     * Persists the flags as 1 or 0 on the current user; without a current user nothing is written.
     */
    private void syncStatus() {
        if (BleState.currentUser != null) {
            BleState.currentUser.status = (BleState.rentFlag ? 1 : 0);
            BleState.currentUser.active = BleState.rentActive ? 1 : 0;
            userStore.update(BleState.currentUser);
        }
    }

    /**
     * Status "1" (server result -899 to -1) drops the record: it is deleted from the store and
     * queue, and the next head is sent, with onQueueDrained if none is left. Status "2" (transport
     * or parse failure, or result -900 or lower) keeps the record as head and in the store with
     * its tag updated, clears busy, and stops.
     */
    private synchronized void onUploadFailed(MeasureRecord measureRecord) {
        Log.e(TAG, "recordFailed tag:" + measureRecord.getStatus());
        if (measureRecord.getStatus().equals("1")) {
            recordStore.deleteById(measureRecord.getRecordId());
            if (pendingQueue == null) {
                return;
            }
            pendingQueue.poll();

            MeasureRecord next = pendingQueue.peek();
            if (next == null && listener != null) {
                listener.onQueueDrained();
            }
            processQueue(next);
        } else if (measureRecord.getStatus().equals("2")) {
            busy.set(false);
            recordStore.updateTag(measureRecord);
            if (listener != null) {
                listener.onRecordRejected();
            }
        }

    }

    /**
     * Restarts from the current head, which is how a record left at the head by a status "2"
     * failure is sent again. While history is loading or nothing is queued, it only reports
     * onQueueEmpty.
     */
    public void resumeUpload() {
        if (pendingQueue.isEmpty() || loadingHistory.get()) {
            if (listener != null) {
                listener.onQueueEmpty();
            }
            return;
        }
        processQueue(pendingQueue.peek());
    }

    /**
     * The record is stored before it is queued, so a copy remains until the server answers. busy
     * decides between waiting in the queue and starting at once.
     */
    public void addRecord(MeasureRecord measureRecord) {
        recordStore.insert(measureRecord);
        if (busy.get()) {
            pendingQueue.offer(measureRecord);
        } else {
            processQueue(measureRecord);
        }
    }

    public void setListener(RentListener listener) {
        this.listener = listener;
    }

    /**
     * Queues every stored record for the account behind anything already queued, then starts from
     * the head. With an empty userId nothing is queued and loadingHistory stays set.
     */
    public void loadHistory(String userId) {
        loadingHistory.set(true);
        if (!StringUtils.isEmpty(userId)) {
            List<MeasureRecord> items = recordStore.findByAccountId(userId);
            for (MeasureRecord record : items) {
                pendingQueue.offer(record);
            }
            processQueue(pendingQueue.peek());
        }
    }

    /**
     * A null pendingQueue makes later upload callbacks return early. shutdown lets a running
     * upload finish but accepts no new tasks.
     */
    public void release() {
        releasePlayer();
        if (pendingQueue != null) {
            pendingQueue.clear();
            pendingQueue = null;
        }
        if (executor != null) {
            executor.shutdown();
        }
    }

    @Override
    public void onRecordSuccess(MeasureRecord record) {
        // The condition is in place, and the lock held, before the record goes to the bike, so
        // the bike's answer cannot signal before this thread waits.
        BleState.lock.lock();
        try {
            // A new condition for each record means a signal given on an earlier record's
            // condition cannot end this wait.
            BleState.condition = BleState.lock.newCondition();
            boolean sentToBike = listener != null && listener.sendToBike(record.getPayload());
            boolean isMiddleBox = record.isSuccess();
            updateRentStatus(true, isMiddleBox, record);
            // The stored copy is deleted once the server has accepted the record, before the bike
            // answers.
            recordStore.deleteById(record.getRecordId());
            // Block until another thread signals the shared condition.
            if (sentToBike && BleState.condition != null) {
                BleState.condition.await();
                Logger.error(TAG, "await");
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            BleState.lock.unlock();
        }
        // The lock is taken again so that advancing the queue does not interleave with other
        // holders of BleState.lock. When sendToBike returned false, no wait happens and the queue
        // advances at once.
        try {
            BleState.lock.lock();
            Logger.error(TAG, "recordFinished");
            onUploadResult(record, record.getStatus());
        } finally {
            BleState.lock.unlock();
        }
    }

    @Override
    public void onRecordFailed(MeasureRecord record) {
        // The flags are updated from the status RentUploadTask already set, before onUploadFailed
        // decides whether to drop the record or stop.
        boolean isMiddleBox = record.isSuccess();
        updateRentStatus(false, isMiddleBox, record);
        onUploadFailed(record);
    }

    public interface RentListener {
        void onQueueEmpty();

        void onUploadDone(boolean success);

        /**
         * Returns whether the payload went out; only a true result makes onRecordSuccess wait on
         * the condition.
         */
        boolean sendToBike(String payload);

        void onQueueDrained();

        void onRecordRejected();

    }
}
