/*
 * Runs a background receive loop on a UdpClient's socket, copying each datagram into a new array
 * and offering it to the client's receiveQueue. A 10-second socket timeout lets the loop recheck
 * the running flag, which stopRunning clears from another thread. start and run report the
 * thread's start and end to the dispatcher hooks.
 */
package com.dravaria.link.udp;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.dravaria.link.IesLog;

import java.io.IOException;
import java.net.DatagramPacket;

public final class ReceiveThread extends Thread
{
  private UdpClient client;
  /**
   * volatile, so a stopRunning call from another thread is seen at the loop's next check.
   */
  private volatile boolean running = true;

  public ReceiveThread(UdpClient udpClient)
  {
    client = udpClient;
  }

  public final void stopRunning()
  {
    running = false;
  }

  public final void run()
  {
    MobileDispatcher.IxnodorThreadStart();
    IesLog.debug("Start Thread:ReceiveDataThread");
    byte[] receiveBytes = null;
    // With no socket the thread ends at once, still reporting its end to the dispatcher.
    if(client.socket != null)
    {
      try
      {
        client.socket.setSoTimeout(10000);
      }
      catch(IOException e)
      {
    	  IesLog.debug("IOException: " + e.getMessage());
      }
      
      while(running)
      {
        try
        {
          byte[] receiverBuf = new byte[65535];
          DatagramPacket receiverPkg = new DatagramPacket(receiverBuf, receiverBuf.length);
          client.socket.receive(receiverPkg);
          
          // A datagram that arrives after stopRunning is dropped instead of queued.
          if(running == false)
            break;
          
          byte[] bytes = new byte[receiverPkg.getLength()];
          System.arraycopy(receiverPkg.getData(), 0, bytes, 0, receiverPkg.getLength());
          receiveBytes = bytes;
          
          // offer does not block: when the client's 500-entry queue is full, the datagram is
          // dropped.
          client.receiveQueue.offer(receiveBytes);
        }
        catch(IOException e)
        {
          // receive timeouts only lead back to the running check
        }
        IesLog.debug("bThreadRun=" + running);
      }
      
      IesLog.debug("End Thread:ReceiveDataThread");
      MobileDispatcher.IxnodorThreadEnd("java.lang.Thread", "run");
      return;
    }
    MobileDispatcher.IxnodorThreadEnd("java.lang.Thread", "run");
  }

  public synchronized void start()
  {
    MobileDispatcher.IxnodorThreadStart(this);
    super.start();
  }
}
