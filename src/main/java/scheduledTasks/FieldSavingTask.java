/*
 * Writes all fields to a data file and saves homes, at most once every saveFrequency minutes
 * however often run is scheduled. saveFields is static and uses the Main stored by the
 * constructor, so an instance must be created before it is called.
 */
package scheduledTasks;

import handlers.HomeHandler;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;

import lanberio.shieldprotect.Field;
import lanberio.shieldprotect.Main;
import lanberio.shieldprotect.Text;
import lanberio.utilities.PerformanceTracker;

public class FieldSavingTask implements Runnable {

	public static int saveFrequency = 5;
	public static boolean printSaveMessageToConsole = true;
	private Calendar lastSave = Calendar.getInstance();
	
	private static Main main;
	
	

	public FieldSavingTask(Main main) {
		FieldSavingTask.main = main;
	}

	@Override
	public void run() {
		PerformanceTracker.startTimer("TASK fieldSaver");
		// Elapsed seconds are compared with minutes times 60, so with saveFrequency 5 a save
		// happens only after more than 300 s. lastSave starts at construction, so the first save
		// waits a full interval.
		if(Calendar.getInstance().getTimeInMillis()/1000.0-lastSave.getTimeInMillis()/1000.0>60.0*saveFrequency){
			saveFields();
			HomeHandler.save();
			lastSave = Calendar.getInstance();
			if(printSaveMessageToConsole){
				main.getServer().getConsoleSender().sendMessage(Main.prefix+Text.insertVariable(Text.Line.SAVEING_FIELDS,saveFrequency));
			}
			
			// Clearing Main.endbuilds lets MovementTask and EntityBlockingTask apply block changes
			// again.
			Main.endbuilds = false;
		}
		PerformanceTracker.endTimer("TASK fieldSaver");

	}

	/**
	 * Saves all the fields currently in Field.allFields to the file
	 */
	public static void saveFields(){
		main.fieldClean();

		File pathfile = new File("plugins/ProtectionFields/ProtectionFields_Fieldlist.dat");
		// Creates the folder and an empty file on first save. A failure here is printed, and the
		// write below is still attempted.
		if(!pathfile.exists()){
			try {
				new File("plugins/ProtectionFields").mkdirs();
				pathfile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		try {
			String data="";
			BufferedWriter writer = new BufferedWriter(new FileWriter("plugins/ProtectionFields/ProtectionFields_Fieldlist.dat"));
			for(int counter=0;counter<Field.allFields.size();counter++){
				// Each field's toString is followed by '!', and the combined text replaces the
				// file's previous contents in a single write. I/O errors are printed, not
				// rethrown.
				data+=Field.allFields.get(counter).toString()+"!";
			}
			writer.write(data);
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		Main.endbuilds = false;
	}


}
