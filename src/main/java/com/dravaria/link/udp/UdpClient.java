/*
 * Wraps one DatagramSocket for sending and receiving UDP datagrams. bind must come first to create
 * the socket, and send and receive then use it directly. socket and receiveQueue are
 * package-visible so ReceiveThread can read from the socket and queue datagrams. close stops that
 * thread, closes the socket and empties the queue.
 */
package com.dravaria.link.udp;

import com.ixnodor.agent.app.mobile.g2.SocketInjector;
import com.dravaria.link.IesLog;
import com.dravaria.link.SdkException;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.PortUnreachableException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.channels.IllegalBlockingModeException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public final class UdpClient
{
  private ReceiveThread receiveThread = new ReceiveThread(this);
  private int port = 0;
  /**
   * Holds at most 500 datagrams; ReceiveThread's offer drops new ones while it is full.
   */
  BlockingQueue receiveQueue = new LinkedBlockingQueue(500);
  DatagramSocket socket = null;

  /**
   * Tries firstPort, firstPort+1 and so on, for at most maxSpan attempts, and stops at the first
   * port that binds; on success port is the bound port. Example: firstPort 5000 and maxSpan 3 with
   * 5000 busy binds 5001 and returns true. A maxSpan of zero or less makes no attempt and returns
   * false.
   */
  public final boolean bind(String bindIp, int firstPort, int maxSpan)
  {
    boolean flag = false;
    port = firstPort;
    int i = 0;
    do
    {
      if(i >= maxSpan)
        break;
      try
      {
        InetSocketAddress bindAddress = SocketInjector.InetSocketAddress(bindIp, port);
        socket = new DatagramSocket(bindAddress);
        break;
      }
      catch(SocketException e)
      {
        IesLog.error(e);
        port += 1;
      }
      i += 1;
    }
    while(true);
    if(i < maxSpan)
      flag = true;
    
    return flag;
  }

  /**
   * The flag is cleared before closing so that the exception a closed socket raises in a blocked
   * receive sends the loop back to its running check, where it exits.
   */
  public final void close()
  {
    if(receiveThread != null)
      receiveThread.stopRunning();
    if(socket != null)
      socket.close();
    receiveQueue.clear();
  }

  /**
   * Returns true once the datagram is handed to the socket. A missing socket, empty data, a failed
   * host lookup or a failed send returns false.
   */
  public final boolean send(byte[] sendBytes, String remoteIp, int port)
  {
    IesLog.debug("udp send data");
    if(socket == null)
    {
    	IesLog.debug("not create udp connect");
    	return false;
    }
    
    if(sendBytes.length == 0)
    {
        IesLog.debug("send data length is 0");
      return false;
    }
    
    try
    {
      InetAddress remoteAddress = SocketInjector.getByName(remoteIp);
      DatagramPacket sendPkg =  new DatagramPacket(sendBytes, sendBytes.length, remoteAddress, port);
      socket.send(sendPkg);
      
      
      return true;
    }
    catch(UnknownHostException e)
    {
      IesLog.error(e);
      return false;
    }
    catch(IOException e2)
    {
      IesLog.error(e2);
    }
    return false;
  }

  /**
   * Blocks up to timeout milliseconds for one datagram and returns a copy trimmed to its length; a
   * timeout of 0 waits indefinitely. A missing socket throws code 3 and a timeout throws code 2.
   * Other I/O failures, including a failed timeout setting, return an empty array.
   */
  public final byte[] receive(int timeout)
    throws SdkException
  {
    IesLog.debug("udp start receive data");
    if(socket == null)
    {
        IesLog.debug("Socket is invalid");
      throw new SdkException(3, "Socket is invalid.");
    }
    
    try{
        socket.setSoTimeout(timeout);
    }
    catch(SocketException e3){

        IesLog.debug("SocketException happen");
        return new byte[0];
    }
    
    
    
    byte[] receiveBytes = null;
    try
    {
      byte[] receiverBuf = new byte[65535];

      DatagramPacket receiverPkg = new DatagramPacket(receiverBuf, receiverBuf.length);
      socket.receive(receiverPkg);
      receiveBytes = new byte[receiverPkg.getLength()];
      System.arraycopy(receiverPkg.getData(), 0, receiveBytes, 0, receiverPkg.getLength());
      IesLog.debug(new StringBuilder(String.valueOf(receiveBytes.length)).append("bytes data received").toString());
    
    }
    catch(SocketTimeoutException e)
    {
      throw new SdkException(2, "udp receive timeout");
    }
    catch(PortUnreachableException e2)
    {
      IesLog.error(e2);
      receiveBytes = new byte[0];
    }
    catch(IllegalBlockingModeException e3)
    {
      IesLog.error(e3);
      receiveBytes = new byte[0];
    }
    catch(IOException e4)
    {
      IesLog.error(e4);
      receiveBytes = new byte[0];
    }
    return receiveBytes;
  }
}
