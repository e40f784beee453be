// Stand-in for the host framework: a model that gives the task of a row.
package oracle.adf.view.faces.bi.model;

public interface TaskIndex
{
  Task getTask();

  Task getTask(Object node);
}
