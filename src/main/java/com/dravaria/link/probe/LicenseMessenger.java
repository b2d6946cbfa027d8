/*
 * Handles the wire side of the license exchange over a relay socket obtained from
 * TlsSocketFactory. Static helpers build the request XML and the request header, write sends a
 * serialized packet, and read gathers reply chunks until an end marker appears. handleResponse
 * parses the 66-byte reply header at fixed offsets and lets LicPacket decrypt and inflate the
 * body. It then parses the body's XML with a SAX handler and passes the extracted license to
 * IESSDK.updateLicense. Only the three stream fields are per instance; the static methods share no
 * state.
 */
package com.dravaria.link.probe;

import android.util.Xml;

import com.dravaria.link.IESSDK;
import com.dravaria.link.IesLog;
import com.dravaria.link.PacketCodec;
import com.dravaria.link.SdkException;
import com.dravaria.link.relay.TcpRelaySocket;
import com.dravaria.link.relay.TlsSocketFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xmlpull.v1.XmlSerializer;

class LicenseMessenger {
   private final TcpRelaySocket connection;
   private final OutputStream output;
   private final InputStream input;

   /**
    * Builds a msg document with a ver element and a content element holding the app package name,
    * current license, SDK version and OS name; a null package name or license becomes empty text.
    * Any serializer failure is logged and yields an empty string.
    */
   public static String buildLicenseXml() {
      XmlSerializer xmlSerializer = Xml.newSerializer();
      StringWriter writer = new StringWriter();
      String xmlText;
      try {
         xmlSerializer.setOutput(writer);
         xmlSerializer.startDocument("UTF-8", true);
         xmlSerializer.startTag("", "msg");
         xmlSerializer.startTag("", "ver");
         xmlSerializer.text("1.00");
         xmlSerializer.endTag("", "ver");
         xmlSerializer.startTag("", "content");
         xmlSerializer.startTag("", "appID");
         xmlSerializer.text(nullToEmpty(IESSDK.getContext().getPackageName()));
         xmlSerializer.endTag("", "appID");
         xmlSerializer.startTag("", "curLicense");
         xmlSerializer.text(nullToEmpty(PacketCodec.getCurrentLicense()));
         xmlSerializer.endTag("", "curLicense");
         xmlSerializer.startTag("", "iesVersion");
         xmlSerializer.text(IESSDK.getSDKVersion());
         xmlSerializer.endTag("", "iesVersion");
         xmlSerializer.startTag("", "os");
         xmlSerializer.text("Android");
         xmlSerializer.endTag("", "os");
         xmlSerializer.endTag("", "content");
         xmlSerializer.endTag("", "msg");
         xmlSerializer.endDocument();
         xmlText = writer.toString();
      } catch (Exception e) {
         IesLog.error("Exception happened LicXmlMaker.");
         xmlText = "";
      }

      return xmlText;
   }

   /**
    * Opens the socket and takes its two streams once; close releases all three.
    */
   LicenseMessenger() throws IOException, SdkException {
      this.connection = TlsSocketFactory.createRelaySocket();
      this.output = this.connection.getOutputStream();
      this.input = this.connection.getInputStream();
   }

   /**
    * Fills a request header. A null or empty address zeroes the 16-byte clientIp field. Otherwise
    * the string's default-charset bytes are copied as they are: four bytes at offset 12 after
    * twelve zeros for IPv4, or sixteen bytes for IPv6. encrypt and compress are both set to 1, so
    * LicPacket deflates and encrypts any content it is given.
    */
   static PacketHeader createPacket(short packetNumber, String clientIp, short clientPort, byte packetType, boolean isIPv6) {
      PacketHeader header = new PacketHeader(isIPv6);
      header.packetNumber = packetNumber;
      header.packetType = packetType;
      int i;
      if (clientIp == null || "".equals(clientIp)) {
         for(i = 0; i < 16; ++i) {
            header.clientIp[i] = 0;
         }
      } else if (!isIPv6) {
         for(i = 0; i < 12; ++i) {
            header.clientIp[i] = 0;
         }

         System.arraycopy(clientIp.getBytes(), 0, header.clientIp, 12, 4);
      } else {
         System.arraycopy(clientIp.getBytes(), 0, header.clientIp, 0, 16);
      }

      header.clientPort = clientPort;
      header.encrypt = 1;
      header.compress = 1;

      return header;
   }

   final void close() throws IOException {
      this.output.close();
      this.input.close();
      this.connection.close();
   }

   /**
    * Flushes after every packet so the request leaves before read blocks waiting for the reply.
    */
   final void write(byte[] dataPacket) throws IOException {
      this.output.write(dataPacket);
      this.output.flush();
   }

   // reads until a chunk ends with CR LF CR LF or CR LF NUL
   final byte[] read() throws IOException {
      byte[] in = null;
      byte[] allData = null;

      // Each pass reads up to 1024 bytes, and the end marker is looked for only at the tail of
      // each individual read.
      while((in = new byte[1024]) != null) {
         int length = this.input.read(in);
         // End of stream returns what was collected so far, or null if nothing was.
         if (length <= 0) {
            return allData;
         }

         if (length <= 0) {
            continue;
         }

         // A first read shorter than three bytes cannot hold the CR LF NUL marker and yields null.
         if (allData == null && length < 3) {
            return allData;
         }

         boolean flag = true;
         // Example: a read of 70 bytes ending in 13 10 0 keeps 67 bytes, appends them and returns.
         if (length >= 4 && in[length - 4] == 13 && in[length - 3] == 10 && in[length - 2] == 13 && in[length - 1] == 10) {
            length -= 4;
            flag = false;
         } else if (length >= 3 && in[length - 3] == 13 && in[length - 2] == 10 && in[length - 1] == 0) {
            length -= 3;
            flag = false;
         }

         allData = appendBytes(in, allData, length);
         if (!flag) {
            return allData;
         }

         in = null;
      }

      return allData;
   }

   /**
    * The header is created with packet number 24577, which PacketHeader.toString names as the
    * license request, and client port 0. The given text becomes the packet's compressed and
    * encrypted content.
    */
   static LicPacket createRequest(short packetNumber, String clientIp, short clientPort, byte packetType, boolean isIPv6, String plainText) {
      PacketHeader header = createPacket((short)24577, clientIp, (short)0, packetType, isIPv6);
      LicPacket loginReq = new LicPacket(header, plainText);
      return loginReq;
   }

   private static String nullToEmpty(String str) {
      return str == null ? "" : str;
   }

   /**
    * Reads the reply header by the same offsets toBytes writes and copies everything past
    * headerLength, starting at offset 66, as the body. The body is stored without transformation
    * so getContentString can decrypt and inflate it. The length and identity checks only log, and
    * any exception thrown inside is caught and logged at the end.
    */
   static void handleResponse(byte[] response) {
      LicPacket pkt = null;

      try {
         if (response == null || response.length < 66) {
            IesLog.error("packet length error.");
         }

         int status = PacketCodec.readInt(response, 0);
         if (1434571256 != status && 1283576312 != status) {
            IesLog.error("packet indentity error. indentity is " + status);
         }

         PacketHeader pHeader = null;
         int packetIdentity = PacketCodec.readInt(response, 0);
         // The identity selects the header variant: the first constant builds it as for IPv6, the
         // second as for IPv4, matching PacketHeader's constructor.
         if (1434571256 == packetIdentity) {
            pHeader = new PacketHeader(true);
         } else if (1283576312 == packetIdentity) {
            pHeader = new PacketHeader(false);
         } else {
            IesLog.error("packet indentity error. indentity is " + packetIdentity);
         }

         pHeader.headerLength = PacketCodec.readShort(response, 4);
         System.arraycopy(response, 6, pHeader.authenticator, 0, 16);
         pHeader.packetType = response[22];
         pHeader.serverId = response[23];
         pHeader.encrypt = response[24];
         pHeader.compress = response[25];
         pHeader.fragmentTotal = response[26];
         pHeader.fragmentOrdinal = response[27];
         System.arraycopy(response, 28, pHeader.clientIp, 0, 16);
         pHeader.clientPort = PacketCodec.readShort(response, 44);
         System.arraycopy(response, 46, pHeader.packetId, 0, 8);
         System.arraycopy(response, 54, pHeader.sessionId, 0, 8);
         pHeader.packetNumber = PacketCodec.readShort(response, 62);
         pHeader.contentLength = PacketCodec.readChar(response, 64);
         // Body size is the total reply length minus headerLength, not the contentLength field;
         // with headerLength 66, a 166-byte reply gives a 100-byte body.
         int contentLen = response.length - pHeader.headerLength;
         byte[] content = new byte[contentLen];
         System.arraycopy(response, 66, content, 0, contentLen);
         pkt = new LicPacket(pHeader);
         pkt.setContent(content, false);
         if (pkt != null) {
            IesLog.error(pkt.toString());
            if (pkt.getHeader().contentLength > 0) {
               String XMLStr = pkt.getContentString();
               XmlResponseHandler XMLHandler = new XmlResponseHandler();
               SAXParserFactory spf = SAXParserFactory.newInstance();
               // External entity expansion is switched off where the parser supports it; a parser
               // that rejects these features still parses with its defaults.
               try {
                  spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                  spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
               } catch (Exception ignored) {
                  // parser without these features
               }
               InputSource is = new InputSource();
               is.setCharacterStream(new StringReader(XMLStr));
               SAXParser saxParser = spf.newSAXParser();
               saxParser.parse(is, XMLHandler);
               String licnese = XMLHandler.getLicense();
               // The license string from the handler goes to IESSDK.updateLicense with a null
               // first argument.
               IESSDK.updateLicense((String)null, licnese);
            } else {
               IesLog.error("login receive content is null.");
            }
         } else {
            IesLog.error("login receive packet is null or illegal.");
         }

      } catch (Exception e) {
         IesLog.error(e);
      }
   }

   /**
    * Returns a new array holding allBytes followed by the first newDataLen bytes of newBytes. With
    * nothing to add, allBytes is returned as is, possibly null. Each call copies everything
    * collected so far.
    */
   private static byte[] appendBytes(byte[] newBytes, byte[] allBytes, int newDataLen) {
      byte[] appendBytes = allBytes;
      if (newBytes != null && newDataLen > 0) {
         if (allBytes == null) {
            appendBytes = new byte[newDataLen];
            System.arraycopy(newBytes, 0, appendBytes, 0, newDataLen);
         } else {
            appendBytes = new byte[allBytes.length + newDataLen];
            System.arraycopy(allBytes, 0, appendBytes, 0, allBytes.length);
            System.arraycopy(newBytes, 0, appendBytes, allBytes.length, newDataLen);
         }
      }

      return appendBytes;
   }
}
