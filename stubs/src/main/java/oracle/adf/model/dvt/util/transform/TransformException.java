// Stand-in for the host framework: a failure to transform rows into a chart's data.
package oracle.adf.model.dvt.util.transform;

public class TransformException extends Exception
{
  public TransformException(String message)
  {
    super(message);
  }

  private static final long serialVersionUID = 1L;
}
