/*
 * Opens the link to a host in two stages. First a connection message goes over UDP to the host
 * address, with broadcast allowed, and the host answers with a connection-ack that names a TCP
 * port. The sender then connects over TCP to the address the ack came from and hands that socket's
 * streams to the base class. When the ack requires it, a password from the delegate is hashed with
 * the ack's public key and sent, and a 32-byte authentication-ack must confirm it. cleanUp closes
 * whichever socket is still open, whether setup succeeded or failed.
 */
package com.caldelix.ucontrol.model;

import com.caldelix.ucontrol.model.messaging.AuthenticationAckMessage;
import com.caldelix.ucontrol.model.messaging.ConnectionAckMessage;
import com.caldelix.ucontrol.model.messaging.Message;
import com.caldelix.ucontrol.model.messaging.MessageManager;
import com.caldelix.ucontrol.nethost.NetHostAddress;
import com.caldelix.ucontrol.utils.CryptographicUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

public class NetMessageSenderOld extends MessageSender {

	/**
	 * Fixed port the host listens on for the UDP connection message; the TCP port comes from the
	 * ack instead.
	 */
	private static final int UDP_PORT = 13894;
	/**
	 * Serves both as the wait for each UDP packet while looking for the ack and as the TCP connect
	 * timeout.
	 */
	private final static int ACK_TIEMOUT_MILLIS = 1000;
	/**
	 * Set on the TCP socket, so the authentication-ack read and every later read on mInputStream
	 * give up after this long.
	 */
	private final static int READ_TIEMOUT_MILLIS = 250;

	private DatagramSocket mDatagramSocket;
	private Socket mSocket;

	protected NetHostAddress mAddress;

	public NetMessageSenderOld(MessageSenderDelegate delegate, NetHostAddress address) {
		super(delegate);
		mAddress = address;
	}

	@Override
	protected void stablishConnection() throws IOException, Exception {
		mDatagramSocket = new DatagramSocket();
		mDatagramSocket.setBroadcast(true);

		// Send the connection message
		DatagramPacket packet = new DatagramPacket(MessageManager.getConnectionMessage().getBytes(), 32, mAddress.getAddress(), UDP_PORT);
		mDatagramSocket.send(packet);

		// Limit the wait for the ACK and stop broadcasting
		mDatagramSocket.setSoTimeout(ACK_TIEMOUT_MILLIS);
		mDatagramSocket.setBroadcast(false);

		// Wait for the connection-ack.
		byte[] ackMessageBuffer = new byte[32];
		packet = new DatagramPacket(ackMessageBuffer, 32);
		Message ackMessage = null;
		// Packets that fail to parse or are not a connection-ack are dropped and the loop keeps
		// waiting; the timeout applies to each receive, so the loop ends only with an ack or with
		// a SocketTimeoutException after a full second of silence.
		do {
			mDatagramSocket.receive(packet);
			ackMessage = MessageManager.parse(packet.getData());
		} while (ackMessage == null || !(ackMessage instanceof ConnectionAckMessage));

		// Parse the connection-ack message and get the TCP address
		InetAddress senderAddress = packet.getAddress();
		ConnectionAckMessage connectionMessage = (ConnectionAckMessage) ackMessage;
		int port = connectionMessage.getPort();
		InetSocketAddress socketAddress = new InetSocketAddress(senderAddress, port);

		// Connect to the TCP socket
		mSocket = new Socket();
		mSocket.connect(socketAddress, ACK_TIEMOUT_MILLIS);
		mSocket.setSoTimeout(READ_TIEMOUT_MILLIS);
		mSocket.setTcpNoDelay(true); // low-latency
		// The UDP socket is closed and nulled once TCP is up, so cleanUp only closes it when setup
		// failed before this point.
		mDatagramSocket.close();
		mDatagramSocket = null;

		// The connection was successfully established
		mInputStream = mSocket.getInputStream();
		mOutputStream = mSocket.getOutputStream();

		// If authentication is required by the host, authenticate.
		if (connectionMessage.getAuthenticationRequired()) {
			String authName = connectionMessage.getAuthenticationName();
			byte[] password = mDelegate != null? mDelegate.onPasswordRequiered(authName) : null;

			if (password == null)
				throw new Exception("No password found for name");

			// Send an authentication message
			Message authenticationMessage = MessageManager.getAuthenticationMessage( CryptographicUtils.hashSHA1(password, connectionMessage.getPublicKey()) );
			// The message carries the value hashSHA1 derives from the password and the host's
			// public key, not the password itself.
			mOutputStream.write(authenticationMessage.getBytes());

			// Wait for the authentication-ack
			int bytesRead = mInputStream.read(ackMessageBuffer);
			if (bytesRead < 32)
				throw new IOException("AuthenticationAckMessage not received");

			ackMessage = MessageManager.parse(ackMessageBuffer);
			if (ackMessage == null)
				throw new IOException("AuthenticationAckMessage not received");

			if (!(ackMessage instanceof AuthenticationAckMessage))
				throw new IOException("AuthenticationAckMessage not received");

			AuthenticationAckMessage authenticationAck = (AuthenticationAckMessage) ackMessage;
			// On rejection the delegate is told which name failed before the exception aborts
			// setup.
			if (!authenticationAck.getAuthenticationPassed()) {
				if (mDelegate != null) mDelegate.onIncorrectPassword(authName);
				throw new Exception("Incorrect password");
			}

		}
	}

	@Override
	protected void cleanUp() {
		// Either socket may be null, depending on how far stablishConnection got.
		if (mDatagramSocket != null)
			mDatagramSocket.close();
		if (mSocket != null) {
			try {
				mSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
