/*
 * Finds remote PCs on the local Wi-Fi network by broadcasting plain-text commands over UDP and
 * reading binary replies on the same port. discover() binds the socket, then repeats a round of
 * pause, broadcast and listen until a reply arrives, the tries run out or cancel() sets the shared
 * flag. Each valid reply is parsed and handed to the listener. resolveHost() uses the same
 * broadcast path to ask for one host name and returns the reply payload as a string. The broadcast
 * address is recomputed from the Wi-Fi DHCP info on every send.
 */
package incendo.vectir.network.discovery;

import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import incendo.vectir.network.ByteUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;

public final class DiscoveryClient {
    /**
     * Volatile so that a cancel() from another thread is seen by the receive loop between packets;
     * a receive that is already blocked still waits out its timeout.
     */
    private volatile boolean cancelled;
    private DiscoveryListener listener;
    private String clientVersion;
    private WifiManager wifiManager;
    /**
     * Set by discover(); replies sent from this address are skipped.
     */
    private InetAddress localAddress;

    public DiscoveryClient(DiscoveryListener listener, String clientVersion, WifiManager wifiManager) {

        this.listener = listener;
        this.clientVersion = clientVersion;
        this.cancelled=false;
        this.wifiManager = wifiManager;
    }


    /**
     * Builds the text request: command "discover" with no param gives "application=vectir wifi
     * client clientversion=" plus the version plus " cmd=discover", and a non-null param is
     * appended after one space.
     */
    private String buildCommand(String command, String param)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("application=vectir wifi client clientversion=");
        sb.append(clientVersion);
        sb.append(" cmd="+command);
        if(param!=null) {
            sb.append(" "+param);
        }
        return sb.toString();

    }

    // broadcasts the command on the local network
    private void sendCommand(DatagramSocket socket,String command){
        // Failures, including a null broadcast address, are swallowed, so callers go on to listen
        // whether or not anything was sent.
        try {

            byte[] bytes = command.getBytes();
            socket.send(new DatagramPacket(bytes, bytes.length, getBroadcastAddress(), 58687));

        }
        catch (Exception e){
        }

    }

    private boolean receiveReplies(DatagramSocket socket) throws IOException
    {
        boolean gotOne = false;
        byte[] receiveData = new byte[1024];
        try {
            // Ends when cancelled or, through SocketTimeoutException, when no packet arrives
            // within the socket timeout; other I/O errors propagate to the caller.
            while (!cancelled){
                DatagramPacket p = new DatagramPacket(receiveData, receiveData.length);
                socket.receive(p);
                InetAddress received = p.getAddress();
                // A reply counts only if it is not from our own address, is at least 3 bytes long
                // and starts with the marker byte 0xa0.
                if(!localAddress.equals(received) && p.getLength()>=3 && (receiveData[0]&0xFF)==0xa0) {

                    gotOne=true;
                    // Bytes 1 and 2 hold a big-endian length, so 0x01,0x04 gives 260.
                    int length= ((receiveData[1]&0xFF)<<8) | (receiveData[2]&0xFF);
                    List<String> strings = ByteUtils.splitNullTerminated(receiveData, 3, length - 1);
                    String host=null,displayName=null, mac,address=null;

                    // reply strings in order: host name, display name, IP address, MAC address
                    if(strings.size() > 0){
                        host = strings.get(0);
                    }

                    if(strings.size()>=2)
                    {
                        displayName = strings.get(1);
                    }

                    if(strings.size()>=3)
                    {
                        address = strings.get(2);
                    }

                    if(strings.size()>=4)
                    {
                        mac = strings.get(3);
                    }
                    else
                    {
                        mac = null;
                    }
                    // no strings parsed: read the whole payload as the host
                    if(host==null && length > 3)
                    {
                        host = ByteUtils.bytesToString(receiveData, 3, length);
                    }

                    // Any field the reply lacked is passed as null.
                    listener.onDeviceFound(displayName,host,address,mac);
                    gotOne=true;
                }

            }

        }

        catch(SocketTimeoutException ste){
        }


        return gotOne;
    }

      private InetAddress getBroadcastAddress() throws UnknownHostException{

          DhcpInfo d = wifiManager.getDhcpInfo();
          if(d==null){
              return null;
          }
          else {
              int broadcast = (d.ipAddress & d.netmask) | ~d.netmask;
              byte[] quads = new byte[4];
              for (int k = 0; k < 4; k++)
                  quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);

              return InetAddress.getByAddress(quads);
          }
      }

    public final String resolveHost(String hostName,InetAddress address){
        DatagramSocket datagramSocket=null;
        String destination = null;
        try {
              // Binds the same fixed port that sendCommand broadcasts to, with a 4-second receive
              // timeout; any setup failure returns null.
              datagramSocket = new DatagramSocket(58687);
              datagramSocket.setBroadcast(true);
              datagramSocket.setSoTimeout(4000);


        } catch (Exception e) {
            return null;
        }


        String command = buildCommand("resolveip","hostname="+hostName);

            try{
                sendCommand(datagramSocket, command);
                } catch (Exception e) {
                    return null;
                }

        byte[] receiveBytes = new byte[1024];
        boolean gotPacket;

        int tries=0;
        // Allows two receive attempts: the first miss sets tries to 1 and the second breaks, so a
        // silent network costs up to about 8 seconds.
        while(true){
            DatagramPacket packet = new DatagramPacket(receiveBytes, receiveBytes.length);
            gotPacket=false;
            try {
                datagramSocket.receive(packet);
                gotPacket=true;
            }
            catch(Exception e){
            }
            if(gotPacket) {
                InetAddress received = packet.getAddress();
                // Same validity check as receiveReplies, but the sender is compared with the
                // address argument; the payload from byte 3 becomes the result.
                if(!address.equals(received) && packet.getLength()>=3 && (receiveBytes[0]&0xFF)==0xa0) {

                    int length= ((receiveBytes[1]&0xFF)<<8) | (receiveBytes[2]&0xFF);
                    destination = ByteUtils.bytesToString(receiveBytes,3,length - 1);

                }
            }

                if(destination!=null) {
                    break;
                }
                else
                {
                    if(tries>0) {
                        break;
                    }
                    tries++;
                }
        }

        datagramSocket.disconnect();
        datagramSocket.close();

        return destination;
    }

    public final void cancel()
    {
        cancelled=true;
    }

    public final void discover(InetAddress address)
    {
        // Clearing the flag lets a client that was cancelled run a new search.
        this.localAddress = address;
        this.cancelled=false;
        DatagramSocket datagramSocket=null;

        // If binding fails the socket stays null, each round's exception is swallowed, and the
        // loop still counts down.
        try {
            datagramSocket = new DatagramSocket(58687);
            datagramSocket.setBroadcast(true);
            datagramSocket.setSoTimeout(4000);

        } catch (Exception e) {

        }
        if(!cancelled) {
            boolean gotResponse=false;
            int tries=0;
            while(true){

               try {
                    Thread.sleep(1000);
                    } catch (Exception e) {
                    }

                try
                {
                    String command = buildCommand("discover",null);
                sendCommand(datagramSocket,command);
                gotResponse = receiveReplies(datagramSocket);
                }
                catch(Exception e)
                {
                }

                // Stops on any reply, on cancel, or after five rounds, since tries runs from 0 to
                // 4 before tries > 3 holds.
                if(gotResponse || tries > 3 || cancelled ){
                    break;
                }
                else
                {
                    tries++;
                }

            }

        }

            // A cancelled search ends without onSearchFinished.
            if(!cancelled){
                listener.onSearchFinished();
            }

        if(datagramSocket!=null) {
            datagramSocket.disconnect();
            datagramSocket.close();
        }

    }
 }
