package com.norvomex.game.scoring;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps every score event per team number; score and getTotal lock on the map, but printBreakDown
 * and getEvents read it without the lock.
 */
public class ScoreKeeper<TScoreEventType extends Enum<TScoreEventType> & IScoreEventType, TScoreEvent extends ScoreEvent<TScoreEventType>> {

    private Map<Integer, List<TScoreEvent>> scoreEvents = new HashMap<>();

    /**
     * Registers a score event for the team. If the event is not silent, its log string is printed.
     * @param team The team, not the player
     * @param event The score event, which is really an instance of a class derived from ScoreEvent
     */
    public void score(int team, TScoreEvent event) {
        synchronized (scoreEvents) {
            // A team's list is created the first time that team scores.
            if (!scoreEvents.containsKey(team)) {
                scoreEvents.put(team, new ArrayList<>());
            }
            scoreEvents.get(team).add(event);

            // If the event is not silent, print its log string
            if (!event.isSilent()) System.out.println(event.getLogString(team));
        }
    }

    /**
     * Prints out a breakdown of all score events for the given team.
     * In other words, for each type of scoring opportunity, tell how many times that action was done and how many points were gained.
     * @param team The team
     */
    public void printBreakDown(int team) {

        // Group the team's score events by their score event type
        Map<TScoreEventType, List<TScoreEvent>> scoreEventTypeToScoreEventMap = new HashMap<>();
        // A team that has never scored or been totalled has no list, and no events.
        for (TScoreEvent scoreEvent : scoreEvents.getOrDefault(team, new ArrayList<>())) {
            if (!scoreEventTypeToScoreEventMap.containsKey(scoreEvent.getScoreEventType())) {
                scoreEventTypeToScoreEventMap.put(scoreEvent.getScoreEventType(), new ArrayList<>());
            }
            scoreEventTypeToScoreEventMap.get(scoreEvent.getScoreEventType()).add(scoreEvent);
        }

        // Types are printed in HashMap order, not the enum's declared order.
        for (TScoreEventType scoreType : scoreEventTypeToScoreEventMap.keySet()) {
            List<TScoreEvent> eventsOfType = scoreEventTypeToScoreEventMap.get(scoreType);

            int worth = scoreType.getPointWorth();
            // Multipliers are summed first, so a total of 5 worth with multipliers 2 and 3 prints
            // as 25 points (5 units * 5 points).
            int mult = 0;
            for (TScoreEvent event : eventsOfType)
                mult += event.getMultiplier();
            int total = worth * mult;

            // When the summed multiplier is 1 the shorter form is printed; a zero worth also takes
            // this branch.
            if (total != worth) {
                System.out.printf("%d points (%d %s * %d points) for %s\n", total, mult, scoreType.getUnit(), worth, scoreType.getDescription());
            } else {
                System.out.printf("%d points for %s\n", total, scoreType.getDescription());
            }
        }

        System.out.println("Total Points: " + getTotal(team));
    }

    /**
     * Determines the total number of points scored for a team.
     * @param team The team
     * @return The number of points scored for that team
     */
    public int getTotal(int team) {
        synchronized (scoreEvents) {
            int score = 0;
            // Asking for a team's total records an empty list for it.
            if (!scoreEvents.containsKey(team)) {
                scoreEvents.put(team, new ArrayList<>());
            }
            for (ScoreEvent scoreEvent : scoreEvents.get(team)) {
                score += scoreEvent.getPointWorth();
            }
            return score;
        }
    }

    /**
     * Gets a list of the ScoreEvents that have occurred during the game for the given team.
     * @param team The team
     * @return A list of ScoreEvents for that team
     */
    public List<TScoreEvent> getEvents(int team) {
        // Returns a copy so callers cannot change the recorded events; empty for a team with no
        // entry.
        return new ArrayList<>(scoreEvents.getOrDefault(team, new ArrayList<>()));
    }


}
