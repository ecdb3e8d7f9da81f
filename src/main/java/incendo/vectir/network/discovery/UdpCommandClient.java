/*
 * Talks to one device over UDP. connect() resolves the host, opens an unbound send socket, binds a
 * reply socket on the device's port, sends a text probe and waits for a marker reply to decide
 * whether UDP commands are available. sendStatus() and sendCommand() encode binary packets and
 * send them to the stored host address and port, so connect() must run first. disconnect() sets
 * the cancel flag that ends the reply wait and closes the send socket.
 */
package incendo.vectir.network.discovery;

import incendo.vectir.network.ByteUtils;
import incendo.vectir.network.ResultListener;
import incendo.vectir.network.model.DeviceInfo;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.Semaphore;

public final class UdpCommandClient {
    //address of the device
    private InetAddress hostAddress;
    //udp socket to device
    protected DatagramSocket socket = null;

    //our own address; replies coming from it are ignored
    private InetAddress ownAddress;
    //port for the socket
    private int port;
    private boolean cancelled=false;
    private final Semaphore lock = new Semaphore(1);
    /**
     * Set only by connect(): true when the probe reply held at least one string.
     */
    private boolean available;
    private String clientVersion;
    private ResultListener handler;

    public UdpCommandClient( ResultListener handler) {
        this.handler = handler;
    }


    /**
     * Returns true once send returns without an exception; this says nothing about delivery.
     */
    private boolean sendPacket(byte[] packet)
    {
        boolean gotIt = false;
        try{
            DatagramPacket datagramPacket = new DatagramPacket(packet, packet.length, hostAddress, port);
            socket.send(datagramPacket);
            gotIt=true;
        }
        catch(Exception e) {
        }
        return gotIt;
    }

    /**
     * Returns an empty array if encoding fails, so the size sums in sendCommand still add up.
     */
    private static byte[] encodeUtf8(String s)
    {
       byte[] encoded= new byte[0];
        try
        {
            encoded = s.getBytes("UTF-8");
        }
        catch(Exception e){
        }
        return encoded;
    }

    // binds the port the reply comes to; null when it can't be bound
    private DatagramSocket bindReplyPort()
    {
        try{
            DatagramSocket datagramSocket = new DatagramSocket(port);
            datagramSocket.setSoTimeout(4000);
            return datagramSocket;
        }
        catch (IOException e)
        {
            return null;
        }
    }

    // waits for a reply on the bound reply socket, then closes it; any I/O error ends the wait
    private boolean awaitReply(DatagramSocket datagramSocket, byte[] receiveData)
    {
        boolean gotIt = false;
        if(datagramSocket==null){
            return false;
        }
        try{
            // Loops past packets that fail the check; a receive timeout raises
            // SocketTimeoutException, an IOException, which ends the wait with false.
            while(!gotIt && !cancelled){

                DatagramPacket dp = new DatagramPacket(receiveData, receiveData.length);
                datagramSocket.receive(dp);
                InetAddress received = dp.getAddress();
                if(!ownAddress.equals(received) && dp.getLength()>=3 && (receiveData[0]&0xFF)==0xa0) {

                    gotIt=true;
                }
            }
        }
        catch (IOException e)
        {
        }
        // Closed on every path with a non-null socket, so the caller does not close it after this
        // call.
        datagramSocket.close();
        return gotIt;
    }


    public final void sendStatus(int channel, int code, int value1, int value2)
    {
        // Fixed 12-byte layout: marker byte, channel, 16-bit code, then value1 and value2 as
        // big-endian 32-bit ints, so code 0x0102 gives bytes 0x01,0x02; the casts drop higher bits
        // of channel and code.
        byte[] packet = new byte[12];
        packet[0]=-124;
        packet[1]=(byte)channel;
        packet[2]=(byte)(code>>8);
        packet[3]=(byte)code;
        packet[4]=(byte)(value1>>24);
        packet[5]=(byte)(value1>>16);
        packet[6]=(byte)(value1>>8);
        packet[7]=(byte)value1;
        packet[8]=(byte)(value2>>24);
        packet[9]=(byte)(value2>>16);
        packet[10]=(byte)(value2>>8);
        packet[11]=(byte)(value2);

        sendPacket(packet);


    }

    public final void sendCommand(String profile,int id, String value1,String value2)
    {
        byte[] encodedProfile = encodeUtf8(profile);
        // size counts the profile with its terminator plus 12 fixed bytes, then each non-null
        // value with its terminator; profile "tv" and value1 "on" give 3+12+3 = 18 and a 20-byte
        // array.
        int size=encodedProfile.length+1//profile null terminated
                +3
                +9;
        if(value1!=null) {
            size += encodeUtf8(value1).length + 1;
        }
        if( value2!=null) {
            size += encodeUtf8(value2).length + 1;
        }
        byte[] packet = new byte[size+2];
        packet[0] = (byte)0x82;
        // Only the low 16 bits of size reach the packet, as bytes 1 and 2.
        packet[1] = (byte)(size>>8);//size is 16 bit
        packet[2] = (byte)size;
        packet[3] = 0x36;
        int offset=4;
        byte[] encodedName = encodeUtf8(profile);
        for (int i = 0; i < encodedName.length; i++) {
            packet[offset++] = encodedName[i];
        }
            // Profile terminator, then a fixed byte; the id follows as a big-endian 32-bit int.
            packet[offset++] = 0;
            packet[offset++] = 0x75;

        packet[offset++]=(byte)((id>>24)&0xFF);
        packet[offset++]=(byte)((id>>16)&0xFF);
        packet[offset++]=(byte)((id>>8)&0xFF);
        packet[offset++]=(byte)(id&0xFF);
        packet[offset++]=0x73;
        if(value1!=null) {
            byte[] encoded = encodeUtf8(value1);
            for (int i = 0; i < encoded.length; i++) {
                packet[offset++] = encoded[i];
            }
            packet[offset++] = 0;
        }

        if(value2!=null) {
            byte[] encoded = encodeUtf8(value2);
            for (int i = 0; i < encoded.length; i++) {
                packet[offset++] = encoded[i];
            }
            packet[offset] = 0;
        }

        sendPacket(packet);


    }

    public final boolean isAvailable()
    {
        return available;
    }

    public final boolean connect(DeviceInfo device, String version, InetAddress ourAddress)
    {
        ownAddress = ourAddress;
        cancelled=false;
        // customPort is used only when the device flags one; the reply socket binds the same port
        // number.
        port = device.hasCustomPort? device.customPort : 58687;
        this.clientVersion = version;
        try {
            hostAddress = InetAddress.getByName(device.host);
            socket = new DatagramSocket();
            socket.setSoTimeout(4000);

        } catch (Exception e) {

        }
        this.available=false;
        if(socket != null)
        {
           // the reply port is bound before the probe goes out, so a quick answer finds it
           DatagramSocket replySocket = bindReplyPort();
           // The probe uses the same text format DiscoveryClient builds, with
           // cmd=udpCommandsAvailable.
           if(sendPacket(("application=vectir wifi client clientversion="+clientVersion+ " cmd=udpCommandsAvailable").getBytes()))
           {
               byte[] receiveData = new byte[1024];

               if(awaitReply(replySocket, receiveData))
               {

                   // The reply length sits big-endian in bytes 1 and 2, as in discovery replies.
                   int length = ((receiveData[1] & 0xFF) << 8) | (receiveData[2] & 0xFF);
                   List<String> strings = ByteUtils.splitNullTerminated(receiveData, 3, length - 1);
                    if(strings.size() > 0){
                        available = true;
                    }

               }
               else
               {
                  // Without a valid reply the send socket is closed, and cancelled stays set until
                  // the next connect().
                  disconnect();
               }

           }
           else if(replySocket != null)
           {
               // The send failed and awaitReply will not run, so the reply socket must be closed
               // here.
               replySocket.close();
           }
        }

        return available;
    }

    public final void disconnect()
    {
        // Setting cancelled stops awaitReply between packets; after the close, later sends throw
        // inside sendPacket and return false.
        cancelled=true;
        if(socket!=null)
        {
            socket.disconnect();
            socket.close();
        }
    }

}
