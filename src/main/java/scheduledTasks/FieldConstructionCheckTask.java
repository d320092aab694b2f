package scheduledTasks;

import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

import lanberio.shieldprotect.Field;
import lanberio.shieldprotect.Main;
import lanberio.shieldprotect.Text;

public class FieldConstructionCheckTask implements Runnable {

	private Main main;
	
	
	public FieldConstructionCheckTask(Main main) {
		this.main = main;
	}


	@Override
	public void run() {
		checkBuild();
	}
	
	/**
	 * Looks through the allFields array in the Field class and calls the BuiltCorrectly method in that class. If the method returns false it notifies the online players of that field and removes it.
	 */
	public void checkBuild(){
		
		// Fields that fail BuiltCorrectly are announced to their online players and removed. The
		// other fields are checked for droppers or hoppers.
		for(int fieldId=0;fieldId<Field.allFields.size();fieldId++){
			if(!Field.allFields.get(fieldId).BuiltCorrectly(null, 0, null)){
				List<String> players = Field.allFields.get(fieldId).playersAllowedInside;
				
				// The first name in playersAllowedInside gets the own-field message. Later players
				// get the friend message naming the first player. Offline players, where getPlayer
				// returns null, are skipped.
				for(int i=0;i<players.size();i++) {
					Player currentPlayer = main.getServer().getPlayer(players.get(i));
					if(currentPlayer != null) {
						currentPlayer.sendMessage(Main.prefix+ (
								i==0 ? 
										Text.Line.YOUR_FIELD_BROKE : 
											Text.insertVariable(Text.insertColour(Text.Line.FRIENDS_FIELD_BROKE,ChatColor.GRAY), players.get(0))
								));
					}
				}

				// The messages go out first because they read the list from this field.
				main.removeField(fieldId);
			}else{
				//Check for hoppers
				Field.allFields.get(fieldId).checkForDropperOrHopper();
			}
		}		
	}

	
}
