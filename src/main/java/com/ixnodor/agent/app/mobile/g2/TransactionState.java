/*
 * Holds one request's data while it is filled in. The constructor fixes the URL, method and start
 * time, and setters add the status, error code, request trace, body and the TransactionData.
 * Public fields are written directly by whoever builds the record.
 */
package com.ixnodor.agent.app.mobile.g2;

import java.util.List;
import java.util.Map;

/**
 * One HTTP request as it is being made, handed to MobileDispatcher.insertHttpEvent when it ends
 * (with the exception for a failed one). Times in ms.
 */
public class TransactionState {

    public long startTimeMicro;
    public long endTimeMicro;
    public String session_id;
    public long mem_free;
    public long mem_used;
    public String IXNODOR_REQUEST_INFO;
    public Map<String, List<String>> responseHeadersMap;
    public StackTraceElement[] threadStack;
    public String responseBody;

    /**
     * url and httpMethod have no setters, so they keep the values given to the constructor.
     */
    private String url;
    private String httpMethod;
    /**
     * statusCode and errorCode hold 0 until their setters are called.
     */
    private int statusCode;
    private int errorCode;
    private String requestTrace;
    private String requestID;
    private String httpBody;
    /**
     * Null until setTransactionData is called.
     */
    private TransactionData transactionData;

    public TransactionState(String url, String httpMethod, long startTimeMicro) {
        this.url = url;
        this.httpMethod = httpMethod;
        this.startTimeMicro = startTimeMicro;
    }

    public String getUrl() {
        return url;
    }

    public String getHttpMethod() {
        return httpMethod;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    /** A network error code already known for the request, or 0. */
    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getRequestTrace() {
        return requestTrace;
    }

    public String getRequestID() {
        return requestID;
    }

    /**
     * The only setter for the request ID and its trace, so the two are always replaced together
     * and describe the same request.
     */
    public void setRequestTrace(String requestID, String requestTrace) {
        this.requestID = requestID;
        this.requestTrace = requestTrace;
    }

    public String getHttpBody() {
        return httpBody;
    }

    public void setHttpBody(String httpBody) {
        this.httpBody = httpBody;
    }

    public TransactionData getTransactionData() {
        return transactionData;
    }

    public void setTransactionData(TransactionData transactionData) {
        this.transactionData = transactionData;
    }
}
