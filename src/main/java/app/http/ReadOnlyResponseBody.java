package app.http;

import app.buffer.DataSource;

/**
 * Keeps the type, length and source given at construction and returns them unchanged.
 */
class ReadOnlyResponseBody extends ResponseBody
{

  final ContentType contentType;

  final long length;

  final DataSource source;

  ReadOnlyResponseBody(ContentType contentType, long length, DataSource source)
  {
    this.contentType = contentType;
    this.length = length;
    this.source = source;
  }

  @Override
  public long contentLength()
  {
    return length;
  }

  @Override
  public ContentType contentType()
  {
    return contentType;
  }

  @Override
  public DataSource source()
  {
    return source;
  }

}
