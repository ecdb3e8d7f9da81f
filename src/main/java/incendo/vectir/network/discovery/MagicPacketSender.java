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
    public static void send(String mac, final String broadcastAddress, final int port) throws IOException {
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
        // Sent from a worker thread, since the server list asks from the UI thread, where Android
        // refuses network calls; the caller still waits for the result.
        final byte[] datagram = packet;
        final IOException[] failure = new IOException[1];
        Thread sender = new Thread("MagicPacketSender") {
            @Override
            public void run() {
                try {
                    InetAddress address = InetAddress.getByName(broadcastAddress);
                    DatagramSocket socket = new DatagramSocket();
                    try {
                        socket.setBroadcast(true);
                        socket.send(new DatagramPacket(datagram, datagram.length, address, port));
                    } finally {
                        socket.close();
                    }
                } catch (IOException e) {
                    failure[0] = e;
                }
            }
        };
        sender.start();
        try {
            sender.join();
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        if (failure[0] != null) {
            throw failure[0];
        }
    }
}
