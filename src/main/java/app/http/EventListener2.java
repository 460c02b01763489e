package app.http;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;

/**
 * Every callback has an empty default, so subclasses override only the events they need. NONE
 * ignores every event.
 */
public abstract class EventListener2
{
  public static final EventListener2 NONE = new EventListener2()
  {
  };

  /**
   * Every call created through the returned factory receives this same listener instance.
   */
  static ListenerFactory listenerFactory(EventListener2 listener)
  {
    return new ConstantListenerFactory(listener);
  }

  public void callStart(Call call)
  {
  }

  public void bytesTransferred(Call call, long totalBytesRead)
  {
  }

  public void connectionAcquired(Call call, Connection connection)
  {
  }

  public void sessionEstablished(Call call, Session session)
  {
  }

  public void responseHeadersEnd(Call call, Response newResponse)
  {
  }

  public void callFailed(Call call, IOException ioe)
  {
  }

  public void dnsStart(Call call, String host)
  {
  }

  public void dnsEnd(Call call, String host, List addresses)
  {
  }

  public void connectStart(Call call, InetSocketAddress address, Proxy proxy)
  {
  }

  public void connectEnd(Call call, InetSocketAddress address, Proxy proxy, Protocol protocol)
  {
  }

  public void connectFailed(Call call, InetSocketAddress address, Proxy proxy, Protocol protocol, IOException ioe)
  {
  }

  public void secureConnectEnd(Call call, Handshake handshake)
  {
  }

  public void secureConnectStart(Call call, Handshake handshake)
  {
  }

  public void requestHeadersStart(Call call)
  {
  }

  public void requestHeadersEnd(Call call)
  {
  }

  public void responseHeadersStart(Call call)
  {
  }

  public void responseBodyStart(Call call)
  {
  }

  public void callEnd(Call call)
  {
  }

  public void responseBodyEnd(Call call, long byteCount)
  {
  }

  public void connectionReleased(Call call)
  {
  }
}
