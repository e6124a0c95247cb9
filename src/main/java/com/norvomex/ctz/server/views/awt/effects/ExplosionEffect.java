package com.norvomex.ctz.server.views.awt.effects;

import com.norvomex.ctz.Constants;
import com.norvomex.ctz.server.views.Layer;
import com.norvomex.ctz.server.views.awt.IAnimated;
import com.norvomex.files.PathUtils;
import com.norvomex.game.engine.Point;
import com.norvomex.game.engine.drawing.ResourceManager;
import com.norvomex.game.engine.drawing2.contexts.AWTContext;
import com.norvomex.game.engine.drawing2.interpolators.FloatInterpolator;
import com.norvomex.game.engine.drawing2.interpolators.InterpolatedObject;
import com.norvomex.game.engine.drawing2.interpolators.InterpolationType;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class ExplosionEffect extends Effect implements IAnimated {

    public enum ExplosionType {
        AMBER_HIT,
        BLUE_HIT,
        FIRE
    }

    // static constructed with explosion sprites
    static final Map<ExplosionType, File[]> EXPLOSION_TYPE_TO_SPRITES_MAP = new HashMap<>();
    static final Map<ExplosionType, BufferedImage[]> EXPLOSION_TYPE_TO_FRAME_MAP = new HashMap<>();

    static {
        // The last two arguments are passed on to getSpriteFiles: FIRE gives 11 and 0, and the hit
        // types give 6 and 1.
        EXPLOSION_TYPE_TO_SPRITES_MAP.put(ExplosionType.FIRE, ResourceManager.getSpriteFiles(PathUtils.RESOURCES_DIR_PATH + "Effects/Explo__%03d.png", 11, 0));
        EXPLOSION_TYPE_TO_SPRITES_MAP.put(ExplosionType.AMBER_HIT, ResourceManager.getSpriteFiles(PathUtils.RESOURCES_DIR_PATH + "Effects/OrangeBulletExplo (%d).png", 6, 1));
        EXPLOSION_TYPE_TO_SPRITES_MAP.put(ExplosionType.BLUE_HIT, ResourceManager.getSpriteFiles(PathUtils.RESOURCES_DIR_PATH + "Effects/BlueBulletExplo (%d).png", 6, 1));
        // Every type is cached when the class loads, so the frame map is filled before any
        // constructor reads it; if a type fails to load, later lookups for it return null.
        for(ExplosionType explosionType : ExplosionType.values())
            try {
                cache(explosionType);
            } catch (IOException e) {
                e.printStackTrace();
            }
    }

    //cache means keep in memory
    public static void cache(ExplosionType type) throws IOException {

        File[] files = EXPLOSION_TYPE_TO_SPRITES_MAP.get(type);
        // Each frame must load or the call throws, and in that case the type's frames are never
        // stored.
        BufferedImage[] frames = new BufferedImage[files.length];
        for (int i = 0; i < files.length; i++) {
            frames[i] = AWTContext.loadImage(files[i]);
        }
        EXPLOSION_TYPE_TO_FRAME_MAP.put(type, frames);
    }

    // static random for random positions etc
    static final Random rnd = new Random();

    // type of explosion to show
    private ExplosionType type;
    //target position and size for the explosion
    private InterpolatedObject sprite;
    private Dimension targetSize;

    // current level of transparency for the explosion
    private float currentAlpha;
    // interpolator for fading
    private FloatInterpolator alphaInterpolator;

    // the delay between individual frame switches
    private int frameSwitchDelay;
    // the current frame index we are on
    private int frameIndex;
    // flag, if the animation should run the reverse way
    private boolean reverse;

    // number of frames to wait until frameIndex should be
    // switched the next time
    private int framesUntilFrameSwitch;

    boolean moving;

    /**
     * Creates an explosion animation.
     *
     * @param type     The explosion animation type.
     * @param startPos The position of the explosion to play at, in TILES.
     */
    public ExplosionEffect(ExplosionType type, Point startPos) {
        this(type, startPos, false);
    }

    /**
     * Creates an explosion animation and enables playback in reverse mode.
     *
     * @param type     The explosion animation type.
     * @param startPos The position of the explosion, in TILES
     * @param reverse  The flag, that triggers either regular or reverse playback.
     */
    public ExplosionEffect(ExplosionType type, Point startPos, boolean reverse) {
        super(startPos);
        this.type = type;
        this.reverse = reverse;

        sprite = new InterpolatedObject(
                InterpolationType.SMOOTH,
                InterpolationType.SMOOTH,
                InterpolationType.NONE);
        sprite.setLocation(startPos.scale(Constants.TILE_SIZE_PIXELS).add(Constants.HALF_TILE).asAWTPoint());
        // A separate time-seeded generator gives each explosion a random starting rotation; the
        // static rnd is not used here.
        Random rnd = new Random(System.nanoTime());
        sprite.setRotation(rnd.nextDouble() * 2 * Math.PI);
        sprite.setSize(new Dimension(64, 64));
        // The sprite grows smoothly from 64x64 toward 128x128 while the frames play.
        targetSize = new Dimension(128, 128);

        this.currentAlpha = 1.f;
        alphaInterpolator = new FloatInterpolator(InterpolationType.SMOOTH);

        // 2 ticks per frame
        frameSwitchDelay = 2;
        // Reverse playback starts on the last frame and steps down to frame 0.
        frameIndex = reverse ? EXPLOSION_TYPE_TO_FRAME_MAP.get(type).length - 1 : 0;
        // we have to wait 2 ticks until we can switch to the next frame
        framesUntilFrameSwitch = 2;

        // FIRE explosions shake the view harder than bullet hits.
        if(type == ExplosionType.FIRE)
            AWTContext.shake(3);
        else
            AWTContext.shake(1);

        AWTContext.registerDrawLoopObserver(this);
    }


    @Override
    public boolean isAnimating() {
        // The effect keeps going while any alpha remains or frames are still left in the playback
        // direction.
        return this.currentAlpha > 0 ||
                (!this.reverse && this.frameIndex < EXPLOSION_TYPE_TO_FRAME_MAP.get(type).length - 1) ||
                (this.reverse && this.frameIndex > 0);
    }

    @Override
    public void drawSubject(AWTContext awtContext) {
        // A counter of 2 means each frame shows for three draw calls: two decrements, then the
        // switch. At the last frame the counter stays at 0.
        if (framesUntilFrameSwitch == 0) {
            if ((!this.reverse && this.frameIndex < EXPLOSION_TYPE_TO_FRAME_MAP.get(type).length - 1) ||
                    (this.reverse && this.frameIndex > 0)) {
                this.frameIndex += this.reverse ? -1 : 1;
                this.framesUntilFrameSwitch = this.frameSwitchDelay;
            }
        } else if (framesUntilFrameSwitch > 0) {
            framesUntilFrameSwitch--;
        }

        if (!isAnimating()) {
            AWTContext.unregisterDrawLoopObserver(this);
            this.finished = true;
            return;
        }
        BufferedImage[] frames = EXPLOSION_TYPE_TO_FRAME_MAP.get(type);

        moving = sprite.update(sprite.getLocation(), targetSize, sprite.getRotation());

        // Forward playback fades after the middle frame, for example after frame 5 of 11; reverse
        // fades only once frame 0 is reached.
        boolean fade = this.reverse ? frameIndex == 0 : frameIndex > frames.length / 2;
        currentAlpha = alphaInterpolator.interpolate(currentAlpha, fade ? 0f : 1f);
        awtContext.draw(
                frames[frameIndex],
                sprite.getLocation().x,
                sprite.getLocation().y,
                Layer.EFFECT_LAYER,
                sprite.getSize().width,
                sprite.getSize().height,
                sprite.getRotation(),
                currentAlpha);
    }
}
