/*
 * Describes a scoring event kind: point worth, description, unit, one-time flag.
 */
package com.norvomex.game.scoring;

public interface IScoreEventType {
    int getPointWorth();
    String getDescription();
    String getUnit();
    boolean isOneTimeBonus();
}
