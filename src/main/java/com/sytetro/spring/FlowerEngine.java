/*
 * Drives one live wallpaper engine. The constructor reads the settings from the given preferences,
 * decodes the bubble and leaf bitmaps at their resource size, loads two bubble sounds and
 * registers the engine as a preference listener. Later setting changes update the matching fields.
 * Picking certain backgrounds, or turning sliding on, commits a preset leaf count for all nine
 * leaf kinds, which calls the listener again once per changed key. A RenderThread built on this
 * engine starts on each show and stops on hide, destroy and surface loss, while touches set a
 * touch point, a timer and a scroll offset.
 */
package com.sytetro.spring;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.media.SoundPool;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.sytetro.spring.motion.MotionSensor;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;

public class FlowerEngine extends WallpaperService.Engine implements SharedPreferences.OnSharedPreferenceChangeListener
{
	public Bitmap wallpaperBitmap;
	public Bitmap burstBitmap;
	/**
	 * Decoded once in the constructor and recycled without a null check when the surface is
	 * destroyed.
	 */
	public Bitmap brokenBubble1;
	public Bitmap brokenBubble2;
	public Bitmap brokenBubble3;
	public Bitmap brokenBubble4;
	
	/**
	 * Values 1 to 4, 6 to 9 and 11 each pick a leaf preset in onSharedPreferenceChanged; any other
	 * value leaves the counts alone.
	 */
	public int backgroundType;
	public boolean backgroundSlide;
	/**
	 * Starts at 0 and is set only by the listener, which stores any value of 1 or more back as
	 * "1".
	 */
	public int backgroundFree;
	public int backgroundTime;
	
	public boolean bubbleEnabled;
	public int bubbleImage;
	public int bubbleBackground;
	/**
	 * When above 0 it overrides bubbleBackground in the constructor: 1 gives background 1 and
	 * anything higher gives 11, so a stored "3" yields 11, while 0 keeps the "bubble_background"
	 * value.
	 */
	public int bubbleBackgroundFree;
	public int lastBubbleBackground;
	public int bubbleNumber;
	public boolean bubbleSound;
	public boolean bubblePoint;
	/**
	 * Starts at 0 for every new engine and is zeroed again by the "bubble_reset" setting.
	 */
	public int score;
	
	public boolean beeEnabled;
	public boolean butterflyEnabled;
	
	/**
	 * Per-kind leaf counts, read as int preferences with defaults 15, 10, 0, 10, 0, 0, 0, 15 and 0
	 * for kinds 01 to 09; the listener uses the same defaults.
	 */
	public int leavesNumber01;
	public int leavesNumber02;
	public int leavesNumber03;
	public int leavesNumber04;
	public int leavesNumber05;
	public int leavesNumber06;
	public int leavesNumber07;
	public int leavesNumber08;
	public int leavesNumber09;
	
	public Bitmap flowerBitmap1;
	public Bitmap flowerBitmap2;
	public Bitmap flowerBitmap3;
	public Bitmap flowerBitmap4;
	public Bitmap flowerBitmap5;
	public Bitmap flowerBitmap6;
	public Bitmap flowerBitmap7;
	public Bitmap flowerBitmap8;
	public Bitmap flowerBitmap9;
	
	public float pivotX2;
	public float pivotY2;
	public float pivotX3;

	public float pivotX1;
	public float pivotY1;
	public float scoreX;
	public float scoreY;
	public float pivotX9;
	public float pivotY9;
	public float pivotY7;
	public float pivotX8;
	public float pivotY8;
	public float pivotY5;
	public float pivotX6;

	public float pivotY4;
	public float pivotX5;
	/**
	 * Position of the latest up or move of the first pointer; each such event also resets
	 * touchTimer to 10.
	 */
	public float touchPointX;
	public float touchPointY;
	
	public float pivotY3;
	public float pivotX4;
	
	public float scoreTextSize;
	public float pivotX7;
	public float pivotY6;
	
	public int lastLeavesNumber01;
	public int lastBubbleNumber;
	public int lastLeavesNumber06;
	public int lastLeavesNumber09;
	public int lastLeavesNumber08;
	public int lastLeavesNumber05;
	public int loadedBackground;
	public int lastLeavesNumber07;
	public int lastLeavesNumber02;
	public int lastLeavesNumber04;
	public int lastLeavesNumber03;

	public long backgroundLoadTime;

	public int touchTimer;
	public int butterflyLimit = 2;
	public int beeLimit = 1;
	public Matrix matrix = new Matrix();
	

    //Variables used by the Bubbles algorithm
    Set breakableBubbles = new HashSet();
	/**
	 * These raw HashSets, and the leaf sets below, are emptied in onSurfaceDestroyed only after
	 * the render thread has been joined.
	 */
	Set bees = new HashSet();
    Set butterflies = new HashSet();
	
    //Variables used by the Leaves algorithm
    Set leafSet01 = new HashSet();
	Set leafSet02 = new HashSet();
	Set leafSet03 = new HashSet();
	Set leafSet04 = new HashSet();
	Set leafSet05 = new HashSet();
	Set leafSet06 = new HashSet();
	Set leafSet07 = new HashSet();
	Set leafSet08 = new HashSet();
	Set leafSet09 = new HashSet();
	
    MotionSensor beeSensor;
    MotionSensor butterflySensor;
	
	Random random = new Random();
	
	/**
	 * Horizontal distance, in the event's pixel coordinates, that a touch must pass beyond
	 * lastTouchX to shift scrollOffset by 2. The test is strict, so a move of exactly 160 does
	 * nothing.
	 */
	public float touchSlop = 160;
	private int pointerId = -1;
    /**
     * Position of the last scroll shift, starting at 0, not the position of the previous event.
     */
    private float lastTouchX;
    
    SoundPool soundPool;

	public boolean scaleBurstFrames = true;
	public boolean scaleFlowerBitmaps = true;

    public FlowerEngine(WPService service, SharedPreferences prefs)
    {
        // WallpaperService.Engine is an inner class, so its constructor needs an enclosing
        // WallpaperService; this qualified call supplies the service.
        service.super();
        this.service = service;
        this.context = service.getBaseContext();
        // The host delivers touches to onTouchEvent only once they are enabled.
        setTouchEventsEnabled(true);
        
        // Lets up to 10 sounds play at once on the music stream.
        this.soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        // Overwritten at the end of the constructor by the current music volume as a fraction of
        // its maximum.
        this.volume = 1; // max volume
		
		// Registered before any setting is read. onDestroy unregisters it from the file named by
		// service.prefsName, which is also the file WPService passes here, so the two must stay
		// the same.
		prefs.registerOnSharedPreferenceChangeListener(this);
		
		// Settings stored as strings go through Integer.parseInt, which throws
		// NumberFormatException on non-numeric text and so aborts construction.
		backgroundType = Integer.parseInt(prefs.getString("background", "1"));
		backgroundSlide = prefs.getBoolean("background_slide", false);
		backgroundTime = Integer.parseInt(prefs.getString("background_time", "10"));
		
		bubbleEnabled = prefs.getBoolean("bubble_alow", true);
		bubbleImage = Integer.parseInt(prefs.getString("bubble_image","1"));
		bubbleBackground = Integer.parseInt(prefs.getString("bubble_background", "1"));
		bubbleBackgroundFree = Integer.parseInt(prefs.getString("bubble_background_free", "0"));
		if(bubbleBackgroundFree > 0){
			if(bubbleBackgroundFree > 1)
			bubbleBackground = 11;
			else
				bubbleBackground = 1;
		}
		lastBubbleBackground = 1;
		bubbleNumber = Integer.parseInt(prefs.getString("bubble_number", "30"));
		bubbleSound = prefs.getBoolean("bubble_sound", true);
		bubblePoint = prefs.getBoolean("bubble_point", false);
		score = 0;
		
		//Load bubbles bitmap
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With inScaled false, each bitmap keeps the pixel size it has in the resource, with no
		// screen-density scaling; all thirteen decodes below share these options.
		options.inScaled = false;
		
        this.brokenBubble1 = BitmapFactory.decodeResource(context.getResources(), R.drawable.bubble_broken_80_1,options);
        this.brokenBubble2 = BitmapFactory.decodeResource(context.getResources(), R.drawable.bubble_broken_80_2,options);
        this.brokenBubble3 = BitmapFactory.decodeResource(context.getResources(), R.drawable.bubble_broken_60_1,options);
        this.brokenBubble4 = BitmapFactory.decodeResource(context.getResources(), R.drawable.bubble_broken_60_2,options);
		
		beeEnabled = prefs.getBoolean("bee_alow", true);
		butterflyEnabled = prefs.getBoolean("butterfly_alow", true);
		
		leavesNumber01 = prefs.getInt("leaves_number_01", 15);
		leavesNumber02 = prefs.getInt("leaves_number_02", 10);
		leavesNumber03 = prefs.getInt("leaves_number_03", 0);
		leavesNumber04 = prefs.getInt("leaves_number_04", 10);
		leavesNumber05 = prefs.getInt("leaves_number_05", 0);
		leavesNumber06 = prefs.getInt("leaves_number_06", 0);
		leavesNumber07 = prefs.getInt("leaves_number_07", 0);
		leavesNumber08 = prefs.getInt("leaves_number_08", 15);
		leavesNumber09 = prefs.getInt("leaves_number_09", 0);
		
        //Load leaves bitmaps
        this.flowerBitmap1 = BitmapFactory.decodeResource(context.getResources(), R.drawable.f_1,options);
        this.flowerBitmap2 = BitmapFactory.decodeResource(context.getResources(), R.drawable.f_2,options);
        this.flowerBitmap3 = BitmapFactory.decodeResource(context.getResources(), R.drawable.f_3,options);
        this.flowerBitmap4 = BitmapFactory.decodeResource(context.getResources(), R.drawable.f_4,options);
        this.flowerBitmap5 = BitmapFactory.decodeResource(context.getResources(), R.drawable.f_5,options);
        this.flowerBitmap6 = BitmapFactory.decodeResource(context.getResources(), R.drawable.f_6,options);
        this.flowerBitmap7 = BitmapFactory.decodeResource(context.getResources(), R.drawable.f_7,options);
        this.flowerBitmap8 = BitmapFactory.decodeResource(context.getResources(), R.drawable.f_8,options);
        this.flowerBitmap9 = BitmapFactory.decodeResource(context.getResources(), R.drawable.f_9,options);
        
        //SetSound for bubbles
        soundBubble2=soundPool.load(context, R.raw.bubble2, 1);
		soundBubble=soundPool.load(context, R.raw.bubble, 1);

        // Volume
	    AudioManager mgrAudio = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
	    float actualVolume = mgrAudio.getStreamVolume(AudioManager.STREAM_MUSIC);
	    float maxVolume = mgrAudio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	    // Example: a music volume of 6 out of 15 gives 0.4, and this fraction, not the 1 set
	    // earlier, is what the engine keeps.
	    volume = actualVolume / maxVolume;
    }

    final WPService service;
    private RenderThread renderThread;
	SurfaceHolder surfaceHolder;
    
    Context context;
    /**
     * Moves by 2 for each swipe step in onTouchEvent, with no bounds, so it can go negative.
     */
    int scrollOffset = 0;
	
	//Audio
	int soundBubble2;
	int soundBubble;
	float volume;
	
	public float zoom = 0.0f;
	public float scale = 1.5f;
	protected int screenWidth = 0;
	protected int screenHeight = 0;
	protected int scaledWidth = 0;
	protected int bitmapWidth = 0;
	protected int bitmapHeight = 0;
	protected float backgroundX = 0.0f;

	@Override
	public void onDestroy()
	{
		// renderThread exists only after the first onVisibilityChanged(true).
		if(renderThread != null)
			renderThread.stopRendering();
		// Frees the loaded bubble sounds; the pool cannot play after this.
		soundPool.release();
		// Looked up by name because the constructor keeps no reference to the prefs object it
		// registered on.
		service.getSharedPreferences(service.prefsName, 0).unregisterOnSharedPreferenceChangeListener(this);
		
		System.gc();
		
		super.onDestroy();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key)
	{
		if(key.equals("background"))
		{
			backgroundType = Integer.parseInt(prefs.getString("background", "1"));

			// Each preset writes all nine leaf counts in one commit. The listener then runs again
			// for every key whose value changed and lands in the leaf branches below, which update
			// leavesNumber01 to 09. Example: background 4 sets 50 of kind 06 and 15 of kind 09 and
			// zeros the rest, while 5, 10 and any other value keep the current counts.
			switch(backgroundType)
			{
				case 1:
				case 2:
				case 3:
				case 7:
					SharedPreferences.Editor edit = prefs.edit();
					edit.putInt("leaves_number_01", 10);
					edit.putInt("leaves_number_02", 10);
					edit.putInt("leaves_number_03", 0);
					edit.putInt("leaves_number_04", 0);
					edit.putInt("leaves_number_05", 0);
					edit.putInt("leaves_number_06", 0);
					edit.putInt("leaves_number_07", 0);
					edit.putInt("leaves_number_08", 30);
					edit.putInt("leaves_number_09", 0);
					edit.commit();
					break;
				case 4:
					SharedPreferences.Editor editleafwinter = prefs.edit();
					editleafwinter.putInt("leaves_number_01", 0);
					editleafwinter.putInt("leaves_number_02", 0);
					editleafwinter.putInt("leaves_number_03", 0);
					editleafwinter.putInt("leaves_number_04", 0);
					editleafwinter.putInt("leaves_number_05", 0);
					editleafwinter.putInt("leaves_number_06", 50);
					editleafwinter.putInt("leaves_number_07", 0);
					editleafwinter.putInt("leaves_number_08", 0);
					editleafwinter.putInt("leaves_number_09", 15);
					editleafwinter.commit();
					break;
				case 6:
					SharedPreferences.Editor editleafautumn = prefs.edit();
					editleafautumn.putInt("leaves_number_01", 0);
					editleafautumn.putInt("leaves_number_02", 15);
					editleafautumn.putInt("leaves_number_03", 20);
					editleafautumn.putInt("leaves_number_04", 0);
					editleafautumn.putInt("leaves_number_05", 0);
					editleafautumn.putInt("leaves_number_06", 0);
					editleafautumn.putInt("leaves_number_07", 0);
					editleafautumn.putInt("leaves_number_08", 0);
					editleafautumn.putInt("leaves_number_09", 0);
					editleafautumn.commit();
					break;
				case 8:
					SharedPreferences.Editor editleafaquarium = prefs.edit();
					editleafaquarium.putInt("leaves_number_01", 0);
					editleafaquarium.putInt("leaves_number_02", 15);
					editleafaquarium.putInt("leaves_number_03", 0);
					editleafaquarium.putInt("leaves_number_04", 20);
					editleafaquarium.putInt("leaves_number_05", 20);
					editleafaquarium.putInt("leaves_number_06", 0);
					editleafaquarium.putInt("leaves_number_07", 0);
					editleafaquarium.putInt("leaves_number_08", 0);
					editleafaquarium.putInt("leaves_number_09", 0);
					editleafaquarium.commit();
					break;
				case 9:
					SharedPreferences.Editor editleafchristmas = prefs.edit();
					editleafchristmas.putInt("leaves_number_01", 0);
					editleafchristmas.putInt("leaves_number_02", 15);
					editleafchristmas.putInt("leaves_number_03", 0);
					editleafchristmas.putInt("leaves_number_04", 20);
					editleafchristmas.putInt("leaves_number_05", 0);
					editleafchristmas.putInt("leaves_number_06", 30);
					editleafchristmas.putInt("leaves_number_07", 0);
					editleafchristmas.putInt("leaves_number_08", 0);
					editleafchristmas.putInt("leaves_number_09", 0);
					editleafchristmas.commit();
					break;
				case 11:
					SharedPreferences.Editor editleafwaterfall = prefs.edit();
					editleafwaterfall.putInt("leaves_number_01", 0);
					editleafwaterfall.putInt("leaves_number_02", 0);
					editleafwaterfall.putInt("leaves_number_03", 20);
					editleafwaterfall.putInt("leaves_number_04", 0);
					editleafwaterfall.putInt("leaves_number_05", 20);
					editleafwaterfall.putInt("leaves_number_06", 0);
					editleafwaterfall.putInt("leaves_number_07", 0);
					editleafwaterfall.putInt("leaves_number_08", 20);
					editleafwaterfall.putInt("leaves_number_09", 0);
					editleafwaterfall.commit();
					break;
			}
		}
		
		// Only turning sliding on writes a preset (15, 8, 0, 15, 0, 0, 0, 20, 0); turning it off
		// keeps the current counts.
		if(key.equals("background_slide"))
		{
			backgroundSlide = prefs.getBoolean("background_slide", false);
			backgroundSlide = prefs.getBoolean("background_slide", true);
			if(backgroundSlide)
			{
				SharedPreferences.Editor edit = prefs.edit();
				edit.putInt("leaves_number_01", 15);
				edit.putInt("leaves_number_02", 8);
				edit.putInt("leaves_number_03", 0);
				edit.putInt("leaves_number_04", 15);
				edit.putInt("leaves_number_05", 0);
				edit.putInt("leaves_number_06", 0);
				edit.putInt("leaves_number_07", 0);
				edit.putInt("leaves_number_08", 20);
				edit.putInt("leaves_number_09", 0);
				edit.commit();
			}
		}
		
		if(key.equals("background_free"))
		{
			backgroundFree = Integer.parseInt(prefs.getString("background_free", "1"));
			// Any value from 1 up is stored back as "1". Storing a value equal to the one already
			// saved raises no new change event, so a stored "1" ends the cycle.
			if(backgroundFree >= 1)
			{
				SharedPreferences.Editor edit = prefs.edit();
				edit.putString("background_free", "1");
				edit.commit();
			}
		}
		
		if(key.equals("bubble_background_free"))
		{
			// Example: "1" sets bubbleBackground to 1 and "0" sets it to 0. "5" sets 11 and stores
			// "11"; that change event parses 11 and stores "11" again, which is unchanged, so it
			// stops there.
			bubbleBackground = Integer.parseInt(prefs.getString("bubble_background_free", "1"));
			
			if(bubbleBackground > 1)
			{
				bubbleBackground = 11;
				SharedPreferences.Editor edit = prefs.edit();
				edit.putString("bubble_background_free", "11");
				edit.commit();
			}
		}
		
		if(key.equals("background_time"))
		{
			backgroundTime = Integer.parseInt(prefs.getString("background_time", "20"));
		}
		
		if(key.equals("bubble_alow"))
		{
			bubbleEnabled = prefs.getBoolean("bubble_alow", true);
		}
		if(key.equals("bubble_number"))
		{
			bubbleNumber = Integer.parseInt(prefs.getString("bubble_number", "30"));
		}
		
		if(key.equals("bubble_image"))
		{
			bubbleImage = Integer.parseInt(prefs.getString("bubble_image", "1"));
		}
		
		if(key.equals("bubble_background"))
		{
			bubbleBackground = Integer.parseInt(prefs.getString("bubble_background", "1"));
		}
		
		if(key.equals("bubble_sound"))
		{
			bubbleSound = prefs.getBoolean("bubble_sound", true);
		}
		if(key.equals("bubble_point"))
		{
			bubblePoint = prefs.getBoolean("bubble_point", false);
		}
		// bubble_reset works as a one-shot trigger. It clears the score and writes false
		// back so the switch can be used again.
		if(key.equals("bubble_reset"))
		{
			score = 0;
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("bubble_reset", false);
			editor.commit();
		}
		else
		{
			// Leaf counts written by the presets above arrive here as separate change events, one
			// per changed key.
			if(key.equals("bee_alow"))
			{
				beeEnabled = prefs.getBoolean("bee_alow", true);
			}
			if(key.equals("butterfly_alow"))
			{
				butterflyEnabled = prefs.getBoolean("butterfly_alow", true);
			}
			
			if(key.equals("leaves_number_01"))
			{
				leavesNumber01 = prefs.getInt("leaves_number_01", 15);
			}
			if(key.equals("leaves_number_02"))
			{
				leavesNumber02 = prefs.getInt("leaves_number_02", 10);
			}
			if(key.equals("leaves_number_03"))
			{
				leavesNumber03 = prefs.getInt("leaves_number_03", 0);
			}
			if(key.equals("leaves_number_04"))
			{
				leavesNumber04 = prefs.getInt("leaves_number_04", 10);
			}
			if(key.equals("leaves_number_05"))
			{
				leavesNumber05 = prefs.getInt("leaves_number_05", 0);
			}
			if(key.equals("leaves_number_06"))
			{
				leavesNumber06 = prefs.getInt("leaves_number_06", 0);
			}
			if(key.equals("leaves_number_07"))
			{
				leavesNumber07 = prefs.getInt("leaves_number_07", 0);
			}
			if(key.equals("leaves_number_08"))
			{
				leavesNumber08 = prefs.getInt("leaves_number_08", 15);
			}
			if(key.equals("leaves_number_09"))
			{
				leavesNumber09 = prefs.getInt("leaves_number_09", 0);
			}
		}
		
	}

	/**
	 * Only keeps the holder in a package field; rendering starts in onVisibilityChanged, not here.
	 */
	@Override
	public void onSurfaceCreated(SurfaceHolder holder)
	{
		surfaceHolder = holder;
	}

	@Override
	public void onSurfaceDestroyed(SurfaceHolder holder)
	{
		// The thread must stop and be joined before anything is recycled, so no frame draws with a
		// recycled bitmap. There is no thread, and no background, before the first show.
		if(renderThread != null)
			renderThread.stopRendering();
		// An InterruptedException from join, or any exception during cleanup, jumps to a catch
		// that only prints the trace. Every later step is then skipped, including
		// super.onSurfaceDestroyed if the throw comes before it.
		try
		{
			if(renderThread != null)
				renderThread.join();
			super.onSurfaceDestroyed(holder);

			if(wallpaperBitmap != null)
				wallpaperBitmap.recycle();
			leafSet01.clear();
			leafSet02.clear();
			leafSet03.clear();
			leafSet04.clear();
			leafSet05.clear();
			leafSet06.clear();
			leafSet07.clear();
			leafSet08.clear();
			leafSet09.clear();
			
			flowerBitmap1.recycle();
			flowerBitmap2.recycle();
			flowerBitmap3.recycle();
			flowerBitmap4.recycle();
			flowerBitmap5.recycle();
			flowerBitmap6.recycle();
			flowerBitmap7.recycle();
			flowerBitmap8.recycle();
			flowerBitmap9.recycle();
			
			// This is set only once a bubble has popped.
			if(burstBitmap != null)
				burstBitmap.recycle();
			brokenBubble1.recycle();
			brokenBubble2.recycle();
			brokenBubble3.recycle();
			brokenBubble4.recycle();
			breakableBubbles.clear();
			bees.clear();
			butterflies.clear();
			
			System.gc();
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	
	
	/**
	 * Only ACTION_UP and ACTION_MOVE count; down, cancel and extra-pointer actions return at once.
	 * Both record the touch point and a timer of 10, then may shift scrollOffset.
	 */
	@Override
    public void onTouchEvent(MotionEvent event) 
	{
        if (event != null)
        {
            int action = event.getAction();
            // getPointerId(0) is the first pointer, so findPointerIndex always yields index 0 and
            // only that finger is tracked.
            pointerId = event.getPointerId(0);
            int pointerIndex = event.findPointerIndex(pointerId);
           
            switch (action & MotionEvent.ACTION_MASK)
            {
                case MotionEvent.ACTION_UP:
                	touchPointX = event.getX(pointerIndex);
                	touchPointY = event.getY(pointerIndex);
                	touchTimer = 10;
                	break;
            	case MotionEvent.ACTION_MOVE:
            		break;
            	default:
            		return;
            }

            float touchX =  event.getX(pointerIndex);
            touchPointX = event.getX(pointerIndex);
            touchPointY = event.getY(pointerIndex);
            touchTimer = 10;
            
            // Shift the scroll offset when the touch is far enough to either side of the point of
            // the last shift, which then moves to this touch
            float dx = touchX - lastTouchX;
            // Example: with lastTouchX at 0, a move to x 200 gives dx 200 > 160, so scrollOffset
            // rises by 2 and lastTouchX becomes 200. A later x of 50 gives -150, inside the slop,
            // and changes nothing; x 30 gives -170 and lowers it by 2.
            if(dx > touchSlop) 
            {
                scrollOffset += 2;
                lastTouchX = touchX;
            }
            else if(dx + touchSlop < 0) 
            {
                scrollOffset -= 2;
                lastTouchX = touchX;
            }
        }
    }
	
	@Override
	public void onVisibilityChanged(boolean visible)
	{
		// Each show builds a new RenderThread on this engine and starts it; each hide only asks
		// the current one to stop.
		super.onVisibilityChanged(visible);
		
		if(visible)
		{
			renderThread = new RenderThread(this);
			renderThread.start();
		}
		else
		{
			renderThread.stopRendering();
		}
	}
	
}
