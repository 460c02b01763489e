package app.http;

/**
 * Hands the same listener to every call; the call argument is ignored.
 */
class ConstantListenerFactory implements ListenerFactory
{
  final EventListener2 listener;

  ConstantListenerFactory(EventListener2 listener)
  {
    this.listener = listener;
  }

  @Override
  public EventListener2 create(Call call)
  {
    return listener;
  }
}
