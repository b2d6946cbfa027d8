/*
 * An SSLSocketFactory that delegates to a TLS context that trusts the platform's certificates
 * through BksTrustManager and offers no client keys. The overloads that take a host name resolve
 * it through SocketInjector. For addresses that PacketCodec treats as servers, they write the name
 * into the InetAddress by reflection, so a later getHostName on it returns that name. getInstance
 * keeps one shared factory built on first use, and createRelaySocket builds a TcpRelaySocket from
 * the configured relay port.
 */
package com.dravaria.link.relay;

import com.ixnodor.agent.app.mobile.g2.SocketInjector;
import com.dravaria.link.IESSDK;
import com.dravaria.link.IesLog;
import com.dravaria.link.PacketCodec;
import com.dravaria.link.SdkException;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public final class TlsSocketFactory extends SSLSocketFactory {
	/**
	 * Created on the first getInstance call and shared after that.
	 */
	private static TlsSocketFactory instance = null;
	private final SSLSocketFactory delegate;

	public TlsSocketFactory() {
		SSLContext sslContext = null;
		try {
			sslContext = SSLContext.getInstance("TLS");
			// The empty KeyManager array means no client certificate is offered, and the null
			// SecureRandom selects the default source.
			sslContext.init(new KeyManager[0],
					new TrustManager[] { new BksTrustManager() }, null);
		} catch (Exception e) {
			IesLog.error(e);
		}
		this.delegate = sslContext.getSocketFactory();
	}

	static TlsSocketFactory getInstance() {
		if (instance == null) {
			instance = new TlsSocketFactory();
		}
		return instance;
	}

	public final Socket createSocket() throws IOException {
		return this.delegate.createSocket();
	}

	public final Socket createSocket(Socket socket, String host,
			int port, boolean autoClose) throws IOException {
		InetAddress currentipAddress = socket.getInetAddress();
		// For a layered socket, the name is written onto the underlying socket's remote address.
		setHostName(currentipAddress, host);
		return this.delegate.createSocket(socket, host, port,
				autoClose);
	}

	public final String[] getDefaultCipherSuites() {
		return this.delegate.getDefaultCipherSuites();
	}

	public final String[] getSupportedCipherSuites() {
		return this.delegate.getSupportedCipherSuites();
	}

	public final Socket createSocket(String host, int port)
			throws IOException, UnknownHostException {
		//该socket连接不是通过拦截的去连接的
		InetAddress address = SocketInjector.getByName(host);
		if (PacketCodec.isServerAddress(host)) {
			setHostName(address, host);
		}
		// Connects by the resolved address, not by the name.
		return this.delegate.createSocket(address, port);
	}

	public final Socket createSocket(InetAddress address, int port)
			throws IOException {
		return this.delegate.createSocket(address, port);
	}

	public final Socket createSocket(String host, int port,
			InetAddress localAddress, int localPort) throws IOException,
			UnknownHostException {
		InetAddress integerIpAddress = SocketInjector.getByName(host);
		if (PacketCodec.isServerAddress(host)) {
			setHostName(integerIpAddress, host);
		}
		// This overload resolves the address only to write the name on it; the delegate is given
		// the original host string.
		return this.delegate.createSocket(host, port, localAddress, localPort);
	}

	public final Socket createSocket(InetAddress address, int port,
			InetAddress localAddress, int localPort) throws IOException {
		return this.delegate.createSocket(address, port, localAddress,
				localPort);
	}

	private static void setHostName(InetAddress address, String hostName) {
		try {
			Field hostNameField = InetAddress.class
					.getDeclaredField("hostName");
			hostNameField.setAccessible(true);
			hostNameField.set(address, hostName);
		} catch (Exception e) {
			// Any reflection failure is ignored, and the address keeps its previous name.
			return;
		}
	}

	/**
	 * Reads the port from the param_emo_tcp_port setting, where a null or non-numeric value gives
	 * code 9002. Without a configured address it uses the server host through the String
	 * constructor; otherwise it uses the port-only constructor, which reads the target from its
	 * own setting.
	 */
	public static TcpRelaySocket createRelaySocket() throws IOException,
			SdkException {
		int i = 0;
		try {
			String str = PacketCipher.getConfig(IESSDK.getContext(),
					"param_emo_tcp_port");
			i = Integer.valueOf(str).intValue();
		} catch (NumberFormatException e) {
			throw new SdkException(9002);
		}
		if (!PacketCipher.useConfiguredAddress()) {
			return new TcpRelaySocket(PacketCipher.getServerHost(), i);
		} else {
			return new TcpRelaySocket(i);
		}
	}
}
