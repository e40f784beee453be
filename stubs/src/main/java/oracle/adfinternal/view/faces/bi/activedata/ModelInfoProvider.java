// Stand-in for the host framework: metadata of a chart's layers, for its encoder.
package oracle.adfinternal.view.faces.bi.activedata;

public interface ModelInfoProvider
{
  String getAttribute(String layer, String metadataType);
}
