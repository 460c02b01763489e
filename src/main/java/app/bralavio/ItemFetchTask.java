/*
 * A Callable that fetches one page of items from the service. It turns a zero-based offset and a
 * count into a 1-based inclusive range. It returns the raw response, the ItemCount tag text and
 * the offset, or null when no URL could be built or nothing was fetched.
 */
package app.bralavio;

import app.util.MiscUtil;

import java.io.IOException;
import java.util.concurrent.Callable;

public class ItemFetchTask implements Callable<String[]>
{
  private final String url;
  
  private final int offset;
  
  private final int count;
  
  private final BralaVioService service;
  
  public ItemFetchTask(String baseUrl, BralaVioService service, int offset, int count)
  {
    super();
    this.url = baseUrl;
    this.service = service;
    this.offset = offset;
    this.count = count;
  } 
  
  
  @Override
  public String[] call() throws IOException
  {
    // For offset 0 and count 25, this requests startitems=1 and enditems=25.
    String itemUrl = service.buildPageUrl(url, offset + 1, offset + count);
    if (itemUrl == null) return null;
    String response = MiscUtil.fetchText(itemUrl);
    if (response == null) return null;
    // The offset is passed back so the caller can place the page. The ItemCount entry is null when
    // the tag is absent.
    String[] out = new String[] { response, BralaVioService.extractXmlTag(response, "ItemCount"), String.valueOf(offset) };
    if (out[0] == null) return null;
    return out;
  }
}
