/*
 * Records one scoring occurrence, stamped with the current turn and carrying an event type and a
 * multiplier, and renders it as a log line that names the scorer's UUID.
 */
package com.norvomex.ctz.server.scoring;

import com.norvomex.ctz.server.Configuration;
import com.norvomex.ctz.server.CyberTeamZero;
import com.norvomex.game.scoring.ScoreEvent;

public class CTZScoreEvent extends ScoreEvent<CTZScoreEventType>{
    
    public CTZScoreEvent(CTZScoreEventType eventType){
        this(eventType, 1);
    }
    
    public CTZScoreEvent(CTZScoreEventType eventType, int multiplier){
        super(CyberTeamZero.currentTurn(), eventType, multiplier);
    }
    
    @Override
    public boolean isSilent(){
        return scoreEventType.isSilent();
    }
    
    @Override
    public String getLogString(int scorer){
        // The sign of getPointWorth picks the verb, and zero reads as gained; the number is
        // printed unchanged, so a loss shows its minus sign.
        String verb = getPointWorth() >= 0 ? "gained" : "lost";
        return String.format("%s %s %d points for %s", 
            Configuration.getUUIDForIndex(scorer), 
            verb,
            getPointWorth(),
            scoreEventType.getDescription());
    }
    
}
