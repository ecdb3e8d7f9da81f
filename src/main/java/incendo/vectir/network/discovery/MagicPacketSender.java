package incendo.vectir.network.discovery;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Sends a Wake-on-LAN magic packet: six 0xFF bytes, then the MAC address sixteen times, as one UDP
 * datagram to the given broadcast address and port.
 */
public final class MagicPacketSender {

    private MagicPacketSender() {
    }

    /**
     * The MAC is six hex pairs separated by ':' or '-'; anything else throws
     * IllegalArgumentException.
     */
    public static void send(String mac, String broadcastAddress, int port) throws IOException {
        String[] parts = mac != null ? mac.split("[:\\-]") : new String[0];
        if (parts.length != 6) {
            throw new IllegalArgumentException("Invalid MAC address");
        }
        byte[] macBytes = new byte[6];
        for (int i = 0; i < 6; i++) {
            macBytes[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        byte[] packet = new byte[6 + 16 * 6];
        for (int i = 0; i < 6; i++) {
            packet[i] = (byte) 0xFF;
        }
        for (int i = 6; i < packet.length; i += 6) {
            System.arraycopy(macBytes, 0, packet, i, 6);
        }
        InetAddress address = InetAddress.getByName(broadcastAddress);
        DatagramSocket socket = new DatagramSocket();
        try {
            socket.setBroadcast(true);
            socket.send(new DatagramPacket(packet, packet.length, address, port));
        } finally {
            socket.close();
        }
    }
}
