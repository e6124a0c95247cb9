package com.norvomex.game.engine.drawing2.contexts;

import com.norvomex.game.engine.drawing2.View;
import org.monte.media.Format;
import org.monte.media.FormatKeys.MediaType;
import org.monte.media.avi.AVIWriter;
import org.monte.media.math.Rational;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.Timer;
import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Transparency;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import static org.monte.media.VideoFormatKeys.*;

/**
 * A Swing panel that the registered views draw into once per frame. Unless hidden it is shown in a
 * window and a draw loop on the Swing thread renders about 30 frames a second; hidden, frames are
 * only made by renderFrame. Each frame is recorded into RECORD_FILE when RECORD_MODE is not 0.
 */
public class AWTContext extends JPanel {

    /**
     * 0: no recording, 1: record the shown window, 2: record with the window hidden, where only
     * renderFrame makes frames. Read when the context is made.
     */
    public static int RECORD_MODE = 0;
    /**
     * The .avi file the recording is written to; its folder is made if missing.
     */
    public static String RECORD_FILE = "Videos/recording.avi";

    /**
     * The timer delay is 1000 / 30 = 33 ms, about 30.3 frames a second, while the recording is
     * declared at exactly 30.
     */
    public static final int FRAME_RATE = 30;
    // Strings are drawn over every image.
    private static final int TEXT_LAYER = 999;

    // Copied on write, so views may register from any thread and unregister while being drawn.
    private static final List<View<?, AWTContext>> OBSERVERS = new CopyOnWriteArrayList<>();
    private static final Random RANDOM = new Random();
    /**
     * Volatile so a shake requested from another thread is seen by the next frame.
     */
    private static volatile int shakeAmount;

    private final Color background;
    /**
     * No alpha channel; this matches the 24-bit depth declared for the recording track.
     */
    private final BufferedImage frame;
    // Draw calls of the frame being made, by layer, each layer in call order.
    private final Map<Integer, List<Consumer<Graphics2D>>> drawCalls = new TreeMap<>();

    private AVIWriter recorder;

    public AWTContext(int width, int height, String title, Color background, boolean hidden) throws IOException {
        this.background = background;
        frame = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        setPreferredSize(new Dimension(width, height));

        // RECORD_MODE and RECORD_FILE are read only here, so later changes do not affect this
        // context.
        if (RECORD_MODE != 0) {
            File file = new File(RECORD_FILE).getAbsoluteFile();
            // Made absolute first so a bare file name still has a parent folder.
            file.getParentFile().mkdirs();
            recorder = new AVIWriter(file);
            // Width, height and depth must match the frame written in renderFrame; a key frame
            // comes every 300 frames, which is 10 seconds at 30 a second.
            recorder.addTrack(new Format(MediaTypeKey, MediaType.VIDEO,
                    EncodingKey, ENCODING_AVI_TECHSMITH_SCREEN_CAPTURE,
                    FrameRateKey, new Rational(FRAME_RATE, 1),
                    WidthKey, width, HeightKey, height, DepthKey, 24,
                    KeyFrameIntervalKey, FRAME_RATE * 10));
        }

        if (!hidden) {
            JFrame window = new JFrame(title);
            window.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            window.setResizable(false);
            window.add(this);
            window.pack();
            window.setVisible(true);
            // A Swing Timer fires on the event thread, so rendering and painting do not run at
            // once there.
            new Timer(1000 / FRAME_RATE, e -> {
                renderFrame();
                repaint();
            }).start();
        }
    }

    public static void registerDrawLoopObserver(View<?, AWTContext> view) {
        OBSERVERS.add(view);
    }

    public static void unregisterDrawLoopObserver(View<?, AWTContext> view) {
        OBSERVERS.remove(view);
    }

    /**
     * Jolts the whole frame by up to 3 pixels per strength for a few frames.
     */
    public static void shake(int strength) {
        // The stronger shake wins and a weaker one never shortens it; strength 2 gives 6, fading
        // by one pixel per frame over 6 frames.
        shakeAmount = Math.max(shakeAmount, strength * 3);
    }

    /**
     * @throws IOException when the file is missing or cannot be read
     */
    public static BufferedImage loadImage(File file) throws IOException {
        return ImageIO.read(file);
    }

    /**
     * A translucent image suited to the screen, or a plain ARGB image when there is no display.
     */
    public static BufferedImage createCompatibleImage(int width, int height) {
        if (GraphicsEnvironment.isHeadless()) {
            return new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        }
        return GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice()
                .getDefaultConfiguration().createCompatibleImage(width, height, Transparency.TRANSLUCENT);
    }

    /**
     * Draws the image centred on (x, y), scaled to width x height, turned by rotation radians
     * around its centre and faded by alpha; lower layers are drawn first.
     */
    public void draw(BufferedImage image, int x, int y, int layer, int width, int height, double rotation, float alpha) {
        if (image == null) {
            return;
        }
        // Only queued here; it runs when renderFrame paints, after every view has drawn.
        queue(layer, g -> {
            AffineTransform transform = AffineTransform.getTranslateInstance(x, y);
            transform.rotate(rotation);
            // Applied to the image in reverse order: centre on the origin, scale, rotate, then
            // move to (x, y); a 64-pixel image drawn 32 wide scales by 0.5.
            transform.scale(width / (double) image.getWidth(), height / (double) image.getHeight());
            transform.translate(-image.getWidth() / 2.0, -image.getHeight() / 2.0);
            // AlphaComposite.getInstance rejects alpha outside 0 to 1, hence the clamp.
            g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, Math.max(0f, Math.min(1f, alpha))));
            g.drawImage(image, transform, null);
        });
    }

    /**
     * Draws text over all images, with (x, y) on its baseline's left end, or on its middle when
     * centred. The outline reaches |outlineWidth| pixels out of the letters; 0 draws none.
     */
    public void drawString(String text, Font font, int x, int y, int size, Color color, Color outlineColor,
            int outlineWidth, boolean centred) {
        // Empty text queues nothing; null text throws NullPointerException.
        if (text.isEmpty()) {
            return;
        }
        queue(TEXT_LAYER, g -> {
            TextLayout layout = new TextLayout(text, font.deriveFont((float) size), g.getFontRenderContext());
            Rectangle2D bounds = layout.getBounds();
            Shape shape = layout.getOutline(AffineTransform.getTranslateInstance(
                    centred ? x - bounds.getCenterX() : x, centred ? y - bounds.getCenterY() : y));
            // Reset because an earlier image call may have left a faded composite.
            g.setComposite(AlphaComposite.SrcOver);
            if (outlineWidth != 0) {
                g.setColor(outlineColor);
                // The stroke is centred on the outline, so twice the width reaches |outlineWidth|
                // pixels out; the fill drawn after covers the inner half.
                g.setStroke(new BasicStroke(Math.abs(outlineWidth) * 2f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
                g.draw(shape);
            }
            g.setColor(color);
            g.fill(shape);
        });
    }

    private void queue(int layer, Consumer<Graphics2D> drawCall) {
        drawCalls.computeIfAbsent(layer, l -> new ArrayList<>()).add(drawCall);
    }

    /**
     * Makes the next frame: every registered view draws, the calls are painted layer by layer and
     * the frame is recorded. A view that throws is reported and the others still draw.
     */
    public synchronized void renderFrame() {
        for (View<?, AWTContext> view : OBSERVERS) {
            try {
                view.drawSubject(this);
            } catch (RuntimeException ex) {
                // Only RuntimeExceptions are caught; an Error from a view ends the frame.
                ex.printStackTrace();
            }
        }

        Graphics2D g = frame.createGraphics();
        g.setColor(background);
        g.fillRect(0, 0, frame.getWidth(), frame.getHeight());
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // Read once so the range and the decrement use one value; a shake of 3 offsets each axis
        // by -3 to 3.
        int shake = shakeAmount;
        if (shake > 0) {
            g.translate(RANDOM.nextInt(2 * shake + 1) - shake, RANDOM.nextInt(2 * shake + 1) - shake);
            shakeAmount = shake - 1;
        }
        for (List<Consumer<Graphics2D>> layer : drawCalls.values()) {
            for (Consumer<Graphics2D> drawCall : layer) {
                drawCall.accept(g);
            }
        }
        drawCalls.clear();
        g.dispose();

        if (recorder != null) {
            try {
                // Track 0 is the only track added; each frame lasts one frame period.
                recorder.write(0, frame, 1);
            } catch (IOException ex) {
                ex.printStackTrace();
                // A failed write ends the recording; later frames are still shown but not
                // recorded.
                stopRecorder();
            }
        }
    }

    /**
     * Finishes the recording file; frames made afterwards are no longer recorded.
     */
    public synchronized void stopRecorder() {
        if (recorder != null) {
            try {
                recorder.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            // Null marks the recording stopped, so further calls do nothing.
            recorder = null;
        }
    }

    @Override
    protected void paintComponent(Graphics g) {
        // Copies the last rendered frame only; it fills the panel, whose size equals the frame and
        // cannot change.
        g.drawImage(frame, 0, 0, null);
    }
}
