package app.http;

public interface RequestInterceptor
{

  /**
   * Shared default that returns null for every request.
   */
  public static final RequestInterceptor DEFAULT = new NoOpRequestInterceptor();

  public Response intercept(Request request, Connection connection);
}
