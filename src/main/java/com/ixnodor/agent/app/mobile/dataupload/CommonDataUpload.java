/*
 * Uploads buffered events from the local EventsDatasource. timingSendData loops forever on a
 * background thread. Each round it sleeps for the server's submitInterval, may defer outside free
 * time, and calls prepareSendData to choose a batch budget from memory and Wi-Fi state.
 * ContinuedOrNotSendData then sends batches of up to 20 events through immediateSendData, which
 * deletes a batch once it is posted or prunes old rows when posting fails. directSendData bypasses
 * the database and posts one event on MobileDispatcher's thread pool. Every post goes through
 * resend.
 */
package com.ixnodor.agent.app.mobile.dataupload;

import com.ixnodor.agent.app.conf.ConfManager;
import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.mobile.EventsHolder;
import com.ixnodor.agent.app.mobile.db.EventsDatasource;
import com.ixnodor.agent.app.mobile.db.MEvent;
import com.ixnodor.agent.app.mobile.events.MBasic;
import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.ixnodor.agent.app.util.IxnodorTimer;
import com.ixnodor.agent.app.util.UploadUtil;

import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.zip.GZIPOutputStream;

public class CommonDataUpload {

    /**
     * Never returns. An Exception or Error in a round is printed and the loop carries on, so the
     * calling thread is dedicated to this loop. n counts consecutive rounds skipped outside free
     * time.
     */
    public static void timingSendData(EventsDatasource datasource, int newUser) {
        int n = 0;
        while (true) {
            long submitInterval = 60;
            try {
                if (MobileDispatcher.mServerConfig != null) {
                    // Re-read every round, so a changed interval applies from the next sleep.
                    // Without a config the interval stays at 60 seconds.
                    submitInterval = MobileDispatcher.mServerConfig.submitInterval.get();
                }
                CLog.i("[IXNODOR]", "submitInterval : " + submitInterval);

                long millis = submitInterval * 1000;
                Thread.sleep(millis);

                if (MobileDispatcher.mServerConfig != null && MobileDispatcher.mServerConfig.isFreeSend) {
                    CLog.i("[IXNODOR]", "Support FreeSend.");
                    if (!UploadUtil.isFreeTime()) {
                        CLog.i("[IXNODOR]", "Current is not FreeSend.");
                        // With a 60 s interval and no free time, the rounds at 60 s and 120 s are
                        // skipped and the one at 180 s sends.
                        n++;
                        // Outside free time, skip up to two rounds before sending anyway.
                        if (n < 3) {
                            continue;
                        }
                    } else {
                        CLog.i("[IXNODOR]", "Current is FreeSend.");
                    }
                } else {
                    CLog.i("[IXNODOR]", "do not support FreeSend.");
                }
                // Reset whenever a send is attempted, so the skip budget starts over after each
                // send.
                n = 0;
                prepareSendData(datasource, newUser);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends nothing unless at least 1 MiB (1048576) of memory is reported available. With Wi-Fi
     * sending off, or on Wi-Fi, isSendAllData lets the table drain. Otherwise num caps the number
     * of 20-event batches.
     */
    private static void prepareSendData(EventsDatasource datasource, int newUser) {
        boolean isSendAllData = false;
        int num = 1;
        if (datasource != null) {
            try {
                long memSize = EventsHolder.getAvailableMemSize();
                if (memSize >= 1024 * 1024) {
                    if (MobileDispatcher.mServerConfig != null && MobileDispatcher.mServerConfig.isWifiSend) {
                        CLog.i("[IXNODOR]", "Support WIFI.");
                        if (UploadUtil.isWifiNet(MobileDispatcher.mAPPContext)) {
                            CLog.i("[IXNODOR]", "WiFi environment, send all data.");
                            isSendAllData = true;
                        } else {
                            CLog.i("[IXNODOR]", "Non WiFi environment, send some data.");
                            int sum = datasource.getEventsCount();
                            CLog.i("[IXNODOR]", "sqlite total number = " + sum);
                            // Examples: sum 12000 gives ceil(8000/20) = 400 batches. Sum 1000
                            // gives ceil(600) = 600, then ceil(600/20) = 30. Sum 150 gives 90,
                            // which is not over 100, so 5. A sum of 100 or less also gives 5.
                            if (sum > 10000) {
                                num = (int) Math.ceil((sum + 6000.0 - 10000.0) / 20.0);
                            } else if (sum > 100) {
                                num = (int) Math.ceil(sum * 0.6);
                                if (num > 100) {
                                    num = (int) Math.ceil(num / 20.0);
                                } else {
                                    num = 5;
                                }
                            } else {
                                num = 5;
                            }
                            CLog.i("[IXNODOR]", "num = " + num);
                        }
                    } else {
                        CLog.i("[IXNODOR]", "do not support WIFI.");
                        isSendAllData = true;
                    }
                    ContinuedOrNotSendData(datasource, isSendAllData, num, newUser);
                } else {
                    CLog.w("[IXNODOR]", "There is not enough available memory.");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Calls immediateSendData repeatedly. It stops when the table is empty, a send returns false,
     * or the count taken before a send was under the batch size of 20. When not sending
     * everything, it also stops after num successful batches. In send-all mode with 20 or more
     * rows, only an empty table or a failure ends the loop.
     */
    private static void ContinuedOrNotSendData(EventsDatasource datasource, boolean isSendAllData, int num, int newUser) {
        boolean sendFalgs = true;
        int times = 0;
        while (sendFalgs) {
            int sum = datasource.getEventsCount();
            if (sum > 0 && immediateSendData(datasource, newUser)) {
                if (sum < 20) {
                    sendFalgs = false;
                } else if (!isSendAllData) {
                    times++;
                    if (times >= num) {
                        sendFalgs = false;
                    }
                }
            } else {
                sendFalgs = false;
            }
        }
    }

    /**
     * Returns false only when the app key is missing or all three attempts in send fail. An empty
     * table (id 0) returns true without posting. On failure, rows are pruned using a cutoff of now
     * minus getSaveIntervalSeconds in milliseconds; for example, 3600 s sets the cutoff one hour
     * back.
     */
    public static boolean immediateSendData(EventsDatasource datasource, int newUser) {
        boolean flags = true;

        String appKey = ConfManager.mappInfo.getAppKey();
        if (appKey != null && !appKey.equals("")) {
            MBasic mBasic = EventsHolder.collectInfo();
            mBasic.is_new = newUser;
            // 20 is the batch size that the sum < 20 test in ContinuedOrNotSendData relies on.
            long id = getSubmitDataFromDB(datasource, mBasic, 20);
            if (id > 0) {
                mBasic.is_tracking = true;
                boolean result = send(mBasic);
                if (result) {
                    // Passes the largest _id of the batch, as returned by getSubmitDataFromDB.
                    datasource.deleteCommentsById(id);
                } else {
                    CLog.w("[IXNODOR]", "Failed to send data.");
                    long lastTime = IxnodorTimer.getIxnodorTimeMilli() - (ConfManager.mgeneral.getSaveIntervalSeconds() * 1000);
                    datasource.deleteCommentsByTime(lastTime);
                    flags = false;
                }
            }
        } else {
            CLog.w("[IXNODOR]", "Ixnodor Appkey is null and data is not sent.");
            long lastTime = IxnodorTimer.getIxnodorTimeMilli() - (ConfManager.mgeneral.getSaveIntervalSeconds() * 1000);
            datasource.deleteCommentsByTime(lastTime);
            flags = false;
        }
        return flags;
    }

    /**
     * Posts one event on MobileDispatcher.fixedThreadPool without storing it, so the caller
     * returns before the network call. It makes a single attempt through resend rather than the
     * three made by send. On failure or a missing app key it prunes stored rows with the same time
     * cutoff; a null or empty json is only logged.
     */
    public static void directSendData(final EventsDatasource datasource, final String type, final String json, final int newUser) {

        Runnable task = new Runnable() {

            @Override
            public void run() {
                try {
                    if (json != null && !json.equals("")) {
                        String appKey = ConfManager.mappInfo.getAppKey();
                        if (appKey != null && !appKey.equals("")) {
                            MBasic mBasic = EventsHolder.collectInfo();
                            mBasic.is_new = newUser;
                            mBasic.addList(mBasic, type, json);
                            mBasic.is_tracking = true;
                            boolean result = resend(mBasic);
                            if (result == false) {
                                CLog.w("[IXNODOR]", "Failed to send data.");
                                long lastTime = IxnodorTimer.getIxnodorTimeMilli() - (ConfManager.mgeneral.getSaveIntervalSeconds() * 1000);
                                datasource.deleteCommentsByTime(lastTime);
                            }
                        } else {
                            CLog.w("[IXNODOR]", "Ixnodor Appkey is null and data is not sent.");
                            long lastTime = IxnodorTimer.getIxnodorTimeMilli() - (ConfManager.mgeneral.getSaveIntervalSeconds() * 1000);
                            datasource.deleteCommentsByTime(lastTime);
                        }
                    } else {
                        CLog.w("[IXNODOR]", "Data content is empty.");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        MobileDispatcher.fixedThreadPool.execute(task);
    }

    /**
     * Up to three attempts back to back with no delay, stopping at the first success.
     */
    private static boolean send(MBasic mBasic) {
        int num = 1;
        boolean result = false;
        while (num <= 3) {
            if (!result) {
                result = resend(mBasic);
            } else {
                break;
            }
            num++;
        }
        return result;
    }


    /**
     * The body is 'type=android&version=v2&rumData=' followed by mBasic.toString(),
     * gzip-compressed. Content-Encoding must be set before getOutputStream starts the request, and
     * closing the writer writes the gzip trailer. Success means the response was read to the end.
     * Any exception, including an HTTP error status raised by getInputStream, gives false, and
     * disconnect in finally runs on both paths.
     */
    private static boolean resend(MBasic mBasic) {
        boolean result = false;
        HttpURLConnection conn = DataUpload.getCommonConn();
        if (conn != null) {
            try {
                String content = "type=android&version=v2&rumData=" + mBasic.toString();
                conn.setRequestProperty("Content-Encoding", "gzip");
                OutputStream outputStream = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new GZIPOutputStream(outputStream)));
                writer.write(content);
                writer.flush();
                writer.close();
                outputStream.close();
                InputStream inputStream = conn.getInputStream();
                while (inputStream.read() != -1) {
                }
                inputStream.close();
                conn.disconnect();
                CLog.i("[IXNODOR]", "Data is submitted successfully.");
                CLog.i("[IXNODOR]", "Data Info : " + mBasic.toString());
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                conn.disconnect();
            }
        }
        return result;
    }


    /**
     * Adds up to limit events to mBasic and returns the largest _id among them, or 0 when none
     * were read; callers treat 0 as nothing to send.
     */
    private static long getSubmitDataFromDB(EventsDatasource datasource, MBasic mBasic, int limit) {
        long id = 0;
        List<MEvent> list = datasource.getEvents(limit);
        if (list.size() > 0) {
            for (int n = 0; n < list.size(); n++) {
                MEvent event = list.get(n);
                if (event.get_id() > id) {
                    id = event.get_id();
                }
                mBasic.addList(mBasic, event.getType(), event.getEvent());
            }
        }
        return id;
    }

}
