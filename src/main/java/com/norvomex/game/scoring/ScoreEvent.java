package com.norvomex.game.scoring;

/**
 * A single scoring occurrence: a score event type, the turn it happened on and a multiplier.
 */
public abstract class ScoreEvent<TScoreEventType extends Enum<TScoreEventType> & IScoreEventType> {

    protected int turnNum;
    protected TScoreEventType scoreEventType;
    protected int multiplier;


    /**
     * Creates a new ScoreEvent.
     * @param turnNum The turn
     * @param scoreEventType  An enum value containing additional information for this scoring opportunity
     * @param multiplier The constant multiplier
     */
    public ScoreEvent(int turnNum, TScoreEventType scoreEventType, int multiplier) {
        this.turnNum = turnNum;
        this.scoreEventType = scoreEventType;
        this.multiplier = multiplier;
    }

    /**
     * Gets the ScoreEventType.
     * @return The score event type specified at construction
     */
    public TScoreEventType getScoreEventType() {
        return scoreEventType;
    }

    /**
     * Gets the multiplier.
     * @return The multiplier that was passed into the constructor
     */
    public int getMultiplier() {
        return multiplier;
    }

    /**
     * Gets the turn number.
     * @return The turn that was passed into the constructor
     */
    public int getTurnNum() {
        return turnNum;
    }

    /**
     * Returns total point worth, which is the constant times the multiplier.
     * @return The point worth of the score event type times the multiplier
     */
    public int getPointWorth() {
        // For example, a worth of 5 with a multiplier of 3 gives 15; a multiplier of 0 gives 0
        // whatever the worth.
        return scoreEventType.getPointWorth() * multiplier;
    }

    /**
     * Returns the description from the score event type.
     */
    public String getDescription() {
        return scoreEventType.getDescription();
    }

    /**
     * Return true if this event should not be logged when scored.
     * @return Whether or not the score event should be exposed to the user
     */
    public abstract boolean isSilent();

    /**
     * Return the line that should be logged for this event.
     * @param team The current team
     * @return the line to be summarized
     */
    public abstract String getLogString(int team);

}
