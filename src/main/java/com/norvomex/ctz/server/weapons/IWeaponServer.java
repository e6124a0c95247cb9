package com.norvomex.ctz.server.weapons;

import com.norvomex.ctz.objects.weapons.IWeaponCore;
import com.norvomex.ctz.server.objects.UnitServer;

import java.util.List;
import java.util.Map;

/**
 * This is the server side of a weapon. It applies damage and scoring, and draws effects, on top of
 * the shared core checks.
 */
public interface IWeaponServer extends IWeaponCore {
	/**
	 * Applies the effect of the particular {@link IWeaponServer} to the target.
	 * @param shooter that used the Weapon.
	 * @param targets who was hit by a Weapon added by the shooter.
	 * @param shotDamageMultipliers a map from {@link UnitServer} to how much their health would be
	 *                              affected.
	 */
	void applyEffect(UnitServer shooter, List<UnitServer> targets,
	                 Map<UnitServer, Integer> shotDamageMultipliers);

	/**
	 * Renders the effect of the particular {@link IWeaponServer} to the target.
	 * @param shooter that used the Weapon.
	 * @param target who was hit by a Weapon.
	 */
	void renderEffect(UnitServer shooter, UnitServer target);

	/**
	 * @return true iff can only be used once per Game.
	 */
	boolean isSingleUse();
}
