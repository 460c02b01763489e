/*
 * Starts a PowerToggleTask; the command itself carries no state.
 */
package de.torratix.rcp.android.playback;

public class PowerToggleCommand {

	public void execute() {
		new PowerToggleTask(this).execute(new Void[0]);
	}

}
