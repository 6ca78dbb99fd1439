/*
 * Extends Chronometer with a running flag that start sets and stop clears, so
 * OptionLayout.isTimerStart can ask whether counting has begun.
 */
package com.uzmap.pkg.uzmodules.agora.openvcall.ui;

import android.content.Context;
import android.widget.Chronometer;

public class Timekeeper extends Chronometer {
	private boolean mIsStart;

	public Timekeeper(Context context) {
		super(context);
	}

	@Override
	public void start() {
		super.start();
		mIsStart = true;
	}

	@Override
	public void stop() {
		super.stop();
		mIsStart = false;
	}

	public boolean isStart() {
		return mIsStart;
	}
}
