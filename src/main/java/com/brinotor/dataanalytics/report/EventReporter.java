/*
 * Uploads stored analytics events in batches to a configured server, driven by messages handled on
 * the given Looper. tryToReport only schedules an attempt; reportSync, run from the handler, reads
 * up to 150 of the oldest rows and posts them as one encrypted body. A non-forced attempt with too
 * few rows instead schedules a forced one five minutes later. Once the server answers with an
 * accepted code, the sent rows are deleted, another attempt follows if the batch was full, and the
 * decrypted reply goes to IntegrationTester.
 */
package com.brinotor.dataanalytics.report;

import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.brinotor.dataanalytics.DataAnalytics;
import com.brinotor.dataanalytics.event.info.UserInfo;
import com.brinotor.dataanalytics.event.RequestBody;
import com.brinotor.dataanalytics.utils.CryptoUtils;
import com.brinotor.dataanalytics.db.EventDatabase;
import com.tormerio.app.framework.AppFramework;
import com.tormerio.commons.config.AppConfig;
import com.tormerio.commons.connection.HttpRequest;
import com.tormerio.commons.connection.HttpRequest.Listener;
import com.tormerio.commons.connection.http.HttpConstants;
import com.tormerio.commons.utils.HSError;
import com.tormerio.commons.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 事件上报器
 */
public class EventReporter {
    private static final String TAG = "DA_EventReporter";

    /**
     * Most rows read per upload. A batch of exactly this size means more rows may be waiting, so
     * the success path schedules another attempt.
     */
    private static final int LIMIT = 150;

    /**
     * Normal attempt that honours the minimum-count threshold.
     */
    private static final int MESSAGE_TRY_REPORT = 100;
    /**
     * Attempt that skips the threshold and uploads whatever rows exist.
     */
    private static final int MESSAGE_FORCE_REPORT = 101;

    private final EventDatabase database;

    /**
     * Every reportSync call made from here runs on this handler's looper thread, one message at a
     * time.
     */
    private final Handler handler;

    public EventReporter(EventDatabase outerDatabase, Looper looper) {
        database = outerDatabase;
        handler = new Handler(looper) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MESSAGE_TRY_REPORT: {
                        Logger.info(TAG, "handleMessage(), handle MESSAGE_TRY_REPORT");
                        reportSync(false);
                        break;
                    }
                    case MESSAGE_FORCE_REPORT: {
                        Logger.info(TAG, "handleMessage(), handle MESSAGE_FORCE_REPORT");
                        reportSync(true);
                        break;
                    }
                }
            }
        };
    }

    /**
     * 尝试上报事件
     */
    public void tryToReport() {
        Logger.info(TAG, "tryToReport()");
        // Dropping both pending messages makes calls within five seconds of each other collapse
        // into one delayed attempt. A waiting forced attempt is also replaced; the new attempt
        // re-arms it if the count is still too low.
        handler.removeMessages(MESSAGE_TRY_REPORT);
        handler.removeMessages(MESSAGE_FORCE_REPORT);
        handler.sendEmptyMessageDelayed(MESSAGE_TRY_REPORT, 5000);
    }

    /**
     * 同步上传事件
     *
     * @param forceUpload 是否强制上传
     */
    void reportSync(final boolean forceUpload) {
        Logger.info(TAG, "reportSync(), force upload = " + forceUpload);

        if (!DataAnalytics.isInitialized()) {
            Logger.info(TAG, "reportSync(), not inited, just return");
            return;
        }

        if (TextUtils.isEmpty(UserInfo.getUserId())) {
            Logger.info(TAG, "reportSync(), uuid is empty, just return");
            return;
        }

        // Reads the oldest rows first (ascending _id), at most LIMIT rows.
        Cursor cursor = database.query(null, null, null,
                "_id ASC", String.valueOf(LIMIT));

        if (cursor == null) {
            Logger.info(TAG, "reportSync(), cursor is null, just return");
            return;
        }

        // The minimum count is read from config and defaults to 10. For example, 7 rows with the
        // default: the non-forced attempt stops here and queues a forced attempt in 300000 ms,
        // which then sends all 7.
        if (!forceUpload && cursor.getCount() < AppConfig.getInteger(10, new String[]{"libBrinoTor", "MinUploadCount"})) {
            Logger.debug(TAG, "reportSync(), not so much event, upload abandon");
            handler.removeMessages(MESSAGE_FORCE_REPORT);
            handler.sendEmptyMessageDelayed(MESSAGE_FORCE_REPORT, 5 * 60 * 1000L);
            cursor.close();
            return;
        }

        // There are enough rows to send now, so the queued forced attempt is no longer needed.
        handler.removeMessages(MESSAGE_FORCE_REPORT);

        final List<EventBean> events = new ArrayList<>();
        // If reading a row throws, the loop stops, and the rows read before it are still uploaded.
        try {
            while (cursor.moveToNext()) {
                long id = cursor.getLong(cursor.getColumnIndex("_id"));
                String eventName = cursor.getString(cursor.getColumnIndex("eventName"));
                String event = cursor.getString(cursor.getColumnIndex("event"));
                events.add(new EventBean(id, eventName, event));
            }
        } catch (Exception e) {
            Logger.debug(TAG, "reportSync() move cursor fail: " + e.getMessage());
        } finally {
            cursor.close();
        }

        // Reached when the table is empty or the first row failed to read.
        if (events.isEmpty()) {
            Logger.debug(TAG, "reportSync(), event list empty, upload abandon");
            return;
        }

        // The id list is built only for the log line below.
        List<String> eventJsons = new ArrayList<>();
        StringBuilder eventIDs = new StringBuilder("");
        for (EventBean event : events) {
            eventJsons.add(event.getEvent());
            eventIDs.append(event.getId()).append(", ");
        }
        Logger.info(TAG, "reportSync(), event ids = " + eventIDs);

        JSONObject requestBodyJSON = new RequestBody(eventJsons).toJson();

        if (requestBodyJSON == null) {
            Logger.info(TAG, "reportSync(), json body is empty, upload abandon");
            return;
        }

        String enString = CryptoUtils.encrypt(requestBodyJSON.toString());
        if (enString == null) {
            Logger.info(TAG, "reportSync(), encrypt fail, upload abandon");
            return;
        }

        // In debug builds an empty server URL throws. Otherwise the request goes ahead with the
        // empty string.
        String serverUrl = AppConfig.getString("", new String[]{"libBrinoTor", "Server"});
        if (AppFramework.debug && TextUtils.isEmpty(serverUrl)) {
            throw new RuntimeException("Please config server url by config [libBrinoTor]->[Server]");
        }
        Logger.info(TAG, "reportSync(), server url = " + serverUrl);

        HttpRequest request = new HttpRequest(serverUrl, HttpConstants.HttpMethod.POST);

        request.setBody(enString);

        request.setListener(new Listener() {
            @Override
            public void onConnectionFinished(HttpRequest request) {
                Logger.info(TAG, "reportSync(), onConnectionFinished()");

                if (request == null) {
                    Logger.info(TAG, "reportSync(), onConnectionFinished(), http connection is null, just return");
                    return;
                }

                int responseCode = request.getResponseCode();
                Logger.debug(TAG, "reportSync(), onConnectionFinished(), responseCode = " + responseCode);

                // 200, 422 and 403 count as delivered and the rows are removed. With any other
                // code the rows stay for a later attempt.
                if (responseCode != 200 && responseCode != 422 && responseCode != 403) {
                    Logger.debug(TAG, "reportSync(), onConnectionFinished(), response code invalid, response code = " + responseCode);
                    return;
                }

                // Builds the id list from a list known to be non-empty. Ids 3, 4 and 5 give the
                // clause "_id IN(3, 4, 5)".
                StringBuilder ids = new StringBuilder("(" + events.get(0).getId());
                for (int i = 1; i < events.size(); i++) {
                    ids.append(", ").append(events.get(i).getId());
                }
                ids.append(")");
                database.delete("_id IN" + ids, null);

                // A full batch suggests more rows remain, so another normal attempt is queued five
                // seconds out.
                if (events.size() == LIMIT) {
                    handler.sendEmptyMessageDelayed(MESSAGE_TRY_REPORT, 5000);
                }

                // Decrypted with the same key as the request. A null result means decryption
                // failed, and the test report is skipped.
                String responseBodyJSON = CryptoUtils.decrypt(request.getResponseBody());

                Logger.info(TAG, "reportSync(), onConnectionFinished(), response body = " + responseBodyJSON);

                if (responseBodyJSON == null) {
                    Logger.info(TAG, "reportSync(), decrypt fail, do not test");
                    return;
                }

                IntegrationTester.doTest(events, responseCode, responseBodyJSON);
            }

            @Override
            public void onConnectionFailed(HttpRequest request, HSError error) {
                Logger.debug(TAG, "upload onConnectionFailed" + error.getMessage());
                Logger.error(TAG, "upload error: " + error.getMessage());
            }
        });

        request.startSync();
    }
}
