package app.http;

/**
 * Supplies the event listener for one call. An implementation may return a shared instance.
 */
public interface ListenerFactory
{
  EventListener2 create(Call call);
}
