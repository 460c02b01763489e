/*
 * Filter shapes. BandSettings stores them by ordinal, so reordering these constants changes what
 * saved indices mean.
 */
package audio.eq;

public enum FilterType
{
	PEAK_FILTER, HIGH_SHELF, LOW_SHELF, LOW_PASS_2ND, HIGH_PASS_2ND, LOW_PASS_1ST, HIGH_PASS_1ST;
}
