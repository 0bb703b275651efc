/*
 * Keeps a TCP chat connection alive on its own thread. The constructor starts the thread; its run
 * loop reconnects whenever isConnected is false, and otherwise reads one packet per pass and
 * dispatches it by opcode to MainClass callbacks. Outgoing packets are built in sendBuffer by the
 * Pwrite helpers and handed to an AsyncNetWriter, which adds a two-byte length. Reader and writer
 * failures go through closeSocket, which clears isConnected so the next pass reconnects. While the
 * static sleepMode is set, the socket is kept closed.
 */
package mak.android;

import android.os.AsyncTask;
import android.util.Log;

import com.syvebex.hometown.heroes.WallBreakerActivity;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;

public class ChatNetwork extends Thread {
	
	String serverIP;
	int serverPort;

	/**
	 * Opcodes follow the two-byte length in each packet, and run switches on them; PING and
	 * NICKNAME_INFO replies carry one status byte.
	 */
	public static final byte REQUEST_SEND_CHAT = 1;
	public static final byte REQUEST_SYSTEM_CHAT = 2;
	public static final byte REQUEST_CHANGE_CHANNEL_ERROR = 3;
	public static final byte REQUEST_CHANGE_CHANNEL = 4;
	public static final byte REQUEST_NICKNAME_INFO = 5;
	public static final byte REQUEST_SEND_CHAT_GUILD = 6;
	public static final byte REQUEST_PING = 99;
	/**
	 * Static, so it pauses every instance: while true, run closes the socket on each pass and does
	 * not reconnect.
	 */
	public static boolean sleepMode=false;
	
	Socket socket;

	/**
	 * Zero-based channel. ConnectServer rejoins it after a reconnect when it is nonzero, and
	 * announcements show it plus one.
	 */
	int myCurrentChannel = 0;

	//네트워크관련
	DataInputStream dis;
	DataOutputStream dos;
	boolean isConnected = false;
	String serverMessage;
	int myGuildIndex=-100;
	/**
	 * Set after the first channel-entry announcement, so reconnects to channel 0 stay silent.
	 * Until it is set, sendNickNameInfo always marks the guild as changed.
	 */
	boolean initConnect=false;
	boolean isConnectErrorShow=false;
	/**
	 * AsyncNetWriter sets this after every attempt, whether or not it succeeds; ConnectServer
	 * clears it and polls it.
	 */
	public boolean isSendDone = false;
	String myNickName;
	long myLevel;
	/**
	 * When true, a status-1 REQUEST_NICKNAME_INFO reply makes run announce entry in guild chat.
	 */
	boolean isChangeGuildIndex=false;

	/**
	 * Scratch space for PreadShortString; the one-byte length caps a string at 255 bytes.
	 */
	byte[] messageBuffer = new byte[5000];

	/**
	 * Stores the login data and starts the thread at once, so run begins by connecting; calling
	 * start again would throw IllegalThreadStateException.
	 */
	public ChatNetwork(String IP, int port,String nickname,long lv,int guildIndex) {
		serverIP=IP;
		serverPort=port;
		myNickName=nickname;
		myLevel=lv;
		myGuildIndex=guildIndex;
		start();
	}

	/**
	 * filteringChat loops to this count, so it must not exceed filterString.length.
	 */
	static int filter_length=10;
	static String []filterString={"섹스","자지","보지","개새끼","씨발","애미","창녀","걸레","병신","씨바"};
	/**
	 * Runs String.replace once per listed word, in order, so every occurrence becomes the fixed
	 * marker; the chat senders encode the result.
	 */
	public static String filteringChat(String str)
	{
		for(int i=0;i<filter_length;i++)
		{
			str=str.replace(filterString[i], "#832♥♥♥#999");
		}
		return str;
	}
	/**
	 * Sends bytes 0 to sendBufferPosition as one packet; each sender rewinds sendBufferPosition to
	 * 0 first, so only its own packet goes.
	 */
	private void sendDataToServer()
	{
		// The writer takes its own copy of the packet, so the next one can be built at once.
		AsyncNetWriter a=new AsyncNetWriter(Arrays.copyOf(sendBuffer, sendBufferPosition));
		a.execute(null,null,null);
	}

	/**
	 * Rows are picked by WallBreakerActivity.APP_MODE, which must select a non-empty row. Column 0
	 * is shown on read errors, 1 on send errors, 2 on a dropped connection; 3 and 4 end the
	 * channel and guild entry announcements.
	 */
	String[][]	chat_text_data={
			{"패킷 읽기 에러 발생","전송오류가 발생하였습니다.","채팅서버와 연결이 끊어졌습니다.연결을 재시도 합니다.","채널입장","입장"},
			{},
			{"パケットを読むエラー発生","送信エラーが発生しました。","チャットサーバーとの接続が切断されました。接続を再試行します。","チャンネル入場","入場"}

	};
	
	/**
	 * Writes one packet off the calling thread as a big-endian two-byte length and then the bytes;
	 * for example, a 300-byte packet is prefixed 0x01 0x2C.
	 */
	private class AsyncNetWriter extends AsyncTask<Void, Void, Void>
	{
		byte[] packet;
		AsyncNetWriter(byte[] packet) {
			this.packet = packet;
		}
		@Override
		protected Void doInBackground(Void... params) {
			try {//소켓중간에 에러메세지 처리
				// An empty packet writes nothing but still sets isSendDone below.
				if (packet.length > 0) {
					dos.writeByte((packet.length>>8)&0xff);
					dos.writeByte(packet.length&0xff);
					dos.write(packet,0,packet.length);
				}
			} catch (Exception e) {
				// A write failure posts the send-error text with -1 markers and closes the socket,
				// so run reconnects.
				MainClass.getChatMessage(chat_text_data[WallBreakerActivity.APP_MODE][1], (byte) -1, (byte) -1, (byte) -1, (byte) -1, (byte) -1, 0);

				serverMessage = chat_text_data[WallBreakerActivity.APP_MODE][1];

				closeSocket();
			}
			isSendDone=true;
			return null;
		}

	}

	/**
	 * Packets are assembled here at sendBufferPosition; writing past 5000 bytes throws
	 * ArrayIndexOutOfBoundsException.
	 */
	byte[] sendBuffer = new byte[5000];
	int sendBufferPosition = 0;
	int sendSize = 0;
	
	/**
	 * Connects with a 5 s connect timeout and a 15 s read timeout, then sends the nickname packet.
	 * It then rejoins the last nonzero channel, or announces entry on the first connection only.
	 * On any failure it stores the error text and closes the socket, so run retries after its 100
	 * ms sleep.
	 */
	public void ConnectServer() {
		try {// 중간에 에러메세지 처리
			isConnected = false;
			InetAddress ia = InetAddress.getByName(this.serverIP);
			socket = new Socket();
			InetSocketAddress address=new InetSocketAddress(ia, this.serverPort);
			socket.setSoTimeout(15000);
			socket.connect(address, 5000);
			dis = new DataInputStream(socket.getInputStream());
			dos = new DataOutputStream(socket.getOutputStream());
			isConnected = true;
			isSendDone=false;
			// isSendDone was just cleared, so the 50 ms poll that follows waits for this packet's
			// writer. That keeps the nickname ahead of the channel or chat packet, since each send
			// runs as its own task.
			sendNickNameInfo(myNickName,myGuildIndex);

			while(!isSendDone)Thread.sleep(50);

			if(myCurrentChannel!=0)	{
				this.changeChannel(this.myCurrentChannel,myLevel);
			}
			else if(initConnect==false){
				initConnect=true;
				sendMessage("#880[" + myNickName + " #832Lv." + myLevel + "#880] " + (this.myCurrentChannel + 1) + chat_text_data[WallBreakerActivity.APP_MODE][3]);
			}
			isConnectErrorShow=false;
		} catch (Exception e) {
			if(isConnectErrorShow==false)
			{
				isConnectErrorShow=true;
			}
			serverMessage = "서버에 접속 할수 없습니다.(A)";
			closeSocket();
		}
	}
	
	/**
	 * Discards count bytes. A failure closes the socket without rethrowing.
	 */
	void PSkip(int count) {
		try {
			dis.skip(count);
		} catch (Exception e) {
			serverMessage = chat_text_data[WallBreakerActivity.APP_MODE][0];
			closeSocket();
		}
	}
	
	void Pread(byte buffer[], int len) {
		try {
			dis.readFully(buffer,0,len);
		} catch (Exception e) {
			serverMessage = chat_text_data[WallBreakerActivity.APP_MODE][0];
			closeSocket();
		}
	}
	
	/**
	 * Unlike PSkip and Pread, this rethrows as RuntimeException, which run catches in order to
	 * post the disconnect notice and reconnect.
	 */
	byte PreadByte()
	{
		byte result=0;
		try {
			result=dis.readByte();
		} catch (Exception e) {
			serverMessage = chat_text_data[WallBreakerActivity.APP_MODE][0];
			closeSocket();
			throw new RuntimeException(e);
		}
		return result;
	}
	
	/**
	 * Reads a big-endian int. A failure closes the socket but returns normally, so the caller sees
	 * isConnected false only on the next pass.
	 */
	int PreadInt(){
		int result=0;
		byte tmp[]=new byte[4];
		try {
			tmp[0]=dis.readByte();
			tmp[1]=dis.readByte();
			tmp[2]=dis.readByte();
			result|=((tmp[0]&0xff)<<24)|
					((tmp[1]&0xff)<<16)|
					((tmp[2]&0xff)<<8)|
					((result=dis.readByte())&0xff);
		} catch (Exception e) {
			serverMessage = chat_text_data[WallBreakerActivity.APP_MODE][0];
			closeSocket();
		}
		return result;
	}
	/**
	 * Same big-endian layout over eight bytes, with the same non-throwing failure path.
	 */
	long PreadLong(){
		long result=0;
		try {
			result|=
			((long)(dis.readByte()&0xff)<<56)|
			((long)(dis.readByte()&0xff)<<48)|
			((long)(dis.readByte()&0xff)<<40)|
			((long)(dis.readByte()&0xff)<<32)|
			((long)(dis.readByte()&0xff)<<24)|
			((long)(dis.readByte()&0xff)<<16)|
			((long)(dis.readByte()&0xff)<<8)|
			((result=dis.readByte())&0xff);
		} catch (Exception e) {
			serverMessage = chat_text_data[WallBreakerActivity.APP_MODE][0];
			closeSocket();
		}
		return result;
	}
	/**
	 * Reads the big-endian packet length; for example, bytes 0x01 0x2C give 256 + 44 = 300.
	 * Failures rethrow like PreadByte.
	 */
	short PreadShort(){
		short result=0;
		byte tmp;
		try {
			tmp=dis.readByte();
			result|=((tmp&0xff)<<8)|
					((result=dis.readByte())&0xff);
		} catch (Exception e) {
			serverMessage = chat_text_data[WallBreakerActivity.APP_MODE][0];
			closeSocket();
			throw new RuntimeException(e);
		}
		return result;
	}	
	/**
	 * Reads an unsigned length byte (0 to 255), then that many bytes, decoded with the default
	 * charset to match getBytes on the sending side.
	 */
	String PreadShortString(){
		int length;
		try {
			length=dis.readUnsignedByte();
			Log.d("MAK","shortString length:"+length);
			dis.readFully(messageBuffer,0,length);
			return new String(messageBuffer,0,length);
		} catch (Exception e) {
			serverMessage = chat_text_data[WallBreakerActivity.APP_MODE][0];
			closeSocket();
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Appends raw bytes and advances the position; no length is added, so callers write a length
	 * byte first.
	 */
	void Pwrite(byte buffer[],int len)
	{
		System.arraycopy(buffer, 0, sendBuffer, sendBufferPosition,len);
		sendSize+=len;
		sendBufferPosition+=len;
	}
	
	/**
	 * The cast keeps the low 8 bits: 200 is stored as 0xC8 and -1 as 0xFF.
	 */
	void PwriteByte(int b){
		sendBuffer[sendBufferPosition]=(byte) b;
		sendSize++;
		sendBufferPosition++;
	}
	
	/**
	 * Big-endian, so 258 is written as 00 00 01 02.
	 */
	void PwriteInt(int value){
		sendBuffer[sendBufferPosition]=(byte) ((value>>24)&0xff);
		sendBuffer[sendBufferPosition+1]=(byte) ((value>>16)&0xff);
		sendBuffer[sendBufferPosition+2]=(byte) ((value>>8)&0xff);
		sendBuffer[sendBufferPosition+3]=(byte) (value&0xff);
		sendSize+=4;
		sendBufferPosition+=4;
	}
	
	/**
	 * Each byte is masked, then shifted; for a negative value the top byte's arithmetic shift adds
	 * sign bits, which the byte cast drops.
	 */
	void PwriteLong(long value){
		sendBuffer[sendBufferPosition]=(byte) ((value&0xff00000000000000L)>>56);
		sendBuffer[sendBufferPosition+1]=(byte) ((value&0xff000000000000L)>>48);
		sendBuffer[sendBufferPosition+2]=(byte) ((value&0xff0000000000L)>>40);
		sendBuffer[sendBufferPosition+3]=(byte) ((value&0xff00000000L)>>32);
		sendBuffer[sendBufferPosition+4]=(byte) ((value&0xff000000L)>>24);
		sendBuffer[sendBufferPosition+5]=(byte) ((value&0xff0000L)>>16);
		sendBuffer[sendBufferPosition+6]=(byte) ((value&0xff00L)>>8);
		sendBuffer[sendBufferPosition+7]=(byte) (value&0xffL);
		sendSize+=8;
		sendBufferPosition+=8;
	}

	void PwriteShort(int value)
	{
		sendBuffer[sendBufferPosition]=(byte) ((value>>8)&0xff);
		sendBuffer[sendBufferPosition+1]=(byte) ((value)&0xff);
		sendSize+=2;
		sendBufferPosition+=2;
	}
		
	/**
	 * Records lv for later announcements and, if connected, sends the opcode plus a channel byte.
	 * myCurrentChannel changes only when the server's REQUEST_CHANGE_CHANNEL reply reaches run.
	 */
	public void changeChannel(int channelIndex,long lv) {
		myLevel=lv;
		if(isConnected)
		{
			sendBufferPosition=0;
			PwriteByte(REQUEST_CHANGE_CHANNEL);
			PwriteByte(channelIndex);
			sendDataToServer();
		}
	}

	/**
	 * Closes each stream and the socket separately and ignores errors, so it can run repeatedly or
	 * before the streams exist; isConnected is cleared first so run reconnects.
	 */
	public void closeSocket() {
		isConnected = false;

		try {
			dis.close();
		} catch (Exception e) {
		}
		try {
			dos.close();
		} catch (Exception e) {
		}
		try {
			socket.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Each pass sleeps 100 ms and then reads a two-byte length and an opcode byte. The body that
	 * follows is read field by field; the length is only logged.
	 */
	@Override
	public void run() {
		short PacketLength=0;
		byte Opcode=0;
		byte state=0;
		String strTmp="";
		
		while (true) {
			try {
				Thread.sleep(100);
			} catch (Exception e) {
			}
			if(sleepMode){
				closeSocket();
			}
			else try {
				if (isConnected) {
					PacketLength=PreadShort();
					Opcode=PreadByte();
					Log.d("MAK","packetSize:"+PacketLength+"   opcode:"+Opcode);
					switch (Opcode) {
					case REQUEST_SEND_CHAT:
						strTmp=PreadShortString();
						// Arguments are evaluated left to right, so the five bytes after the
						// string arrive in the order sendMessage writes them. The final 0 marks
						// normal chat, and guild chat passes 1.
						MainClass.getChatMessage(strTmp,PreadByte(),PreadByte(),PreadByte(),PreadByte(),PreadByte(),0);
						break;

					case REQUEST_SYSTEM_CHAT:
						MainClass.getSystemChatMessage(PreadShortString());
						break;

					case REQUEST_CHANGE_CHANNEL_ERROR:
						// The error reply carries a channel byte; the second argument is 1 for
						// failure and 0 for success.
						MainClass.getChangeChannerResult(PreadByte(),(byte)1);
						break;

					case REQUEST_CHANGE_CHANNEL:
						myCurrentChannel=PreadByte();//채널수를 바꾸라는명령
						MainClass.getChangeChannerResult((byte) myCurrentChannel,(byte)0);
						// Once the server confirms the channel, the client announces itself with
						// the channel number plus one.
						sendMessage("#880[" + myNickName + " #832Lv."+myLevel+"#880] "+(myCurrentChannel+1)+chat_text_data[WallBreakerActivity.APP_MODE][3]);
						break;

					case REQUEST_PING://핑검사
						state=PreadByte();
						break;

					case REQUEST_NICKNAME_INFO:
						state=PreadByte();
						if (state == 1&&isChangeGuildIndex==true) {
							sendMessageGuild("#880["+ myNickName+ " #832Lv."+myLevel+"#880] "+ chat_text_data[WallBreakerActivity.APP_MODE][4]);
						} 
						break;

					case REQUEST_SEND_CHAT_GUILD:
						strTmp=PreadShortString();
						MainClass.getChatMessage(strTmp,PreadByte(),PreadByte(),PreadByte(),PreadByte(),PreadByte(),1);
						break;	
					}
				} else {
					ConnectServer();
				}
			} catch (Exception e) {
				// A RuntimeException from any reader ends up here: the dropped-connection notice
				// is posted and a reconnect is tried at once.
				MainClass.getChatMessage(chat_text_data[WallBreakerActivity.APP_MODE][2], (byte) -1, (byte) -1, (byte) -1, (byte) -1, (byte) -1, 0);
				ConnectServer();
			}
		}
	}
		
	public void sendMessage(String str)
	{
		sendMessage(str,(byte)-1,(byte)-1,(byte)-1,(byte)-1,(byte)-1);
	}
	
	/**
	 * Packet layout: opcode, one length byte, the filtered text, then five marker bytes. For
	 * example, "hi" gives 01 02 'h' 'i' plus five bytes, which is 9 bytes prefixed 00 09. The
	 * one-argument overload passes -1 for all five markers.
	 */
	public void sendMessage(String str,byte spriteIndex,byte ff,byte ff2,byte ff3,byte isWorldMsg) {
		if (isConnected) {
			byte[] b;
			str = filteringChat(str);
			sendBufferPosition=0;
			b = str.getBytes();
			PwriteByte(REQUEST_SEND_CHAT);
			PwriteByte(b.length);
			Pwrite(b,b.length);
			PwriteByte(spriteIndex);
			PwriteByte(ff);
			PwriteByte(ff2);
			PwriteByte(ff3);
			PwriteByte(isWorldMsg);
			sendDataToServer();
		}
	}
	
	public void sendMessageGuild(String str)
	{
		sendMessageGuild(str,(byte)-1,(byte)-1,(byte)-1,(byte)-1,(byte)-1);
	}
	
	/**
	 * Same layout as sendMessage under REQUEST_SEND_CHAT_GUILD; run passes these packets to
	 * MainClass with flag 1.
	 */
	public void sendMessageGuild(String str,byte spriteIndex,byte ff,byte ff2,byte ff3,byte isWorldMsg) {
		if (isConnected) {
			byte[] b;
			str = filteringChat(str);
			sendBufferPosition=0;
			b = str.getBytes();
			PwriteByte(REQUEST_SEND_CHAT_GUILD);
			PwriteByte(b.length);
			Pwrite(b,b.length);
			PwriteByte(spriteIndex);
			PwriteByte(ff);
			PwriteByte(ff2);
			PwriteByte(ff3);
			PwriteByte(isWorldMsg);
			sendDataToServer();
		}
	}
	
	/**
	 * Packet layout: opcode, name length byte, name bytes, then guildIndex as a four-byte
	 * big-endian int.
	 */
	public void sendNickNameInfo(String nickName,int guildIndex) {
		if (isConnected) {
			myNickName = nickName;
			if(initConnect==true&&(myGuildIndex==guildIndex||guildIndex==-1))//길드가 변경된경우만에만 체크 
			{
				isChangeGuildIndex=false;
			}
			else 
			{//현재 길드가 바뀔경우
				isChangeGuildIndex=true;
			}
		
			myGuildIndex=guildIndex;
			sendBufferPosition=0;
			byte[] b;
			b = nickName.getBytes();
			
			PwriteByte(REQUEST_NICKNAME_INFO);
			PwriteByte(b.length);
			Pwrite(b,b.length);
			PwriteInt(guildIndex);
			sendDataToServer();
		}
	}

	/**
	 * Sends the opcode plus a zero byte; run reads the reply's status byte into state.
	 */
	public void sendPing() {
		if (isConnected) {
			sendBufferPosition=0;
			PwriteByte(REQUEST_PING);
			PwriteByte(0);
			sendDataToServer();
		}
	}
	
	/**
	 * Unlike the chat senders, this skips filteringChat and sends no marker bytes.
	 */
	public void sendSystemMessage(String str)
	{
		if(isConnected)
		{
			sendBufferPosition=0;
			byte[] b;
			b = str.getBytes();
			
			PwriteByte(REQUEST_SYSTEM_CHAT);
			PwriteByte(b.length);
			Pwrite(b,b.length);
			sendDataToServer();
		}
	}
	
}
