package app.http;

import app.buffer.DataBuffer;
import app.buffer.DataSource;
import app.http.util.HttpUtil;

import java.io.Closeable;
import java.nio.charset.Charset;

public abstract class ResponseBody implements Closeable
{
  public abstract ContentType contentType();

  abstract public long contentLength();

  /** Returns a new response body that transmits {@code content}. */
  public static ResponseBody create(ContentType contentType, byte[] content)
  {
    // The length is taken from the array, so contentLength matches the bytes written.
    DataBuffer buffer = new DataBuffer();
    buffer.write(content);
    return create(contentType, content.length, buffer);
  }

  public abstract DataSource source();

  public static ResponseBody create(final ContentType contentType, final long contentLength,
      final DataSource content)
  {
    // A null source fails here rather than at the first read; a null content type is allowed.
    if (content == null)
      throw new NullPointerException("source == null");
    return new ReadOnlyResponseBody(contentType, contentLength, content);
  }

  public final String readString()
  {
    DataSource source = source();
    try
    {
      Charset charset = HttpUtil.detectCharset(source, charset());
      return source.readString(charset);
    } finally
    {
      // The source is closed even when detection or reading throws, so the body can be read only
      // once.
      HttpUtil.closeQuietly(source);
    }
  }
  

  /**
   * Returns the charset specified in {@link #contentType()}, or the
   * default charset if unspecified.
   */
  private Charset charset()
  {
    ContentType contentType = contentType();
    // Without a content type the default charset is used; a content type with no charset falls
    // back to the same default.
    return contentType != null ? contentType.charset(HttpUtil.DEFAULT_CHARSET) : HttpUtil.DEFAULT_CHARSET;
  }


  @Override
  public void close()
  {
    HttpUtil.closeQuietly(source());
  }
}
