/*
 * Receives notice when a workbench run starts and when it stops.
 */
package de.symelio.txtlt.ui.main;

public interface WorkbenchExecutionListener {

	void started(WorkbenchExecution exec);

	void stopped(WorkbenchExecution exec);

}
