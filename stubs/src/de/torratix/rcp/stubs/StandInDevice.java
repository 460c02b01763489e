package de.torratix.rcp.stubs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Supplier;

import org.cybergarage.http.HTTPRequest;
import org.cybergarage.http.HTTPResponse;
import org.cybergarage.http.HTTPStatus;
import org.cybergarage.net.HostInterface;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.Service;
import org.cybergarage.upnp.StateVariable;
import org.cybergarage.upnp.UPnP;
import org.cybergarage.upnp.device.InvalidDescriptionException;
import org.cybergarage.upnp.event.NotifyRequest;
import org.cybergarage.upnp.event.Subscriber;
import org.cybergarage.upnp.event.Subscription;
import org.cybergarage.upnp.event.SubscriptionRequest;
import org.cybergarage.upnp.event.SubscriptionResponse;
import org.cybergarage.upnp.ssdp.SSDPPacket;

/**
 * The UPnP plumbing shared by the stand-ins for the network's UPnP devices (media server,
 * renderer, amplifier): an org.cybergarage Device built from description and SCPD text, confined
 * to 127.0.0.1, that answers SSDP searches only from loopback, accepts GENA subscriptions only
 * with loopback callbacks, sends each new subscriber an initial LastChange holding the full state
 * (to that subscriber only), sends later LastChange events in order from one thread, and can serve
 * extra GET paths (media files, art, icons) on its own HTTP port.
 */
class StandInDevice extends Device {

    static final String LOOPBACK = "127.0.0.1";

    /** Serves a GET/HEAD request for a path the stack doesn't know; false leaves it to the stack. */
    interface GetHandler {
        boolean serve(HTTPRequest request) throws IOException;
    }

    private final ExecutorService eventSender = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "stand-in GENA sender");
        t.setDaemon(true);
        return t;
    });
    private final Map<String, Supplier<String>> fullStates = new ConcurrentHashMap<String, Supplier<String>>();
    private volatile GetHandler getHandler;

    /**
     * @param scpds pairs of service type and SCPD text
     */
    StandInDevice(String description, String[][] scpds, int port) {
        super();
        confineToLoopback();
        try {
            loadDescription(description);
            for (String[] scpd : scpds) {
                getService(scpd[0]).loadSCPD(scpd[1]);
            }
        } catch (InvalidDescriptionException e) {
            throw new IllegalStateException(e);
        }
        InetAddress[] loopback = { loopbackAddress() };
        setHTTPPort(port);
        setHTTPBindAddress(loopback);
        setSSDPBindAddress(loopback);
    }

    /**
     * Makes the stack use 127.0.0.1 only. The setting is static in the stack, so a control point
     * in the same JVM is confined too (as the app's runs are). Refuses to go on when SSDP
     * multicast would leave through another interface (see checkMulticastRoute).
     */
    static void confineToLoopback() {
        HostInterface.setInterface(LOOPBACK);
        UPnP.setEnable(UPnP.USE_ONLY_IPV4_ADDR);
        checkMulticastRoute();
    }

    /**
     * The stack sends SSDP NOTIFY and M-SEARCH from unbound sockets without choosing an interface,
     * so 239.255.255.250 goes wherever the routing table says; without a route through lo the
     * announcements leave through the default interface and nothing on 127.0.0.1 sees them. Reads
     * /proc/net/route (Linux; skipped where absent) and throws unless the most specific route for
     * 239.255.255.250 is through lo.
     */
    static void checkMulticastRoute() {
        File table = new File("/proc/net/route");
        if (!table.canRead()) {
            return;
        }
        int ssdp = (239 << 24) | (255 << 16) | (255 << 8) | 250;
        String bestInterface = null;
        int bestLength = -1;
        try (BufferedReader reader = new BufferedReader(new FileReader(table))) {
            reader.readLine();
            String line;
            while ((line = reader.readLine()) != null) {
                String[] fields = line.trim().split("\\s+");
                if (fields.length < 8) {
                    continue;
                }
                int destination = Integer.reverseBytes((int) Long.parseLong(fields[1], 16));
                int mask = Integer.reverseBytes((int) Long.parseLong(fields[7], 16));
                int flags = Integer.parseInt(fields[3], 16);
                if ((flags & 1) == 0 || (ssdp & mask) != destination) {
                    continue;
                }
                int length = Integer.bitCount(mask);
                if (length > bestLength) {
                    bestLength = length;
                    bestInterface = fields[0];
                }
            }
        } catch (IOException | NumberFormatException e) {
            return;
        }
        if (!"lo".equals(bestInterface)) {
            throw new IllegalStateException("SSDP multicast 239.255.255.250 is routed via "
                    + bestInterface + ", not lo: the UPnP stand-ins would announce themselves on "
                    + "that network and a control point on 127.0.0.1 would not find them. Run as "
                    + "root: ip route add 239.255.255.250/32 dev lo src 127.0.0.1");
        }
    }

    static InetAddress loopbackAddress() {
        try {
            return InetAddress.getByAddress(new byte[] { 127, 0, 0, 1 });
        } catch (UnknownHostException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the device; throws when its HTTP server or SSDP socket cannot be opened. */
    void startOrFail() {
        if (!start()) {
            throw new IllegalStateException("UPnP stand-in " + getFriendlyName() + " did not start");
        }
    }

    /** Sends byebye, closes the sockets and drops pending events. */
    void shutdown() {
        stop();
        eventSender.shutdownNow();
    }

    String getBaseUrl() {
        return "http://" + LOOPBACK + ":" + getHTTPPort();
    }

    void setGetHandler(GetHandler handler) {
        getHandler = handler;
    }

    /** The full LastChange text a new subscriber of the service gets first. */
    void setFullState(String serviceType, Supplier<String> state) {
        fullStates.put(serviceType, state);
    }

    /** Queues a LastChange event for all current subscribers of the service. */
    void sendEvent(final String serviceType, final String lastChange) {
        eventSender.execute(() -> {
            Service service = getService(serviceType);
            StateVariable variable = service == null ? null : service.getStateVariable("LastChange");
            if (variable != null) {
                variable.setValue(lastChange);
            }
        });
    }

    @Override
    public void deviceSearchReceived(SSDPPacket packet) {
        InetAddress from = packet.getRemoteInetAddress();
        if (from != null && from.isLoopbackAddress()) {
            super.deviceSearchReceived(packet);
        }
    }

    @Override
    public void httpRequestRecieved(HTTPRequest request) {
        try {
            if (request.isSubscribeRequest()) {
                if (subscribe(request)) {
                    return;
                }
            } else if ((request.isGetRequest() || request.isHeadRequest()) && getHandler != null
                    && getHandler.serve(request)) {
                return;
            }
        } catch (IOException e) {
            request.returnResponse(HTTPStatus.INTERNAL_SERVER_ERROR);
            return;
        }
        super.httpRequestRecieved(request);
    }

    /**
     * New subscriptions are taken here, renewals and errors are left to the stack. The stack's own
     * handling would resend every evented variable to all subscribers; here only the new
     * subscriber gets the full state, after the response carrying its SID.
     */
    private boolean subscribe(HTTPRequest request) {
        SubscriptionRequest subscription = new SubscriptionRequest(request);
        if (subscription.hasSID() || !subscription.hasCallback()) {
            return false;
        }
        final Service service = getServiceByEventSubURL(request.getURI());
        if (service == null) {
            return false;
        }
        String callback = subscription.getCallback();
        if (!StandInUtil.isLoopbackUrl(callback)) {
            request.returnResponse(HTTPStatus.PRECONDITION_FAILED);
            return true;
        }
        long timeout = subscription.getTimeout();
        String sid = Subscription.createSID();
        final Subscriber subscriber = new Subscriber();
        subscriber.setDeliveryURL(callback);
        subscriber.setTimeOut(timeout);
        subscriber.setSID(sid);
        SubscriptionResponse response = new SubscriptionResponse();
        response.setStatusCode(HTTPStatus.OK);
        response.setSID(sid);
        response.setTimeout(timeout);
        subscription.post(response);
        eventSender.execute(() -> {
            service.addSubscriber(subscriber);
            Supplier<String> state = fullStates.get(service.getServiceType());
            if (state != null) {
                NotifyRequest notify = new NotifyRequest();
                notify.setRequest(subscriber, "LastChange", state.get());
                HTTPResponse reply = notify.post(subscriber.getDeliveryHost(), subscriber.getDeliveryPort());
                if (reply.isSuccessful()) {
                    subscriber.incrementNotifyCount();
                }
            }
        });
        return true;
    }

    /** Answers a GET/HEAD with the bytes given. */
    static void serve(HTTPRequest request, String contentType, byte[] data) {
        HTTPResponse response = new HTTPResponse();
        response.setStatusCode(HTTPStatus.OK);
        response.setContentType(contentType);
        response.setContent(data);
        request.post(response);
    }

    /** Answers a GET/HEAD with a file; the stack honours Range requests. */
    static void serve(HTTPRequest request, String contentType, File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            HTTPResponse response = new HTTPResponse();
            response.setStatusCode(HTTPStatus.OK);
            response.setContentType(contentType);
            response.setContentLength(file.length());
            response.setContentInputStream(in);
            request.post(response);
        }
    }
}
