/*
 * Empty package-private class with no fields or methods.
 */
package de.torratix.rcp.android.browse;

class PlaceholderStub {
}
