// Stand-in for the host framework: marks code that is safe to share between threads, and why.
package oracle.javatools.mt.annotation;

public @interface CodeSharingSafe
{
  String value();
}
