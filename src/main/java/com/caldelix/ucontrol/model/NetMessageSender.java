/*
 * Opens a TCP connection to the host on a fixed port and waits for a connection ack. If the ack
 * asks for authentication, it gets the password from the delegate, sends a hash of it combined
 * with the server's public key, and switches on encryption keyed from the password and public key.
 * It then checks the authentication ack. The base class's sender thread calls stablishConnection,
 * retries it after an IOException, and stops at once on any other exception.
 */
package com.caldelix.ucontrol.model;

import com.caldelix.ucontrol.model.messaging.AuthenticationAckMessage;
import com.caldelix.ucontrol.model.messaging.AuthenticationMessage;
import com.caldelix.ucontrol.model.messaging.ConnectionAckMessage;
import com.caldelix.ucontrol.model.messaging.Message;
import com.caldelix.ucontrol.model.messaging.MessageManager;
import com.caldelix.ucontrol.nethost.NetHostAddress;
import com.caldelix.ucontrol.utils.CryptographicUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class NetMessageSender extends MessageSender {
	
	private static final boolean ENCRYPTION_ENABLED = true;
	
	private static final int TCP_DEFAULT_PORT = 13894;
	private static final int ACK_TIEMOUT_MILLIS = 1000;
	private static final int READ_TIEMOUT_MILLIS = 250;
	
    protected NetHostAddress mAddress;
    private Socket mSocket;
	
	public NetMessageSender(MessageSenderDelegate delegate, NetHostAddress address) {
		super(delegate);
		mAddress = address;
        // IOExceptions such as timeouts or missing acks use up these three attempts. A missing or
        // wrong password throws a plain Exception, which ends the connection without a retry.
        mConnectionRetriesCount = 3;
	}
	
	/**
	 * Called on the thread to start the connection.
	 */
	@Override
	protected void stablishConnection() throws IOException, Exception {

		mSocket = new Socket();
		InetSocketAddress remoteAddress = new InetSocketAddress(mAddress.getAddress(), TCP_DEFAULT_PORT);
        // Fails with an IOException if the connect takes longer than 1000 ms.
        mSocket.connect(remoteAddress, ACK_TIEMOUT_MILLIS);
        
        mInputStream = mSocket.getInputStream();
        mOutputStream = mSocket.getOutputStream();

        // Messages are 32 bytes, and a single read that returns fewer is treated as a missing ack.
        byte[] buffer = new byte[32];
        // A read that waits longer than 250 ms throws SocketTimeoutException, an IOException, so
        // it counts as a failed attempt.
        mSocket.setSoTimeout(READ_TIEMOUT_MILLIS);
        mSocket.setTcpNoDelay(true); // Disable Nagle's algorithm
        
        // Wait for the first Connection Ack Message.
        
        if (mSocket.getInputStream().read(buffer) < 32)
            throw new IOException("ConnectionAckMessage not received");
        Message m = MessageManager.parse(buffer);
        if (m == null) throw new IOException("ConnectionAckMessage not received");
        if (!(m instanceof ConnectionAckMessage)) throw new IOException("ConnectionAckMessage not received");
        ConnectionAckMessage ack = (ConnectionAckMessage) m;
        
        // Check if authentication is needed and authenticate.
        
        if (ack.getAuthenticationRequired()) {
            byte[] pass = null;
            String authenticationName = ack.getAuthenticationName();
            if (mDelegate != null)
                pass = mDelegate.onPasswordRequiered(authenticationName);
            if (pass == null)
                throw new Exception("No password found for name");

            byte[] publicKey = ack.getPublicKey();
            
            byte[] hashedPassword = CryptographicUtils.hashSHA1(pass, publicKey);
            AuthenticationMessage authenticationMessage = MessageManager.getAuthenticationMessage(hashedPassword);
            if (ENCRYPTION_ENABLED)
            	authenticationMessage.setContentEncrypted(true);
            // From here on, every message the sender thread writes goes through the cipher, and
            // replies are read as 48-byte blocks. The messages in this method skip that path and
            // use raw bytes.
            enableEncryption(pass, publicKey);

            mSocket.getOutputStream().write(authenticationMessage.getBytes());

            if (mSocket.getInputStream().read(buffer) < 32)
                throw new IOException("AuthenticationAckMessage not received");
            Message m2 = MessageManager.parse(buffer);
            if (m2 == null)
                throw new IOException("AuthenticationAckMessage not received");
            if (!(m2 instanceof AuthenticationAckMessage))
                throw new IOException("AuthenticationAckMessage not received");
            AuthenticationAckMessage authAck = (AuthenticationAckMessage) m2;

            // The delegate is told before the plain Exception ends the attempt without a retry.
            if (!authAck.getAuthenticationPassed()) {
                if (mDelegate != null)
                    mDelegate.onIncorrectPassword(authenticationName);
                throw new Exception("Incorrect password");
            }

        }
	}
	
	/**
	 * Called after the connection is stopped.
	 * Use to free any resources acquired during the connect.
	 */
	@Override
	protected void cleanUp() {
        // The base class calls this after a failed connection and after the send loop stops.
        if (mSocket != null)
            try {
                mSocket.close();
            } catch (IOException e) { e.printStackTrace(); }
	}
}
