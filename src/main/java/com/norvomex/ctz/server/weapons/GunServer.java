/*
 * Server-side gun weapon built on a shared GunCore: shot checks, affected-unit search, range, type
 * and damage are all passed straight to the core. The server's own work is in applyEffect. For
 * each target it works out the damage, scores a hit for the shooter's team, logs the hit, draws
 * effects and damages the unit. A kill is scored when that damage brings the unit's health to zero
 * or below. The gun is never single use.
 */
package com.norvomex.ctz.server.weapons;

import com.norvomex.ctz.objects.enums.ShotResult;
import com.norvomex.ctz.objects.enums.Team;
import com.norvomex.ctz.objects.enums.WeaponType;
import com.norvomex.ctz.objects.interfaces.IUnit;
import com.norvomex.ctz.objects.interfaces.IWorld;
import com.norvomex.ctz.objects.weapons.GunCore;
import com.norvomex.ctz.server.Configuration;
import com.norvomex.ctz.server.CyberTeamZero;
import com.norvomex.ctz.server.objects.UnitServer;
import com.norvomex.ctz.server.scoring.CTZScoreEvent;
import com.norvomex.ctz.server.scoring.CTZScoreEventType;
import com.norvomex.ctz.server.views.awt.effects.BeamEffect;
import com.norvomex.ctz.server.views.awt.effects.ExplosionEffect;
import com.norvomex.game.SidedServerModel;
import com.norvomex.game.engine.Point;
import com.norvomex.logging.Log;

import java.util.List;
import java.util.Map;

public class GunServer extends SidedServerModel<GunCore> implements IWeaponServer {
	/* Constructor */

	public GunServer(GunCore gunCore) {
		super(gunCore);
	}

	@Override
	public boolean isSingleUse() {
		return false;
	}

	@Override
	public void renderEffect(UnitServer shooter, UnitServer target) {
		// Only render the effects if loading the GUI or recording the game.
		if (!Configuration.RENDER_GUI && !Configuration.RECORD_GAME) {
			return;
		}

		// Rotate the actual shooter.
		shooter.rotateTowards(target.getPosition());

		// Produce the effect.
		CyberTeamZero.spawnEffect(new BeamEffect(shooter.getTeam(), shooter.getPosition(),
				target.getPosition()));

		// Hit effect.
		CyberTeamZero.spawnEffect(new ExplosionEffect(shooter.getTeam() == Team.AMBER ?
				ExplosionEffect.ExplosionType.AMBER_HIT :
				ExplosionEffect.ExplosionType.BLUE_HIT, target.getPosition()));
	}

	@Override
	public void applyEffect(UnitServer shooter, List<UnitServer> targets,
	                        Map<UnitServer, Integer> shotDamageMultipliers) {
		// A null shooter is rejected before any target is scored or damaged.
		if (shooter == null) {
			throw new NullPointerException();
		}

		for (UnitServer target : targets) {
			// Targets missing from the map take the base damage; for example, core damage 10 with
			// multiplier 3 gives 30.
			int multiplier = shotDamageMultipliers.containsKey(target) ?
					shotDamageMultipliers.get(target) : 1;
			int damage = (int) Math.ceil(core.getDamage() * multiplier);

			// The hit is scored before the health check, so hitting a unit already at zero health
			// still scores.
			CyberTeamZero.score(shooter.getTeam(), new CTZScoreEvent(
					CTZScoreEventType.ENEMY_UNIT_HIT, damage));

			Log.logOut("%s.%s hits %s.%s for %d * %d = %d damage",
					shooter.getTeam(), shooter.getCallSign(),
					target.getTeam(), target.getCallSign(),
					core.getDamage(), multiplier, damage);

			renderEffect(shooter, target);

			// Damage the UnitServer.
			target.addLastShooter(shooter.getCallSign());
			// Only the hit that drops health from above zero to zero or below scores the kill and
			// spawns fire.
			if (target.getHealth() > 0) {
				target.damage(damage);
				if (target.getHealth() <= 0) {
					CyberTeamZero.score(shooter.getTeam(), new
							CTZScoreEvent(CTZScoreEventType.ENEMY_UNIT_KILLED));

					// Fire Effect.
					CyberTeamZero.spawnEffect(new ExplosionEffect(ExplosionEffect.ExplosionType.FIRE,
							target.getPosition()));
				}
			}
		}
	}

	@Override
	public ShotResult checkShot(IUnit shooter, IUnit target, IUnit[] enemies, IWorld world) {
		return core.checkShot(shooter, target, enemies, world);
	}

	@Override
	public ShotResult checkShot(IUnit shooter, Point target, IWorld world) {
		return core.checkShot(shooter, target, world);
	}

	@Override
	public <T extends IUnit> List<T> findUnitsAffected(IUnit shooter, Point shotLandingPoint, T[] enemies, IWorld world) {
		return core.findUnitsAffected(shooter, shotLandingPoint, enemies, world);
	}

	@Override
	public WeaponType getWeaponType() {
		return core.getWeaponType();
	}

	@Override
	public int getRange() {
		return core.getRange();
	}

	public int getDamage() {
		return core.getDamage();
	}
}
