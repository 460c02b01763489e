package android.support.v4.media;

/**
 * This interface has three no-argument callbacks, and implementers must supply all three.
 */
interface z
{
  void c();
  
  void d();
  
  void e();
}
