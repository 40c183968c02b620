package com.taldelor.api.net.session;

import com.taldelor.api.core.RequestSender;
import com.taldelor.api.net.Packet;
import com.taldelor.api.net.PacketListener;
import com.taldelor.api.net.PacketType;
import com.taldelor.api.net.events.server.ServerStatusPacket;
import com.taldelor.api.net.types.ClientPlatform;
import com.taldelor.api.utils.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One connection to the chat service ("host:port"): logs in, writes the queued packets (each
 * send filled by the listener's uploadMedia first), reads the service's packets and hands each to
 * the listener's dispatch, an answer carrying its request. A timed request left unanswered for
 * {@link #timeout} ms becomes a TimeoutPacket. When the connection ends, the packets still queued
 * bounce with code 5 and a CLOSED status is dispatched.
 */
public class LoginSession {

	/** The header this client logs in with; the service puts the sender's header on room messages. */
	public static byte[] defaultHeader = { 'T', 'L', 'D', 1 };
	/** How long (ms) a timed request waits for its answer. */
	public static long timeout = 10000;

	private final PacketListener listener;
	private final String serverAddress, appKey, userId, version, clientInfo;
	private final ClientPlatform platform;
	private final RequestSender requestSender;
	private String username;
	private final LinkedBlockingQueue<Packet> queue = new LinkedBlockingQueue<Packet>();
	/**
	 * Requests awaiting an answer, by seq. Whichever of the answer or the timeout removes one
	 * first handles it, so each request resolves once.
	 */
	private final Map<Integer, Packet> waiting = new ConcurrentHashMap<Integer, Packet>();
	/**
	 * incrementAndGet starts at 1, so a read packet with seq 0 answers no request.
	 */
	private final AtomicInteger seq = new AtomicInteger();
	/**
	 * A daemon thread, so a pending timeout never keeps the process alive.
	 */
	private final Timer timer = new Timer("taldelor-timeout", true);
	/**
	 * Volatile because the writer loop reads it on another thread.
	 */
	private volatile boolean closed;
	private Socket socket;

	public LoginSession(PacketListener listener, String serverAddress, String appKey, ClientPlatform platform,
			String userId, RequestSender requestSender, String version, String clientInfo) {
		this.listener = listener;
		this.serverAddress = serverAddress;
		this.appKey = appKey;
		this.platform = platform;
		this.userId = userId;
		this.requestSender = requestSender;
		this.version = version;
		this.clientInfo = clientInfo;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public boolean isClosed() {
		return closed;
	}

	public void enqueuePacket(Packet packet) {
		queue.add(packet);
	}

	/**
	 * The reader thread connects, logs in and then starts the writer.
	 */
	public void start() {
		Thread reader = new Thread(this::read, "taldelor-session");
		reader.setDaemon(true);
		reader.start();
	}

	/**
	 * Synchronized with the socket assignment in read, so a disconnect during connect still closes
	 * the socket. A cancelled Timer throws on schedule, so timed sends fail after this.
	 */
	public synchronized void disconnect() {
		closed = true;
		timer.cancel();
		try {
			if (socket != null)
				socket.close();
		} catch (IOException e) {
			Logger.log("LoginSession", "close: " + e);
		}
	}

	private void read() {
		try {
			// The port follows the last colon: "host:9000" gives host "host" and port 9000. An
			// address with no colon throws and ends the session.
			int colon = serverAddress.lastIndexOf(':');
			Socket s = new Socket(serverAddress.substring(0, colon), Integer.parseInt(serverAddress.substring(colon + 1)));
			synchronized (this) {
				socket = s;
				// Checked after assigning, under the lock, so a disconnect that ran while
				// connecting is not missed.
				if (closed)
					s.close();
			}
			DataOutputStream out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
			Packet login = PacketType.C2U_LOGIN_API.createPacket();
			// String.valueOf writes a null field as the text "null".
			login.name = String.valueOf(userId);
			login.header = defaultHeader;
			login.list = new String[] { String.valueOf(username), String.valueOf(appKey), platform.name(),
					String.valueOf(version), String.valueOf(clientInfo) };
			// Written before the writer starts, so no queued packet goes out ahead of the login.
			login.write(out);
			Thread writer = new Thread(() -> write(out), "taldelor-writer");
			writer.setDaemon(true);
			writer.start();
			DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
			// The loop ends only by an exception, such as the end of the stream or the socket
			// being closed.
			while (true) {
				Packet packet = Packet.read(in);
				// The request is attached here, or null if its timeout already took it.
				if (packet.seq != 0)
					packet.setRequest(waiting.remove(packet.seq));
				// A status packet with a non-empty name carries a new token.
				if (packet instanceof ServerStatusPacket && packet.name.length() > 0)
					requestSender.setToken(packet.name);
				listener.dispatch(packet);
			}
		} catch (Exception e) {
			Logger.log("LoginSession", userId + " closed: " + e);
		}
		// The writer and timer are stopped before the queue is drained.
		disconnect();
		for (Packet packet; (packet = queue.poll()) != null;) {
			packet.setReturnCode(5);
			listener.dispatch(packet);
		}
		// A fresh status packet, dispatched last, reports the close.
		listener.dispatch(PacketType.U2C_STATUS.createPacket());
	}

	private void write(DataOutputStream out) {
		try {
			while (!closed) {
				// The wait is bounded, so the loop notices closed within about 200 ms.
				Packet packet = queue.poll(200, TimeUnit.MILLISECONDS);
				if (packet == null)
					continue;
				// A packet whose upload fails goes back to the listener unsent and without a seq.
				if (!listener.uploadMedia(packet)) {
					listener.dispatch(packet);
					continue;
				}
				packet.seq = seq.incrementAndGet();
				// The request is registered before writing, so an answer that comes fast still
				// finds it.
				if (packet.getType().answered)
					waiting.put(packet.seq, packet);
				// A type that is timed but not answered is never in waiting, so its timeout does
				// nothing.
				if (packet.getType().timed)
					timer.schedule(new Timeout(packet.seq), timeout);
				packet.write(out);
			}
		} catch (Exception e) {
			Logger.log("LoginSession", "write: " + e);
			disconnect();
		}
	}

	/**
	 * Runs timeout ms after a timed send and does nothing if the answer already came.
	 */
	private class Timeout extends TimerTask {
		private final int seq;

		Timeout(int seq) {
			this.seq = seq;
		}

		@Override
		public void run() {
			Packet request = waiting.remove(seq);
			if (request != null)
				listener.dispatch(PacketType.TIMEOUT.createPacket(request.getTag()));
		}
	}
}
