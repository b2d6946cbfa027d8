/*
 * Holds the fields of the 66-byte license packet header, which LicPacket.toBytes serializes and
 * LicenseMessenger.handleResponse fills from a reply. The fields are public and mutable so both
 * sides set them directly, and only identity is fixed at construction.
 */
package com.dravaria.link.probe;

import com.dravaria.link.PacketCodec;

import java.util.Random;

final class PacketHeader {
   public final int identity;
   public short headerLength = 66;
   public byte[] authenticator;
   public byte packetType = 0;
   public byte serverId = -1;
   public byte encrypt = 0;
   public byte compress = 0;
   public byte fragmentTotal = 1;
   public byte fragmentOrdinal = 1;
   public byte[] clientIp;
   public short clientPort = 0;
   public byte[] packetId;
   public byte[] sessionId;
   public short packetNumber = 0;
   public char contentLength = 0;

   /**
    * The IPv6 flag picks one of two identity constants, which handleResponse maps back the same
    * way. Each header gets a random 8-byte packetId from a fresh Random, while sessionId, clientIp
    * and authenticator start as zeros.
    */
   public PacketHeader(boolean isIPv6) {
      if (isIPv6) {
         this.identity = 1434571256;
      } else {
         this.identity = 1283576312;
      }

      this.authenticator = new byte[16];
      this.clientIp = new byte[16];
      this.packetId = new byte[8];
      this.sessionId = new byte[8];
      Random random = new Random();
      byte[] randomID = PacketCodec.longToBytes(random.nextLong());
      System.arraycopy(randomID, 0, this.packetId, 0, 8);
   }

   /**
    * Packet numbers 24577 and 24578 get request and response names, and any other number prints in
    * hex. authenticator prints as an array reference, not its bytes. contentLength is cast to int
    * so it prints as a number rather than a character.
    */
   public final String toString() {
      String packetNumberStr = "";
      switch(this.packetNumber) {
      case 24577:
         packetNumberStr = "LIC_REQ_6001";
         break;
      case 24578:
         packetNumberStr = "LIC_RES_6002";
         break;
      default:
         packetNumberStr = "0x" + Integer.toHexString(this.packetNumber);
      }

      StringBuilder sb = new StringBuilder();
      sb.append(" identity: " + this.identity);
      sb.append(" headerLength: " + this.headerLength);
      sb.append(" authenticator: " + this.authenticator);
      sb.append(" packetType: " + this.packetType);
      sb.append(" serverId: " + this.serverId);
      sb.append(" encrypt: " + this.encrypt);
      sb.append(" compress: " + this.compress);
      sb.append(" fragmentTotal: " + this.fragmentTotal);
      sb.append(" fragmentOrdinal: " + this.fragmentOrdinal);
      sb.append(" clientIp: " + PacketCodec.bytesToString(this.clientIp));
      sb.append(" clientPort: " + this.clientPort);
      sb.append(" packetID: " + PacketCodec.bytesToString(this.packetId));
      sb.append(" sessionID: " + PacketCodec.bytesToString(this.sessionId));
      sb.append(" packetNumber: " + packetNumberStr);
      sb.append(" contentLength: " + (int) this.contentLength);
      return sb.toString();
   }
}
