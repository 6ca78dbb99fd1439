/*
 * Callback that receives the id of the TalkingView button that was pressed.
 */
package com.uzmap.pkg.uzmodules.agora.openvcall.ui;

public interface ClickListener {
	public void onClick(int vid);
}
