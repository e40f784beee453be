// Stand-in for the host framework: fetches a model's data on a background thread, under the request's context.
package oracle.adf.view.rich.model;

public interface AsyncFetcher
{
  boolean isFetched(AsyncFetch model, Object fetchConstraint);

  Object getFetchContext(AsyncFetch model, Object fetchConstraint);

  Object fetch(AsyncFetch model, Object fetchConstraint, Object fetchContext);
}
