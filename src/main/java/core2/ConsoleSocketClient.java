/*
 * Exchanges UDP datagrams as a thread with the server address held in ConsoleCore.License. The
 * constructor binds a socket to the manager's port. run then keeps receiving packets of up to 256
 * bytes and hands each one to ConsoleManager.parserDatagramPacket, while send transmits to
 * serverAddress on that same port. If the socket cannot be created, an error dialog is shown and
 * the JVM ends with the error code.
 */
package core2;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

/* ConsoleSocketClient.java
 *
 */
public class ConsoleSocketClient extends Thread
{
  private ConsoleManager superObject;

  /**
   * Static, so each new client resets the port for all instances, and send targets the same port
   * number that the socket listens on.
   */
  private static int     SocketPort    = ConsoleCore.ConsoleSocketPort;
  public String          serverAddress = ConsoleCore.License.LicenseServerAddress;
  private InetAddress address;
  private int errorCode;

  private boolean                     proxyMode     = false;

  // Expected maximum size of packets
  private static final int BUF_MAX = 256;


  /*
   * datagram client
   */
  private DatagramSocket socket = null;


  /*
   * ConsoleSocketClient
   */
  public ConsoleSocketClient(ConsoleManager o)
  {
    superObject=o;
    SocketPort = superObject.getConsoleSocketPort();
    int		timeout = 60000;

        try {
    		// Proxy mode, set by the startup flag or by a NEXO412_PBX type, needs address reuse
    		// and broadcast. Address reuse must be set before binding, which is why the socket is
    		// created unbound.
    		proxyMode = ConsoleCore.ui_behaviour.setProxyServerOnStartup;
    		ConsoleCore.TraceInfo.trace(ConsoleCore.T_METHOD,"#reuseSocket:|"+ConsoleCore.ui_behaviour.setProxyServerOnStartup+"|pbxType:"+ConsoleCore.PBX.pbxType+"|");
    		if(ConsoleCore.PBX.pbxType == ConsoleCore.NEXO412_PBX) {
    			proxyMode = true;
    		}

    		if(proxyMode==false) {
        		socket = new DatagramSocket(SocketPort);
    		} else {
        		socket = new DatagramSocket(null);
        		socket.setBroadcast(true);
        		socket.setReuseAddress(true);
        		socket.bind(new InetSocketAddress(SocketPort));
    		}

        	// receive waits at most 60 s; a timeout throws into run's catch, which just loops back
        	// to wait again.
        	socket.setSoTimeout(timeout);
    } catch (SocketException e) {
      ConsoleCore.destroyInfoModelessDialog(0);
      errorCode = NexoPluginCore.ERROR_CANNOT_CREATE_SOCKET;
      ConsoleCore.errorCode = errorCode;
      System.err.println(NexoPluginCore.getErrorText(errorCode));
      superObject.showErrorDialog(errorCode);
      System.exit(errorCode);
    }

  }


  /*
   * send
   */
  public void send(byte[] bbuf,int i)
  {
      // Copies the first i bytes; an i larger than bbuf.length throws
      // ArrayIndexOutOfBoundsException, which is not caught here.
      byte buf[] = new byte[i];
      for (int k = 0; k < i; k++)
    	  buf[k] = bbuf[k];
      try {
		// The name is resolved on every send, so a change to serverAddress takes effect with the
		// next packet.
		address = InetAddress.getByName(serverAddress);
        DatagramPacket packet = new DatagramPacket(buf, buf.length, address, SocketPort);

        socket.send(packet);
      } catch (UnknownHostException e) {
    	errorCode = NexoPluginCore.ERROR_HOST_UNKNOWN;
        System.err.println(NexoPluginCore.getErrorText(errorCode));
      } catch (IOException e) {
  	      errorCode = NexoPluginCore.ERROR_SOCKET_SENDING;
  	      ConsoleCore.errorCode = errorCode;
  	      System.err.println(NexoPluginCore.getErrorText(errorCode));
      }
  }


  /**
   * run
   */
  public void run()
  {
   // One buffer is reused for every packet, so parserDatagramPacket must finish with it before
   // returning; datagrams longer than 256 bytes are truncated.
   byte[]         buf = new byte[BUF_MAX];
   boolean alive = true;

   do {
      DatagramPacket packet = new DatagramPacket(buf, BUF_MAX);
      try {
        socket.receive(packet);
      } catch (IOException e) {
    	System.out.println("ERROR_SOCKET_RUNNING");
    	continue;
      }
      superObject.parserDatagramPacket(packet,buf);

   } while (alive);

  }
}
