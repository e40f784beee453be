package oracle.adfinternal.view.faces.dvt.model.binding.common;

/**
 * A data model that pages its rows; its paging model holds the query of the pivot filter bar.
 */
public interface PagingModelProvider
{
  /**
   * Discards the paging model, with its query.
   */
  void clearPagingModel();

  PagingModel getPagingModel();

  interface PagingModel
  {
    Object getQueryDescriptor();
  }
}
