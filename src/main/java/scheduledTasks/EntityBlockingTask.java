/*
 * Each run pushes non-player, non-creature entities back off the shell of every powered field and
 * fills the space around them with short-lived blocker blocks. For each field it first clears
 * blockers older than 500 ms by setting them to air. It then scans nearby entities, reflects the
 * velocity of those reaching the shell, and records timestamped replaceable blocks around them in
 * entityBlockers. The per-field lists entitiesToPushOut and entitiesToExclude hold entities
 * already handled. Each entity is dealt with once until it dies or moves beyond the reflection
 * radius, when the pruning loops at the end remove it.
 */
package scheduledTasks;

import handlers.CompatabilityHandler;
import handlers.MaterialBlockHandler;

import java.util.Collection;
import java.util.Iterator;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.Creature;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

import lanberio.shieldprotect.Field;
import lanberio.shieldprotect.Main;
import lanberio.utilities.Pair;
import lanberio.utilities.PerformanceTracker;

public class EntityBlockingTask implements Runnable {

	@Override
	public void run() {
		PerformanceTracker.startTimer("TASK entityBlockTask");
		
		// One timestamp serves the whole run, both to expire old blockers and to stamp new ones,
		// so blockers added in the same run expire together.
		Long now = System.currentTimeMillis();
		
		for(Field field: Field.allFields){
			
			Iterator<Pair<Block,Long>> iterator = field.entityBlockers.iterator();
			while(iterator.hasNext()){
				Pair<Block,Long> blocker = iterator.next();
				
				// For example, a blocker stamped 600 ms before now is past the 500 ms window and
				// is cleared, while one stamped 400 ms before is kept.
				if((blocker.getB()) < now - 500){
					CompatabilityHandler.setMaterial(blocker.getA().getLocation().getBlock(), MaterialBlockHandler.Material.AIR);
					iterator.remove();
				}
			}
			
			if(field.isPowered()){
				
				Location fieldLocation = field.pos;
				
				double protectionRadius = 3.0;
				// Entities are considered up to 3 blocks beyond the field radius, so for radius 10
				// the cutoff is 13.
				double reflectionRadius = field.radius+protectionRadius;
				
				Collection<Entity> entities = field.getWorld().getNearbyEntities(fieldLocation, reflectionRadius, reflectionRadius, reflectionRadius);
				for(Entity entity: entities){
					
					if(!field.entitiesToPushOut.contains(entity) && !field.entitiesToExclude.contains(entity) ){

						// getNearbyEntities searches a box, and this distance check narrows it to
						// a sphere.
						if(entity.getLocation().distance(fieldLocation) < reflectionRadius ){//This entity is close enough to this field

							Location entityPosition = entity.getLocation().clone();
							Vector entityVelocity = entity.getVelocity().clone();

							// Players pass this check without being reflected or excluded.
							if(!(entity instanceof Player)){
								
								if(entity instanceof Creature){
									
									field.entitiesToExclude.add(entity);
									continue;
								}
								
								// Entities already deep inside are excluded and left alone, for
								// radius 10 that means closer than 8 to the centre.
								if(entity.getLocation().distance(fieldLocation) < field.radius-2){
									field.entitiesToExclude.add(entity);
									continue;
								}
								
								field.entitiesToPushOut.add(entity);
								
								// The normal points from the entity toward the centre, and v -
								// 2(v·n)n mirrors the velocity. For example, n=(1,0,0) and
								// v=(0.5,0,0) give v·n=0.5 and a reflection of (-0.5,0,0), which
								// heads away from the field. The result is then capped at length
								// 1.
								Vector normal = new Vector(field.getX() - entityPosition.getX(), field.getY()- entityPosition.getY(), field.getZ() - entityPosition.getZ()).normalize();
								Vector reflection = entityVelocity.clone().subtract(normal.multiply(2*(entityVelocity.dot(normal))));

								if(reflection.length() > 1){
									reflection = reflection.normalize();
								}
								
								entity.setVelocity(reflection);

								// Scans a cube with offsets -6 to +5 on each axis around the
								// entity, rounded to whole blocks. It keeps cells within 6 of the
								// entity, inside the field, more than radius-2 from the centre,
								// and replaceable.
								double radius = protectionRadius+3;

								for(double xp=0; xp <radius*2;xp++){
									for(double yp=0; yp <radius*2;yp++){
										for(double zp=0; zp <radius*2;zp++){		

											Location aloc = new Location(entityPosition.getWorld(), Math.round(entityPosition.getX()-radius+xp), Math.round(entityPosition.getY()-radius+yp), Math.round(entityPosition.getZ()-radius+zp));

											if(field.protectedByField(aloc) && aloc.distance(field.pos) > field.radius-2 && aloc.distance(entityPosition) < radius && MaterialBlockHandler.materialIsReplaceable(aloc.getBlock())){

												// The duplicate check keeps the first timestamp, so
												// a block found again still expires 500 ms after it
												// was first added.
												Boolean contained = false;
												for(Pair<Block,Long> currentBlocker: field.entityBlockers){
													if(currentBlocker.getA().equals(aloc.getBlock())){
														contained = true;
													}
												}
												if(contained == false){
													field.entityBlockers.add(new Pair<Block, Long>(aloc.getBlock(), now));
												}

											}

										}
									}
								}
							}
							
						}
					}

				}
				
				// Every blocker, old or new, is passed to assignFieldBlock on each run unless
				// Main.endbuilds is set.
				for(int i = 0; i < field.entityBlockers.size();i++){
					if(!Main.endbuilds){
						field.assignFieldBlock(field.entityBlockers.get(i).getA().getLocation().getBlock());
					}
				} 
				
				// Dropping an entity from this list lets it be reflected again if it re-enters.
				Iterator<Entity> iter = field.entitiesToPushOut.iterator();
				
				while(iter.hasNext()){
					
					Entity wasInsideEntity = iter.next();

					if(wasInsideEntity == null || wasInsideEntity.isDead()){
						iter.remove();
					}else{
						if(wasInsideEntity.getLocation().distance(fieldLocation) >= reflectionRadius ){
							iter.remove();
						}
					}
					
				}
				
				Iterator<Entity> excludeIter = field.entitiesToExclude.iterator();
				
				while(excludeIter.hasNext()){
					
					Entity wasInsideEntity = excludeIter.next();

					if(wasInsideEntity == null || wasInsideEntity.isDead()){
						excludeIter.remove();
					}else{
						if(wasInsideEntity.getLocation().distance(fieldLocation) >= reflectionRadius ){
							excludeIter.remove();
						}
					}
					
				}

			}	
		}
		PerformanceTracker.endTimer("TASK entityBlockTask");
	}
}
