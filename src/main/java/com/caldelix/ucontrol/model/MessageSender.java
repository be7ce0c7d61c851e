package com.caldelix.ucontrol.model;

import android.content.Context;
import android.widget.Toast;

import com.caldelix.ucontrol.model.messaging.AgentInfoAckMessage;
import com.caldelix.ucontrol.model.messaging.MediaActionMessage;
import com.caldelix.ucontrol.model.messaging.Message;
import com.caldelix.ucontrol.model.messaging.MessageManager;
import com.caldelix.ucontrol.model.messaging.ScreenInfoAckMessage;
import com.caldelix.ucontrol.utils.Crypto;
import com.caldelix.ucontrol.utils.CryptographicUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Subclasses define how to stablish and close the connection.
 */
public abstract class MessageSender {
	
	public static interface MessageSenderDelegate {
		
		/** Return the password for the given name. Return null if not found. */
		public byte[] onPasswordRequiered(String name);
		
		/** The password for the given name is not correct. */
		public void onIncorrectPassword(String name);
		
		public void onSenderConnectionStopped();
		
		public void onSenderConnectionFailed();
	}
	
	public static final int INDEX_BUTTON_1 = 0;
	public static final int INDEX_BUTTON_2 = 1;
	public static final int INDEX_BUTTON_3 = 2;
	
	// Message encryption
	private static final int AES_IV_BYTES_COUNT = 16;
	private static final int AES_KEY_BYTES_COUNT = 16;
	private static final int ENCRYPTED_MESSAGE_LENGTH = 48;
	
	private static final int BUTTON_COUNT = 3;
	private static final int WHEEL_PIXELS_PER_STEP = 20;
	
	private static final int STOP_TIMEOUT = 500;
	private static final long PING_INTERVAL_MILLIS = 1000;
	
	protected int mConnectionRetriesCount = 3;
	private int mConnectionAttemptCounter;
	
	private volatile boolean stop = true;
	protected MessageSenderDelegate mDelegate;

	private float mouseCounterX = 0;
	private float mouseCounterY = 0;
	
    private float wheelCounter = 0;
    private float wheelSpeed = 0;
    private float wheelFriction = 0;
    private float wheelFrictionRelative = 0;
    
    private boolean mWheelPixelPrecision = true;
    
    private boolean[] buttonPressed; // Is the button being physically pressed?
    private int[] pendingClicks; // How many click events are pending to be sent.
    private boolean[] halfClick; // Indicates if the half of a click has been sent for the current click. Used to avoid modifying the physical state of the button.

    private boolean controlPressed;
    private boolean shiftPressed;
    private boolean altPressed;
    private boolean commandPressed;

    protected InputStream mInputStream;
    protected OutputStream mOutputStream;
    
    // Message encryption
    private boolean encryptionEnabled = false;
    private byte[] rawKey;
    private byte[] iv;
    private Crypto crypto;
    
    protected boolean mPingEnabled = true;
	
	private List<Message> queue = Collections.synchronizedList(new ArrayList<Message>());
	private int periodMillis = 20;
	private long lastPingTime = 0;
	
	private Thread thread;
	
	/**
	 * Construct the sender.
	 * @param delegate Delegate that will be notified of the events that
	 * target this message sender.
	 */
	public MessageSender(MessageSenderDelegate delegate) {
		mDelegate = delegate;
        buttonPressed = new boolean[BUTTON_COUNT];
        pendingClicks = new int[BUTTON_COUNT];
        halfClick = new boolean[BUTTON_COUNT];
        for (int i=0; i<BUTTON_COUNT; ++i) {
        	buttonPressed[i] = false;
        	pendingClicks[i] = 0;
        	halfClick[i] = false;
        }
        readBuffer = new byte[32];
	}
	
	private byte[] messageBytes(Message m) throws IOException {
		if (!encryptionEnabled)
			return m.getBytes();
		
		byte[] encrypted = crypto.encrypt(m.getBytes());
		if (encrypted == null)
			throw new IOException("encryption problem");
		return encrypted;
	}
	
	private Message parseBytes(byte[] bytes) throws IOException {
		if (!encryptionEnabled)
			return MessageManager.parse(bytes);
		
		try { return MessageManager.parse(crypto.decrypt(bytes)); }
		catch (Exception e) { throw new IOException(); }
	}
	
	private byte[] readBuffer;
	private void writeToStream(Message m) throws IOException {
		mOutputStream.write(messageBytes(m));
		mOutputStream.flush();
	}
	
	private Message readFromStream() throws IOException {
		
		// A reply may arrive in parts, so reading goes on until the buffer is full or the stream ends.
		int read = 0;
		try {
			for (int n; read < readBuffer.length && (n = mInputStream.read(readBuffer, read, readBuffer.length - read)) > 0; )
				read += n;
		}
		catch (IOException e) { e.printStackTrace(); }
		
		if (read < readBuffer.length)
			throw new IOException("Read from stream: read too few");
		
		return parseBytes(readBuffer);
	}
		
	public void enableEncryption(byte[] key, byte[] seed) {
		encryptionEnabled = true;
		readBuffer = new byte[ENCRYPTED_MESSAGE_LENGTH];
		
		rawKey = new byte[AES_KEY_BYTES_COUNT];
		for (int i=0; i<AES_KEY_BYTES_COUNT; ++i)
			rawKey[i] = key[i]; 

		iv = new byte[AES_IV_BYTES_COUNT];
		byte[] seedHash = CryptographicUtils.hashSHA1(seed);
		for (int i=0; i<AES_IV_BYTES_COUNT; ++i)
			iv[i] = seedHash[i];
		
		crypto = new Crypto(rawKey, iv);
	}
	
	public void enqueueMessage(Message message) {
		queue.add(message);
	}
	
	public boolean getWheelPixelPrecision() {
		return mWheelPixelPrecision;
	}

	public void setWheelPixelPrecision(boolean wheelPixelPrecision) {
		this.mWheelPixelPrecision = wheelPixelPrecision;
	}
	
	public void addMouseOffsetX(float offsetX) {
		this.mouseCounterX += offsetX;
	}
	
	public void addMouseOffsetY(float offsetY) {
		this.mouseCounterY += offsetY;
	}
	
	public void addWheelOffset(float offset) {
		wheelCounter += offset;
	}
	
	public float getWheelSpeed() {
		return wheelSpeed;
	}

	public void setWheelSpeed(float wheelSpeed) {
		this.wheelSpeed = wheelSpeed;
	}
	
	public float getWheelFriction() {
		return wheelFriction;
	}

	public void setWheelFriction(float wheelFriction) {
		this.wheelFriction = wheelFriction;
		wheelFrictionRelative = (float)Math.pow(wheelFriction, periodMillis / 1000.0);
	}
	
    public void setButtonPressed(int button, boolean enabled) {
    	buttonPressed[button] = enabled;
    }
    
    public void performClick(int button) {
    	pendingClicks[button]++;
    }
    
    public void setControlPressed(boolean enabled) {
    	controlPressed = enabled;
    }
    
    public void setShiftPressed(boolean enabled) {
    	shiftPressed = enabled;
    }
    
    public void setCommandPressed(boolean enabled) {
    	commandPressed = enabled;
    }
    
    public void keyPress(int virtualKey) throws IOException {
    	queue.add(MessageManager.getKeyInputMessage(controlPressed, shiftPressed, altPressed, commandPressed, virtualKey));
    }
    
    public void keyPress(int virtualKey, int modifiers) throws IOException {
    	queue.add(MessageManager.getKeyInputMessage(controlPressed, shiftPressed, altPressed, commandPressed, virtualKey, modifiers));
    }
    
    public void charPress(char c) throws IOException {
    	charPress(c, 0);
    }
    
    /**
     * Send input message with possible modifiers.
     * @param c Character to be pressed.
     * @param modifiers Bitfield representing which modifiers (announced by pressing previously) are pressed at the moment.
     */
    public void charPress(char c, int modifiers) throws IOException {
    	queue.add(MessageManager.getCharInputMessage(controlPressed, shiftPressed, altPressed, commandPressed, c, modifiers));
    }
    
    /**
     * Enqueue a type character message to be sent on the next tick.
     * @param c Character to be typed.
     */
    public void typeChar(char c) throws IOException {
    	queue.add(MessageManager.getTypeCharMessage(c));
    }

    /**
     * Move the mouse by the given offset in pixels relative to its current location.
     */
	public void moveMouseRelative(int offsetX, int offsetY) throws IOException {
		Message m = MessageManager.getMouseInputMessageRelative(buttonPressed[0], buttonPressed[1], buttonPressed[2], offsetX, offsetY, 0);
        queue.add(m);
	}

    /**
     * Move the mouse to an absolute location.
     * The location unit is pixels relative to the top-left corner of the server's screen.
     */
	public void moveMouseAbsolute(int x, int y) throws IOException {
		Message m = MessageManager.getMouseInputMessageAbsolute(buttonPressed[0], buttonPressed[1], buttonPressed[2], x, y, 0);
        queue.add(m);
	}

    /**
     * Move the mouse to a percentage location relative to the server's screen width and height.
     */
	public void moveMousePercentage(float xPercent, float yPercent) throws IOException {
		Message m = MessageManager.getMouseInputMessagePercentage(buttonPressed[0], buttonPressed[1], buttonPressed[2], xPercent, yPercent, 0);
        queue.add(m);
	}
	
	public void volumeUp() throws IOException {
		mediaAction(MediaActionMessage.ACTION_VOLUME_UP);
	}
	
	public void volumeDown() throws IOException {
		mediaAction(MediaActionMessage.ACTION_VOLUME_DOWN);
	}
	
	public void volumeMuteToggle() throws IOException {
		mediaAction(MediaActionMessage.ACTION_VOLUME_MUTE_TOGGLE);
	}
	
	private void mediaAction(byte action) throws IOException {
		Message message = MessageManager.getMediaActionMessage(action);
		queue.add(message);
	}

	/**
	 * Sends an Agent Info Message and waits for the ack.
	 */
	public void ping() throws IOException {
		Message request = MessageManager.getAgentInfoMessage();
		writeToStream(request);
		
		Message response = readFromStream();
		if (response == null || !(response instanceof AgentInfoAckMessage))
			throw new IOException();
	}
	
	/**
	 * Sends an Agent Info Message and returns the received ack.
	 */
	public AgentInfoAckMessage getAgentInfo() throws IOException {
		Message request = MessageManager.getAgentInfoMessage();
		writeToStream(request);
		
		Message response = readFromStream();
		if (response == null || !(response instanceof AgentInfoAckMessage))
			throw new IOException();
		return (AgentInfoAckMessage) response;
	}
	
	/**
	 * Sends a Screen Info Message and waits for the ack.
	 */
	public void screenInfoTest(Context context) throws IOException {
		Message request = MessageManager.getScreenInfoMessage();
		writeToStream(request);
		
		Message response = readFromStream();
		if (response != null && response instanceof ScreenInfoAckMessage) {
			ScreenInfoAckMessage info = (ScreenInfoAckMessage) response;
			Toast.makeText(context, "- Screen Info -" + info.getWidth()+" - "+info.getHeight(), Toast.LENGTH_LONG).show();
		}
	}
    
    public void setDelegate(MessageSenderDelegate delegate) {
    	mDelegate = delegate;
    }
	
	public void start() {	
		thread = new Thread(senderRunnable);
		thread.start();
	}
	
	/**
	 * Called on the thread to start the connection.
	 */
	protected abstract void stablishConnection() throws IOException, Exception;
	
	/**
	 * Called after the connection is stopped.
	 * Use to free any resources acquired during the connect. 
	 */
	protected abstract void cleanUp();
	
	public void stop() {
		stop = true;
		try {
			if (thread != null)
				thread.join(STOP_TIMEOUT);
		} catch (InterruptedException e) {}
	}
	
	/**
	 * Append the given message to the sending queue.
	 * It will be sent as soon as possible.
	 */
	public void appendMessage(Message message) {
		queue.add(message);
	}
	
	private Runnable senderRunnable = new Runnable() {
		
		@Override
		public void run() {
			stop = false;
			
			// Stablish the connection
			mConnectionAttemptCounter = mConnectionRetriesCount;
			while (!stop) {
				try {
					stablishConnection();
					break; // If it does not throw an exception, we connected.
				} catch (IOException e) { // Connection failed
					mConnectionAttemptCounter--;
					if (mConnectionAttemptCounter <= 0) {
						stop = true;
						cleanUp();
						if (mDelegate != null)
							mDelegate.onSenderConnectionFailed();
						return;
					}
				} catch (Exception e) {
					stop = true;
					cleanUp();
					return;
				}
			}
			
			// Start the loop
			while (!stop) {

				try {
					// Gather and send input message
					int mouseOffsetX = (int) mouseCounterX; // We send integers, but we keep track of float values.
					int mouseOffsetY = (int) mouseCounterY;
					mouseCounterX -= mouseOffsetX; // Subtract the offset we are sending
					mouseCounterY -= mouseOffsetY;
					
					wheelCounter += wheelSpeed * periodMillis;
					wheelSpeed *= wheelFrictionRelative;
					
					int wheelOffset = 0;
					if (mWheelPixelPrecision) {
						wheelOffset = (int) (wheelCounter * WHEEL_PIXELS_PER_STEP);
						wheelCounter -= wheelOffset / (float)WHEEL_PIXELS_PER_STEP;
					}
					else {
						wheelOffset = (int) wheelCounter;
						wheelCounter -= wheelOffset;
					}
					
					boolean[] pressedSend = new boolean[BUTTON_COUNT];
					for (int i=0; i<BUTTON_COUNT; ++i) {
						pressedSend[i] = buttonPressed[i];
						if (pendingClicks[i] > 0) {
							if (halfClick[i]) {
								pressedSend[i] = false; // Second half of the click: send the button released.
								halfClick[i] = false;
								pendingClicks[i]--;
							} else {
								pressedSend[i] = true; // First half of the click: send the button pressed.
								halfClick[i] = true;
							}
						}
					}

					Message message = MessageManager.getMouseInputMessageRelative(pressedSend[0], pressedSend[1], pressedSend[2], mouseOffsetX, mouseOffsetY, wheelOffset, mWheelPixelPrecision);
					byte[] msg = messageBytes(message);
					mOutputStream.write(msg);
					
					// Send all the messages on the queue
					while (queue.size() > 0) {
						message = queue.get(0);
						queue.remove(0);
						mOutputStream.write(messageBytes(message));
					}
					
					mOutputStream.flush();
					
					if (mPingEnabled && System.currentTimeMillis() - lastPingTime > PING_INTERVAL_MILLIS) {
						ping();
						lastPingTime = System.currentTimeMillis();
					}
				} catch (Exception e) {
					e.printStackTrace();
					stop = true;
				}
				
				try {
					Thread.sleep(periodMillis);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			cleanUp();
			if (mDelegate != null)
				mDelegate.onSenderConnectionStopped();
		}
	};
	
}
