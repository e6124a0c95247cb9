/*
 * Lists each kind of scoring occurrence with a fixed point worth, a phrase used in log sentences,
 * a unit label, a one-time-bonus flag and a silent flag. Values are set once in the constructor
 * and read through the IScoreEventType getters plus isSilent.
 */
package com.norvomex.ctz.server.scoring;

import com.norvomex.game.scoring.IScoreEventType;

public enum CTZScoreEventType implements IScoreEventType{
    
    /**
     * SQUAD_ELIMINATION and ROUND_DRAW are the only constants flagged as one-time bonuses; note
     * the argument order puts that flag before the worth.
     */
    SQUAD_ELIMINATION("eliminating the entire enemy squad while holding their Mainframes", "squad", true, 5000),
    ROUND_DRAW("surviving as long as the enemy", "", true, 800),
    ENEMY_UNIT_KILLED("destroying an enemy unit", "kills", false, 100),
    ENEMY_UNIT_HIT("shooting an enemy unit", "total HP damaged", false, 10),
    /**
     * Constants given a fifth argument are silent: MAP_TILE_EXPLORED, both GAME_TIME_BONUS entries
     * and CONTROL_POINT_HOLD. CTZScoreEvent.isSilent reports this flag.
     */
    MAP_TILE_EXPLORED("exploring the map", "tiles", false, 5, true),
    GAME_TIME_BONUS_DEAD("the turn survival bonus", "turns", false, 20, true),
    GAME_TIME_BONUS_SURVIVOR("the game end bonus", "turns^2", false, 10, true),
    CONTROL_POINT_CAPTURE("capturing a control point", "captures", false, 200),
    CONTROL_POINT_NEUTRALIZE("neutralizing a control point", "neutralizations", false, 50),
    /**
     * The only negative worth, which CTZScoreEvent logs with the verb lost.
     */
    CONTROL_POINT_LOSS("losing a control point", "losses", false, -725),
    CONTROL_POINT_HOLD("holding a control point", "(control points * turns held)", false, 75, true),
    PICK_UP_OBTAINED("obtaining a pick up", "pick ups", false, 50);

    private String description;
    private int pointWorth;
    private boolean silent;
    private String unit;
    private boolean oneTimeBonus;
    
    /**
     * The four-argument form leaves silent false.
     */
    private CTZScoreEventType(String description, String unit, boolean oneTimeBonus, int pointWorth){
        this(description, unit, oneTimeBonus, pointWorth, false);
    }
    
    private CTZScoreEventType(String description, String unit, boolean oneTimeBonus, int pointWorth, boolean silent){
        this.description = description;
        this.pointWorth = pointWorth;
        this.silent = silent;
        this.unit = unit;
        this.oneTimeBonus = oneTimeBonus;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public int getPointWorth() {
        return pointWorth;
    }
    
    public boolean isSilent(){
        return silent;
    }

    @Override
    public String getUnit() {
        return unit;
    }

    @Override
    public boolean isOneTimeBonus() {
        return oneTimeBonus;
    }
    
    
}
