// Stand-in for the host framework: the cursor over the rows that a transform reads.
package oracle.adf.model.dvt.util.transform;

public interface RowIterator
{
}
