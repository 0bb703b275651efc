/*
 * A GLSurfaceView that forwards touches to native getTouchInfo as a touch index, a type and a
 * position. The type is 0 for down, 1 for up and 2 for move; the index is 0 for the first pointer
 * and 1 for the second.
 */
package mak.android;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

public class MakSView extends GLSurfaceView {
	static int lastPressX;
	static int lastPressY;
	
	public MakSView(Context context) {
		super(context);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int pointerIndex = 0;
		int x = 0;
		int y = 0;
		// getAction is not masked, so the pointer index stays in the value: a second finger gives
		// ACTION_POINTER_2_DOWN or ACTION_POINTER_2_UP, and a third matches no case.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			x = (int) event.getX(pointerIndex);
			y = (int) event.getY(pointerIndex); 
			MainClass.getTouchInfo(0, 0, x, y);
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			x = (int) event.getX(pointerIndex);
			y = (int) event.getY(pointerIndex); 
			MainClass.getTouchInfo(0, 1, x, y);
			break;

		case MotionEvent.ACTION_MOVE:
			// With two or more pointers, every move reports the second pointer before the first.
			if (event.getPointerCount() > 1) {
				x = (int) event.getX(1);
				y = (int) event.getY(1); 
				MainClass.getTouchInfo(1, 2, x, y);
			}
			pointerIndex = 0;
			x = (int) event.getX(pointerIndex);
			y = (int) event.getY(pointerIndex); 
			
			MainClass.getTouchInfo(0, 2, x, y);
			break;
		case MotionEvent.ACTION_POINTER_2_DOWN:
			x = (int) event.getX(1);
			y = (int) event.getY(1); 
			
			MainClass.getTouchInfo(1, 0, x, y);
			break;

		case MotionEvent.ACTION_POINTER_2_UP:
			x = (int) event.getX(1);
			y = (int) event.getY(1); 
			
			MainClass.getTouchInfo(1, 1, x, y);
			break;
		default:
			break;
		}
		// Returning true keeps the rest of each gesture coming to this view.
		return true;
	}	
}
