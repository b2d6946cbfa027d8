/*
 * Builds and reads the packets of the license exchange: a fixed 66-byte header followed by a body.
 * On the sending side, setContent deflates and then encrypts the body as the header's compress and
 * encrypt flags say. toBytes then lays out the header fields, appends the body and stamps an MD5
 * digest of packet plus salt into the authenticator slot, adding a CR LF NUL trailer for nonzero
 * packet types. On the receiving side, getContentString undoes those steps in reverse order,
 * decrypting before inflating. The constructors store the given header itself, so setContent's
 * update of contentLength is seen by anyone holding that header.
 */
package com.dravaria.link.probe;

import com.dravaria.link.IesLog;
import com.dravaria.link.PacketCodec;
import com.dravaria.link.SdkException;
import com.dravaria.link.relay.PacketCipher;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.zip.Deflater;

final class LicPacket {
   private PacketHeader pktHeader;
   /**
    * Starts empty so toBytes can append a zero-byte body when no content was ever set.
    */
   private byte[] pktContent = new byte[0];

   LicPacket(PacketHeader pHeader) {
      this.pktHeader = pHeader;
   }

   /**
    * A non-null string is encoded with the platform default charset and prepared for sending, so
    * compression and encryption follow the header flags.
    */
   LicPacket(PacketHeader pHeader, String content) {
      this.pktHeader = pHeader;
      if (content != null) {
         this.setContent(content.getBytes(), true);
      }

   }

   /**
    * Copies the given bytes so later changes to the caller's array do not reach the packet. With
    * isOutSend true, the copy is deflated when compress is nonzero and then encrypted when encrypt
    * is nonzero; this order mirrors getContentString, which decrypts first and inflates second.
    * With isOutSend false the bytes are stored as received. Null content leaves the body as it was
    * but sets contentLength to zero.
    */
   final void setContent(byte[] content, boolean isOutSend) {
      if (content != null) {
         this.pktContent = new byte[content.length];
         System.arraycopy(content, 0, this.pktContent, 0, this.pktContent.length);
         if (isOutSend) {
            if (this.pktHeader.compress != 0) {
               byte[] plain = this.pktContent;
               byte[] compressed;
               if (plain == null) {
                  compressed = null;
               } else {
                  // One deflate call writes into a 65535-byte buffer, and the result is trimmed to
                  // the length that call reports.
                  byte[] buffer = new byte[65535];
                  Deflater deflater = new Deflater();
                  deflater.setInput(plain);
                  deflater.finish();
                  int compressedLength = deflater.deflate(buffer);
                  deflater.end();
                  compressed = new byte[compressedLength];
                  System.arraycopy(buffer, 0, compressed, 0, compressedLength);
               }
               this.pktContent = compressed;
            }

            if (this.pktHeader.encrypt != 0) {
               PacketCipher encryptor = new PacketCipher();
               this.pktContent = encryptor.encrypt(this.pktContent, PacketKeys.key);
            }
         }

         // contentLength holds the final body size, after any compression and encryption, as a
         // 16-bit char; toBytes writes this value and getContentString reads it back.
         this.pktHeader.contentLength = (char)this.pktContent.length;
      } else {
         this.pktHeader.contentLength = 0;
      }

   }

   final PacketHeader getHeader() {
      return this.pktHeader;
   }

   /**
    * Returns null when contentLength is zero. Otherwise it copies contentLength bytes of the body,
    * decrypts, inflates, decodes as UTF-8 and trims surrounding whitespace.
    */
   final String getContentString() {
      byte[] content = null;
      String textContent = null;
      if (this.pktHeader.contentLength > 0) {
         content = new byte[this.pktHeader.contentLength];
         System.arraycopy(this.pktContent, 0, content, 0, content.length);
         if (this.pktHeader.encrypt != 0) {
            PacketCipher encryptor = new PacketCipher();
            content = encryptor.decrypt(content, PacketKeys.key);
         }

         if (this.pktHeader.compress != 0) {
            content = PacketCodec.decompress(content);
         }

         try {
            textContent = new String(content, "UTF-8");
         } catch (UnsupportedEncodingException e) {
            IesLog.error("UnsupportedEncoding encode is UTF-8.");
         }
      }

      return textContent == null ? null : textContent.trim();
   }

   /**
    * Header fields go at fixed offsets: identity at 0, headerLength at 4, authenticator at 6, the
    * six one-byte fields at 22 to 27, clientIp at 28, clientPort at 44, packetId at 46, sessionId
    * at 54, packetNumber at 62 and contentLength at 64, totalling 66. handleResponse reads a reply
    * back by the same offsets.
    */
   final byte[] toBytes() throws SdkException {
      PacketHeader header = this.pktHeader;
      byte[] headerBytes = new byte[66];
      int pos = 0;
      System.arraycopy(PacketCodec.intToBytes(header.identity), 0, headerBytes, pos, 4);
      pos += 4;
      System.arraycopy(PacketCodec.shortToBytes(header.headerLength), 0, headerBytes, pos, 2);
      pos += 2;

      // authenticator slot, filled with the MD5 digest by fillMd5
      int i;
      for(i = 0; i < 16; ++i) {
         headerBytes[pos++] = 0;
      }

      headerBytes[pos++] = header.packetType;
      headerBytes[pos++] = header.serverId;
      headerBytes[pos++] = header.encrypt;
      headerBytes[pos++] = header.compress;
      headerBytes[pos++] = header.fragmentTotal;
      headerBytes[pos++] = header.fragmentOrdinal;
      System.arraycopy(header.clientIp, 0, headerBytes, pos, 16);
      pos += 16;
      System.arraycopy(PacketCodec.shortToBytes(header.clientPort), 0, headerBytes, pos, 2);
      pos += 2;
      System.arraycopy(header.packetId, 0, headerBytes, pos, 8);
      pos += 8;
      System.arraycopy(header.sessionId, 0, headerBytes, pos, 8);
      pos += 8;
      System.arraycopy(PacketCodec.shortToBytes(header.packetNumber), 0, headerBytes, pos, 2);
      pos += 2;
      System.arraycopy(PacketCodec.charToBytes(header.contentLength), 0, headerBytes, pos, 2);
      byte[] sendContent = new byte[headerBytes.length + this.pktContent.length];
      System.arraycopy(headerBytes, 0, sendContent, 0, headerBytes.length);
      System.arraycopy(this.pktContent, 0, sendContent, headerBytes.length, this.pktContent.length);
      // The digest is computed over the whole packet while the authenticator bytes are still zero
      // and with the salt appended, then written over bytes 6 to 21. The trailer added below comes
      // after hashing, so the digest does not cover it.
      sendContent = fillMd5(sendContent, PacketKeys.salt, PacketKeys.salt.length);
      // Packet type 0 gets no trailer; any other type ends with CR LF NUL, one of the markers
      // LicenseMessenger.read strips.
      if (this.pktHeader.packetType != 0) {
         i = sendContent.length;
         byte[] bytes = new byte[i + 3];
         System.arraycopy(sendContent, 0, bytes, 0, sendContent.length);
         bytes[i] = 13;
         bytes[i + 1] = 10;
         bytes[i + 2] = 0;
         sendContent = bytes;
      }

      return sendContent;
   }

   /**
    * Appends saltLength bytes of salt to a copy of the packet, takes the MD5 digest of that, and
    * writes the 16 digest bytes into the packet itself at offset 6, so the passed array is both
    * modified and returned. A null salt hashes the packet alone. A digest failure is only logged
    * and leaves the slot unchanged.
    */
   private static byte[] fillMd5(byte[] packet, byte[] salt, int saltLength) {
      byte[] packetAndSalt = null;
      if (packet == null) {
         IesLog.error("content is null.");
      }

      if (salt == null) {
         packetAndSalt = packet;
      } else {
         packetAndSalt = new byte[packet.length + saltLength];
         System.arraycopy(packet, 0, packetAndSalt, 0, packet.length);
         System.arraycopy(salt, 0, packetAndSalt, packet.length, saltLength);
      }

      try {
         MessageDigest messageDigest = MessageDigest.getInstance("MD5");
         byte[] digestBytes = messageDigest.digest(packetAndSalt);
         System.arraycopy(digestBytes, 0, packet, 6, digestBytes.length);
      } catch (Exception e) {
         IesLog.error("md5 check error.");
      }

      return packet;
   }

   /**
    * Goes through getContentString, so each call decrypts and inflates the body again.
    */
   public final String toString() {
      StringBuilder sb = new StringBuilder();
      sb.append(this.pktHeader.toString() + "content:" + this.getContentString());
      return sb.toString();
   }
}
