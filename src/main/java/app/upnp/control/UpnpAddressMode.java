/*
 * IP address families for UPnP: IPv4 only, IPv4 and IPv6, or IPv6 only.
 */
package app.upnp.control;

public enum UpnpAddressMode {
    UPNP_ADDRESS_IPV4,
    UPNP_ADDRESS_IPV4_AND_IPV6,
    UPNP_ADDRESS_IPV6
}
