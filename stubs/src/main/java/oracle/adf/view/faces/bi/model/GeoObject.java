// Stand-in for the host framework: a map point, located by its coordinates, a location or an address to geocode.
package oracle.adf.view.faces.bi.model;

public interface GeoObject
{
}
