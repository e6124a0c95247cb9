/*
 * Resolves one turn of simultaneous unit movement. Live units get a future square, moves into
 * walls or contested squares are sent back to the unit's current square, and the remaining
 * positions are committed. processPhase must run the three steps in this order, because the
 * collision checks read and rewrite the map the first step builds, and the result codes they set
 * decide what commitMovement applies. A team's first visit to a square scores MAP_TILE_EXPLORED,
 * tracked in static sets that outlive any one phase instance.
 */
package com.norvomex.ctz.server.turnphases;

import com.norvomex.ctz.objects.enums.Direction;
import com.norvomex.ctz.objects.enums.MoveResult;
import com.norvomex.ctz.objects.enums.Team;
import com.norvomex.ctz.objects.enums.UnitAction;
import com.norvomex.ctz.server.CyberTeamZero;
import com.norvomex.ctz.server.objects.UnitServer;
import com.norvomex.ctz.server.objects.WorldServer;
import com.norvomex.ctz.server.scoring.CTZScoreEvent;
import com.norvomex.ctz.server.scoring.CTZScoreEventType;
import com.norvomex.game.engine.Point;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MovementTurnPhase extends TurnPhase {

    WorldServer world;
    /**
     * Static, so explored squares accumulate across every turn and instance while the class is
     * loaded, with one set per Team.
     */
    static Map<Team, Set<Point>> exploredPoints = new HashMap<>();
    
    static{
        for(Team team : Team.values()){
            exploredPoints.put(team, new HashSet<>());
        }
    }
    
    public MovementTurnPhase(WorldServer world, Map<Team, UnitServer[]> playerTeamToUnitsMap) {
        super(playerTeamToUnitsMap);
        this.world = world;
    }

    @Override
    public void processPhase() {
        Map<UnitServer, Point> futurePositions = calculateFuturePositions();
        checkCollisionsAndSetBlockedMovementResults(futurePositions);
        commitMovement(futurePositions);
    }

    private Map<UnitServer, Point> calculateFuturePositions() {
        Map<UnitServer, Point> futurePositions = new HashMap<>();
        for (UnitServer[] playerUnits : playerTeamToUnitsMap.values()) {
            for (UnitServer playerUnit : playerUnits) {
                Point currentPos = playerUnit.getPosition();
                // Dead units get no entry, so later steps never move, block or score them.
                if (playerUnit.getHealth() > 0) {
                    if (unitHasMoveAction(playerUnit)) {
                        if (validateActionTarget(playerUnit, world)) {
                            Point newPos = playerUnit.getNextActionTarget();
                            // Marked completed up front; the collision checks may downgrade this
                            // result.
                            playerUnit.setLastMoveResult(MoveResult.MOVE_COMPLETED);
                            futurePositions.put(playerUnit, newPos);
                        } else {
                            // An invalid target keeps the unit in place while its MOVE order stays
                            // set.
                            playerUnit.setLastMoveResult(MoveResult.MOVE_INVALID);
                            futurePositions.put(playerUnit, currentPos);
                        }
                    } else {
                        playerUnit.setLastMoveResult(MoveResult.NO_MOVE_ATTEMPTED);
                        futurePositions.put(playerUnit, currentPos);
                    }
                }
            }
        }
        return futurePositions;
    }

    private void checkCollisionsAndSetBlockedMovementResults(Map<UnitServer, Point> futurePositions) {
        Map<Point, UnitServer> futurePointToUnit = new HashMap<>();

        // Up to eight passes, each rebuilding the occupancy map. A cancelled move puts a unit back
        // on its square, which can block another mover, so a line of units may need several
        // passes. The loop stops early once a pass cancels nothing and ends after eight passes
        // regardless.
        for (int i = 0; i < 8; i++) {
            futurePointToUnit.clear();
            checkStaticCollisions(futurePositions, futurePointToUnit);
            if (!checkDynamicCollisions(futurePositions, futurePointToUnit)) {
                break;
            }
        }
    }

    private void checkStaticCollisions(Map<UnitServer, Point> futurePositions, Map<Point, UnitServer> futurePositionToUnit) {
        for (UnitServer unit : futurePositions.keySet()) {
            Point futurePoint = futurePositions.get(unit);
            // Units without a real move claim their future square, which is their current square,
            // before any mover is checked.
            if (!unitHasMoveAction(unit)) {
                futurePositionToUnit.put(futurePoint, unit);
            } else {
                // A wall between the current square and the target cancels the move, and the unit
                // claims its current square.
                if (!world.canMoveFromPointInDirection(unit.getPosition(), Direction.fromTo(unit.getPosition(), unit.getNextActionTarget()))) {
                    cancelUnitMovement(unit, futurePositions, MoveResult.BLOCKED_BY_WORLD);
                    futurePositionToUnit.put(unit.getPosition(), unit);
                }
            }
        }
    }

    private boolean checkDynamicCollisions(Map<UnitServer, Point> futurePositions, Map<Point, UnitServer> futurePointToUnit) {
        boolean moveCancelled = false;
        for (UnitServer unit : futurePositions.keySet()) {
            // Every unit whose action is MOVE is checked, including ones already cancelled, whose
            // future square is then their own.
            if (unit.getNextAction() == UnitAction.MOVE) {
                Point futurePosition = futurePositions.get(unit);
                // Whichever unit claimed the square first and the newcomer are both sent back. The
                // team of the claimant picks friendly or enemy as the reason.
                if (futurePointToUnit.containsKey(futurePosition)) {
                    UnitServer blockingUnit = futurePointToUnit.get(futurePosition);
                    MoveResult result = blockingUnit.getTeam() == unit.getTeam() ? MoveResult.BLOCKED_BY_FRIENDLY : MoveResult.BLOCKED_BY_ENEMY;
                    cancelUnitMovement(unit, futurePositions, result);
                    cancelUnitMovement(blockingUnit, futurePositions, result);
                    moveCancelled = true;
                } else {
                    futurePointToUnit.put(futurePosition, unit);
                }
            }
        }
        return moveCancelled;
    }

    private void commitMovement(Map<UnitServer, Point> futurePositions) {
        for (UnitServer unit : futurePositions.keySet()) {
            // For stationary units newPos is their own square, so standing still on a square the
            // team has not yet visited also scores.
            if (unit.getLastMoveResult() == MoveResult.MOVE_COMPLETED || unit.getLastMoveResult() == MoveResult.NO_MOVE_ATTEMPTED) {
                Point newPos = futurePositions.get(unit);
                unit.rotateTowards(newPos);
                unit.setPosition(newPos);
                if(!exploredPoints.get(unit.getTeam()).contains(newPos)){
                    exploredPoints.get(unit.getTeam()).add(newPos);
                    CyberTeamZero.score(unit.getTeam(), new CTZScoreEvent(CTZScoreEventType.MAP_TILE_EXPLORED));
                }
            }
            // Move orders are cleared whatever the outcome, so they do not carry into the next
            // turn unless set again.
            if (unit.getNextAction() == UnitAction.MOVE) {
                unit.setNextActionTarget(null);
                unit.setNextAction(null);
            }
        }
    }

    private void cancelUnitMovement(UnitServer unit, Map<UnitServer, Point> futurePositions, MoveResult reason) {
        // Only a still-successful move is relabelled, so the first cancellation reason sticks and
        // MOVE_INVALID or NO_MOVE_ATTEMPTED is kept; the position is reset in every case.
        if (unit.getNextAction() == UnitAction.MOVE && unit.getLastMoveResult() == MoveResult.MOVE_COMPLETED) {
            unit.setLastMoveResult(reason);
        }
        futurePositions.put(unit, unit.getPosition());
    }

    private boolean unitHasMoveAction(UnitServer unit) {
        // A MOVE order with no target, or one aimed at the unit's current square, counts as no
        // move.
        return unit.getNextAction() == UnitAction.MOVE && unit.getNextActionTarget() != null && !unit.getNextActionTarget().equals(unit.getPosition());
    }

}
