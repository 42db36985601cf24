/*
 * Lets a view accept a listener that is told its new width and height together with the old ones.
 */
package com.telvibex.tmt.shortvideo;

import android.view.View;

/**
 * Listener of view size changed.
 * 
 */
public interface ViewSizeObserver
{
	public interface SizeChangedListener
	{
		void onSizeChanged(View view, int w, int h, int oldW, int oldH);
	}

	public void setOnSizeChangedListener(SizeChangedListener listener);
}
