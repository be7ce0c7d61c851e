/*
 * A touch-driven directional pad that turns the pointers of a shared touch event into up, right,
 * down and left presses, with diagonals pressing two sides at once. onGamepadToutch asks
 * getCurrentDirection for one of eight directions or none. It then shows the matching highlight
 * views and fires press or release on the four actions and the optional delegate only where a
 * side's state changed. The four pressed flags carry that state from one event to the next.
 * drawOverlay paints the circle, straight sectors and dead-zone bands that getCurrentDirection
 * tests against.
 */
package com.caldelix.ugamepad.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.caldelix.ucontrol.model.MessageSender;
import com.caldelix.ugamepad.R;
import com.caldelix.ugamepad.model.ButtonType;
import com.caldelix.ugamepad.model.IButtonAction;
import com.caldelix.ugamepad.model.KeyButtonAction;

public class Dpad extends RelativeLayout implements IGamepadComponent {
	
	/**
	 * Eight compass directions clockwise from top, plus DIRECTION_NONE when no pointer matches;
	 * the code only compares them for equality.
	 */
	private static final int DIRECTION_TOP 			= 0;
	private static final int DIRECTION_TOP_RIGHT	= 1;
	private static final int DIRECTION_RIGHT 		= 2;
	private static final int DIRECTION_BOTTOM_RIGHT = 3;
	private static final int DIRECTION_BOTTOM 		= 4;
	private static final int DIRECTION_BOTTOM_LEFT 	= 5;
	private static final int DIRECTION_LEFT 		= 6;
	private static final int DIRECTION_TOP_LEFT 	= 7;
	private static final int DIRECTION_NONE 		= 8;
	
	/**
	 * The ButtonType values this pad reports, and the only ones getButtonAction and
	 * setButtonAction accept, compared by reference.
	 */
	private static final ButtonType BUTTON_UP 		= ButtonType.buttonUp();
	private static final ButtonType BUTTON_DOWN 	= ButtonType.buttonDown();
	private static final ButtonType BUTTON_LEFT 	= ButtonType.buttonLeft();
	private static final ButtonType BUTTON_RIGHT 	= ButtonType.buttonRight();
	
	protected Delegate mDelegate;
	
	private IButtonAction mActionUp;
	private IButtonAction mActionDown;
	private IButtonAction mActionLeft;
	private IButtonAction mActionRight;
	
	/**
	 * The last state reported for each side, so presses and releases fire only on a change.
	 */
	private boolean mTopPressed = false;
	private boolean mRightPressed = false;
	private boolean mBottomPressed = false;
	private boolean mLeftPressed = false;
	
	private View mForeground;
	private View mTopBackgroundView;
	private View mRightBackgroundView;
	private View mBottomBackgroundView;
	private View mLeftBackgroundView;
	
	public Dpad(Context context) {
		super(context);
		init();
	}
	
	public Dpad(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public Dpad(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	/**
	 * Builds one highlight view per side plus the foreground, all filling the pad; the highlights
	 * stay hidden until their side is pressed.
	 */
	private void init() {
		// The order in which the views are added determines the draw order.
		mTopBackgroundView = new View(getContext());
		mRightBackgroundView = new View(getContext());
		mBottomBackgroundView = new View(getContext());
		mLeftBackgroundView = new View(getContext());
		// Added last, so it draws over every highlight.
		mForeground = new View(getContext()); 
		
		mTopBackgroundView.setBackgroundResource(R.drawable.dpad0);
        mRightBackgroundView.setBackgroundResource(R.drawable.dpad2);
        mBottomBackgroundView.setBackgroundResource(R.drawable.dpad4);
        mLeftBackgroundView.setBackgroundResource(R.drawable.dpad6);
        mForeground.setBackgroundResource(R.drawable.dpad_normal);
		
		mTopBackgroundView.setVisibility(INVISIBLE);
		mRightBackgroundView.setVisibility(INVISIBLE);
		mBottomBackgroundView.setVisibility(INVISIBLE);
		mLeftBackgroundView.setVisibility(INVISIBLE);
		
		addView(mTopBackgroundView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		addView(mRightBackgroundView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		addView(mBottomBackgroundView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		addView(mLeftBackgroundView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		addView(mForeground, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		
		// Default actions: each side gets a KeyButtonAction with its own code until
		// setButtonAction replaces it.
		mActionUp = new KeyButtonAction(16777217);
		mActionDown = new KeyButtonAction(16777218);
		mActionLeft = new KeyButtonAction(16777219);
		mActionRight = new KeyButtonAction(16777220);
	}
	
	/**
	 * Finds the first pointer, other than one being lifted, that lies inside the pad's circle, and
	 * classifies its offset from the centre. Example with width 160: the dead zone is 10 and the
	 * radius 80. An offset of (30, -40) is 50 away, and its angle of about 0.93 rad falls between
	 * PI/8 and 3PI/8, giving TOP_RIGHT.
	 */
	@SuppressLint("FloatMath")
	private int getCurrentDirection(MotionEvent event) {
		// The dead zone and the radius both come from the width alone, so a non-square pad still
		// tests against a circle sized by its width.
		float ignoreZone = ((float) this.getWidth()) / 16.0f;
		float maxDistance = ((float) this.getWidth()) / 2.0f;
		
		// Check if any touch is located in this button...
		int[] coords = new int[2];
		int[] refCoords = new int[2];
		this.getLocationInWindow(coords);
		// Centre in window coordinates, the space of the activity's touch events. It is subtracted
		// straight from the pointer coordinates.
		refCoords[0] = coords[0] + this.getWidth()/2;
		refCoords[1] = coords[1] + this.getHeight()/2;
		
		// Action up is particular because there may be pointers that are down but actually lifted. Those pointers have to be skipped for Buttons.
		int actionUpPointer = -1;
		// For ACTION_POINTER_UP the lifted pointer's index is packed into the action bits; it is
		// still reported but must not count as touching.
		if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
			actionUpPointer = ((event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		}
		
		int matchingPointer = -1;
		
		int pointerCount = event.getPointerCount();
		
		// Placeholder initial values, overwritten by the examined pointers
		float dX = 6666;
		float dY = 6666;
		
		// Among all the touched pointers, find the first one that matches the button position
		for (int n = 0; n < pointerCount; ++n) {
			if (n == actionUpPointer) continue;
			float x = event.getX(n);
			float y = event.getY(n);
			
			dX = x - refCoords[0];
			dY = y - refCoords[1];
			
			// A pointer in the central square ends the search with no match, so the result is NONE
			// even if a later pointer lies in the circle.
			if (Math.abs(dX) < ignoreZone && Math.abs(dY) < ignoreZone) {
				// This event coordinates are inside the ignore zone
				break;
			}
			
			float dPos = (float) Math.sqrt(dX * dX + dY * dY);
			// The test is strict: a pointer exactly at half the width is outside.
			if (dPos < maxDistance) {
				// Match!
				matchingPointer = n;
				break;
			}
		}
		
		if (matchingPointer < 0) {
			return DIRECTION_NONE;
		}

	    // Past the dead square, a pointer near the vertical axis is straight down or up; y grows
	    // downward, so a positive dY means down.
	    if (Math.abs(dX) < ignoreZone) {
	    	if (dY > 0) {
	    		return DIRECTION_BOTTOM;
	    	} else {
	    		return DIRECTION_TOP;
	    	}
	    } 
	    
	    if (Math.abs(dY) < ignoreZone) {
	    	if (dX > 0) {
	    		return DIRECTION_RIGHT;
	    	} else {
	    		return DIRECTION_LEFT;
	    	}
	    }
	    
	    // Both |dX| and |dY| are now at least the dead zone, so dX is non-zero and the ratio is
	    // defined; the absolute arctangent folds every quadrant into 0 to PI/2.
	    double scaledY = (double) dY;
	    double scaledX = (double) dX;
	    final double tan = scaledY / scaledX;
	    double atan = Math.atan(tan);
	    if (atan < 0) {
	    	atan = -atan;
	    }
	    
	    // Within 22.5 degrees of an axis the larger offset picks a straight direction. For
	    // example, (50, 12) gives atan(0.24), about 0.24 rad, which is below PI/8, so the result
	    // is RIGHT.
	    if (atan < Math.PI / 8 || atan > Math.PI * 3 / 8) {
	    	
	    	// Simulate other rhombus directions
	    	if (Math.abs(dX) > Math.abs(dY)) {
	    		if (dX > 0) {
	    			return DIRECTION_RIGHT;
	    		} else {
	    			return DIRECTION_LEFT;
	    		}
		    } else {
		    	if (dY > 0) {
		    		return DIRECTION_BOTTOM;
		    	} else {
		    		return DIRECTION_TOP;
		    	}
		    }
	    	
	    } else if (dX > 0) {
	    	if (dY > 0) {
	    		// Right & Bottom
	    		return DIRECTION_BOTTOM_RIGHT;
	    	} else {
	    		// Right & Top
	    		return DIRECTION_TOP_RIGHT;
	    	}
	    } else {
	    	if (dY > 0) {
	    		// Left & Bottom
	    		return DIRECTION_BOTTOM_LEFT;
	    	} else {
	    		// Left & Top
	    		return DIRECTION_TOP_LEFT;
	    	}
	    }
	}
	
	@Override
	public Delegate getDelegate() {
		return mDelegate;
	}
	
	@Override
	public void setDelegate(Delegate delegate) {
		mDelegate = delegate;
	}

	@Override
	public ButtonType[] getButtonDescriptions() {
		// Returns a new array on each call, so callers may change it freely.
		return new ButtonType[]{BUTTON_UP, BUTTON_DOWN, BUTTON_LEFT, BUTTON_RIGHT};
	}

	/**
	 * Any ButtonType other than the four constants, compared by reference, returns null.
	 */
	@Override
	public IButtonAction getButtonAction(ButtonType buttonType) {
		if (buttonType == BUTTON_UP) {
			return mActionUp;
		} else if (buttonType == BUTTON_DOWN) {
			return mActionDown;
		} else if (buttonType == BUTTON_LEFT) {
			return mActionLeft;
		} else if (buttonType == BUTTON_RIGHT) {
			return mActionRight;
		} else {
			return null;
		}
	}
	
	/**
	 * An unknown type is ignored and leaves every action unchanged.
	 */
	@Override
	public void setButtonAction(IButtonAction action, ButtonType buttonType) {
		if (buttonType == BUTTON_UP) {
			mActionUp = action;
		} else if (buttonType == BUTTON_DOWN) {
			mActionDown = action;
		} else if (buttonType == BUTTON_LEFT) {
			mActionLeft = action;
		} else if (buttonType == BUTTON_RIGHT) {
			mActionRight = action;
		}
	}
	
	/**
	 * All four presses are sent before any release. For example, sliding from up to right presses
	 * right and then releases up.
	 */
	@Override
	public void onGamepadToutch(MotionEvent event, MessageSender messageSender) {
		// Up, Right, Down, Left
		int currentDirection = getCurrentDirection(event);
		
		// Once the last pointer lifts or the gesture is cancelled, every side is released whatever
		// the pointer positions are.
		if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
			currentDirection = DIRECTION_NONE;
		}
		
		// A diagonal sets two flags; TOP_RIGHT, for instance, makes both top and right true.
		boolean top = currentDirection == DIRECTION_TOP || currentDirection == DIRECTION_TOP_LEFT || currentDirection == DIRECTION_TOP_RIGHT;
		boolean right = currentDirection == DIRECTION_RIGHT || currentDirection == DIRECTION_TOP_RIGHT || currentDirection == DIRECTION_BOTTOM_RIGHT;
		boolean bottom = currentDirection == DIRECTION_BOTTOM || currentDirection == DIRECTION_BOTTOM_RIGHT || currentDirection == DIRECTION_BOTTOM_LEFT;
		boolean left = currentDirection == DIRECTION_LEFT || currentDirection == DIRECTION_TOP_LEFT || currentDirection == DIRECTION_BOTTOM_LEFT;

		mTopBackgroundView.setVisibility(top ? VISIBLE : INVISIBLE);
		mRightBackgroundView.setVisibility(right ? VISIBLE : INVISIBLE);
		mBottomBackgroundView.setVisibility(bottom ? VISIBLE : INVISIBLE);
		mLeftBackgroundView.setVisibility(left ? VISIBLE : INVISIBLE);
		
		// Presses fire only on the transition from released to pressed, so a held direction does
		// not repeat.
		if (top && !mTopPressed) {
			
			mActionUp.press(messageSender);
			if (mDelegate != null) {
				mDelegate.onButtonDown(this, BUTTON_UP);
			}
		}
		
		if (right && !mRightPressed) {
			
			mActionRight.press(messageSender);
			if (mDelegate != null) {
				mDelegate.onButtonDown(this, BUTTON_RIGHT);
			}
		}
		
		if (bottom && !mBottomPressed) {
			
			mActionDown.press(messageSender);
			if (mDelegate != null) {
				mDelegate.onButtonDown(this, BUTTON_DOWN);
			}
		}
		
		if (left && !mLeftPressed) {
			
			mActionLeft.press(messageSender);
			if (mDelegate != null) {
				mDelegate.onButtonDown(this, BUTTON_LEFT);
			}
		}
		
		// Releases fire only for sides that were pressed on the previous event.
		if (!top && mTopPressed) {
			
			mActionUp.release(messageSender);
			if (mDelegate != null) {
				mDelegate.onButtonUp(this, BUTTON_UP);
			}
		}
		if (!right && mRightPressed) {
			
			mActionRight.release(messageSender);
			if (mDelegate != null) {
				mDelegate.onButtonUp(this, BUTTON_RIGHT);
			}
		}
		
		if (!bottom && mBottomPressed) {
			
			mActionDown.release(messageSender);
			if (mDelegate != null) {
				mDelegate.onButtonUp(this, BUTTON_DOWN);
			}
		}
		
		if (!left && mLeftPressed) {
			
			mActionLeft.release(messageSender);
			if (mDelegate != null) {
				mDelegate.onButtonUp(this, BUTTON_LEFT);
			}
		}
		
		// The flags are stored only after both passes, because each pass compares against the
		// previous event's state.
		mTopPressed = top;
		mRightPressed = right;
		mBottomPressed = bottom;
		mLeftPressed = left;
	}
	
	/**
	 * The pad's position is taken relative to touchView from both screen positions, so the shapes
	 * land in touchView's canvas space.
	 */
	@Override
	public void drawOverlay(Canvas canvas, View touchView) {
		// The top left position of this element must be calculated relative to the touchView space.
		int[] refCoords = new int[2];
		touchView.getLocationOnScreen(refCoords);
		
		int[] coords = new int[2];
		this.getLocationOnScreen(coords);
		
		int left = coords[0] - refCoords[0];
		int top = coords[1] - refCoords[1];
		
		// The radius is the mean of the half-width and the half-height; the centre at left + r,
		// top + r matches the view's centre only for a square pad.
		float r = (float) (this.getWidth() + this.getHeight()) / 4.0f;

		float left1 = left;
		float top1 = top;
		float right1;
		float bottom1;
		
		Paint painter = new Paint();
		painter.setColor(Color.argb(0x32, 0xFF, 0x00, 0x00));

		float centerX = left1 + r;
		float centerY = top1 + r;
		
		canvas.drawCircle(centerX, centerY, r, painter);
		
		RectF area = new RectF(left1, top1, left + this.getWidth(), top + this.getHeight());

		// Four 45-degree wedges centred on 0, 90, 180 and 270 degrees. Canvas angles run clockwise
		// from the x-axis, so these are right, bottom, left and top, the straight sectors of
		// getCurrentDirection, and they show darker over the translucent circle.
		float start = -22.5f;
		float angle = 45f;
		canvas.drawArc(area, start, angle, true, painter);

		start += 90;
		canvas.drawArc(area, start, angle, true, painter);

		start += 90;
		canvas.drawArc(area, start, angle, true, painter);

		start += 90;
		canvas.drawArc(area, start, angle, true, painter);
		
		// The half-width of width / 16 equals the dead zone, so the bands mark the strips that
		// always give a straight direction.
		r = this.getWidth() / 16f;
		
		left1 = left;
		top1 = centerY - r;
		right1 = left + this.getWidth();
		bottom1 = centerY + r;
		// -- Horizontal band
		area = new RectF(left1, top1, right1, bottom1);
		canvas.drawRect(area, painter);
		
		left1 = centerX - r;
		top1 = top;
		right1 = centerX + r;
		bottom1 = top + this.getHeight();
		// -- Vertical band
		area = new RectF(left1, top1, right1, bottom1);
		canvas.drawRect(area, painter);
	}
}
