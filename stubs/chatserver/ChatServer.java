/*
 * Stand-in for the game's chat server, which is not in this source, written from ChatNetwork's
 * side of the protocol. A client packet is a big-endian u16 length and that many bytes, the first
 * an opcode; a server packet is a u16 length, the opcode, then its fields. Chat packets are passed
 * on with their fields as they came.
 *
 * Run: java -cp target/classes chatserver.ChatServer PORT
 */
package chatserver;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

public class ChatServer implements Closeable {
	static final byte CHAT = 1;
	static final byte SYSTEM_CHAT = 2;
	static final byte CHANGE_CHANNEL_ERROR = 3;
	static final byte CHANGE_CHANNEL = 4;
	static final byte NICKNAME_INFO = 5;
	static final byte GUILD_CHAT = 6;
	static final byte PING = 99;
	static final int CHANNELS = 10;

	private final ServerSocket server;
	private final List<Client> clients = new CopyOnWriteArrayList<>();
	private Thread serving;

	/** Listens on port, 0 for any free one. */
	public ChatServer(int port) throws IOException {
		server = new ServerSocket(port);
	}

	public int getPort() {
		return server.getLocalPort();
	}

	/** Serves clients on a background thread. */
	public ChatServer start() {
		serving = new Thread(this::serve, "chat-server");
		serving.setDaemon(true);
		serving.start();
		return this;
	}

	/** Accepts clients until closed, each served on a thread of its own. */
	public void serve() {
		try {
			while (true) {
				Client client = new Client(server.accept());
				clients.add(client);
				client.setDaemon(true);
				client.start();
			}
		} catch (IOException closed) {
			// The server socket was closed.
		}
	}

	/** Drops every client and frees the port once the serving thread has stopped. */
	@Override
	public void close() throws IOException {
		server.close();
		for (Client client : clients)
			client.socket.close();
		try {
			if (serving != null)
				serving.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private void sendTo(Predicate<Client> to, byte opcode, byte[] fields) {
		for (Client client : clients)
			if (to.test(client))
				client.send(opcode, fields);
	}

	private final class Client extends Thread {
		final Socket socket;
		final DataOutputStream out;
		byte[] nick = new byte[0];
		int guild;
		int channel;

		Client(Socket socket) throws IOException {
			this.socket = socket;
			out = new DataOutputStream(socket.getOutputStream());
		}

		@Override
		public void run() {
			try (DataInputStream in = new DataInputStream(socket.getInputStream())) {
				while (true) {
					byte[] packet = new byte[in.readUnsignedShort()];
					in.readFully(packet);
					handle(packet);
				}
			} catch (IOException gone) {
				// The client left, or the server closed.
			} finally {
				clients.remove(this);
			}
		}

		void handle(byte[] packet) throws IOException {
			byte[] rest = Arrays.copyOfRange(packet, 1, packet.length);
			DataInputStream fields = new DataInputStream(new ByteArrayInputStream(rest));
			switch (packet[0]) {
			case NICKNAME_INFO:
				nick = fields.readNBytes(fields.readUnsignedByte());
				guild = fields.readInt();
				send(NICKNAME_INFO, new byte[] { 1 });
				break;
			case CHANGE_CHANNEL:
				byte wanted = fields.readByte();
				if (wanted < 0 || wanted >= CHANNELS) {
					send(CHANGE_CHANNEL_ERROR, new byte[] { wanted });
				} else {
					channel = wanted;
					send(CHANGE_CHANNEL, new byte[] { wanted });
				}
				break;
			case CHAT:
				sendTo(client -> client.channel == channel, CHAT, rest);
				break;
			case GUILD_CHAT:
				sendTo(client -> client.guild == guild, GUILD_CHAT, rest);
				break;
			case SYSTEM_CHAT:
				sendTo(client -> true, SYSTEM_CHAT, rest);
				break;
			case PING:
				send(PING, new byte[] { 0 });
				break;
			default:
				break;
			}
		}

		synchronized void send(byte opcode, byte[] fields) {
			try {
				out.writeShort(fields.length + 1);
				out.writeByte(opcode);
				out.write(fields);
				out.flush();
			} catch (IOException gone) {
				// The client's own thread sees it leave.
			}
		}
	}

	public static void main(String[] args) throws IOException {
		ChatServer chat = new ChatServer(Integer.parseInt(args[0]));
		System.out.println("Chat server on port " + chat.getPort());
		chat.serve();
	}
}
