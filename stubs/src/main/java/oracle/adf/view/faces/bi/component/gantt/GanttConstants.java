// Stand-in for the host framework: the gantt component's constants.
package oracle.adf.view.faces.bi.component.gantt;

public interface GanttConstants
{
}
