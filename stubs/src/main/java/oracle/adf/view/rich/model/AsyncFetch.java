// Stand-in for the host framework: a model whose data can be fetched in the background.
package oracle.adf.view.rich.model;

public interface AsyncFetch
{
  boolean isSupportedFetchConstraint(Class<?> fetchConstraintsClass);

  AsyncFetcher getAsyncFetcher(Object fetchConstraint);
}
