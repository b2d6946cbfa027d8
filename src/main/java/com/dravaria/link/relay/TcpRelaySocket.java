/*
 * Wraps a socket that reaches a target either directly or through a TLS relay, depending on the
 * SDK connect mode. In mode 2, and always in the port-only constructor, it opens a TLS socket to
 * the PacketCipher endpoint. It then sends a text handshake that names the real target and
 * requires a "200" status in reply. Other modes take their socket from SocketInjector. Each
 * constructor first checks that the SDK is initialized and connected, and a failed handshake
 * closes the socket before the exception leaves. The stream, keep-alive and close methods pass
 * straight to the wrapped socket.
 */
package com.dravaria.link.relay;

import android.text.TextUtils;

import com.ixnodor.agent.app.mobile.g2.SocketInjector;
import com.dravaria.link.IESSDK;
import com.dravaria.link.IesLog;
import com.dravaria.link.SdkException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLSocket;

public class TcpRelaySocket {
	/**
	 * Set by every constructor, and used by the other methods without a null check.
	 */
	private Socket socket;

	public void setKeepAlive(boolean isKeepalive) throws SocketException {
		this.socket.setKeepAlive(isKeepalive);
	}

	public synchronized void close() throws IOException {
		this.socket.close();
	}

	/**
	 * Used on constructor failure paths so that a close error is only logged and the handshake's
	 * SdkException is the one that reaches the caller.
	 */
	private void closeQuietly() {
		try {
			this.socket.close();
		} catch (IOException e) {
			IesLog.error(e);
		}
	}

	public InputStream getInputStream() throws IOException {
		return this.socket.getInputStream();
	}

	public OutputStream getOutputStream() throws IOException {
		return this.socket.getOutputStream();
	}

	/**
	 * In mode 2 this connects to the relay endpoint without any handshake; otherwise it returns
	 * whatever SocketInjector.Socket() gives.
	 */
	public TcpRelaySocket() throws IOException, SdkException {
		checkAvailable();
		if (IESSDK.getConnectMode() == 2) {
			RelayEndpoint endpoint = PacketCipher.getEndpoint();
			this.socket = ((SSLSocket) TlsSocketFactory
					.getInstance().createSocket(endpoint.getHost(),
							endpoint.getPort()));
		} else {
			this.socket = SocketInjector.Socket();
		}
	}

	public TcpRelaySocket(InetAddress address, int port)
			throws IOException, SdkException {
		// getHostName may perform a reverse lookup before the String constructor runs.
		this(address.getHostName(), port);
	}

	public TcpRelaySocket(String host, int port)
			throws UnknownHostException, IOException, SdkException {
		checkAvailable();
		if (IESSDK.getConnectMode() == 2) {
			RelayEndpoint endpoint = PacketCipher.getEndpoint();

			this.socket = ((SSLSocket) TlsSocketFactory
					.getInstance().createSocket(endpoint.getHost(),
							endpoint.getPort()));
			// Stays false if connectWithHandshake throws, which makes the finally block close the
			// relay socket.
			boolean connected = false;
			try {
				connectWithHandshake(host, port);
				connected = true;
			} finally {
				if (!connected)
					closeQuietly();
			}
		} else {
			this.socket = SocketInjector.Socket(host, port);
		}
	}

	/**
	 * Always relays. The target address comes from the param_emo_tcp_addr setting, and when that
	 * setting is null no handshake is sent and the socket stays connected only to the relay. The
	 * 10000 ms read timeout stays in force afterwards.
	 */
	TcpRelaySocket(int port) throws UnknownHostException,
			IOException, SdkException {
		checkAvailable();
		RelayEndpoint endpoint = PacketCipher.getEndpoint();
		this.socket = ((SSLSocket) TlsSocketFactory
				.getInstance().createSocket(endpoint.getHost(),
						endpoint.getPort()));
		boolean connected = false;
		try {
			this.socket.setSoTimeout(10000);
			((SSLSocket) this.socket).setUseClientMode(true);
			String str = PacketCipher.getConfig(IESSDK.getContext(), "param_emo_tcp_addr");
			if (str != null)
				handshake(endpoint.getCookie(), str, port);
			connected = true;
		} finally {
			if (!connected)
				closeQuietly();
		}
	}

	/**
	 * Names the target in one of two ways. When the endpoint uses remote IPs, remoteIp and
	 * remotePort are sent as given. Otherwise they are mapped to a resource id through
	 * PacketCipher, and an empty id fails with code 9002. A read timeout becomes code 2 and any
	 * other failure becomes code 1. The saved timeout is restored only when the handshake
	 * succeeds.
	 */
	private void connectWithHandshake(String remoteIp, int remotePort)
			throws SocketException, SdkException {
		// Saved so that the 10000 ms handshake timeout does not stay on the caller's socket.
		int previousTimeout = this.socket.getSoTimeout();
		this.socket.setSoTimeout(10000);
		((SSLSocket) this.socket).setUseClientMode(true);
		RelayEndpoint endpoint = PacketCipher.getEndpoint();
		if (endpoint.usesRemoteIp()) {
			String cookie = endpoint.getCookie();
			IesLog.debug("start handshake");
			byte[] request = buildRequest(cookie, remoteIp, remotePort);
			try {
				if (!sendBytes(request)) {
					IesLog.debug("sendData handshake failed."
							+ " remoteIp=" + remoteIp + " remoteport="
							+ remotePort);
					throw new SdkException(1);
				}
				IesLog.debug("sendData handshake success."
						+ " remoteIp=" + remoteIp + " remoteport=" + remotePort);
				byte[] responseData = readResponse();
				if ((responseData == null) || (responseData.length == 0)) {
					IesLog.debug("handshake response is null.");
					throw new SdkException(1);
				}
				checkResponse(responseData);
			} catch (SocketTimeoutException e) {
				IesLog.error(e);
				throw new SdkException(2);
			} catch (Exception e) {
				IesLog.error(e);
				throw new SdkException(1);
			}
		} else {
			String cokieData = PacketCipher.getResourceId(remoteIp, remotePort);
			if (TextUtils.isEmpty(cokieData)) {
				throw new SdkException(9002);
			} else {
				handshake(endpoint.getCookie(), cokieData, remotePort);
			}
		}
		this.socket.setSoTimeout(previousTimeout);
	}

	/**
	 * Sends the request and requires a non-empty reply whose status is 200. A timeout becomes code
	 * 2 without being logged. Any other failure, including the SdkExceptions thrown inside the
	 * try, is logged and becomes code 1.
	 */
	private void handshake(String cookie, String resourceid, int resourceport)
			throws SdkException {
		IesLog.debug("start handshake");
		byte[] request = buildRequest(cookie, resourceid, resourceport);
		try {
			if (!sendBytes(request)) {
				IesLog.debug("sendData handshake failed." + " resourceid"
						+ resourceid + " resourceport" + resourceport);
				throw new SdkException(1);
			}
			IesLog.debug("sendData handshake success." + " resourceid="
					+ resourceid + " resourceport=" + resourceport);
			byte[] response = readResponse();
			if ((response == null) || (response.length == 0)) {
				IesLog.debug("handshake response is null.");
				throw new SdkException(1);
			}
			checkResponse(response);
		} catch (SocketTimeoutException e) {
			throw new SdkException(2);
		} catch (Exception e) {
			IesLog.error(e);
			throw new SdkException(1);
		}
	}

	private byte[] buildRequest(String cookie, String resourceid,
			int resourceport) {
		StringBuilder builder = new StringBuilder();
		builder.append("TCP_RELAY / HTTP/1.1\r\n");
		builder.append("Cookie:" + cookie + "\r\n");
		builder.append("SSLVPN-SERVER:").append(resourceid).append('/')
				.append(resourceport).append("\r\n");
		builder.append("Host: " + PacketCipher.getEndpoint().getHost() + "\r\n");
		builder.append("User-Agent: SSLVPN-Client/7.0\r\n\r\n");
		return builder.toString().getBytes();
	}

	private static boolean checkResponse(byte[] response) throws SdkException {
		String responseText = new String(response);
		IesLog.debug(responseText);
		IesLog.debug(responseText);
		try {
			// Bytes 9 to 11 hold the status code in a reply such as "HTTP/1.1 200 OK". A reply
			// shorter than 12 bytes throws an index exception, which the catch below maps to code
			// 1.
			String statusCode = new String(response, 9, 3);
			if (!statusCode.equals("200")) {
				IesLog.debug("handshake failed.code = " + statusCode);
				throw new SdkException(1);
			}
			IesLog.debug("handshake success");
			return true;
		} catch (Exception e) {
			IesLog.error(e);
			throw new SdkException(1);
		}
	}

	/**
	 * Returns false for a null stream, an empty array or an IOException during write; an
	 * IOException from getOutputStream itself propagates to the caller.
	 */
	private boolean sendBytes(byte[] write) throws IOException {
		boolean retval = false;
		OutputStream output = this.socket.getOutputStream();
		if (output == null) {
			IesLog.error("invalid output stream");
		} else if (write.length == 0) {
			IesLog.error("send data length is 0");
		} else {
			try {
				output.write(write);
				output.flush();
				retval = true;
			} catch (IOException e) {
				IesLog.error("sendData:IOException happen");
			}
		}
		return retval;
	}

	/**
	 * Reads 1024-byte chunks and stops when a chunk ends in CR LF CR LF or CR LF NUL, dropping
	 * those terminator bytes, or when the stream ends. For example, one 40-byte read ending in CR
	 * LF CR LF returns its first 36 bytes. A first read of fewer than 3 bytes returns null, which
	 * both callers treat as an empty reply. A null input stream gives an empty array.
	 */
	private byte[] readResponse() throws IOException {
		int read = 0; // 读取到的字节数
		byte[] message = null; // 已累积的字节
		InputStream input = this.socket.getInputStream();
		if (input != null) {
			byte[] readBuffer = new byte[1024]; // 从流中获取的字节数组
			// 循环读取，直到读(read)取到的结果为空为止
			while ((read = input.read(readBuffer)) > 0) {
				if (read > 0) {
					// 获取到的第一个字节
					if ((message == null) && (read < 3))
						return message;
					else {
						// 判断是否到达Socket输入流的第一个\r\n\r\n
						if ((read >= 4)
								&& (readBuffer[(read - 4)] == 13)
								&& (readBuffer[(read - 3)] == 10)
								&& (readBuffer[(read - 2)] == 13)
								&& (readBuffer[(read - 1)] == 10)) {
							return appendBytes(readBuffer, message, read - 4);
						}
						if ((read >= 3) && (readBuffer[(read - 3)] == 13)
								&& (readBuffer[(read - 2)] == 10)
								&& (readBuffer[(read - 1)] == 0)) {
							return appendBytes(readBuffer, message, read - 3);
						}
						message = appendBytes(readBuffer, message, read);
						readBuffer = new byte[1024];
					}
				}
			}
			return message;
		}

		return new byte[0];
	}

	/**
	 * Returns messege unchanged when source is null or length is not positive. Otherwise it
	 * returns a new array with the first length bytes of source appended; for example, a 5-byte
	 * message with length 3 gives 8 bytes.
	 */
	private static byte[] appendBytes(byte[] source, byte[] messege,
			int length) {
		byte[] result = messege;
		if ((source != null) && (length > 0)) {
			if (messege == null) {
				result = new byte[length];
				System.arraycopy(source, 0, result, 0, length);
			} else {
				result = new byte[messege.length + length];
				System.arraycopy(messege, 0, result, 0, messege.length);
				System.arraycopy(source, 0, result, messege.length,
						length);
			}
		}
		return result;
	}

	/**
	 * Fails with code 51 before initialization. Connect mode 0 starts connecting but still throws
	 * code 9, so the caller has to try again later.
	 */
	private static void checkAvailable() throws SdkException {
		if (!IESSDK.isInitialized()) {
			throw new SdkException(51);
		}
		if (IESSDK.getConnectMode() == 0) {
			IESSDK.startConnect();
			throw new SdkException(9);
		}
	}

}
