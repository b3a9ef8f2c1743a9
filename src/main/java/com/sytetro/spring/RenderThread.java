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
    final FlowerEngine view;
    private volatile boolean running = true;
    // Time of the last spawn for each sprite set
    private long lastFireflySpawn = 0L;
    private long lastPetalSpawn = 0L;
    private long lastDropSpawn = 0L;
    private long lastRippleSpawn = 0L;
    private long lastLeafSpawn = 0L;
    private long lastBlossomSpawn = 0L;
    private long lastSpriteSpawn = 0L;
    private long lastFlakeSpawn = 0L;
    private long lastBubbleSpawn = 0L;
    private long lastDotSpawn = 0L;
    private long lastTrailSpawn = 0L;
    // Minimum time between two spawns of each sprite set, in milliseconds
    private long fireflySpawnInterval = 1200;
    private long trailSpawnInterval = 20000;
    private long petalSpawnInterval = 3000;
    private long dropSpawnInterval = 5000;
    private long rippleSpawnInterval = 3500;
    private long leafSpawnInterval = 2500;
    private long blossomSpawnInterval = 3000;
    private long spriteSpawnInterval = 800;
    private long flakeSpawnInterval = 1000;
    private long bubbleSpawnInterval = 900;
    private long dotSpawnInterval = 4000;

    public RenderThread(FlowerEngine view) {
        this.view = view;
    }

    private void drawFrame(Canvas canvas) {
        // One wall-clock reading per frame, in milliseconds, shared by the slideshow check, every
        // spawn interval and the animation advances below.
        long now = System.currentTimeMillis();

        // Slideshow: once backgroundTime seconds have passed since the last background load, pick
        // a type from 1 to 6, the ones the switch below loads. lastFrameTime is reset only when a
        // background is loaded, so the timer counts from that load.
        if (view.backgroundSlide && now - view.lastFrameTime > view.backgroundTime * 1000) {
            view.backgroundType = view.random.nextInt(6) + 1;
        }

        // Reload and rescale when nothing is loaded yet, when the canvas width has not been
        // recorded, or when the type differs from the last loaded type stored in bubbleCounter.
        if (view.wallpaperBitmap == null || view.flowerType == 0 || view.bubbleCounter != view.backgroundType) {
            view.flowerType = canvas.getWidth();
            view.flowerSize = canvas.getHeight();

            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decode at the resource's own pixel size, with no density scaling, so the zoom ratio
            // below works on real pixels.
            options.inScaled = false;

            // Base touch radius: 200 in landscape, 160 in portrait. It is multiplied by alpha *
            // 1.5 once scaling is known.
            if (view.flowerType > view.flowerSize) {
                view.touchSlop = 200.0f;
            } else {
                view.touchSlop = 160.0f;
            }

            switch (view.backgroundType) {
                case 1:
                    // Portrait uses the _800 drawable and landscape the plain one.
                    if (view.flowerType < view.flowerSize) {
                        if (view.flowerSize >= 500) {
                            view.wallpaperBitmap = BitmapFactory.decodeResource(view.service.getResources(), R.drawable.spring1_800, options);
                        } else {
                            view.wallpaperBitmap = BitmapFactory.decodeResource(view.service.getResources(), R.drawable.spring1_800, options);
                        }
                    } else {
                        view.wallpaperBitmap = BitmapFactory.decodeResource(view.service.getResources(), R.drawable.spring1, options);
                    }
                    break;
                case 2:
                    if (view.flowerType < view.flowerSize) {
                        if (view.flowerSize >= 500) {
                            view.wallpaperBitmap = BitmapFactory.decodeResource(view.service.getResources(), R.drawable.spring2_800, options);
                        } else {
                            view.wallpaperBitmap = BitmapFactory.decodeResource(view.service.getResources(), R.drawable.spring2_800, options);
                        }
                    } else {
                        view.wallpaperBitmap = BitmapFactory.decodeResource(view.service.getResources(), R.drawable.spring2, options);
                    }
                    break;
                case 3:
                    if (view.flowerType < view.flowerSize) {
                        if (view.flowerSize >= 500) {
                            view.wallpaperBitmap = BitmapFactory.decodeResource(view.service.getResources(), R.drawable.spring3_800, options);
                        } else {
                            view.wallpaperBitmap = BitmapFactory.decodeResource(view.service.getResources(), R.drawable.spring3_800, options);
                        }
                    } else {
                        view.wallpaperBitmap = BitmapFactory.decodeResource(view.service.getResources(), R.drawable.spring3, options);
                    }
                    break;
                case 4:
                    if (view.flowerType < view.flowerSize) {
                        if (view.flowerSize >= 500) {
                            view.wallpaperBitmap = BitmapFactory.decodeResource(view.service.getResources(), R.drawable.spring4_800, options);
                        } else {
                            view.wallpaperBitmap = BitmapFactory.decodeResource(view.service.getResources(), R.drawable.spring4_800, options);
                        }
                    } else {
                        view.wallpaperBitmap = BitmapFactory.decodeResource(view.service.getResources(), R.drawable.spring4, options);
                    }
                    break;
                case 5:
                    if (view.flowerType < view.flowerSize) {
                        if (view.flowerSize >= 500) {
                            view.wallpaperBitmap = BitmapFactory.decodeResource(view.service.getResources(), R.drawable.spring5_800, options);
                        } else {
                            view.wallpaperBitmap = BitmapFactory.decodeResource(view.service.getResources(), R.drawable.spring5_800, options);
                        }
                    } else {
                        view.wallpaperBitmap = BitmapFactory.decodeResource(view.service.getResources(), R.drawable.spring5, options);
                    }
                    break;
                case 6:
                    if (view.flowerType < view.flowerSize) {
                        if (view.flowerSize >= 500) {
                            view.wallpaperBitmap = BitmapFactory.decodeResource(view.service.getResources(), R.drawable.spring6_800, options);
                        } else {
                            view.wallpaperBitmap = BitmapFactory.decodeResource(view.service.getResources(), R.drawable.spring6_800, options);
                        }
                    } else {
                        view.wallpaperBitmap = BitmapFactory.decodeResource(view.service.getResources(), R.drawable.spring6, options);
                    }
                    break;
            }

            // Sprite shrink factor: 0.3 for portrait under 500 px tall, 0.6 for landscape.
            // Portrait at 500 px or more keeps the current view.scale.
            if (view.flowerType < view.flowerSize && view.flowerSize < 500) {
                view.scale = 0.3f;
            }
            if (view.flowerType > view.flowerSize) {
                view.scale = 0.6f;
            }

            view.frameIndex = view.wallpaperBitmap.getWidth();
            view.levelIndex = view.wallpaperBitmap.getHeight();

            // Zoom ratio
            view.alpha = (float) view.flowerSize / view.levelIndex;
            view.selectedIndex = (int) (view.frameIndex * view.alpha);
            view.rotation = (view.flowerType - view.selectedIndex) / 2;
            // If the height-fitted image is narrower than the screen, it is stretched to the full
            // width and drawn at x = 0 instead.
            if (view.selectedIndex < view.flowerType) {
                view.selectedIndex = view.flowerType;
                view.rotation = 0;
            }
            view.wallpaperBitmap = Bitmap.createScaledBitmap(view.wallpaperBitmap, view.selectedIndex

                    , view.flowerSize, true);

            // Remember the loaded type so the reload condition stays false until the type changes.
            view.bubbleCounter = view.backgroundType;
            view.lastFrameTime = now;

            // This must run after the background is scaled. The background uses the unreduced
            // ratio, while sprites, the touch radius and the score text use alpha * scale.
            // Example: 1.5 * 0.6 = 0.9 gives a touch radius of 200 * 0.9 * 1.5 = 270 and a text
            // size of 16.2.
            view.alpha *= view.scale;
            view.touchSlop = view.touchSlop * view.alpha * 1.5f;
            view.velocityY = 70.0f * view.alpha;
            view.velocityX = 15.0f * view.alpha;
            view.fallSpeed = 18.0f * view.alpha;
        }

        canvas.drawBitmap(view.wallpaperBitmap, view.rotation, 0, null);

        // When enabled, the running score is drawn near the top-left, with its position and size
        // following alpha.
        if (view.bubblePoint) {
            Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            paint.setAntiAlias(true);
            paint.setTextSize(view.fallSpeed);
            canvas.drawText("Point : " + view.bubbleResetFlag, view.velocityX, view.velocityY, paint);
        }

        // When a configured count drops below last frame's value, the whole set is emptied. It
        // then refills one sprite per interval up to the new limit. An increase just lets spawning
        // continue.
        if (view.bubbleNumber < view.leafCounter) {
            view.brokenBubbles.clear();
        }
        if (view.leavesNumber01 < view.flowerCounter) {
            view.leafSet01.clear();
        }
        if (view.leavesNumber02 < view.birdCounter) {
            view.leafSet02.clear();
        }
        if (view.leavesNumber03 < view.fishCounter) {
            view.leafSet03.clear();
        }
        if (view.leavesNumber04 < view.insectCounter) {
            view.leafSet04.clear();
        }
        if (view.leavesNumber05 < view.petalCounter) {
            view.leafSet05.clear();
        }
        if (view.leavesNumber06 < view.dropCounter) {
            view.leafSet06.clear();
        }
        if (view.leavesNumber07 < view.sparkleCounter) {
            view.leafSet07.clear();
        }
        if (view.leavesNumber08 < view.seedCounter) {
            view.leafSet08.clear();
        }
        if (view.leavesNumber09 < view.featherCounter) {
            view.leafSet09.clear();
        }

        // Store this frame's limits for the next frame's comparison. This must come after the
        // checks above.
        view.leafCounter = view.bubbleNumber;
        view.flowerCounter = view.leavesNumber01;
        view.birdCounter = view.leavesNumber02;
        view.fishCounter = view.leavesNumber03;
        view.insectCounter = view.leavesNumber04;
        view.petalCounter = view.leavesNumber05;
        view.dropCounter = view.leavesNumber06;
        view.sparkleCounter = view.leavesNumber07;
        view.seedCounter = view.leavesNumber08;
        view.featherCounter = view.leavesNumber09;

        // Spawn a bee animation
        if (view.beeEnabled && view.poppingBubbles.size() < view.windMode) {
            int index = view.poppingBubbles.size() + 1;
            view.motionLeft = new MotionSensor();
            view.poppingBubbles.add(new Streamer(view.context, view.motionLeft, view.flowerType, view.flowerSize, index, view.alpha));
        }

        // Spawn a butterfly animation
        if (view.butterflyEnabled && view.floatingBubbles.size() < view.fallMode) {
            // The last-spawn times start at 0, so every set spawns on its first eligible frame.
            // Indexes start at 1.
            if (now - lastTrailSpawn > trailSpawnInterval) {
                int index = view.floatingBubbles.size() + 1;
                view.motionRight = new MotionSensor();
                view.floatingBubbles.add(new Butterfly(view.context, view.motionRight, view.flowerType, view.flowerSize, index, view.alpha));
                lastTrailSpawn = now;
            }
        }

        // Spawn a petal
        if (view.leafSet01.size() < view.leavesNumber01) {
            if (now - lastPetalSpawn > petalSpawnInterval) {
                int index = view.leafSet01.size() + 1;
                view.leafSet01.add(new Petal(view.context, view.flowerType, view.flowerSize, index, view.alpha));
                lastPetalSpawn = now;
            }
        }

        // Spawn a drop
        if (view.leafSet02.size() < view.leavesNumber02) {
            if (now - lastDropSpawn > dropSpawnInterval) {
                int index = view.leafSet02.size() + 1;
                view.leafSet02.add(new Drop(view.context, view.flowerType, view.flowerSize, index, view.alpha));
                lastDropSpawn = now;
            }
        }

        // Spawn a ripple
        if (view.leafSet03.size() < view.leavesNumber03) {
            if (now - lastRippleSpawn > rippleSpawnInterval) {
                int index = view.leafSet03.size() + 1;
                view.leafSet03.add(new Ripple(view.context, view.flowerType, view.flowerSize, index, view.alpha));
                lastRippleSpawn = now;
            }
        }

        // Spawn a leaf
        if (view.leafSet04.size() < view.leavesNumber04) {
            if (now - lastLeafSpawn > leafSpawnInterval) {
                int index = view.leafSet04.size() + 1;
                view.leafSet04.add(new Leaf(view.context, view.flowerType, view.flowerSize, index, view.alpha));
                lastLeafSpawn = now;
            }
        }

        // Spawn a blossom
        if (view.leafSet05.size() < view.leavesNumber05) {
            if (now - lastBlossomSpawn > blossomSpawnInterval) {
                int index = view.leafSet05.size() + 1;
                view.leafSet05.add(new Blossom(view.context, view.flowerType, view.flowerSize, index, view.alpha));
                lastBlossomSpawn = now;
            }
        }

        // Spawn a sprite
        if (view.leafSet06.size() < view.leavesNumber06) {
            if (now - lastSpriteSpawn > spriteSpawnInterval) {
                int index = view.leafSet06.size() + 1;
                view.leafSet06.add(new Sprite(view.context, view.flowerType, view.flowerSize, index, view.alpha));
                lastSpriteSpawn = now;
            }
        }

        // Spawn a flake
        if (view.leafSet07.size() < view.leavesNumber07) {
            if (now - lastFlakeSpawn > flakeSpawnInterval) {
                int index = view.leafSet07.size() + 1;
                view.leafSet07.add(new Flake(view.context, view.flowerType, view.flowerSize, index, view.alpha));
                lastFlakeSpawn = now;
            }
        }

        // Spawn a small bubble
        if (view.leafSet08.size() < view.leavesNumber08) {
            if (now - lastBubbleSpawn > bubbleSpawnInterval) {
                int index = view.leafSet08.size() + 1;
                view.leafSet08.add(new Bubble(view.context, view.flowerType, view.flowerSize, index, view.alpha));
                lastBubbleSpawn = now;
            }
        }

        // Spawn a dot
        if (view.leafSet09.size() < view.leavesNumber09) {
            if (now - lastDotSpawn > dotSpawnInterval) {
                int index = view.leafSet09.size() + 1;
                view.leafSet09.add(new Dot(view.context, view.flowerType, view.flowerSize, index, view.alpha));
                lastDotSpawn = now;
            }
        }

        // Spawn a breakable bubble
        if (view.bubbleEnabled && view.brokenBubbles.size() < view.bubbleNumber) {
            if (now - lastFireflySpawn > fireflySpawnInterval) {
                int index = view.brokenBubbles.size() + 1;
                view.brokenBubbles.add(new Bubble2(view.context, view.flowerType, view.flowerSize, index, view.alpha));
                lastFireflySpawn = now;
            }
        }

        // touchTimer drops by one each frame. Once it reaches 0, scrollOffset is zeroed, so
        // sprites get a scroll offset only while the timer runs.
        if (view.touchTimer > 0) {
            view.touchTimer--;
        } else {
            view.scrollOffset = 0;
        }

        // Turning a feature off empties its set on the same frame. Spawning above is guarded by
        // the same flag.
        if (!view.bubbleEnabled) {
            view.brokenBubbles.clear();
        }
        if (!view.beeEnabled) {
            view.poppingBubbles.clear();
        }
        if (!view.butterflyEnabled) {
            view.floatingBubbles.clear();
        }

        // One-shot: scale the four burst frames by alpha, then clear the flag so this happens only
        // once per request.
        if (view.animated) {
            float scale = 1.0f * view.alpha;
            view.brokenBubble1 = BaseSprite.scaleFrame(scale, view.brokenBubble1);
            view.brokenBubble2 = BaseSprite.scaleFrame(scale, view.brokenBubble2);
            view.brokenBubble3 = BaseSprite.scaleFrame(scale, view.brokenBubble3);
            view.brokenBubble4 = BaseSprite.scaleFrame(scale, view.brokenBubble4);
            view.animated = false;
        }

        // One-shot: scale the nine sprite bitmaps by alpha and cache half of each width and
        // height, in bitmap order. The draw loops below use these pairs as rotation pivots.
        if (view.running) {
            float scale = view.alpha;

            view.flowerBitmap1 = BaseSprite.scaleFrame(scale, view.flowerBitmap1);
            view.flowerBitmap2 = BaseSprite.scaleFrame(scale, view.flowerBitmap2);
            view.flowerBitmap3 = BaseSprite.scaleFrame(scale, view.flowerBitmap3);
            view.flowerBitmap4 = BaseSprite.scaleFrame(scale, view.flowerBitmap4);
            view.flowerBitmap5 = BaseSprite.scaleFrame(scale, view.flowerBitmap5);
            view.flowerBitmap6 = BaseSprite.scaleFrame(scale, view.flowerBitmap6);
            view.flowerBitmap7 = BaseSprite.scaleFrame(scale, view.flowerBitmap7);
            view.flowerBitmap8 = BaseSprite.scaleFrame(scale, view.flowerBitmap8);
            view.flowerBitmap9 = BaseSprite.scaleFrame(scale, view.flowerBitmap9);

            view.offsetX = view.flowerBitmap1.getWidth() / 2;
            view.offsetY = view.flowerBitmap1.getHeight() / 2;
            view.originX = view.flowerBitmap2.getWidth() / 2;
            view.originY = view.flowerBitmap2.getHeight() / 2;
            view.originZ = view.flowerBitmap3.getWidth() / 2;
            view.swayX = view.flowerBitmap3.getHeight() / 2;
            view.swayY = view.flowerBitmap4.getWidth() / 2;
            view.driftX = view.flowerBitmap4.getHeight() / 2;
            view.driftY = view.flowerBitmap5.getWidth() / 2;
            view.speedX = view.flowerBitmap5.getHeight() / 2;
            view.speedY = view.flowerBitmap6.getWidth() / 2;
            view.spinSpeed = view.flowerBitmap6.getHeight() / 2;
            view.tiltSpeed = view.flowerBitmap7.getWidth() / 2;
            view.stepX = view.flowerBitmap7.getHeight() / 2;
            view.stepY = view.flowerBitmap8.getWidth() / 2;
            view.stepZ = view.flowerBitmap8.getHeight() / 2;
            view.windX = view.flowerBitmap9.getWidth() / 2;
            view.windY = view.flowerBitmap9.getHeight() / 2;

            view.running = false;
        }

        // Draw petals
        for (Petal petal : (Set<Petal>) view.leafSet01) {
            petal.update(view.scrollOffset, view.touchSlop, view.touchTimer, view.touchDownX, view.touchDownY);
            // One matrix is shared by all sprites. Rotating about the bitmap centre first and
            // translating afterwards spins each sprite in place at (x, y). Reversing the order
            // would swing it around a point away from the sprite.
            view.matrix.reset();
            view.matrix.setRotate(petal.angle, view.offsetX, view.offsetY);
            view.matrix.postTranslate(petal.x, petal.y);
            canvas.drawBitmap(view.flowerBitmap1, view.matrix, null);
        }
        // Draw drops
        for (Drop drop : (Set<Drop>) view.leafSet02) {
            drop.update(view.scrollOffset, view.touchSlop, view.touchTimer, view.touchDownX, view.touchDownY);
            view.matrix.reset();
            view.matrix.setRotate(drop.angle, view.originX, view.originY);
            view.matrix.postTranslate(drop.x, drop.y);
            canvas.drawBitmap(view.flowerBitmap2, view.matrix, null);
        }
        // Draw ripples
        for (Ripple ripple : (Set<Ripple>) view.leafSet03) {
            ripple.update(view.scrollOffset, view.touchSlop, view.touchTimer, view.touchDownX, view.touchDownY);
            view.matrix.reset();
            view.matrix.setRotate(ripple.angle, view.originZ, view.swayX);
            view.matrix.postTranslate(ripple.x, ripple.y);
            canvas.drawBitmap(view.flowerBitmap3, view.matrix, null);
        }
        // Draw leaves
        for (Leaf leaf : (Set<Leaf>) view.leafSet04) {
            leaf.update(view.scrollOffset, view.touchSlop, view.touchTimer, view.touchDownX, view.touchDownY);
            view.matrix.reset();
            view.matrix.setRotate(leaf.angle, view.swayY, view.driftX);
            view.matrix.postTranslate(leaf.x, leaf.y);
            canvas.drawBitmap(view.flowerBitmap4, view.matrix, null);
        }
        // Draw blossoms
        for (Blossom blossom : (Set<Blossom>) view.leafSet05) {
            blossom.update(view.scrollOffset, view.touchSlop, view.touchTimer, view.touchDownX, view.touchDownY);
            view.matrix.reset();
            view.matrix.setRotate(blossom.angle, view.driftY, view.speedX);
            view.matrix.postTranslate(blossom.x, blossom.y);
            canvas.drawBitmap(view.flowerBitmap5, view.matrix, null);
        }
        // Draw sprites
        for (Sprite sprite : (Set<Sprite>) view.leafSet06) {
            sprite.update(view.scrollOffset, view.touchSlop, view.touchTimer, view.touchDownX, view.touchDownY);
            view.matrix.reset();
            view.matrix.setRotate(sprite.angle, view.speedY, view.spinSpeed);
            view.matrix.postTranslate(sprite.x, sprite.y);
            canvas.drawBitmap(view.flowerBitmap6, view.matrix, null);
        }
        // Draw flakes
        for (Flake flake : (Set<Flake>) view.leafSet07) {
            flake.update(view.scrollOffset, view.touchSlop, view.touchTimer, view.touchDownX, view.touchDownY);
            view.matrix.reset();
            view.matrix.setRotate(flake.angle, view.tiltSpeed, view.stepX);
            view.matrix.postTranslate(flake.x, flake.y);
            canvas.drawBitmap(view.flowerBitmap7, view.matrix, null);
        }
        // Draw small bubbles
        for (Bubble bubble : (Set<Bubble>) view.leafSet08) {
            bubble.update(view.scrollOffset, view.touchSlop, view.touchTimer, view.touchDownX, view.touchDownY);
            view.matrix.reset();
            view.matrix.setRotate(bubble.angle, view.stepY, view.stepZ);
            view.matrix.postTranslate(bubble.x, bubble.y);
            canvas.drawBitmap(view.flowerBitmap8, view.matrix, null);
        }
        // Draw dots
        for (Dot dot : (Set<Dot>) view.leafSet09) {
            dot.update(view.scrollOffset, view.touchSlop, view.touchTimer, view.touchDownX, view.touchDownY);
            view.matrix.reset();
            view.matrix.setRotate(dot.angle, view.windX, view.windY);
            view.matrix.postTranslate(dot.x, dot.y);
            canvas.drawBitmap(view.flowerBitmap9, view.matrix, null);
        }
        // Draw bee animation
        for (Streamer streamer : (Set<Streamer>) view.poppingBubbles) {
            streamer.update(view.scrollOffset, view.touchSlop, view.touchTimer, view.touchDownX, view.touchDownY);
            // The sensor follows the sprite's updated position, advances to this frame's time and
            // draws itself. The sprite has no bitmap of its own here.
            streamer.sensor.setTarget(streamer.x, streamer.y);
            streamer.sensor.advance(now);
            streamer.sensor.draw(canvas);
        }
        // Draw butterfly animation
        for (Butterfly butterfly : (Set<Butterfly>) view.floatingBubbles) {
            butterfly.update(view.scrollOffset, view.touchSlop, view.touchTimer, view.touchDownX, view.touchDownY);
            butterfly.layer.setTarget(butterfly.x, butterfly.y);
            butterfly.layer.advance(now);
            butterfly.layer.draw(canvas);
        }

        // Draw breakable bubbles, playing a sound when one bursts
        for (Bubble2 bubble2 : (Set<Bubble2>) view.brokenBubbles) {
            bubble2.step(view.scrollOffset, view.touchSlop, view.touchTimer, view.touchDownX, view.touchDownY);

            // A nonzero timer means the bubble is bursting. The sound plays only on the frame
            // where the timer equals 14. Values above 7 show the first burst frame and 1 to 7 the
            // second, with large choosing between the two frame pairs.
            if (bubble2.timer != 0) {
                if (bubble2.timer == 14 && view.bubbleSound) {
                    if (bubble2.large) {
                        view.soundPool.play(view.soundBubble2, view.volume, view.volume, 0, 0, 1);
                    } else {
                        view.soundPool.play(view.soundBubble, view.volume, view.volume, 0, 0, 1);
                    }
                }
                if (bubble2.timer > 7) {
                    if (bubble2.large) {
                        view.wallpaperBitmap2 = view.brokenBubble1;
                    } else {
                        view.wallpaperBitmap2 = view.brokenBubble3;
                    }
                } else {
                    if (bubble2.large) {
                        view.wallpaperBitmap2 = view.brokenBubble2;
                    } else {
                        view.wallpaperBitmap2 = view.brokenBubble4;
                    }
                }
                canvas.drawBitmap(view.wallpaperBitmap2, bubble2.x, bubble2.y, null);

            } else if (bubble2.visible) {
                // Background 1 draws the bubble's scaledBase. Any other value uses a per-bubble
                // frame, reloaded when the background changed since last frame or the frame is not
                // loaded yet.
                if (view.bubbleBackground != 1) {
                    if (view.bubbleMode != view.bubbleBackground || bubble2.frame == null) {
                        bubble2.loadFrame(view.bubbleBackground);
                    }
                    canvas.drawBitmap(bubble2.frame, bubble2.x, bubble2.y, null);
                } else {
                    canvas.drawBitmap(bubble2.scaledBase, bubble2.x, bubble2.y, null);
                }
            }

            // While scoring is on, every bubble adds its phase on every frame, whether or not it
            // is bursting.
            if (view.bubblePoint) {
                view.bubbleResetFlag += bubble2.phase;
            }
        }

        // Record the background after the loop so every bubble sees the same change on the same
        // frame.
        view.bubbleMode = view.bubbleBackground;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * The loop checks this flag only at the start of each pass, so a frame already being drawn
     * still completes.
     */
    public void stopRendering() {
        running = false;
    }

    @Override
    public void run() {
        while (isRunning()) {
            Canvas canvas = null;
            try {
                // lockCanvas can return null. drawFrame then throws NullPointerException, which is
                // caught below, and nothing is posted. Drawing is synchronized on the holder so
                // other code locking the same holder cannot interleave.
                canvas = view.surfaceHolder.lockCanvas();
                synchronized (view.surfaceHolder) {
                    drawFrame(canvas);
                }
                if (canvas != null) {
                    view.surfaceHolder.unlockCanvasAndPost(canvas);
                }
            } catch (IllegalArgumentException e) {
                try {
                    e.printStackTrace();
                    if (canvas != null) {
                        view.surfaceHolder.unlockCanvasAndPost(canvas);
                    }
                } catch (Throwable t) {
                    if (canvas != null) {
                        view.surfaceHolder.unlockCanvasAndPost(canvas);
                    }
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
                if (canvas != null) {
                    view.surfaceHolder.unlockCanvasAndPost(canvas);
                }
            }
        }
    }
}
