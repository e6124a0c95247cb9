package com.norvomex.game.engine.drawing2;

/**
 * Draws one subject into a drawing context; views register themselves with their context's draw
 * loop, which calls drawSubject once per frame.
 */
public abstract class View<TSubject, TContext> {

    /**
     * Protected and not final, so a subclass may switch the subject it draws.
     */
    protected TSubject subject;

    public View(TSubject subject) {
        this.subject = subject;
    }

    public abstract void drawSubject(TContext context);
}
