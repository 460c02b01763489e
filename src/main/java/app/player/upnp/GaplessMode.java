/*
 * Next-track modes: GAPLESS queues URIs, and FORCE_NEXT makes the position timer check the end.
 */
package app.player.upnp;

public enum GaplessMode {
	GAPLESS,
	DISABLE_GAPLESS,
	FORCE_NEXT,
	SINGLE_TRACK;
}
