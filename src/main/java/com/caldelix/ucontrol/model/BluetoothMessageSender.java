package com.caldelix.ucontrol.model;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.util.UUID;

public class BluetoothMessageSender extends MessageSender {
	
	public static final String EXTRA_BLUETOOTH_DEVICE = "BluetoothControlActivity.EXTRA_BLUETOOTH_DEVICE";

	private static final UUID OLD_UUID = UUID.fromString("CA39896A-832A-11E0-8F05-461F4924019B");
	private static final UUID MY_UUID = UUID.fromString("54f92f87-3b92-41aa-b984-dfe46b3ae225");
	
    protected BluetoothDevice mDevice;
    protected BluetoothSocket mSocket;
	
	public BluetoothMessageSender(MessageSenderDelegate delegate, BluetoothDevice device) {
		super(delegate);
		mDevice = device;
        mConnectionRetriesCount = 1;
	}
	
	/**
	 * Called on the thread to start the connection.
	 */
	@Override
	public void stablishConnection() throws IOException {
		
		// Close any previously connected socket
        try {
            if (mSocket != null) mSocket.close();
        } catch (IOException e) {}

        try {
	        mSocket = mDevice.createRfcommSocketToServiceRecord(MY_UUID);
	        mSocket.connect();
	    } catch (IOException e) {
	        // The socket that failed to connect is closed before the old service ID is tried.
	        try { if (mSocket != null) mSocket.close(); } catch (IOException closeFailure) {}
	        mSocket = mDevice.createRfcommSocketToServiceRecord(OLD_UUID);
	        mSocket.connect();
	    }

        mOutputStream = mSocket.getOutputStream(); 
        mInputStream = mSocket.getInputStream();
        
        ping();
	}
	
	/**
	 * Called after the connection is stopped.
	 * Use to free any resources acquired during the connect.
	 */
	@Override
	protected void cleanUp() {
        if (mSocket != null)
            try {
                mSocket.close();
            } catch (IOException e) {}
	}
}
