// Stand-in for the host framework: helpers of the chart bindings: value conversion and formatting, exception reports, collision indexes, client keys and page expressions.
package oracle.adfinternal.model.dvt.binding.transform;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;
import java.util.logging.Level;

import javax.el.ExpressionFactory;
import javax.el.StandardELContext;

import oracle.adf.model.binding.DCBindingContainer;
import oracle.adf.share.logging.ADFLogger;
import oracle.adfinternal.model.dvt.binding.common.KeyPathManagerProvider;
import oracle.adfinternal.model.dvt.binding.common.NoConversionBinding;
import oracle.adfinternal.model.dvt.binding.common.ThrowableLogger;
import oracle.adfinternal.model.dvt.util.transform.QDRLite;
import oracle.dss.util.Utility;
import oracle.jbo.AttributeDef;
import oracle.jbo.uicli.binding.JUCtrlHierBinding;
import oracle.jbo.uicli.binding.JUCtrlHierNodeBinding;

public class Utils
{
  public static Object convertToJavaValueIfNecessary(NoConversionBinding binding, Object value)
  {
    return binding.isConvertEnabled() ? Utility.getJavaValue(value) : value;
  }

  public static void reportException(ThrowableLogger logger, Throwable t, ADFLogger adfLogger)
  {
    adfLogger.log(Level.WARNING, String.valueOf(t), t);
    if (logger != null)
      logger.logThrowable(t);
  }

  /** Takes the lowest index not yet taken by rows with the same QDR. */
  public static Integer getCollisionIndex(HashMap<QDRLite, TreeSet<Integer>> collisionMap, QDRLite qdr)
  {
    TreeSet<Integer> taken = collisionMap.get(qdr);
    taken = taken == null ? new TreeSet<Integer>() : new TreeSet<Integer>(taken);
    int index = 0;
    while (taken.contains(index))
      index++;
    taken.add(index);
    try
    {
      collisionMap.put((QDRLite)qdr.clone(), taken);
    }
    catch (CloneNotSupportedException e)
    {
      throw new IllegalStateException(e);
    }
    return index;
  }

  /** Frees an index taken by getCollisionIndex. */
  public static void removeCollisionIndex(HashMap<QDRLite, TreeSet<Integer>> collisionMap, QDRLite qdr, Integer index)
  {
    TreeSet<Integer> taken = collisionMap.get(qdr);
    if (taken == null)
      return;
    taken = new TreeSet<Integer>(taken);
    taken.remove(index);
    if (taken.isEmpty())
      collisionMap.remove(qdr);
    else
      collisionMap.put(qdr, taken);
  }

  /** Numbers and dates in the locale's format, or null for other values; raw gives the value's own text. */
  public static String getFormattedJavaValue(Object value, AttributeDef def, Locale locale, boolean raw)
  {
    if (value == null)
      return null;
    if (raw)
      return value.toString();
    if (value instanceof Number)
      return NumberFormat.getNumberInstance(locale).format(value);
    if (value instanceof Date)
      return DateFormat.getDateInstance(DateFormat.MEDIUM, locale).format(value);
    return null;
  }

  /** The node of a client key; a non-negative index is tried first as the position among the top-level rows. */
  public static JUCtrlHierNodeBinding getNode(String clientKey, KeyPathManagerProvider binding, int index)
  {
    List keyPath = binding.getKeyPathManager().getKeyPath(clientKey);
    if (keyPath == null)
      return null;
    JUCtrlHierBinding hier = (JUCtrlHierBinding)binding;
    List rows = hier.getRootNodeBinding().getChildren();
    if (index >= 0 && index < rows.size() &&
        keyPath.equals(((JUCtrlHierNodeBinding)rows.get(index)).getKeyPath()))
      return (JUCtrlHierNodeBinding)rows.get(index);
    return hier.findNodeByKeyPath(keyPath);
  }

  public static boolean isElExpr(String s)
  {
    return s != null && s.matches("(?s).*#\\{.*}.*");
  }

  /** Evaluates a #{...} expression in which "bindings" names the binding container. */
  public static Object evaluateExpression(DCBindingContainer bindingContainer, String expr)
  {
    ExpressionFactory factory = ExpressionFactory.newInstance();
    StandardELContext context = new StandardELContext(factory);
    context.getVariableMapper().setVariable("bindings",
      factory.createValueExpression(bindingContainer, DCBindingContainer.class));
    return factory.createValueExpression(context, expr, Object.class).getValue(context);
  }
}
