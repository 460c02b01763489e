package app.http;

/**
 * Returns null for every request and connection, whatever they hold.
 */
class NoOpRequestInterceptor implements RequestInterceptor
{
  @Override
  public Response intercept(Request request, Connection connection)
  {
    return null;
  }
}
