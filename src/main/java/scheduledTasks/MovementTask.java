/*
 * Each run rebuilds every field's visible border blocks from scratch. Part one sets all previous
 * enemyPlayerBlockers to air and empties the list, then processes water blockers. Part two goes
 * through each online player, updates the movement trackers, and applies the kick-out. For every
 * powered field in the player's world whose shell is near, it queues replaceable shell blocks: a
 * patch for players who may not pass, or for anyone when only a border is shown, and a hollow ring
 * for members. Part three queues the whole shell of fully shown fields. Part four applies the
 * queued changes unless Main.endbuilds is set.
 */
package scheduledTasks;

import handlers.CompatabilityHandler;
import handlers.MaterialBlockHandler;
import handlers.PermissionsHandler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.entity.Player;

import lanberio.shieldprotect.Field;
import lanberio.shieldprotect.Main;
import lanberio.utilities.PerformanceTracker;
import lanberio.utilities.PlayerMovementKicker;
import lanberio.utilities.PlayerMovementTracker;
import lanberio.utilities.Settings;

public class MovementTask implements Runnable {

	private Main main;
	/**
	 * This value is both the distance from the shell at which players are processed and the
	 * half-width of the cube scanned around them.
	 */
	private static int enemyPlayerBlockerRadius = 20;

	public MovementTask(Main main){
		this.main = main;
	}

	@Override
	public void run() {
		PerformanceTracker.startTimer("TASK movementTask");
		processMoveRequests();
		PerformanceTracker.endTimer("TASK movementTask");
	}

	public void processMoveRequests() {

		//Clearing old blockers and water checking
		PerformanceTracker.startTimer("processMoveRequests");
		PerformanceTracker.startTimer("processMoveRequests Part1");

		for(int sc=0;sc<Field.allFields.size();sc++){
			if(Field.allFields.get(sc)!=null) {
				// Sets the first blocker to air and removes it, repeating until the list is empty.
				while(Field.allFields.get(sc).enemyPlayerBlockers.size()!=0) {
					CompatabilityHandler.setMaterial(Field.allFields.get(sc).enemyPlayerBlockers.get(0).getLocation().getBlock(), MaterialBlockHandler.Material.AIR);
					Field.allFields.get(sc).enemyPlayerBlockers.remove(Field.allFields.get(sc).enemyPlayerBlockers.get(0));
				}
			}else {
				main.getServer().getLogger().warning("ProcessMoveRequests, Null Pointer Occured");
			}

			processWater(sc);

		}

		PerformanceTracker.endTimer("processMoveRequests Part1");

		//Player testing
		PerformanceTracker.startTimer("processMoveRequests Part2");

		PerformanceTracker.startTimer("processMoveRequests Part2.1");
		//Getting all online players
		List<Player> Players = (List) CompatabilityHandler.getPlayers();

		PerformanceTracker.endTimer("processMoveRequests Part2.1");

		//Checks each field to see if the players are inside
		Boolean showBorderForPlayer = false;
		Boolean isMember = false;
		for(int p=0;p<Players.size();p++){
			Player plr = Players.get(p);
			PlayerMovementTracker.updateLastLocations(plr,Field.allFields);
			PlayerMovementKicker.updateLastLocations(plr,Field.allFields);

			//Kick player out if they don't have access
			PlayerMovementKicker.kickOutOfFieldsTheyreNotSupposedToBeInside(plr,Field.allFields);
			// The player position is snapped to whole-block coordinates so the offsets below land
			// on block positions.
			Location playerLoc = plr.getLocation().getBlock().getLocation();

			//Field checking
			double distanceToPlayer = 0;
			for(int sc=0;sc<Field.allFields.size();sc++){

				// The field must be in the same world object as the player and powered.
				if(Field.allFields.get(sc).getWorld() == plr.getWorld() && Field.allFields.get(sc).isPowered()){

					distanceToPlayer=Field.allFields.get(sc).pos.distance(playerLoc); 

					//Adds blocks around the player to the "enemyPlayerBlockers" array to be removed later if the player doesn't have permission to be in this field and this close
					PerformanceTracker.startTimer("processMoveRequests Part2.2");
					// This compares distance to the shell, not to the centre. With radius 15, a
					// player 30 away gives 15, which is under the default 20, so the player is
					// processed. Players inside the field give a negative value and always pass.
					if(distanceToPlayer-Field.allFields.get(sc).radius < enemyPlayerBlockerRadius){

						//Check permissions
						PerformanceTracker.startTimer("processMoveRequests Part2.2.1");
						showBorderForPlayer = false;
						isMember = false;

						// A border-only field is shown to everyone, members included. Otherwise
						// only players who cannot pass through see it, and the rest count as
						// members.
						if (Field.allFields.get(sc).getShowField() && !Field.allFields.get(sc).showFull) {
							showBorderForPlayer = true;
						} else if (!PermissionsHandler.canPassThroughField(plr, Field.allFields.get(sc))) {
							showBorderForPlayer = true;
						}else{
							isMember = true;
						}

						PerformanceTracker.endTimer("processMoveRequests Part2.2.1");

						//Show the field border around players who may not pass through
						PerformanceTracker.startTimer("processMoveRequests Part2.2.2");

						if (showBorderForPlayer  && !Field.allFields.get(sc).allowOutsiderPassthrough) {
							// Scans offsets -r to r-1 on each axis, with r = 20 giving 64,000
							// cells per player per nearby field. It keeps replaceable cells inside
							// the field, more than radius-2 from the centre, and within r of the
							// player.
							for(int xp=0; xp <enemyPlayerBlockerRadius*2;xp++){
								for(int yp=0; yp <enemyPlayerBlockerRadius*2;yp++){
									for(int zp=0; zp <enemyPlayerBlockerRadius*2;zp++){	
										Location aloc=new Location(playerLoc.getWorld(),playerLoc.getX()-enemyPlayerBlockerRadius+xp,playerLoc.getY()-enemyPlayerBlockerRadius+yp,playerLoc.getZ()-enemyPlayerBlockerRadius+zp);
										if(Field.allFields.get(sc).protectedByField(aloc)&&aloc.distance(Field.allFields.get(sc).pos)>Field.allFields.get(sc).radius-2&&aloc.distance(playerLoc)<enemyPlayerBlockerRadius&&MaterialBlockHandler.materialIsReplaceable(aloc.getBlock())){
											Field.allFields.get(sc).enemyPlayerBlockers.add(aloc.getBlock());
										}
									}
								}
							}
						}


						PerformanceTracker.endTimer("processMoveRequests Part2.2.2");

						//Surround members with a ring of field blocks
						PerformanceTracker.startTimer("processMoveRequests Part2.2.3");

						// Members get a ring between MEMBER_SURROUND_RADIUS_MIN and MAX. The same
						// cube is scanned, so a MAX above enemyPlayerBlockerRadius is clipped by
						// the cube's extent.
						if (isMember && !showBorderForPlayer) {
							for(int xp=0; xp <enemyPlayerBlockerRadius*2;xp++){
								for(int yp=0; yp <enemyPlayerBlockerRadius*2;yp++){
									for(int zp=0; zp <enemyPlayerBlockerRadius*2;zp++){	
										Location aloc=new Location(playerLoc.getWorld(),playerLoc.getX()-enemyPlayerBlockerRadius+xp,playerLoc.getY()-enemyPlayerBlockerRadius+yp,playerLoc.getZ()-enemyPlayerBlockerRadius+zp);
										if(Field.allFields.get(sc).protectedByField(aloc)&&aloc.distance(Field.allFields.get(sc).pos)>Field.allFields.get(sc).radius-2&&aloc.distance(playerLoc)<Settings.MEMBER_SURROUND_RADIUS_MAX&&aloc.distance(playerLoc)>Settings.MEMBER_SURROUND_RADIUS_MIN&&MaterialBlockHandler.materialIsReplaceable(aloc.getBlock())){
											Field.allFields.get(sc).enemyPlayerBlockers.add(aloc.getBlock());
										}
									}
								}
							}

						}

						PerformanceTracker.endTimer("processMoveRequests Part2.2.3");

					}
					PerformanceTracker.endTimer("processMoveRequests Part2.2");

				}
			}
		}


		PerformanceTracker.endTimer("processMoveRequests Part2");


		//Fill the whole shell of fields that are shown in full
		PerformanceTracker.startTimer("processMoveRequests Part3");
		// A single Location is reused and its coordinates reset for every cell, while getBlock
		// supplies the stored Block.
		Location loc=new Location(null, 0, 0, 0);
		for (Field field : Field.allFields){
			if(field.getShowField() && field.showFull){

				loc.setWorld(field.getWorld());
				// Covers offsets from -radius-1 to radius on each axis. For radius 10 that is -11
				// through 10.
				for(int xp=-field.radius-1;xp<field.radius+1;xp++){
					for(int yp=-field.radius-1;yp<field.radius+1;yp++){
						for(int zp=-field.radius-1;zp<field.radius+1;zp++){
							loc.setX(field.getX()+xp);
							loc.setY(field.getY()+yp);
							loc.setZ(field.getZ()+zp);

							if(field.protectedByField(loc)&&loc.distance(field.pos)>field.radius-2&&MaterialBlockHandler.materialIsReplaceable(loc.getBlock())){ 
								field.enemyPlayerBlockers.add(loc.getBlock());
							}
						}	
					}	
				}	
			}
		}	
		PerformanceTracker.endTimer("processMoveRequests Part3");

		//Block work
		PerformanceTracker.startTimer("processMoveRequests Part4");

		// Block updates are skipped while Main.endbuilds is set, and FieldSavingTask clears it
		// after each save.
		if(!Main.endbuilds){
			for(int sc=0;sc<Field.allFields.size();sc++){
				Field.allFields.get(sc).updateBlockChanges();
			}	
		}

		PerformanceTracker.endTimer("processMoveRequests Part4");

		PerformanceTracker.endTimer("processMoveRequests");

		PerformanceTracker.displayStats();
	}	


	/**Clears and drops the water blockers whose block is no longer a liquid, or all of them if the field is unpowered.
	 * @param sc The Field index that needs to process water blocks
	 */
	private void processWater(int sc){
		
		PerformanceTracker.startTimer("liquidProcess");
		
		ArrayList<Integer> getRid=new ArrayList<Integer>();
		int blockType = 0;

		for(int w=0;w<Field.allFields.get(sc).waterBlockers.size();w++){
			blockType = Field.allFields.get(sc).waterBlockers.get(w)[0].getTypeId();
			if (blockType!=MaterialBlockHandler.Material.WATER.id && blockType!=MaterialBlockHandler.Material.STATIONARY_WATER.id && blockType!=MaterialBlockHandler.Material.LAVA.id && blockType!=MaterialBlockHandler.Material.STATIONARY_LAVA.id
					|| !Field.allFields.get(sc).isPowered()){
				// Marks a blocker when its first block is no longer water or lava, or when the
				// field is unpowered, in which case all are marked.
				getRid.add(w);
			}
		}

		// Indices are removed from the last collected downward. Since they were collected in
		// ascending order, each removal leaves the lower indices still pointing at the same
		// entries. Each removed blocker's second block is set to air first.
		while(getRid.size()!=0){
			Field.allFields.get(sc).waterBlockers.get(getRid.get(getRid.size()-1))[1].setTypeId(MaterialBlockHandler.Material.AIR.id);
			Field.allFields.get(sc).waterBlockers.remove(Field.allFields.get(sc).waterBlockers.get(getRid.get(getRid.size()-1)));
			getRid.remove(getRid.size()-1);
		}
		
		PerformanceTracker.endTimer("liquidProcess");
		
	}


	/**
	 * The field is static, so this affects every MovementTask. The scan cost grows with the cube
	 * of the value, as (2r)^3 cells.
	 */
	public static void setEnemyPlayerBlockerRadius(int cubeDistance) {
		enemyPlayerBlockerRadius = cubeDistance;
	}
	
	

}
