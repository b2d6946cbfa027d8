/*
 * Runs one background license probe, chosen by the mode byte given at construction, then records
 * the probe time. In mode 0 it sends a UDP request to each configured server in turn through
 * connectTo, and stops at the first server that answers. In modes 1 and 2 it runs a single
 * LicenseClient request and then closes the client. Any other mode does no work but still stamps
 * the time. run returns early, without stamping, when the server list was null or empty at
 * construction, and the dispatcher's thread start and end hooks are called around the work.
 */
package com.dravaria.link.probe;

import android.text.TextUtils;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.dravaria.link.IesLog;
import com.dravaria.link.PacketCodec;
import com.dravaria.link.SdkException;

import java.util.Date;

public final class ConnectThread extends Thread {
	/**
	 * Counts consecutive timeout retries against currentHost; connectTo resets it to 0 whenever it
	 * moves to a different host.
	 */
	private int retryCount;
	private String currentHost;
	private byte mode;
	private String[] servers;

	public ConnectThread(byte mode) {
		this.retryCount = 0;
		this.mode = 0;
		this.servers = null;
		this.currentHost = null;
		this.mode = mode;
		this.servers = PacketCodec.getServerAddresses();
		// An empty string marks that no servers were configured, which makes run return before
		// doing any work.
		if (this.servers != null && this.servers.length > 0)
			this.currentHost = this.servers[0];
		else
			this.currentHost = "";
	}

	public final void run() {
		MobileDispatcher.IxnodorThreadStart();
		if (TextUtils.isEmpty(this.currentHost)) {
			MobileDispatcher.IxnodorThreadEnd("java.lang.Thread", "run");
			return;
		}
		if (this.mode == 0) {
			// Mode 0 reads the address list again here rather than using the servers field.
			String[] hosts = PacketCodec.getServerAddresses();
			// Stops at the first server that answers.
			for (int j = 0; (hosts != null) && (j < hosts.length); j++)
				if (connectTo(hosts[j].trim())) {
					break;
				}
		} else if ((this.mode == 2) || (this.mode == 1)) {
			LicenseClient client = null;
			try {
				try {
					client = new LicenseClient();
					client.requestLicense();
				} catch (Exception e) {
					IesLog.error(e);
				}
			} catch (Throwable t) {
				if (client != null) {
					try {
						client.close();
					} catch (Exception ignored) {
					}
				}
				MobileDispatcher.IxnodorThreadEnd("java.lang.Thread", "run");
				// The outer catch only sees Errors, because the inner catch absorbs Exceptions;
				// the client is closed and the end hook called before the Error is rethrown.
				throw t;
			}
			if (client != null) {
				try {
					client.close();
				} catch (Exception ignored) {
				}
			}
		}
		// Stored in milliseconds since the epoch and only reached when run did not return early.
		PacketCodec.setLastProbeTime(new Date().getTime());
		MobileDispatcher.IxnodorThreadEnd("java.lang.Thread", "run");
	}

	/**
	 * Returns true as soon as exchange returns normally. An SdkException with code 2, which
	 * exchange uses for a receive timeout, is retried by recursion while retryCount is below 3.
	 * For example, four timeouts in a row run with counts 0, 1, 2 and 3, and the fourth returns
	 * false. Any other error is logged and returns false. Every path through the loop body
	 * returns, so the while only acts as a check for an empty host.
	 */
	private boolean connectTo(String host) {
		boolean retVal = false;
		while (!TextUtils.isEmpty(host)) {
			try {
				UdpSender sender = new UdpSender(PacketCodec.getLocalAddress(),
						(short) 0, false);
				sender.exchange(host, PacketCodec.getServerPort(), 10000);
				retVal = true;
				return retVal;
			} catch (SdkException sdkException) {
				if (!host.equals(this.currentHost)) {
					this.retryCount = 0;
					this.currentHost = host;
				}
				if ((sdkException.getErrorCode() != 2)
						|| (this.retryCount >= 3)) {
					IesLog.error(sdkException);
					return retVal;
				}
				this.retryCount += 1;
				return connectTo(host);
			} catch (Exception e) {
				IesLog.error(e);
				return retVal;
			}

		}
		// Reached only when host is empty.
		IesLog.error("Server ip or port is invaild."
				+ ("Server ip is " + host) + " server port is " + PacketCodec.getServerPort());
		return retVal;
	}

	/**
	 * The dispatcher hook is registered before super.start so that it runs ahead of run on the new
	 * thread.
	 */
	public synchronized void start() {
		MobileDispatcher.IxnodorThreadStart(this);
		super.start();
	}
}
