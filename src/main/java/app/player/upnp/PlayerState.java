/*
 * Playback states read by the renderers and by the position timer task.
 */
package app.player.upnp;

public enum PlayerState
{
	PLAYING,
	UPNP_PLAYING,
	PAUSED,
	FASTFORWARD,
	REWIND,
	SEEKING,
	UPNP_CONNECTING,
	STOPPED,
	UPNP_STOPPED,
	UNKNOWN;
}
