/*
 * Stands in for the Taldelor chat service, which cannot be had. A small working replacement of
 * its socket side (login, relay of a user's and a room's messages with acks and message ids,
 * receipts, room joins and member pages, kick-out on a second login, notices and pushes) and of
 * its HTTP side (UploadFile with the files served back, GetOfflineMsgList of the messages kept
 * for an account that was not connected). It listens on the loopback address only; both ports
 * are settings (0: any free port), and getAddress()/getHttpUrl() give what the client is set to.
 */
package com.taldelor.service;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.taldelor.api.net.Packet;
import com.taldelor.api.net.PacketType;
import com.taldelor.api.net.protocol.MessageType;
import com.taldelor.api.net.types.EntryType;
import com.taldelor.api.utils.TextUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatService {

	/** Members a room takes; a join past it is answered with result 35. */
	public int roomLimit = 100;
	/** Members in one page of a member list. */
	public int pageSize = 20;
	/** Ids of the messages whose receipt came back. */
	public final Set<Long> receipts = ConcurrentHashMap.newKeySet();

	private final InetAddress host = InetAddress.getLoopbackAddress();
	private final ServerSocket server;
	private final HttpServer http;
	private volatile boolean held;
	private final Map<String, Client> clients = new ConcurrentHashMap<String, Client>();
	private final Map<String, String> tokens = new ConcurrentHashMap<String, String>();
	private final Map<Long, List<String>> rooms = new HashMap<Long, List<String>>();
	private final List<Object[]> kept = new ArrayList<Object[]>(); // {user, kind 0 user/1 room, session id, packet}
	private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	private final AtomicLong ids = new AtomicLong();

	public ChatService(int port, int httpPort) throws IOException {
		server = new ServerSocket(port, 50, host);
		http = HttpServer.create(new InetSocketAddress(host, httpPort), 0);
		http.createContext("/", this::serve);
	}

	public ChatService start() {
		http.start();
		Thread accept = new Thread(() -> {
			try {
				while (true)
					new Thread(new Client(server.accept()), "chat-service-client").start();
			} catch (IOException e) {
				// closed by stop()
			}
		}, "chat-service");
		accept.setDaemon(true);
		accept.start();
		return this;
	}

	public void stop() throws IOException {
		server.close();
		http.stop(0);
		for (Client client : clients.values())
			client.close();
	}

	/** The socket address ("host:port") for Account. */
	public String getAddress() {
		return host.getHostAddress() + ":" + server.getLocalPort();
	}

	/** The HTTP address for RequestSender. */
	public String getHttpUrl() {
		return "http://" + host.getHostAddress() + ":" + http.getAddress().getPort() + "/";
	}

	/** Whether the service still holds a connection of the user. */
	public boolean isConnected(String user) {
		return clients.containsKey(user);
	}

	/** While held, requests are read but none is answered. */
	public void hold(boolean held) {
		this.held = held;
	}

	public void notice(String text) {
		broadcast(PacketType.U2C_NOTICE, EntryType.ENT_NOTICE.ordinal(), text);
	}

	public void push(String text) {
		broadcast(PacketType.U2C_PUSH, 0, text);
	}

	private void broadcast(PacketType type, int code, String text) {
		for (Client client : clients.values())
			client.send(packet(type, 0, code, 0, text));
	}

	private static Packet packet(PacketType type, int seq, int code, long roomId, String name) {
		Packet packet = type.createPacket();
		packet.seq = seq;
		packet.code = code;
		packet.roomId = roomId;
		packet.name = name;
		packet.payload = TextUtil.encode(name);
		return packet;
	}

	private class Client implements Runnable {
		private final Socket socket;
		private final DataOutputStream out;
		private String userId = "";
		private byte[] header;

		Client(Socket socket) throws IOException {
			this.socket = socket;
			out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
		}

		@Override
		public void run() {
			try {
				DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
				Packet login = Packet.read(in);
				if (login.getType() != PacketType.C2U_LOGIN_API || login.name.isEmpty()) {
					send(packet(PacketType.U2C_SERVER_ERROR, 0, 34, 0, "login refused"));
					return;
				}
				userId = login.name;
				header = login.header;
				Client old = clients.put(userId, this);
				if (old != null) {
					old.send(packet(PacketType.U2C_KICK_OUT, 0, 40, 0, "logged in elsewhere"));
					old.close();
				}
				String token = UUID.randomUUID().toString();
				tokens.put(token, userId);
				send(packet(PacketType.U2C_STATUS, 0, 1, 0, token));
				while (true)
					handle(this, Packet.read(in));
			} catch (IOException e) {
				// the client went away
			} finally {
				clients.remove(userId, this);
				close();
			}
		}

		synchronized void send(Packet packet) {
			try {
				packet.write(out);
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	private void handle(Client from, Packet request) {
		PacketType type = request.getType();
		if (held && type.answered)
			return;
		if (type == PacketType.C2U_NOTIFY_MSG_RECEIPT_API) {
			receipts.add(request.messageId);
		}
		else if (type == PacketType.C2U_SEND_USER_MSG_API || type == PacketType.C2U_SEND_ROOM_MSG_API) {
			boolean room = type == PacketType.C2U_SEND_ROOM_MSG_API;
			List<String> to = room ? members(request.roomId) : Arrays.asList(request.name);
			if (!to.contains(room ? from.userId : request.name)) {
				from.send(packet(PacketType.U2C_REQUEST_FAILED, request.seq, 0, request.roomId, "not in room"));
				return;
			}
			Packet message = relayed(from, request, room);
			for (String user : to) {
				Client client = user.equals(from.userId) ? null : clients.get(user);
				if (client != null)
					client.send(message);
				else if (!user.equals(from.userId))
					synchronized (kept) {
						kept.add(new Object[] { user, room ? 1 : 0, room ? "" + request.roomId : from.userId, message });
					}
			}
			MessageType sent = MessageType.values()[request.msgType];
			Packet ack = packet(sent == MessageType.EMT_VOICEFILE_EX ? PacketType.U2C_SEND_VOICE_ACK
					: PacketType.U2C_SEND_MSG_ACK, request.seq, 0, request.roomId, "");
			ack.messageId = message.messageId;
			ack.time = message.time;
			from.send(ack);
		}
		else if (type == PacketType.C2U_JOIN_ROOM_API) {
			int code = 0;
			synchronized (rooms) {
				List<String> members = rooms.computeIfAbsent(request.roomId, id -> new ArrayList<String>());
				if (members.size() >= roomLimit && !members.contains(from.userId))
					code = 35;
				else if (!members.contains(from.userId))
					members.add(from.userId);
			}
			from.send(packet(PacketType.U2C_JOIN_ROOM_ACK, request.seq, code, request.roomId, ""));
		}
		else if (type == PacketType.C2U_ROOM_MEMBERS_API) {
			List<String> members = members(request.roomId);
			Packet answer = packet(PacketType.U2C_ROOM_MEMBERS, request.seq, members.isEmpty() ? 39 : 0, request.roomId, "");
			int first = Math.min(request.code * pageSize, members.size());
			answer.list = members.subList(first, Math.min(first + pageSize, members.size())).toArray(new String[0]);
			from.send(answer);
		}
	}

	private List<String> members(long roomId) {
		synchronized (rooms) {
			List<String> members = rooms.get(roomId);
			return members == null ? new ArrayList<String>() : new ArrayList<String>(members);
		}
	}

	/** The message as delivered: with extra data, a send of type T goes as the MIX form of T. */
	private Packet relayed(Client from, Packet request, boolean room) {
		Packet message = (room ? PacketType.U2C_ROOM_MSG : PacketType.U2C_USER_MSG).createPacket();
		message.name = from.userId;
		message.header = from.header;
		message.roomId = request.roomId;
		message.messageId = ids.incrementAndGet();
		message.time = System.currentTimeMillis();
		message.msgType = request.msgType;
		message.payload = request.payload;
		String name = MessageType.values()[request.msgType].name();
		if (request.extra.length > 0 && !name.startsWith("EMT_MIX_")) {
			try {
				message.msgType = MessageType.valueOf("EMT_MIX_" + name.substring(4)).ordinal();
				ByteArrayOutputStream mix = new ByteArrayOutputStream();
				for (byte[] part : new byte[][] { request.payload, request.extra }) {
					mix.write(part.length);
					mix.write(part.length >> 8);
					mix.write(part);
				}
				message.payload = mix.toByteArray();
			} catch (IllegalArgumentException | IOException e) {
				// no MIX form: the extra data is not delivered
			}
		}
		return message;
	}

	private void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body = exchange.getRequestBody().readAllBytes();
		Map<String, String> params = new HashMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			int eq = pair.indexOf('=');
			params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		JSONObject answer = new JSONObject();
		try {
			if (path.startsWith("/file/") && files.containsKey(path.substring(6))) {
				reply(exchange, 200, files.get(path.substring(6)));
				return;
			}
			else if (path.equals("/UploadFile")) {
				byte[] data = filePart(body, exchange.getRequestHeaders().getFirst("Content-Type"));
				if (data.length == 0) {
					answer.put("status", 400);
				}
				else {
					String id = UUID.randomUUID().toString();
					files.put(id, data);
					answer.put("status", 200).put("url", getHttpUrl() + "file/" + id);
				}
			}
			else if (path.equals("/GetOfflineMsgList")) {
				String token = exchange.getRequestHeaders().getFirst("Token");
				String user = token == null ? null : tokens.get(token);
				if (user == null)
					answer.put("status", 401);
				else
					answer.put("status", 200).put("msgList", offline(user, params));
			}
			else {
				reply(exchange, 404, new byte[0]);
				return;
			}
			reply(exchange, 200, TextUtil.encode(answer.toString()));
		} catch (Exception e) {
			reply(exchange, 200, TextUtil.encode("{\"status\":500}"));
		}
	}

	/** Takes out the messages kept for the user: Type 0 a user's, 1 or 2 a room's; SessionID narrows. */
	private JSONArray offline(String user, Map<String, String> params) throws Exception {
		String type = params.get("Type"), session = params.get("SessionID");
		int limit = Integer.parseInt(params.get("LimitCount"));
		JSONArray list = new JSONArray();
		synchronized (kept) {
			for (Iterator<Object[]> it = kept.iterator(); it.hasNext() && list.length() < limit;) {
				Object[] k = it.next();
				Packet message = (Packet) k[3];
				if (!k[0].equals(user) || (type != null && (k[1].equals(0) != type.equals("0")))
						|| (session != null && !k[2].equals(session)))
					continue;
				it.remove();
				list.put(new JSONObject().put("msgContent", Base64.getEncoder().encodeToString(message.payload))
						.put("sendDate", message.time).put("msgID", message.messageId).put("msgType", message.msgType)
						.put("sessionID", k[2]).put("sendAccount", message.name));
			}
		}
		return list;
	}

	private static byte[] filePart(byte[] body, String contentType) {
		if (contentType == null || !contentType.contains("boundary="))
			return body;
		String text = new String(body, StandardCharsets.ISO_8859_1);
		String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
		int start = text.indexOf("\r\n\r\n", text.indexOf(boundary)) + 4;
		return Arrays.copyOfRange(body, start, text.indexOf("\r\n" + boundary, start));
	}

	private static void reply(HttpExchange exchange, int status, byte[] data) throws IOException {
		exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(data);
		}
	}
}
