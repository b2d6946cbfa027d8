/*
 * Sends one license request datagram for each exchange call and hands the reply to
 * LicenseMessenger. Each call binds a new UdpClient on the local address and drops it in
 * closeConnection, so an instance holds a socket only while exchange is running.
 */
package com.dravaria.link.probe;

import com.dravaria.link.IesLog;
import com.dravaria.link.PacketCodec;
import com.dravaria.link.SdkException;
import com.dravaria.link.udp.UdpClient;

final class UdpSender {
	/**
	 * Null outside exchange; closeConnection sets it back to null after closing it.
	 */
	private UdpClient udpConnection = null;
	private String localHost;
	private short localPort;
	private boolean encrypted = false;

	UdpSender(String localHost, short localPort, boolean encrypted) {
		this.localHost = localHost;
		this.localPort = 0;
		this.encrypted = false;
	}

	private void closeConnection() {
		if (this.udpConnection != null) {
			this.udpConnection.close();
			this.udpConnection = null;
		}
	}

	/**
	 * Sends one license request to serverHost:serverPort and waits for the reply. The wait is fixed
	 * at 10000 ms. Only error code 2 leaves as an SdkException. Other failures are logged and
	 * swallowed.
	 */
	final void exchange(String serverHost, int serverPort, int timeout)
			throws SdkException {
		this.udpConnection = new UdpClient();
		// A failed bind is only logged, and the request below is still attempted.
		if (!this.udpConnection.bind(this.localHost, this.localPort, 1))
			IesLog.error("create connect failed. localHost=" + this.localHost
					+ "localPort=" + this.localPort);
		// The local address becomes the request's string argument, sent alongside the license XML.
		String xmlRequest = PacketCodec.getLocalAddress();
		String licenseXml = LicenseMessenger.buildLicenseXml();
		try {
			LicPacket requestPacket = LicenseMessenger.createRequest(
					(short) 24577, xmlRequest, (short) 0, (byte) 0,
					this.encrypted, licenseXml);
			IesLog.error(requestPacket.toString());
			if (!this.udpConnection.send(requestPacket.toBytes(), serverHost,
					serverPort)) {
				// Code 1 is caught just below and dropped, because only code 2 is rethrown.
				throw new SdkException(
						1,
						"sendData message udpconn failed. serverHost="
								+ serverHost + "serverPort=" + serverPort);
			}
			IesLog.error("sendData message udpconn success. serverHost="
					+ serverHost + "serverPort=" + serverPort);
			// The reply, received after waiting up to 10000 ms, is passed straight to the response
			// handler.
			LicenseMessenger.handleResponse(this.udpConnection.receive(10000));
		} catch (SdkException sysException) {
			if (sysException.getErrorCode() == 2)
				throw new SdkException(2, "udp receive timeout");
		} catch (Exception e) {
			IesLog.error(e);
		} finally {
			// Runs on every exit, including the rethrow of code 2, so the socket never outlives
			// the call.
			closeConnection();
		}
	}
}
