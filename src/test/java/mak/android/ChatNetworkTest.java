/*
 * Tests ChatNetwork against a real ChatServer on a loopback port, through MainClass's static chat
 * calls, with ShadowMainClass recording what the client passes back to the engine. Each test
 * starts a fresh server on a free port and joins a new client as "Hero" at level 12. Peer speaks
 * the wire format directly: a two-byte unsigned length, then an opcode, a length-prefixed text and
 * trailing single bytes. The client works on its own threads, so tests wait with
 * ShadowMainClass.await or with polling sleeps instead of idling a looper.
 */
package mak.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

import chatserver.ChatServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMainClass.class)
public class ChatNetworkTest {
	/**
	 * Prefix the engine receives on the join notices for this client.
	 */
	static final String JOIN = "#880[Hero #832Lv.12#880] ";
	/**
	 * Notice the client sends when the server connection is lost.
	 */
	static final String DROPPED = "getChatMessage(채팅서버와 연결이 끊어졌습니다.연결을 재시도 합니다.,-1,-1,-1,-1,-1,0)";
	ChatServer server;

	@Before
	public void connect() throws IOException {
		ShadowMainClass.reset();
		// onPause sets this flag, so it is cleared so the client runs in the test.
		ChatNetwork.sleepMode = false;
		// Port 0 makes the server pick a free port, which getPort reports.
		server = new ChatServer(0).start();
		MainClass.chatNet = null;
		MainClass.connectChatServerInit("127.0.0.1", server.getPort(), "Hero", 12, 7);
		ShadowMainClass.await("getChatMessage(" + JOIN + "1채널입장,-1,-1,-1,-1,-1,0)");
		// The two join notices differ in their last value, 0 then 1.
		ShadowMainClass.await("getChatMessage(" + JOIN + "입장,-1,-1,-1,-1,-1,1)");
	}

	/** Lets the client see the drop, so that its notices come before the next test clears the calls. */
	@After
	public void stop() throws IOException {
		server.close();
		// Waits up to 50 × 200 ms = 10 s for the client to see the drop, then once more.
		for (int i = 0; i < 50 && MainClass.chatNet.isConnected; i++)
			awaitQuietly();
		awaitQuietly();
	}

	/** Another player, speaking the protocol straight to the server. */
	static final class Peer {
		final DataInputStream in;
		final DataOutputStream out;

		Peer(int port) throws IOException {
			Socket socket = new Socket("127.0.0.1", port);
			// A 10 s read timeout makes a missing packet fail the test instead of hanging it.
			socket.setSoTimeout(10000);
			in = new DataInputStream(socket.getInputStream());
			out = new DataOutputStream(socket.getOutputStream());
		}

		void send(byte[] packet) throws IOException {
			// writeShort sends the length as two big-endian bytes, which read takes back as
			// unsigned.
			out.writeShort(packet.length);
			out.write(packet);
		}

		byte[] read() throws IOException {
			byte[] packet = new byte[in.readUnsignedShort()];
			in.readFully(packet);
			return packet;
		}
	}

	/** An opcode, a text as a length byte and its bytes, then single bytes. */
	static byte[] packet(int opcode, String text, int... bytes) throws IOException {
		ByteArrayOutputStream packet = new ByteArrayOutputStream();
		packet.write(opcode);
		// The length is one byte, and write keeps only its low 8 bits.
		packet.write(text.getBytes().length);
		packet.write(text.getBytes());
		for (int b : bytes)
			packet.write(b);
		return packet.toByteArray();
	}

	@Test
	public void joinLineComesBackOnChannelZero() {
		assertTrue(ShadowMainClass.calls.get(0).startsWith("getChatMessage(" + JOIN + "1채널입장"));
	}

	@Test
	public void chatReachesTheChannelGuildChatTheGuildAndOtherTypesEveryone() throws IOException {
		Peer rival = new Peer(server.getPort());
		// Sent before any chat, and the server answers 5,1.
		rival.send(packet(5, "Rival", 0, 0, 0, 7));
		assertArrayEquals(new byte[] { 5, 1 }, rival.read());

		// Twenty lines in a row must reach the peer unchanged and in order.
		for (int i = 0; i < 20; i++)
			MainClass.sendChatMessage(1, "hello" + i, (byte) 1, (byte) 2, (byte) 3, (byte) 4, (byte) 5);
		for (int i = 0; i < 20; i++)
			assertArrayEquals(packet(1, "hello" + i, 1, 2, 3, 4, 5), rival.read());
		// In UTF-8 each 가 is three bytes, so 43 of them make 129. That is over 127, so the length
		// byte has its top bit set.
		String longLine = "가".repeat(43);
		rival.send(packet(1, longLine, 1, 2, 3, 4, 5));
		assertArrayEquals(packet(1, longLine, 1, 2, 3, 4, 5), rival.read());
		ShadowMainClass.await("getChatMessage(" + longLine + ",1,2,3,4,5,0)");
		// Type 6 goes to the peer and comes back with a trailing 1. Type 9 is sent as opcode 2
		// with no trailing bytes and arrives as a system message.
		MainClass.sendChatMessage(6, "guild", (byte) 1, (byte) 2, (byte) 3, (byte) 4, (byte) 5);
		assertArrayEquals(packet(6, "guild", 1, 2, 3, 4, 5), rival.read());
		ShadowMainClass.await("getChatMessage(guild,1,2,3,4,5,1)");
		MainClass.sendChatMessage(9, "notice", (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0);
		assertArrayEquals(packet(2, "notice"), rival.read());
		ShadowMainClass.await("getSystemChatMessage(notice)");

		// After this echoed packet, the client's type-1 line no longer reaches the peer, but the
		// type-9 line does.
		rival.send(new byte[] { 4, 5 });
		assertArrayEquals(new byte[] { 4, 5 }, rival.read());
		MainClass.sendChatMessage(1, "channel0", (byte) 1, (byte) 2, (byte) 3, (byte) 4, (byte) 5);
		MainClass.sendChatMessage(9, "after", (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0);
		assertArrayEquals(packet(2, "after"), rival.read());
	}

	@Test
	public void channelChangeIsAnsweredAndOutOfRangeChannelsRefused() {
		// Channel 3 is accepted with 0 and announced as 4. Channel 12 is refused with 1.
		MainClass.changeChatChannel(3, 12);
		ShadowMainClass.await("getChangeChannerResult(3,0)");
		ShadowMainClass.await("getChatMessage(" + JOIN + "4채널입장,-1,-1,-1,-1,-1,0)");
		MainClass.changeChatChannel(12, 12);
		ShadowMainClass.await("getChangeChannerResult(12,1)");
	}

	@Test
	public void filterReplacesEveryWord() {
		String words = String.join(" ", ChatNetwork.filterString);
		// Joining all ten filter words and filtering them gives ten copies of the same marker.
		assertEquals(String.join(" ", java.util.Collections.nCopies(10, "#832♥♥♥#999")), ChatNetwork.filteringChat(words));
	}

	@Test
	public void nickInfoIsSentOnlyWhenNickOrGuildChanges() {
		// sendSize grows only when bytes go out, so repeating the same name and value sends
		// nothing.
		int sent = MainClass.chatNet.sendSize;
		MainClass.sendNickNameInfo("Hero", 7);
		assertEquals(sent, MainClass.chatNet.sendSize);
		MainClass.sendNickNameInfo("Hero", 8);
		assertTrue(MainClass.chatNet.sendSize > sent);
		sent = MainClass.chatNet.sendSize;
		MainClass.sendNickNameInfo("Hero", 8);
		assertEquals(sent, MainClass.chatNet.sendSize);
	}

	@Test
	public void clientConnectsAgainWhenTheServerDrops() throws IOException {
		int port = server.getPort();
		// The server is restarted on the same port after the drop. "back" is resent every 200 ms,
		// up to 50 times, until the client's reconnect relays it.
		server.close();
		ShadowMainClass.await(DROPPED);
		server = new ChatServer(port).start();
		for (int i = 0; i < 50 && !ShadowMainClass.calls.contains("getChatMessage(back,1,2,3,4,5,0)"); i++) {
			MainClass.sendChatMessage(1, "back", (byte) 1, (byte) 2, (byte) 3, (byte) 4, (byte) 5);
			awaitQuietly();
		}
		ShadowMainClass.await("getChatMessage(back,1,2,3,4,5,0)");
	}

	/**
	 * Sleeps 200 ms. If interrupted, it sets the thread's flag again instead of dropping it.
	 */
	static void awaitQuietly() {
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
