/*
 * Posts one live-data JSON string, gzip-compressed, over the connection from
 * DataUpload.getLiveConn and reports whether the whole response was read.
 */
package com.ixnodor.agent.app.mobile.dataupload;

import com.ixnodor.agent.app.log.CLog;

import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.util.zip.GZIPOutputStream;

public class LiveDataUpload {

	/**
	 * Returns false when no connection is available or any step throws. Unlike
	 * CommonDataUpload.resend, the json is sent as is, with no form prefix, and there is a single
	 * attempt with no database fallback.
	 */
	public static boolean directSendLiveData(String json) {
		boolean result = false;
		HttpURLConnection conn = DataUpload.getLiveConn();
        if(conn != null) {
        	try {
                // This header must be set before getOutputStream starts the request.
                conn.setRequestProperty("Content-Encoding", "gzip");
                OutputStream outputStream = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new GZIPOutputStream(outputStream)));
                writer.write(json);
                writer.flush();
                writer.close();
                outputStream.close();
                InputStream inputStream = conn.getInputStream();
                // Draining the response confirms the body was accepted; an HTTP error status makes
                // getInputStream throw, so the result stays false.
                while (inputStream.read() != -1) {
                }
                inputStream.close();
                conn.disconnect();
                CLog.i("[IXNODOR]", "Live Data is submitted successfully.");
                CLog.i("[IXNODOR]", "Live Data Info : " + json);
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                conn.disconnect();
            }
        }
        return result;
	}
}
