/*
 * Wraps the platform's default X509 trust manager and forwards every certificate check and the
 * issuer query to it. TLS contexts that use it therefore accept the same certificates the platform
 * would. Construction fails with KeyStoreException when the default factory offers no X509
 * manager.
 */
package com.dravaria.link.relay;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

final class BksTrustManager implements X509TrustManager {
	private final X509TrustManager defaultTrustManager;

	public BksTrustManager() throws KeyStoreException, NoSuchAlgorithmException {
		TrustManagerFactory trustManagerFactory = TrustManagerFactory
				.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// Passing a null key store makes the factory use the system's default trusted
		// certificates.
		trustManagerFactory.init((KeyStore) null);
		TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
		X509TrustManager found = null;
		// Takes the first X509TrustManager in the array; the found check ends the loop early.
		for (int i = 0; (i < trustManagers.length) && (found == null); i++) {
			if (trustManagers[i] instanceof X509TrustManager) {
				found = (X509TrustManager) trustManagers[i];
			}
		}
		if (found == null) {
			throw new KeyStoreException("No X509TrustManager available");
		}
		this.defaultTrustManager = found;
	}

	// Checks client certificates against the platform's trusted certificates.
	public final void checkClientTrusted(X509Certificate certificates[], String authType)
		throws CertificateException
	{
		this.defaultTrustManager.checkClientTrusted(certificates, authType);
	}

	// Checks server certificates against the platform's trusted certificates.
	public final void checkServerTrusted(X509Certificate certificates[], String authType)
		throws CertificateException
	{
		this.defaultTrustManager.checkServerTrusted(certificates, authType);
	}

	public final X509Certificate[] getAcceptedIssuers() {
		return this.defaultTrustManager.getAcceptedIssuers();
	}
}
