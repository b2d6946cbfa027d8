/*
 * Runs one license request over a relay connection. requestLicense builds the license XML, wraps
 * it in a request packet, writes it, reads the reply and passes it to
 * LicenseMessenger.handleResponse. The constructor opens the connection and close drops it, so
 * close belongs after the request.
 */
package com.dravaria.link.probe;

import com.dravaria.link.IesLog;
import com.dravaria.link.PacketCodec;
import com.dravaria.link.SdkException;

import java.io.IOException;

final class LicenseClient {
   private LicenseMessenger session;

   /**
    * An SdkException while opening is only logged and leaves session null; requestLicense then
    * fails inside its try block, where the error is also only logged.
    */
   LicenseClient() throws IOException {
      try {
         this.session = new LicenseMessenger();
      } catch (SdkException e) {
         IesLog.error(e);
      }

   }

   /**
    * Synchronized and null-checked, so a second call finds session null and does nothing. session
    * is cleared even when closing throws.
    */
   final synchronized void close() {
      try {
         if (this.session != null) {
            this.session.close();
         }
      } catch (IOException e) {
         ;
      } finally {
         this.session = null;
      }

   }

   final void requestLicense() throws SdkException, IOException {
      String ip = PacketCodec.getLocalAddress();
      String xmlText = LicenseMessenger.buildLicenseXml();
      boolean isIPv6 = false;

      try {
         LicPacket loginReq = LicenseMessenger.createRequest((short)24577, ip, (short)0, (byte)2, isIPv6, xmlText);
         IesLog.debug(loginReq.toString());
         this.session.write(loginReq.toBytes());
         IesLog.debug("sendData Lic request tcpconn success.");
         byte[] response = this.session.read();
         LicenseMessenger.handleResponse(response);
      } catch (Exception e) {
         IesLog.error(e);
      }

   }
}
