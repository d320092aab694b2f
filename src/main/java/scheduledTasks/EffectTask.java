/*
 * Calls effects on each field in list order on every run, timing the whole pass under one tracker
 * label.
 */
package scheduledTasks;

import lanberio.shieldprotect.Field;
import lanberio.utilities.PerformanceTracker;

public class EffectTask implements Runnable {
	


	@Override
	public void run() {
		PerformanceTracker.startTimer("TASK effectTask");
		for(int n = 0; n < Field.allFields.size(); n++){
			Field.allFields.get(n).effects();
		}
		PerformanceTracker.endTimer("TASK effectTask");
	}

}
