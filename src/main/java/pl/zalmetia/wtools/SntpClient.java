package pl.zalmetia.wtools;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;

/**
 * Asks an NTP server for the time with one SNTP request (RFC 4330, client mode) over UDP.
 */
public class SntpClient {

	/** Seconds from 1900, where NTP timestamps start, to 1970. */
	private static final long SECONDS_1900_TO_1970 = 2208988800L;
	private static final int NTP_PORT = 123;

	Plugin plugin;
	private long ntpTime;

	public SntpClient(Plugin plugin) {
		this.plugin = plugin;
	}

	/**
	 * Sends one request to host and waits at most timeout milliseconds for the answer. Returns
	 * false, and keeps the time it had, when no server answers in time.
	 */
	public boolean requestTime(String host, int timeout) {
		try (DatagramSocket socket = new DatagramSocket()) {
			socket.setSoTimeout(timeout);
			ByteBuffer packet = ByteBuffer.allocate(48);
			// leap indicator 0, version 3, mode 3 (client)
			packet.put(0, (byte) 0x1B);
			long sent = System.currentTimeMillis();
			writeTimestamp(packet, 40, sent);
			socket.send(new DatagramPacket(packet.array(), 48, InetAddress.getByName(host), NTP_PORT));
			socket.receive(new DatagramPacket(packet.array(), 48));
			long received = System.currentTimeMillis();
			// An answer must come in mode 4 (server); stratum 0 is a refusal.
			if ((packet.get(0) & 7) != 4 || packet.get(1) == 0)
				return false;
			long serverReceived = readTimestamp(packet, 32);
			long serverSent = readTimestamp(packet, 40);
			// The clock offset takes out the round trip: ((T2 - T1) + (T3 - T4)) / 2.
			ntpTime = received + ((serverReceived - sent) + (serverSent - received)) / 2;
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * The time of the last answer, in milliseconds since 1970.
	 */
	public long getNtpTime() {
		return ntpTime;
	}

	private static long readTimestamp(ByteBuffer packet, int offset) {
		long seconds = packet.getInt(offset) & 0xFFFFFFFFL;
		long fraction = packet.getInt(offset + 4) & 0xFFFFFFFFL;
		return (seconds - SECONDS_1900_TO_1970) * 1000 + (fraction * 1000 >>> 32);
	}

	private static void writeTimestamp(ByteBuffer packet, int offset, long millis) {
		packet.putInt(offset, (int) (millis / 1000 + SECONDS_1900_TO_1970));
		packet.putInt(offset + 4, (int) ((millis % 1000 << 32) / 1000));
	}
}
