/*
 * Maps a drag gesture onto four direction keys that are held or released on the host. Each
 * direction has one InputMessage whose input type doubles as its state: UP means released and DOWN
 * means held. Offset events compare the total drag against the dead zone and enqueue a message
 * only when a direction changes state. The stop event releases every held direction.
 */
package com.caldelix.ucontrol.model.action;

import com.caldelix.ucontrol.model.gesture.MovementGesture;
import com.caldelix.ucontrol.model.messaging.InputMessage;
import com.caldelix.ucontrol.model.messaging.MessageManager;

public class DpadAction extends UAction implements MovementGesture.MovementGestureDelegate {
	
	/**
	 * Distance, in the gesture's offset units, that the total drag must exceed on an axis before
	 * that direction is held.
	 */
	public final static float DEFAULT_DIRECTIONS_DEAD_ZONE = 50f;

	public final static int DIRECTION_KEYS_ARROWS = 0;
	public final static int DIRECTION_KEYS_WASD = 1;
	public final static int DIRECTION_KEYS_ZQSD = 2;

	private final static int DIRECTION_COUNT = 4;
	private float mDeadZone = DEFAULT_DIRECTIONS_DEAD_ZONE;

	private InputMessage[] mDirections = new InputMessage[DIRECTION_COUNT];

	public DpadAction(ActionDelegate delegate) {
		super(delegate);
		setInputMessages(DIRECTION_KEYS_ARROWS);
	}

	public DpadAction(ActionDelegate delegate, int keys) {
		super(delegate);
		setInputMessages(keys);
	}

	public DpadAction(ActionDelegate delegate, int keys, float deadZone) {
		super(delegate);
		mDeadZone = deadZone;
		setInputMessages(keys);
	}

	/**
	 * Any value other than ARROWS or ZQSD falls through to WASD, and every message starts as UP,
	 * meaning released.
	 */
	public void setInputMessages(int keys) {
		// Directions order: up, down, left, right
		if (keys == DIRECTION_KEYS_ARROWS) {
			// Arrow keys are sent as key codes, while the letter layouts are sent as characters.
			mDirections[0] = MessageManager.getKeyInputMessage(false, false, false, false, 16777217, InputMessage.INPUT_TYPE_UP);
			mDirections[1] = MessageManager.getKeyInputMessage(false, false, false, false, 16777218, InputMessage.INPUT_TYPE_UP);
			mDirections[2] = MessageManager.getKeyInputMessage(false, false, false, false, 16777219, InputMessage.INPUT_TYPE_UP);
			mDirections[3] = MessageManager.getKeyInputMessage(false, false, false, false, 16777220, InputMessage.INPUT_TYPE_UP);
		} else if (keys == DIRECTION_KEYS_ZQSD) {
			mDirections[0] = MessageManager.getCharInputMessage(false, false, false, false, 'z', InputMessage.INPUT_TYPE_UP);
			mDirections[1] = MessageManager.getCharInputMessage(false, false, false, false, 's', InputMessage.INPUT_TYPE_UP);
			mDirections[2] = MessageManager.getCharInputMessage(false, false, false, false, 'q', InputMessage.INPUT_TYPE_UP);
			mDirections[3] = MessageManager.getCharInputMessage(false, false, false, false, 'd', InputMessage.INPUT_TYPE_UP);
		} else {
			mDirections[0] = MessageManager.getCharInputMessage(false, false, false, false, 'w', InputMessage.INPUT_TYPE_UP);
			mDirections[1] = MessageManager.getCharInputMessage(false, false, false, false, 's', InputMessage.INPUT_TYPE_UP);
			mDirections[2] = MessageManager.getCharInputMessage(false, false, false, false, 'a', InputMessage.INPUT_TYPE_UP);
			mDirections[3] = MessageManager.getCharInputMessage(false, false, false, false, 'd', InputMessage.INPUT_TYPE_UP);
		}
	}

	@Override
	public void onMovementStart(MovementGesture.MovementGestureEvent event) {}

	@Override
	public void onMovementStop(MovementGesture.MovementGestureEvent event) {
		// Release every held direction
		for (InputMessage direction : mDirections) {
			// Only held directions produce a message, so a stop with nothing held sends nothing.
			if (direction.getInputType() == InputMessage.INPUT_TYPE_DOWN) {
				direction.setInputType(InputMessage.INPUT_TYPE_UP);
				if (getSender() != null) getSender().enqueueMessage(direction);
			}
		}
	}

	@Override
	public void onMovementOffset(MovementGesture.MovementGestureEvent event) {
		float totalOffetX = event.getTotalOffsetX();
		float totalOffetY = event.getTotalOffsetY();

		// Negative Y holds up and positive Y holds down, matching the up, down, left, right order
		// of mDirections; with the default dead zone of 50, a total offset of (70, -60) holds up
		// and right together.
		boolean[] hold = new boolean[] {
				totalOffetY < -mDeadZone,
				totalOffetY > mDeadZone,
				totalOffetX < -mDeadZone,
				totalOffetX > mDeadZone
		};
		
		// A message is sent only on a change: a held direction still marked UP becomes DOWN, a
		// released one still marked DOWN becomes UP, and anything else enqueues nothing, so
		// repeated offsets past the zone don't resend.
		for (int i=0; i < mDirections.length; i++) {
			// An exception on one direction is swallowed so the remaining directions are still
			// checked.
			try {
				if (hold[i] && mDirections[i].getInputType() == InputMessage.INPUT_TYPE_UP) {
					mDirections[i].setInputType(InputMessage.INPUT_TYPE_DOWN);
					if (getSender() != null) getSender().enqueueMessage(mDirections[i]);
				} else if (!hold[i] && mDirections[i].getInputType() == InputMessage.INPUT_TYPE_DOWN) {
					mDirections[i].setInputType(InputMessage.INPUT_TYPE_UP);
					if (getSender() != null) getSender().enqueueMessage(mDirections[i]);
				}
			} catch (Exception ex) {
				// Ignored
			}
		}
	}

}
