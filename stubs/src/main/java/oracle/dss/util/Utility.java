// Stand-in for the host framework: conversion of database values to plain Java values.
package oracle.dss.util;

import java.math.BigDecimal;
import java.util.Date;

public class Utility
{
  /** SQL dates and times become java.util.Date, decimals become Double; other values stay. */
  public static Object getJavaValue(Object o)
  {
    if (o instanceof Date && o.getClass() != Date.class)
      return new Date(((Date)o).getTime());
    if (o instanceof BigDecimal)
      return ((BigDecimal)o).doubleValue();
    return o;
  }
}
