/*
 * Calls updatePower on each field in list order on every run, timing the whole pass under one
 * tracker label.
 */
package scheduledTasks;

import lanberio.shieldprotect.Field;
import lanberio.utilities.PerformanceTracker;

public class PowerTask implements Runnable {

	@Override
	public void run() {
		PerformanceTracker.startTimer("TASK powerTask");
		for(int n =0;n<Field.allFields.size();n++){
			Field.allFields.get(n).updatePower();
		}
		PerformanceTracker.endTimer("TASK powerTask");
	}

}
