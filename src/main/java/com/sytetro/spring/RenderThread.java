/*
 * Runs a continuous draw loop for a live wallpaper, drawing every frame from state kept on a
 * shared FlowerEngine. Each frame reloads and rescales the background only when nothing is loaded,
 * the width is unrecorded or the background type changed, and derives zoom, touch radius and score
 * layout from that load. It then clears sprite sets whose configured count dropped, spawns new
 * sprites on per-set timers, and rescales shared bitmaps once when engine flags ask. Finally it
 * updates and draws each set in a fixed order, with breakable bubbles last. run holds the surface
 * holder's lock around drawFrame and posts afterwards, and stopRendering clears a volatile flag
 * that ends the loop.
 */
package com.sytetro.spring;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.sytetro.spring.motion.BaseSprite;
import com.sytetro.spring.motion.Blossom;
import com.sytetro.spring.motion.Bubble;
import com.sytetro.spring.motion.Bubble2;
import com.sytetro.spring.motion.Butterfly;
import com.sytetro.spring.motion.Dot;
import com.sytetro.spring.motion.Drop;
import com.sytetro.spring.motion.Flake;
import com.sytetro.spring.motion.Leaf;
import com.sytetro.spring.motion.MotionSensor;
import com.sytetro.spring.motion.Petal;
import com.sytetro.spring.motion.Ripple;
import com.sytetro.spring.motion.Sprite;
import com.sytetro.spring.motion.Streamer;

import java.util.Set;

/**
 * Draw loop for the wallpaper surface. Each pass locks the holder's canvas, draws one complete
 * frame and posts it, with no delay between frames, until stopRendering is called.
 */
public class RenderThread extends Thread {
    /**
     * Holds all per-frame state except the spawn timers and intervals, so values written there by
     * other code are read on the next frame.
     */
    final FlowerEngine engine;
    /**
     * Volatile so a write from stopRendering on another thread is seen by the loop in run without
     * any other synchronization.
     */
    private volatile boolean running = true;
    // Time of the last spawn for each sprite set
    private long lastBubble2Spawn = 0L;
    private long lastPetalSpawn = 0L;
    private long lastDropSpawn = 0L;
    private long lastRippleSpawn = 0L;
    private long lastLeafSpawn = 0L;
    private long lastBlossomSpawn = 0L;
    private long lastSpriteSpawn = 0L;
    private long lastFlakeSpawn = 0L;
    private long lastBubbleSpawn = 0L;
    private long lastDotSpawn = 0L;
    private long lastButterflySpawn = 0L;
    // Minimum time between two spawns of each sprite set, in milliseconds
    private long bubble2SpawnInterval = 1200;
    /**
     * Example: 20000 ms allows at most one new butterfly every 20 seconds, however far below
     * butterflyLimit the set is. None of these intervals is reassigned in this class.
     */
    private long butterflySpawnInterval = 20000;
    private long petalSpawnInterval = 3000;
    private long dropSpawnInterval = 5000;
    private long rippleSpawnInterval = 3500;
    private long leafSpawnInterval = 2500;
    private long blossomSpawnInterval = 3000;
    private long spriteSpawnInterval = 800;
    private long flakeSpawnInterval = 1000;
    private long bubbleSpawnInterval = 900;
    private long dotSpawnInterval = 4000;

    /**
     * Only stores the engine. Bitmap loading waits for the first drawFrame, because the screen
     * size is taken from the canvas.
     */
    public RenderThread(FlowerEngine engine) {
        this.engine = engine;
    }

    /**
     * Runs with the holder locked, in this order: background, score, set clearing, spawning,
     * one-shot scaling, then drawing every set. The scaling must follow the background block, so
     * that zoom already includes scale on the first frame.
     */
    private void drawFrame(Canvas canvas) {
        // Wall-clock milliseconds, read once so the slideshow check, every spawn timer and the
        // animation advances of one frame all use the same instant.
        long now = System.currentTimeMillis();

        // Slideshow: once backgroundTime seconds have passed since the last background load, pick
        // a type from 1 to 6, the ones the switch below loads. backgroundLoadTime is reset only
        // when a background is loaded, so the timer counts from that load.
        if (engine.backgroundSlide && now - engine.backgroundLoadTime > engine.backgroundTime * 1000) {
            // nextInt(6) gives 0 to 5, so this yields 1 to 6. If it picks the loaded type again,
            // no reload occurs and backgroundLoadTime stays old, so the check fires again on the
            // next frame and picks anew until a different type comes up. Example: backgroundTime
            // 30 triggers once more than 30000 ms have passed.
            engine.backgroundType = engine.random.nextInt(6) + 1;
        }

        // Reload and rescale when nothing is loaded yet, when the canvas width has not been
        // recorded, or when the type differs from the last loaded type, loadedBackground.
        if (engine.wallpaperBitmap == null || engine.screenWidth == 0 || engine.loadedBackground != engine.backgroundType) {
            // Once recorded, screenWidth stays nonzero, so this block runs again only when the
            // bitmap is null or the type changes.
            engine.screenWidth = canvas.getWidth();
            engine.screenHeight = canvas.getHeight();

            BitmapFactory.Options options = new BitmapFactory.Options();
            // Turning off density scaling decodes the resource at its own pixel size, so
            // bitmapWidth and bitmapHeight below are the file's dimensions and zoom alone sets the
            // final size.
            options.inScaled = false;

            // Base touch radius: 200 in landscape, 160 in portrait. It is multiplied by zoom *
            // 1.5 once scaling is known.
            if (engine.screenWidth > engine.screenHeight) {
                engine.touchSlop = 200.0f;
            } else {
                engine.touchSlop = 160.0f;
            }

            // Portrait canvases load the _800 drawable whatever their height, and others load the
            // plain drawable. A type outside 1 to 6 matches no case and keeps whatever
            // wallpaperBitmap already holds.
            switch (engine.backgroundType) {
                case 1:
                    if (engine.screenWidth < engine.screenHeight) {
                        if (engine.screenHeight >= 500) {
                            engine.wallpaperBitmap = BitmapFactory.decodeResource(engine.service.getResources(), R.drawable.spring1_800, options);
                        } else {
                            engine.wallpaperBitmap = BitmapFactory.decodeResource(engine.service.getResources(), R.drawable.spring1_800, options);
                        }
                    } else {
                        engine.wallpaperBitmap = BitmapFactory.decodeResource(engine.service.getResources(), R.drawable.spring1, options);
                    }
                    break;
                case 2:
                    if (engine.screenWidth < engine.screenHeight) {
                        if (engine.screenHeight >= 500) {
                            engine.wallpaperBitmap = BitmapFactory.decodeResource(engine.service.getResources(), R.drawable.spring2_800, options);
                        } else {
                            engine.wallpaperBitmap = BitmapFactory.decodeResource(engine.service.getResources(), R.drawable.spring2_800, options);
                        }
                    } else {
                        engine.wallpaperBitmap = BitmapFactory.decodeResource(engine.service.getResources(), R.drawable.spring2, options);
                    }
                    break;
                case 3:
                    if (engine.screenWidth < engine.screenHeight) {
                        if (engine.screenHeight >= 500) {
                            engine.wallpaperBitmap = BitmapFactory.decodeResource(engine.service.getResources(), R.drawable.spring3_800, options);
                        } else {
                            engine.wallpaperBitmap = BitmapFactory.decodeResource(engine.service.getResources(), R.drawable.spring3_800, options);
                        }
                    } else {
                        engine.wallpaperBitmap = BitmapFactory.decodeResource(engine.service.getResources(), R.drawable.spring3, options);
                    }
                    break;
                case 4:
                    if (engine.screenWidth < engine.screenHeight) {
                        if (engine.screenHeight >= 500) {
                            engine.wallpaperBitmap = BitmapFactory.decodeResource(engine.service.getResources(), R.drawable.spring4_800, options);
                        } else {
                            engine.wallpaperBitmap = BitmapFactory.decodeResource(engine.service.getResources(), R.drawable.spring4_800, options);
                        }
                    } else {
                        engine.wallpaperBitmap = BitmapFactory.decodeResource(engine.service.getResources(), R.drawable.spring4, options);
                    }
                    break;
                case 5:
                    if (engine.screenWidth < engine.screenHeight) {
                        if (engine.screenHeight >= 500) {
                            engine.wallpaperBitmap = BitmapFactory.decodeResource(engine.service.getResources(), R.drawable.spring5_800, options);
                        } else {
                            engine.wallpaperBitmap = BitmapFactory.decodeResource(engine.service.getResources(), R.drawable.spring5_800, options);
                        }
                    } else {
                        engine.wallpaperBitmap = BitmapFactory.decodeResource(engine.service.getResources(), R.drawable.spring5, options);
                    }
                    break;
                case 6:
                    if (engine.screenWidth < engine.screenHeight) {
                        if (engine.screenHeight >= 500) {
                            engine.wallpaperBitmap = BitmapFactory.decodeResource(engine.service.getResources(), R.drawable.spring6_800, options);
                        } else {
                            engine.wallpaperBitmap = BitmapFactory.decodeResource(engine.service.getResources(), R.drawable.spring6_800, options);
                        }
                    } else {
                        engine.wallpaperBitmap = BitmapFactory.decodeResource(engine.service.getResources(), R.drawable.spring6, options);
                    }
                    break;
            }

            // Sprite shrink factor: 0.3 for portrait under 500 px tall, 0.6 for landscape.
            // Portrait at 500 px or more keeps the current engine.scale.
            if (engine.screenWidth < engine.screenHeight && engine.screenHeight < 500) {
                engine.scale = 0.3f;
            }
            if (engine.screenWidth > engine.screenHeight) {
                engine.scale = 0.6f;
            }

            engine.bitmapWidth = engine.wallpaperBitmap.getWidth();
            engine.bitmapHeight = engine.wallpaperBitmap.getHeight();

            // Zoom ratio
            engine.zoom = (float) engine.screenHeight / engine.bitmapHeight;
            engine.scaledWidth = (int) (engine.bitmapWidth * engine.zoom);
            engine.backgroundX = (engine.screenWidth - engine.scaledWidth) / 2;
            if (engine.scaledWidth < engine.screenWidth) {
                engine.scaledWidth = engine.screenWidth;
                engine.backgroundX = 0;
            }
            // The scaled copy replaces the decoded bitmap. Its height is exactly screenHeight and
            // its width is at least screenWidth, so with backgroundX at 0 or below it covers the
            // whole canvas.
            engine.wallpaperBitmap = Bitmap.createScaledBitmap(engine.wallpaperBitmap, engine.scaledWidth, engine.screenHeight, true);

            // Recording the loaded type and time is what stops this block from running again next
            // frame and restarts the slideshow timer.
            engine.loadedBackground = engine.backgroundType;
            engine.backgroundLoadTime = now;

            // This must run after the background is scaled. The background uses the unreduced
            // ratio, while sprites, the touch radius and the score text use zoom * scale.
            // Example: 1.5 * 0.6 = 0.9 gives a touch radius of 200 * 0.9 * 1.5 = 270 and a text
            // size of 16.2.
            engine.zoom *= engine.scale;
            // Zoom and touchSlop are both recomputed from their bases earlier in this block before
            // being multiplied, so repeated reloads do not compound them.
            engine.touchSlop = engine.touchSlop * engine.zoom * 1.5f;
            engine.scoreY = 70.0f * engine.zoom;
            engine.scoreX = 15.0f * engine.zoom;
            engine.scoreTextSize = 18.0f * engine.zoom;
        }

        // The background is drawn first on every frame and covers the entire canvas, so nothing
        // from the previous frame has to be cleared.
        canvas.drawBitmap(engine.wallpaperBitmap, engine.backgroundX, 0, null);

        // When enabled, the running score is drawn near the top-left, with its position and size
        // following zoom.
        if (engine.bubblePoint) {
            // A new Paint is built each frame. drawText places the text's baseline at scoreY.
            Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            paint.setAntiAlias(true);
            paint.setTextSize(engine.scoreTextSize);
            canvas.drawText("Point : " + engine.score, engine.scoreX, engine.scoreY, paint);
        }

        // When a configured count falls below last frame's count, the whole set is emptied rather
        // than trimmed, and the spawners below refill it up to the new count. Example:
        // leavesNumber01 falling from 10 to 6 empties leafSet01, which then gains one petal every
        // 3 s until it holds 6. An increase needs no action, because the spawners simply add more.
        if (engine.bubbleNumber < engine.lastBubbleNumber) {
            engine.breakableBubbles.clear();
        }
        if (engine.leavesNumber01 < engine.lastLeavesNumber01) {
            engine.leafSet01.clear();
        }
        if (engine.leavesNumber02 < engine.lastLeavesNumber02) {
            engine.leafSet02.clear();
        }
        if (engine.leavesNumber03 < engine.lastLeavesNumber03) {
            engine.leafSet03.clear();
        }
        if (engine.leavesNumber04 < engine.lastLeavesNumber04) {
            engine.leafSet04.clear();
        }
        if (engine.leavesNumber05 < engine.lastLeavesNumber05) {
            engine.leafSet05.clear();
        }
        if (engine.leavesNumber06 < engine.lastLeavesNumber06) {
            engine.leafSet06.clear();
        }
        if (engine.leavesNumber07 < engine.lastLeavesNumber07) {
            engine.leafSet07.clear();
        }
        if (engine.leavesNumber08 < engine.lastLeavesNumber08) {
            engine.leafSet08.clear();
        }
        if (engine.leavesNumber09 < engine.lastLeavesNumber09) {
            engine.leafSet09.clear();
        }

        // These copies are taken after all the comparisons, so each drop in a count clears its set
        // only once.
        engine.lastBubbleNumber = engine.bubbleNumber;
        engine.lastLeavesNumber01 = engine.leavesNumber01;
        engine.lastLeavesNumber02 = engine.leavesNumber02;
        engine.lastLeavesNumber03 = engine.leavesNumber03;
        engine.lastLeavesNumber04 = engine.leavesNumber04;
        engine.lastLeavesNumber05 = engine.leavesNumber05;
        engine.lastLeavesNumber06 = engine.leavesNumber06;
        engine.lastLeavesNumber07 = engine.leavesNumber07;
        engine.lastLeavesNumber08 = engine.leavesNumber08;
        engine.lastLeavesNumber09 = engine.leavesNumber09;

        // Spawn a bee animation
        if (engine.beeEnabled && engine.bees.size() < engine.beeLimit) {
            int index = engine.bees.size() + 1;
            engine.beeSensor = new MotionSensor();
            engine.bees.add(new Streamer(engine.context, engine.beeSensor, engine.screenWidth, engine.screenHeight, index, engine.zoom));
        }

        // Spawn a butterfly animation
        if (engine.butterflyEnabled && engine.butterflies.size() < engine.butterflyLimit) {
            if (now - lastButterflySpawn > butterflySpawnInterval) {
                int index = engine.butterflies.size() + 1;
                engine.butterflySensor = new MotionSensor();
                engine.butterflies.add(new Butterfly(engine.context, engine.butterflySensor, engine.screenWidth, engine.screenHeight, index, engine.zoom));
                lastButterflySpawn = now;
            }
        }

        // Spawn a petal
        if (engine.leafSet01.size() < engine.leavesNumber01) {
            // The last-spawn times start at 0, so with wall-clock time the first eligible frame
            // always spawns. The test is strict: with a 3000 ms interval, more than 3000 ms must
            // have passed.
            if (now - lastPetalSpawn > petalSpawnInterval) {
                // The index restarts from 1 after a set is cleared, because it is taken from the
                // current size.
                int index = engine.leafSet01.size() + 1;
                engine.leafSet01.add(new Petal(engine.context, engine.screenWidth, engine.screenHeight, index, engine.zoom));
                lastPetalSpawn = now;
            }
        }

        // Spawn a drop
        if (engine.leafSet02.size() < engine.leavesNumber02) {
            if (now - lastDropSpawn > dropSpawnInterval) {
                int index = engine.leafSet02.size() + 1;
                engine.leafSet02.add(new Drop(engine.context, engine.screenWidth, engine.screenHeight, index, engine.zoom));
                lastDropSpawn = now;
            }
        }

        // Spawn a ripple
        if (engine.leafSet03.size() < engine.leavesNumber03) {
            if (now - lastRippleSpawn > rippleSpawnInterval) {
                int index = engine.leafSet03.size() + 1;
                engine.leafSet03.add(new Ripple(engine.context, engine.screenWidth, engine.screenHeight, index, engine.zoom));
                lastRippleSpawn = now;
            }
        }

        // Spawn a leaf
        if (engine.leafSet04.size() < engine.leavesNumber04) {
            if (now - lastLeafSpawn > leafSpawnInterval) {
                int index = engine.leafSet04.size() + 1;
                engine.leafSet04.add(new Leaf(engine.context, engine.screenWidth, engine.screenHeight, index, engine.zoom));
                lastLeafSpawn = now;
            }
        }

        // Spawn a blossom
        if (engine.leafSet05.size() < engine.leavesNumber05) {
            if (now - lastBlossomSpawn > blossomSpawnInterval) {
                int index = engine.leafSet05.size() + 1;
                engine.leafSet05.add(new Blossom(engine.context, engine.screenWidth, engine.screenHeight, index, engine.zoom));
                lastBlossomSpawn = now;
            }
        }

        // Spawn a sprite
        if (engine.leafSet06.size() < engine.leavesNumber06) {
            if (now - lastSpriteSpawn > spriteSpawnInterval) {
                int index = engine.leafSet06.size() + 1;
                engine.leafSet06.add(new Sprite(engine.context, engine.screenWidth, engine.screenHeight, index, engine.zoom));
                lastSpriteSpawn = now;
            }
        }

        // Spawn a flake
        if (engine.leafSet07.size() < engine.leavesNumber07) {
            if (now - lastFlakeSpawn > flakeSpawnInterval) {
                int index = engine.leafSet07.size() + 1;
                engine.leafSet07.add(new Flake(engine.context, engine.screenWidth, engine.screenHeight, index, engine.zoom));
                lastFlakeSpawn = now;
            }
        }

        // Spawn a small bubble
        if (engine.leafSet08.size() < engine.leavesNumber08) {
            if (now - lastBubbleSpawn > bubbleSpawnInterval) {
                int index = engine.leafSet08.size() + 1;
                engine.leafSet08.add(new Bubble(engine.context, engine.screenWidth, engine.screenHeight, index, engine.zoom));
                lastBubbleSpawn = now;
            }
        }

        // Spawn a dot
        if (engine.leafSet09.size() < engine.leavesNumber09) {
            if (now - lastDotSpawn > dotSpawnInterval) {
                int index = engine.leafSet09.size() + 1;
                engine.leafSet09.add(new Dot(engine.context, engine.screenWidth, engine.screenHeight, index, engine.zoom));
                lastDotSpawn = now;
            }
        }

        // Spawn a breakable bubble
        if (engine.bubbleEnabled && engine.breakableBubbles.size() < engine.bubbleNumber) {
            if (now - lastBubble2Spawn > bubble2SpawnInterval) {
                int index = engine.breakableBubbles.size() + 1;
                engine.breakableBubbles.add(new Bubble2(engine.context, engine.screenWidth, engine.screenHeight, index, engine.zoom));
                lastBubble2Spawn = now;
            }
        }

        // The timer counts frames, not milliseconds. While it is zero, scrollOffset is forced to 0
        // on every frame, so a scroll offset reaches the sprite updates below only while a touch
        // is still counting down.
        if (engine.touchTimer > 0) {
            engine.touchTimer--;
        } else {
            engine.scrollOffset = 0;
        }

        // A disabled feature's set is emptied on every frame. Its spawner above is already
        // skipped, so the set stays empty until the feature is enabled again.
        if (!engine.bubbleEnabled) {
            engine.breakableBubbles.clear();
        }
        if (!engine.beeEnabled) {
            engine.bees.clear();
        }
        if (!engine.butterflyEnabled) {
            engine.butterflies.clear();
        }

        // One-shot: scale the four burst frames by zoom, then clear the flag so this happens only
        // once per request.
        if (engine.scaleBurstFrames) {
            // The zoom used here is the reduced zoom * scale from the latest background load.
            float scale = engine.zoom;
            engine.brokenBubble1 = BaseSprite.scaleFrame(scale, engine.brokenBubble1);
            engine.brokenBubble2 = BaseSprite.scaleFrame(scale, engine.brokenBubble2);
            engine.brokenBubble3 = BaseSprite.scaleFrame(scale, engine.brokenBubble3);
            engine.brokenBubble4 = BaseSprite.scaleFrame(scale, engine.brokenBubble4);
            engine.scaleBurstFrames = false;
        }

        // One-shot: scale the nine sprite bitmaps by zoom and cache half of each width and
        // height, in bitmap order. The draw loops below use these pairs as rotation pivots.
        if (engine.scaleFlowerBitmaps) {
            float scale = engine.zoom;

            engine.flowerBitmap1 = BaseSprite.scaleFrame(scale, engine.flowerBitmap1);
            engine.flowerBitmap2 = BaseSprite.scaleFrame(scale, engine.flowerBitmap2);
            engine.flowerBitmap3 = BaseSprite.scaleFrame(scale, engine.flowerBitmap3);
            engine.flowerBitmap4 = BaseSprite.scaleFrame(scale, engine.flowerBitmap4);
            engine.flowerBitmap5 = BaseSprite.scaleFrame(scale, engine.flowerBitmap5);
            engine.flowerBitmap6 = BaseSprite.scaleFrame(scale, engine.flowerBitmap6);
            engine.flowerBitmap7 = BaseSprite.scaleFrame(scale, engine.flowerBitmap7);
            engine.flowerBitmap8 = BaseSprite.scaleFrame(scale, engine.flowerBitmap8);
            engine.flowerBitmap9 = BaseSprite.scaleFrame(scale, engine.flowerBitmap9);

            // Integer division rounds odd sizes down. Example: a bitmap 45 px wide gives pivot 22.
            engine.pivotX1 = engine.flowerBitmap1.getWidth() / 2;
            engine.pivotY1 = engine.flowerBitmap1.getHeight() / 2;
            engine.pivotX2 = engine.flowerBitmap2.getWidth() / 2;
            engine.pivotY2 = engine.flowerBitmap2.getHeight() / 2;
            engine.pivotX3 = engine.flowerBitmap3.getWidth() / 2;
            engine.pivotY3 = engine.flowerBitmap3.getHeight() / 2;
            engine.pivotX4 = engine.flowerBitmap4.getWidth() / 2;
            engine.pivotY4 = engine.flowerBitmap4.getHeight() / 2;
            engine.pivotX5 = engine.flowerBitmap5.getWidth() / 2;
            engine.pivotY5 = engine.flowerBitmap5.getHeight() / 2;
            engine.pivotX6 = engine.flowerBitmap6.getWidth() / 2;
            engine.pivotY6 = engine.flowerBitmap6.getHeight() / 2;
            engine.pivotX7 = engine.flowerBitmap7.getWidth() / 2;
            engine.pivotY7 = engine.flowerBitmap7.getHeight() / 2;
            engine.pivotX8 = engine.flowerBitmap8.getWidth() / 2;
            engine.pivotY8 = engine.flowerBitmap8.getHeight() / 2;
            engine.pivotX9 = engine.flowerBitmap9.getWidth() / 2;
            engine.pivotY9 = engine.flowerBitmap9.getHeight() / 2;

            engine.scaleFlowerBitmaps = false;
        }

        // Draw petals
        for (Petal petal : (Set<Petal>) engine.leafSet01) {
            petal.update(engine.scrollOffset, engine.touchSlop, engine.touchTimer, engine.touchPointX, engine.touchPointY);
            engine.matrix.reset();
            engine.matrix.setRotate(petal.angle, engine.pivotX1, engine.pivotY1);
            engine.matrix.postTranslate(petal.x, petal.y);
            canvas.drawBitmap(engine.flowerBitmap1, engine.matrix, null);
        }
        // Draw drops
        for (Drop drop : (Set<Drop>) engine.leafSet02) {
            drop.update(engine.scrollOffset, engine.touchSlop, engine.touchTimer, engine.touchPointX, engine.touchPointY);
            engine.matrix.reset();
            engine.matrix.setRotate(drop.angle, engine.pivotX2, engine.pivotY2);
            engine.matrix.postTranslate(drop.x, drop.y);
            canvas.drawBitmap(engine.flowerBitmap2, engine.matrix, null);
        }
        // Draw ripples
        for (Ripple ripple : (Set<Ripple>) engine.leafSet03) {
            ripple.update(engine.scrollOffset, engine.touchSlop, engine.touchTimer, engine.touchPointX, engine.touchPointY);
            engine.matrix.reset();
            engine.matrix.setRotate(ripple.angle, engine.pivotX3, engine.pivotY3);
            engine.matrix.postTranslate(ripple.x, ripple.y);
            canvas.drawBitmap(engine.flowerBitmap3, engine.matrix, null);
        }
        // Draw leaves
        for (Leaf leaf : (Set<Leaf>) engine.leafSet04) {
            leaf.update(engine.scrollOffset, engine.touchSlop, engine.touchTimer, engine.touchPointX, engine.touchPointY);
            engine.matrix.reset();
            engine.matrix.setRotate(leaf.angle, engine.pivotX4, engine.pivotY4);
            engine.matrix.postTranslate(leaf.x, leaf.y);
            canvas.drawBitmap(engine.flowerBitmap4, engine.matrix, null);
        }
        // Draw blossoms
        for (Blossom blossom : (Set<Blossom>) engine.leafSet05) {
            blossom.update(engine.scrollOffset, engine.touchSlop, engine.touchTimer, engine.touchPointX, engine.touchPointY);
            engine.matrix.reset();
            engine.matrix.setRotate(blossom.angle, engine.pivotX5, engine.pivotY5);
            engine.matrix.postTranslate(blossom.x, blossom.y);
            canvas.drawBitmap(engine.flowerBitmap5, engine.matrix, null);
        }
        // Draw sprites
        for (Sprite sprite : (Set<Sprite>) engine.leafSet06) {
            sprite.update(engine.scrollOffset, engine.touchSlop, engine.touchTimer, engine.touchPointX, engine.touchPointY);
            engine.matrix.reset();
            engine.matrix.setRotate(sprite.angle, engine.pivotX6, engine.pivotY6);
            engine.matrix.postTranslate(sprite.x, sprite.y);
            canvas.drawBitmap(engine.flowerBitmap6, engine.matrix, null);
        }
        // Draw flakes
        for (Flake flake : (Set<Flake>) engine.leafSet07) {
            flake.update(engine.scrollOffset, engine.touchSlop, engine.touchTimer, engine.touchPointX, engine.touchPointY);
            engine.matrix.reset();
            engine.matrix.setRotate(flake.angle, engine.pivotX7, engine.pivotY7);
            engine.matrix.postTranslate(flake.x, flake.y);
            canvas.drawBitmap(engine.flowerBitmap7, engine.matrix, null);
        }
        // Draw small bubbles
        for (Bubble bubble : (Set<Bubble>) engine.leafSet08) {
            bubble.update(engine.scrollOffset, engine.touchSlop, engine.touchTimer, engine.touchPointX, engine.touchPointY);
            engine.matrix.reset();
            engine.matrix.setRotate(bubble.angle, engine.pivotX8, engine.pivotY8);
            engine.matrix.postTranslate(bubble.x, bubble.y);
            canvas.drawBitmap(engine.flowerBitmap8, engine.matrix, null);
        }
        // Draw dots
        for (Dot dot : (Set<Dot>) engine.leafSet09) {
            dot.update(engine.scrollOffset, engine.touchSlop, engine.touchTimer, engine.touchPointX, engine.touchPointY);
            engine.matrix.reset();
            engine.matrix.setRotate(dot.angle, engine.pivotX9, engine.pivotY9);
            engine.matrix.postTranslate(dot.x, dot.y);
            canvas.drawBitmap(engine.flowerBitmap9, engine.matrix, null);
        }
        // Draw bee animation
        for (Streamer streamer : (Set<Streamer>) engine.bees) {
            streamer.update(engine.scrollOffset, engine.touchSlop, engine.touchTimer, engine.touchPointX, engine.touchPointY);
            streamer.sensor.setTarget(streamer.x, streamer.y);
            streamer.sensor.advance(now);
            streamer.sensor.draw(canvas);
        }
        // Draw butterfly animation
        for (Butterfly butterfly : (Set<Butterfly>) engine.butterflies) {
            // Same sequence as the bees, using the butterfly's layer.
            butterfly.update(engine.scrollOffset, engine.touchSlop, engine.touchTimer, engine.touchPointX, engine.touchPointY);
            butterfly.layer.setTarget(butterfly.x, butterfly.y);
            butterfly.layer.advance(now);
            butterfly.layer.draw(canvas);
        }

        // Draw breakable bubbles, playing a sound when one bursts
        for (Bubble2 bubble2 : (Set<Bubble2>) engine.breakableBubbles) {
            // A nonzero timer means the bubble is bursting. In that case one of two burst frames
            // is drawn in place of the bubble, and large selects frames 1 and 2 or frames 3 and 4.
            bubble2.step(engine.scrollOffset, engine.touchSlop, engine.touchTimer, engine.touchPointX, engine.touchPointY);

            if (bubble2.timer != 0) {
                // The sound plays only on the frame where timer is exactly 14. In SoundPool.play,
                // the arguments after the two volumes are priority 0, loop 0 (play once) and rate
                // 1 (normal speed).
                if (bubble2.timer == 14 && engine.bubbleSound) {
                    if (bubble2.large) {
                        engine.soundPool.play(engine.soundBubble2, engine.volume, engine.volume, 0, 0, 1);
                    } else {
                        engine.soundPool.play(engine.soundBubble, engine.volume, engine.volume, 0, 0, 1);
                    }
                }
                // Example: timer 10 on a large bubble draws brokenBubble1, and timer 5 draws
                // brokenBubble2. burstBitmap is a shared field, overwritten for each bursting
                // bubble.
                if (bubble2.timer > 7) {
                    if (bubble2.large) {
                        engine.burstBitmap = engine.brokenBubble1;
                    } else {
                        engine.burstBitmap = engine.brokenBubble3;
                    }
                } else {
                    if (bubble2.large) {
                        engine.burstBitmap = engine.brokenBubble2;
                    } else {
                        engine.burstBitmap = engine.brokenBubble4;
                    }
                }
                canvas.drawBitmap(engine.burstBitmap, bubble2.x, bubble2.y, null);

            } else if (bubble2.visible) {
                // Background setting 1 draws the bubble's scaledBase. Any other value draws a
                // frame loaded for that setting, reloaded when the setting changed since the last
                // frame or when nothing is loaded yet. A bubble that is neither bursting nor
                // visible draws nothing, but it still scores.
                if (engine.bubbleBackground != 1) {
                    if (engine.lastBubbleBackground != engine.bubbleBackground || bubble2.frame == null) {
                        bubble2.loadFrame(engine.bubbleBackground);
                    }
                    canvas.drawBitmap(bubble2.frame, bubble2.x, bubble2.y, null);
                } else {
                    canvas.drawBitmap(bubble2.scaledBase, bubble2.x, bubble2.y, null);
                }
            }

            // While scoring is on, every bubble adds its points on every frame, whether or not it
            // is bursting.
            if (engine.bubblePoint) {
                // Example: five bubbles worth 2 points each add 10 to the score on every frame.
                engine.score += bubble2.points;
            }
        }

        // This is updated only after the loop, so every bubble sees a setting change on the same
        // frame and reloads its frame. Updating it inside the loop would let only the first bubble
        // notice.
        engine.lastBubbleBackground = engine.bubbleBackground;
    }

    /**
     * Read by run before each frame. Because the field is volatile, a stop is seen without
     * locking.
     */
    public boolean isRunning() {
        return running;
    }

    /**
     * Returns at once without interrupting the thread. The frame in progress finishes, and the
     * loop exits at its next isRunning check.
     */
    public void stopRendering() {
        running = false;
    }

    @Override
    public void run() {
        // The loop ends only when running is cleared, or when an exception not handled below
        // escapes.
        while (isRunning()) {
            Canvas canvas = null;
            try {
                // lockCanvas can return null when the surface is not ready. drawFrame then throws
                // a NullPointerException on its first canvas use, which is caught below, and the
                // loop tries again on the next pass.
                canvas = engine.surfaceHolder.lockCanvas();
                // Synchronizing on the holder object serializes frame drawing with any other code
                // that synchronizes on the same holder. The post happens after the monitor is
                // released.
                synchronized (engine.surfaceHolder) {
                    drawFrame(canvas);
                }
                if (canvas != null) {
                    engine.surfaceHolder.unlockCanvasAndPost(canvas);
                }
            } catch (IllegalArgumentException e) {
                // After logging, the handler posts the locked canvas. If that post throws
                // anything, the inner handler tries one more post, and an exception from that
                // second attempt leaves run and ends the thread.
                try {
                    e.printStackTrace();
                    if (canvas != null) {
                        engine.surfaceHolder.unlockCanvasAndPost(canvas);
                    }
                } catch (Throwable t) {
                    if (canvas != null) {
                        engine.surfaceHolder.unlockCanvasAndPost(canvas);
                    }
                }
            } catch (NullPointerException e) {
                // Logs the error and posts the canvas if one was locked, so the holder is not left
                // locked. The loop then continues with the next frame.
                e.printStackTrace();
                if (canvas != null) {
                    engine.surfaceHolder.unlockCanvasAndPost(canvas);
                }
            }
        }
    }
}
