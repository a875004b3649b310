/*
 * Process-wide singleton that dims an Activity by laying a translucent black, full-window view
 * over it: setShaded(true) adds the view to that Activity's window and setShaded(false) takes it
 * off again. The overlay takes neither touches nor focus, so the content underneath stays usable.
 */
package com.quaberio.yujian.reader.setting;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

public class ShadeOverlay {

	private TextView overlayView = null;
	private WindowManager windowManager=null;
	private ShadeOverlay(Activity from){
		windowManager = (WindowManager) from.getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);	
	}
	private static ShadeOverlay instance;
	/**
	 * Holds no Activity: the view and the WindowManager that removes it come from the application.
	 */
	public static ShadeOverlay getInstance(Activity from){
		// Double-checked creation: only the Activity of the very first call is used, and later
		// callers get the same instance whatever they pass.
		if( instance == null ) {
			synchronized (ShadeOverlay.class) {
		        if (instance == null) {
		            instance = new ShadeOverlay(from);
		        }
		    }
		}
		
		return instance;
	}
	
	public void setShaded(Activity from, boolean shaded) {
		if( shaded ) {
			addOverlay(from);
		}
		else {
			removeOverlay();
		}
	}
	
	/**
	 * One overlay view is reused across calls. It leaves its former window and goes into the
	 * window of the given Activity.
	 */
	private void addOverlay(Activity from) {
		// Detaching first keeps the single view from being added twice, which WindowManager
		// rejects with an exception; on the first call the removal itself fails and is caught.
		removeOverlay();
		if( overlayView == null ) {
			overlayView = new TextView(from.getApplicationContext());
			// 0xaa000000 is black at alpha 170 of 255, roughly two-thirds opacity.
			overlayView.setBackgroundColor(0xaa000000);
		}
		
		WindowManager.LayoutParams wmParams = 
			new WindowManager.LayoutParams( 
					WindowManager.LayoutParams.MATCH_PARENT, 
					WindowManager.LayoutParams.MATCH_PARENT, 
					WindowManager.LayoutParams.TYPE_APPLICATION, 
					WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,   
					PixelFormat.TRANSLUCENT);
		
		wmParams.gravity = Gravity.BOTTOM;
		
		wmParams.y = 10;
		try {
			from.getWindowManager().addView( overlayView, wmParams ); 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void removeOverlay() {
		try {
			// Exceptions from removing a view that is not attached, including a still-null
			// overlayView, are caught and printed, so repeated or early calls only print a stack
			// trace.
			if( windowManager != null )
				windowManager.removeView(overlayView);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
