/*
 * Server-side wrapper over a ControlPointCore that recomputes ownership on each updateState call
 * from the living units nearby and reports score events. The current owner is paid for holding
 * first. Then the Amber and Blue unit counts within one tile are compared, and the point is
 * captured if neutral or neutralized if held by the other team. Ownership moves only one step per
 * call, so taking an enemy point needs two calls.
 */
package com.norvomex.ctz.server.objects;

import com.norvomex.ctz.objects.cores.ControlPointCore;
import com.norvomex.ctz.objects.enums.Team;
import com.norvomex.ctz.objects.interfaces.IControlPoint;
import com.norvomex.ctz.server.CyberTeamZero;
import com.norvomex.ctz.server.scoring.CTZScoreEvent;
import com.norvomex.ctz.server.scoring.CTZScoreEventType;
import com.norvomex.ctz.utils.PointUtils;
import com.norvomex.game.SidedServerModel;
import com.norvomex.game.engine.Point;
import com.norvomex.logging.Log;

import java.util.HashMap;
import java.util.Map;

public class ControlPointServer extends SidedServerModel<ControlPointCore> implements IControlPoint {

	WorldServer world;
	UnitServer[] units;

	public ControlPointServer(ControlPointCore controlPointCore, WorldServer world, UnitServer[] units) {
		super(controlPointCore);
		this.world = world;
		this.units = units;
	}

	public void updateState() {
		// The hold score is paid before ownership is recomputed, so a team that loses the point in
		// this call still earns it.
		if (core.controllingTeam != Team.NONE) {
			CyberTeamZero.score(core.controllingTeam,
					new CTZScoreEvent(CTZScoreEventType.CONTROL_POINT_HOLD));
		}

		Team domTeam = getDominantTeam();

		if (domTeam != Team.NONE) { // if no team dominates, nothing changes
			String entityType = isMainframe() ? "Mainframe" : "Control Point";

			if (core.controllingTeam == Team.NONE) { // CP is neutral

				CyberTeamZero.score(domTeam,
						new CTZScoreEvent(CTZScoreEventType.CONTROL_POINT_CAPTURE));

				core.controllingTeam = domTeam; // dominate the CP
				Log.logOut("%s %s captured by %s", entityType, core.name, domTeam);
			} else if (core.controllingTeam != domTeam) {

				CyberTeamZero.score(domTeam, new CTZScoreEvent(CTZScoreEventType.CONTROL_POINT_NEUTRALIZE));
				CyberTeamZero.score(core.controllingTeam, new CTZScoreEvent(CTZScoreEventType.CONTROL_POINT_LOSS));

				// The point goes to NONE rather than domTeam, so the winning team captures it only
				// on a later call.
				core.controllingTeam = Team.NONE; // neutralize
				Log.logOut("%s %s neutralized by %s", entityType, core.name, domTeam);
			}
		}
	}

	private Team getDominantTeam() {

		// Every team starts at 0 so that the increment below never reads a null count.
		Map<Team, Integer> teamToNumCaptorsMap = new HashMap<Team, Integer>();

		for (Team team : Team.values()) {
			teamToNumCaptorsMap.put(team, 0);
		}

		// A Chebyshev distance of at most 1 covers the point's tile and its eight neighbours;
		// units at zero health are not counted.
		for (UnitServer unit : units) {
			if (unit.getHealth() > 0
					&& PointUtils.chebyshevDistance(unit.getPosition(), core.getPosition()) <= 1) {

				teamToNumCaptorsMap.put(unit.getTeam(), teamToNumCaptorsMap.get(unit.getTeam()) + 1);
			}
		}

		// A tie such as 2 Amber against 2 Blue, or no units at all, leaves the point unchanged.
		if (teamToNumCaptorsMap.get(Team.AMBER) == teamToNumCaptorsMap.get(Team.BLUE)) {
			return Team.NONE;
		}

		// Only the Amber and Blue counts are compared; units of any other team have no effect.
		return teamToNumCaptorsMap.get(Team.AMBER) > teamToNumCaptorsMap.get(Team.BLUE) ?
				Team.AMBER : Team.BLUE;
	}

	@Override
	public Point getPosition() {
		return core.getPosition();
	}

	@Override
	public String getName() {
		return core.name;
	}

	@Override
	public Team getControllingTeam() {
		return core.controllingTeam;
	}

	@Override
	public boolean isMainframe() {
		return core.isMainframe;
	}
}
