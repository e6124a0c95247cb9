package com.norvomex.ctz.server.views.awt.effects;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the effects spawned during the game until they are finished. The effects draw themselves
 * through the AWT draw loop; this only drops the dead ones.
 */
public class EffectManager {

    private final List<Effect> effects = new ArrayList<>();

    /**
     * Both methods lock this manager, so adding and pruning from different threads do not overlap.
     */
    public synchronized void addEffect(Effect effect) {
        effects.add(effect);
    }

    public synchronized void updateEffects() {
        effects.removeIf(Effect::isDead);
    }
}
