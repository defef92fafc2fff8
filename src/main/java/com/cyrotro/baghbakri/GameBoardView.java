/*
 * Runs a tiger-and-goat hunt on a 25-vertex grid inside an Android View: init loads the level's
 * tables and images and places the tigers, onLayout rescales the geometry to the measured size,
 * and onDraw paints board, pieces, counters and a kill animation. Touches are snapped to vertices
 * and turned into addGoat, moveGoat or moveTiger, which share the tigerPos and goatPos occupancy
 * arrays and the two turn flags. After each touch-up completeComputerTurn plays any side the
 * computer owns, using look-ahead helpers that test moves on those same arrays. Online, local
 * moves go to an OnlineGameRoom and the opponent's moves arrive through its listener.
 */
package com.cyrotro.baghbakri;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

@SuppressLint("NewApi")
public class GameBoardView extends View {
	/**
	 * Vertex count of the 5x5 board; it sizes the per-vertex arrays and bounds the index checks in
	 * the move methods.
	 */
	public static final int maxVertex = 25;
	/**
	 * Grid position of each vertex index as {column, row}, so index i sits at column i / 5 and row
	 * i % 5; vertex 7, for example, is {1, 2}. Vertices 0 to 4 form the left column from top to
	 * bottom.
	 */
	public static final int boardVertexes[][] = { 
		{ 0, 0 }, { 0, 1 }, { 0, 2 }, { 0, 3 }, { 0, 4 }, 
		{ 1, 0 }, { 1, 1 }, { 1, 2 }, { 1, 3 }, { 1, 4 }, 
		{ 2, 0 }, { 2, 1 }, { 2, 2 }, { 2, 3 }, { 2, 4 },
		{ 3, 0 }, { 3, 1 }, { 3, 2 }, { 3, 3 }, { 3, 4 },
		{ 4, 0 }, { 4, 1 }, { 4, 2 }, { 4, 3 }, { 4, 4 } 
	};

	/**
	 * Level number, part of every resource name read by loadVertexInfoFromXML and shown in the
	 * offline turn banner.
	 */
	private int mLevel = 1;
	/**
	 * Mode string, the other part of those resource names; it is kept so restartGame and
	 * resetGameRoom can reload the same tables.
	 */
	private String mComputerMode;
	/**
	 * Which sides the computer plays; completeComputerTurn acts for a side only when its flag is
	 * set and it is that side's turn.
	 */
	private boolean bComputerAsGoat = false;
	private boolean bComputerAsTiger = false;

	private int width;
	private int height;
	private ViewGroup.MarginLayoutParams lp;

	/**
	 * Starting values only; init and onLayout overwrite all four paddings with fractions of the
	 * view size before anything is drawn.
	 */
	private int boardPaddingTop = 40;
	private int boardPaddingBottom = 20;
	private int boardPaddingLeft = 20;
	private int boardPaddingRight = 70;
	/**
	 * Pixel spacing between neighbouring columns and rows, a quarter of the padded width and
	 * height. The subtraction and division are done in int before the result is stored, so any
	 * fraction is dropped.
	 */
	private float baseDistX, baseDistY;

	/**
	 * Top-left corners of the goat shed and tiger mouth images in the right margin; they also
	 * anchor the two counters and the target of the kill animation.
	 */
	int goatShedPosX, goatShedPosY;
	int tigerMouthPosX, tigerMouthPosY;
	Bitmap bitmapTiger;
	Bitmap bitmapGoat;
	Bitmap resizedBitmapTiger;
	Bitmap resizedBitmapGoat;
	Bitmap resizeGoatShed;
	Bitmap resizeTigerMouth;
	Bitmap bitmapGoatShed;
	Bitmap bitmapTigerMouth;
	float originalTigerWidth;
	float originalTigerHeight;
	float originalGoatWidth;
	float originalGoatHeight;
	float originalGoatShedWidth;
	float originalGoatShedHeight;
	float originalTigerMouthWidth;
	float originalTigerMouthHeight;
	private Paint boardPaint;
	private Paint boardGoatSafePaint;
	private Paint textPaint;
	private Paint goatShedPaint;
	private Paint tigerMouthPaint;
	private Paint goatShedLabelPaint;
	private boolean bStartDrawing = false;
	/**
	 * Goats still alive: it starts at maxGoats and drops by one on each kill, so maxGoats -
	 * numberOfGoats is the dead count drawn in the tiger mouth.
	 */
	private int numberOfGoats = 20;      
	/**
	 * Total goats for the level, replaced from the max_goats resource each time the tables are
	 * loaded.
	 */
	private int maxGoats = 20; 
	/**
	 * Goats placed so far, killed ones included; it also supplies the id of the next Goat, and
	 * maxGoats - currentGoatId is the shed count.
	 */
	private int currentGoatId = 0;
	/**
	 * Number of placements after which the turn passes to the tigers; addGoat keeps the goat turn
	 * while currentGoatId is below it.
	 */
	private int numInitialGoats = 4;
	/**
	 * Fixed copy of the initial count, used by the computer's rule that avoids the centre-adjacent
	 * vertices for the first placements.
	 */
	final int NUM_INITIAL_GOATS = 4;
	/**
	 * Dead goats needed for the tigers to win; with 20 goats the tiger wins once numberOfGoats
	 * falls to 15.
	 */
	static final int NUM_GOAT_TO_WIN = 5;
	boolean bTigerTurn = false;
	boolean bGoatTurn = false;
	float threshold = 2.0f;

	/**
	 * Last touch coordinates for each gesture phase; the MOVE pair also gives the top-left corner
	 * of the dragged sprite in onDraw.
	 */
	int touchActionDownX = 0;
	int touchActionDownY = 0;

	int touchActionMoveX = 0;
	int touchActionMoveY = 0;

	int touchActionUpX = 0;
	int touchActionUpY = 0;

	/**
	 * Grid {column, row} of the touch-down and touch-up points, or -1 when no vertex was close
	 * enough.
	 */
	int startPosX = -1;
	int startPosY = -1;
	int endPosX = -1;
	int endPosY = -1;

	/**
	 * Distance in pixels within which a touch snaps to a vertex, recomputed as the spacing divided
	 * by proximityThresholdScale, for example 198 / 3 = 66.
	 */
	int proximityThresholdX = 20;
	int proximityThresholdY = 20;
	int proximityThresholdScale = 3;

	/**
	 * Vertex indexes of the touch-down and touch-up points; completeComputerTurn also reuses them
	 * as its own from and to vertices.
	 */
	int startIndex = -1;
	int endIndex = -1;

	/**
	 * Drag state set on touch-down and cleared on touch-up; at most one is true, and onDraw uses
	 * them to draw the piece under the finger.
	 */
	boolean tigerIsMoving = false;
	boolean goatIsMoving = false;
	boolean goatGettingAdded = false;
	int resizeXTiger, resizeYTiger;
	int resizeXGoat, resizeYGoat;
	int resizeYGoatShed, resizeXGoatShed;
	int resizeYTigerMouth, resizeXTigerMouth;
	/**
	 * Sprite size divisors: a tiger is one third of the larger cell spacing and a goat one quarter
	 * of it.
	 */
	double resizeScaleTiger = 3.0f;
	double resizeScaleGoat = 4.0f;
	/**
	 * Pixel centre of each vertex, filled from boardVertexes and the current paddings by init,
	 * onLayout and restartGame.
	 */
	private final int[][] boardVertexCoordinates = {
		{ 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, 
		{ 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 },
		{ 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, 
		{ 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 },
		{ 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }
		};
	/**
	 * Tiger occupancy by vertex, where non-null means a tiger stands there. Moves shift the same
	 * Tiger object between slots rather than creating a new one.
	 */
	private Tiger tigerPos[] = { null, null, null, null, null, 
							     null, null, null, null, null, 
							     null, null, null, null, null, 
							     null, null, null, null, null, 
							     null, null, null, null, null };

	/**
	 * Goat occupancy by vertex; together with tigerPos this array is the whole board state read by
	 * every rule and look-ahead method.
	 */
	private Goat goatPos[] = { 	null, null, null, null, null, 
							 	null, null, null, null, null, 
							 	null, null, null, null, null, 
							 	null, null, null, null, null, 
							 	null, null, null, null, null };

	private final int ENDGAME_ACTIVITY_CREATE = 3;
	/**
	 * The four vertices orthogonally next to the centre vertex 12; completeComputerTurn avoids
	 * them while fewer than four goats are placed.
	 */
	int avoidableInitialGoatPositions[] = { 7, 11, 13, 17 };

	/**
	 * Starting tiger vertices, the four corners at first; loadVertexInfoFromXML may overwrite them
	 * from the level's resources.
	 */
	int initialTigerPos[] = { 0, 4, 20, 24 };

	/**
	 * Neighbour list per vertex, loaded from resources; a piece may step only to a vertex in its
	 * list, and onDraw draws each listed pair as a line.
	 */
	ArrayList<Integer> boardVertexConnections[] = new ArrayList[maxVertex];
	ArrayList<Integer[]> tigerJumpVertexes[] = new ArrayList[maxVertex]; //tiger[i][0] is the midpoint and tiger[i][1] is the lastpoint
	/**
	 * Vertex pairs drawn as thicker lines; moveTiger shows a warning when a tiger moves between
	 * the two ends of such a pair.
	 */
	ArrayList<Integer[]> goatSafeLineCordinates = new ArrayList<Integer[]>();
	/**
	 * Makes that warning appear at most once; nothing in this class sets it back to false.
	 */
	boolean bDisplayedGoatSafeLineWarning = false;

	Context mContext;
	SoundPool mSoundPool;
	int mTigerSound;
	int mGoatSound;
	boolean bSoundOn = false;
	
	/**
	 * Online mode switches on the role checks in onTouchEvent and the writes to mOnlineGameRoom in
	 * the move methods.
	 */
	private boolean bTwoPlayerOnlineMode = false;
	private int onlineRole = OnlineGameRoom.ROLE_NONE; //0 is defined as tiger, 1 is defined as goat
	private String mPlayerName = "Unassigned";
    /**
     * Set by the room listener when the opponent's slot holds a name other than Unassigned;
     * touches are ignored until then.
     */
    private boolean bOtherOnlinePlayerJoined = false;
	private OnlineGameRoom mOnlineGameRoom = null;
	private OnlineGameRoom.OnRemoteDBUpdateListener mRemoteDBUpdateListener = null;

    /**
     * Receives the end of a game; learn is true when the tigers win and false when the goats win.
     */
    public interface IGameViewEventListener {
        void onGameOver(String gameOverMessage, boolean learn);
    }
    private IGameViewEventListener mEventListener = null;

    public void setEventListener(IGameViewEventListener eventListener) {
        mEventListener = eventListener;
    }

	/**
	 * Only stores the context. init must be called before the view is laid out, because onLayout
	 * rescales the bitmaps and resizes the paints that init creates.
	 */
	public GameBoardView(Context context, AttributeSet attrs) {
		super(context, attrs);
        mContext = context;
	}

	/**
	 * Sets up online play: builds a listener that applies the opponent's moves, opens the room,
	 * and records this player's role, with any role text other than Tiger treated as Goat.
	 */
	public void initOnlineTwoPlayersMode(String roomName, String playerName, String role) {
		bTwoPlayerOnlineMode = true;
		mPlayerName = playerName;
		// Called with the room's latest state. It first updates whether the opponent has joined,
		// then applies only the opponent's last move; a turn value other than Tiger or Goat resets
		// the local game.
		mRemoteDBUpdateListener = new OnlineGameRoom.OnRemoteDBUpdateListener() {
			@Override
			public void OnRemoteDBUpdated(String currentTurn, int tigerStartPos, int tigerEndPos,
					int goatStartPos, int goatEndPos, String tigerPlayerName, String goatPlayerName) {

				if(onlineRole == OnlineGameRoom.ROLE_TIGER) { //this player is playing as TIGER, so process goat moves
					if(goatPlayerName.equals("Unassigned")) {
						bOtherOnlinePlayerJoined = false;
					} else {
						bOtherOnlinePlayerJoined = true;
					}
				} else if(onlineRole == OnlineGameRoom.ROLE_GOAT) {//this player is playing as GOAT, so process tiger moves
					if(tigerPlayerName.equals("Unassigned")) {
						bOtherOnlinePlayerJoined = false;
					} else {
						bOtherOnlinePlayerJoined = true;
					}
				}

				if(currentTurn.equals("Tiger") || currentTurn.equals("Goat")) {
					if(onlineRole == OnlineGameRoom.ROLE_TIGER) { //this player is playing as TIGER, so process goat moves
						// A goat start of -1 marks a placement, so the end vertex gets a new goat;
						// otherwise the goat moves. Passing true keeps these methods from writing
						// the move back to the room.
						if(goatEndPos > -1) {
							if(goatStartPos == -1) { //goat getting added
								addGoat(goatEndPos, true);
							} else {
								moveGoat(goatStartPos, goatEndPos, true);
							}
						}
					} else if(onlineRole == OnlineGameRoom.ROLE_GOAT) {//this player is playing as GOAT, so process tiger moves
						// Both vertices must be set for a tiger move; moveTiger still rejects it
						// if no tiger stands at the start vertex.
						if(tigerStartPos > -1 && tigerEndPos > -1) {
							moveTiger(tigerStartPos, tigerEndPos, true);
						}
					} else {
						return;
					}

					// The room's turn overrides the flags that the applied move has just set, so
					// both devices agree on who plays next.
					if(currentTurn.equals("Tiger")) {
						bTigerTurn = true;
						bGoatTurn = false;
					} else if(currentTurn.equals("Goat")) {
						bTigerTurn = false;
						bGoatTurn = true;
					}
					invalidate();
					return;
				}
				//reset the game room
				restartGame(mLevel);
			}
		};
		mOnlineGameRoom = new OnlineGameRoom(mContext, roomName, mRemoteDBUpdateListener);
		mOnlineGameRoom.setCurrentPlayerName(mPlayerName);
		if(role.equals("Tiger")) {
			mOnlineGameRoom.setPlayerRole(OnlineGameRoom.ROLE_TIGER);
			onlineRole = OnlineGameRoom.ROLE_TIGER;
		} else {//i.e. role is Goat
			mOnlineGameRoom.setPlayerRole(OnlineGameRoom.ROLE_GOAT);
			onlineRole = OnlineGameRoom.ROLE_GOAT;
		}
	}

	/**
	 * Full setup for a level. Paddings are 1/8 and 1/10 of the display height and 1/10 and 1/6 of
	 * its width, so a 1080x1920 display gives baseDistX (1080-108-180)/4 = 198 and baseDistY
	 * (1920-240-192)/4 = 372. It then loads the level tables, creates the paints, decodes and
	 * scales the images, loads sounds, places the tigers and gives the first turn to the goats.
	 */
	public void init(int level, String computerMode) {
		mLevel = level;
		mComputerMode = computerMode;
		
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		width = display.getWidth();
		height = display.getHeight();
		boardPaddingTop = height / 8;
		boardPaddingBottom = height / 10;
		boardPaddingLeft = width / 10;
		boardPaddingRight = width / 6;
		baseDistX = ((width - boardPaddingLeft - boardPaddingRight)) / 4;
		baseDistY = ((height - boardPaddingTop - boardPaddingBottom)) / 4;
		proximityThresholdX = (int) (baseDistX / proximityThresholdScale);
		proximityThresholdY = (int) (baseDistY / proximityThresholdScale);

		// Loads the neighbour, jump, safe-line, goat-count and tiger-start tables for this mode
		// and level, and resets numberOfGoats to maxGoats.
		loadVertexInfoFromXML(computerMode);
		
    	// The array always has maxVertex entries, so all 25 centres are filled; with the sizes
    	// above, vertex 7 at {1, 2} lands at (108 + 198, 240 + 2 * 372).
    	for (int i = 0; i < boardVertexConnections.length; i++) {
			boardVertexCoordinates[i][0] = boardPaddingLeft + (int) (boardVertexes[i][0] * baseDistX);
			boardVertexCoordinates[i][1] = boardPaddingTop + (int) (boardVertexes[i][1] * baseDistY);
		}

		final Resources res = mContext.getResources();

		boardPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		boardPaint.setColor(res.getColor(R.color.line_color));
		boardPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		boardPaint.setStrokeWidth(2);

		boardGoatSafePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		boardGoatSafePaint.setColor(res.getColor(R.color.goat_safe_line_color));
		boardGoatSafePaint
		.setStyle(Paint.Style.FILL_AND_STROKE);
		boardGoatSafePaint.setStrokeWidth(5);

		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(res.getColor(R.color.text_color));
		textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		textPaint.setStrokeWidth(1);
		textPaint.setTypeface(Typeface.create(Typeface.SERIF, Typeface.ITALIC));
        textPaint.setTextSize(((boardPaddingTop / 10) * getResources().getDisplayMetrics().density));

		tigerMouthPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		tigerMouthPaint.setColor(res.getColor(R.color.tiger_mouth_text_color));
		tigerMouthPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		tigerMouthPaint.setStrokeWidth(1);
		tigerMouthPaint.setTypeface(Typeface.create(Typeface.SERIF, Typeface.ITALIC));
        tigerMouthPaint.setTextSize((18 * getResources().getDisplayMetrics().density));
		
		goatShedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		goatShedPaint.setColor(res.getColor(R.color.goat_shed_text_color));
		goatShedPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		goatShedPaint.setStrokeWidth(1);
		goatShedPaint.setTypeface(Typeface.create(Typeface.SERIF, Typeface.ITALIC));
        goatShedPaint.setTextSize((18 * getResources().getDisplayMetrics().density));

		goatShedLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		goatShedLabelPaint.setColor(res.getColor(R.color.goat_shed_label_text_color));
		goatShedLabelPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		goatShedLabelPaint.setStrokeWidth(1);
		goatShedLabelPaint.setTypeface(Typeface.create(Typeface.SERIF, Typeface.ITALIC));
        goatShedLabelPaint.setTextSize(((boardPaddingBottom / 10) * getResources().getDisplayMetrics().density));

        // The original sizes are kept so that onLayout can scale the decoded images again while
        // keeping their aspect ratio.
        bitmapTiger = BitmapFactory.decodeResource(getResources(), R.drawable.tigerl);
		originalTigerWidth = bitmapTiger.getWidth();
		originalTigerHeight = bitmapTiger.getHeight();

		bitmapGoat = BitmapFactory.decodeResource(getResources(), R.drawable.goatl);
		originalGoatWidth = bitmapGoat.getWidth();
		originalGoatHeight = bitmapGoat.getHeight();

		bitmapGoatShed = BitmapFactory.decodeResource(getResources(), R.drawable.goatshed);
		originalGoatShedWidth = bitmapGoatShed.getWidth();
		originalGoatShedHeight = bitmapGoatShed.getHeight();

		bitmapTigerMouth = BitmapFactory.decodeResource(getResources(), R.drawable.tigermouth);
		originalTigerMouthWidth = bitmapTigerMouth.getWidth();
		originalTigerMouthHeight = bitmapTigerMouth.getHeight();

		// Scales from the larger of the two spacings. With 198 by 372 the else branch runs, giving
		// a tiger 372 / 3 = 124 pixels high and a width taken from the image's aspect ratio.
		if (baseDistX > baseDistY) {
			resizeXTiger = (int) (baseDistX / resizeScaleTiger);
			resizeYTiger = (int) (((baseDistX * originalTigerHeight) / (originalTigerWidth * resizeScaleTiger)));
		} else {
			resizeXTiger = (int) ((originalTigerWidth * baseDistY) / (originalTigerHeight * resizeScaleTiger));
			resizeYTiger = (int) ((baseDistY / resizeScaleTiger));
		}
		
		resizedBitmapTiger = Bitmap.createScaledBitmap(bitmapTiger, resizeXTiger, resizeYTiger, false);

		// Same rule for the goat with divisor 4, so 372 / 4 = 93 pixels high in the example.
		if (baseDistX > baseDistY) {
			resizeXGoat = (int) (baseDistX / resizeScaleGoat);
			resizeYGoat = (int) (((baseDistX * originalGoatHeight) / (originalGoatWidth * resizeScaleGoat)));
		} else {
			resizeXGoat = (int) ((originalGoatWidth * baseDistY) / (originalGoatHeight * resizeScaleGoat));
			resizeYGoat = (int) ((baseDistY / resizeScaleGoat));
		}
		
		resizedBitmapGoat = Bitmap.createScaledBitmap(bitmapGoat, resizeXGoat, resizeYGoat, false);

		// The shed and mouth images are three quarters of the right padding wide, 180 * 0.75 = 135
		// in the example, with their height kept to the image's ratio, and both sit against the
		// right edge.
		resizeXGoatShed = (int) (boardPaddingRight * 0.75);
		resizeYGoatShed = (int) ((resizeXGoatShed * originalGoatShedHeight) / originalGoatShedWidth);
		resizeGoatShed = Bitmap.createScaledBitmap(bitmapGoatShed, resizeXGoatShed, resizeYGoatShed, false);
		goatShedPosX = width - resizeGoatShed.getWidth();
		// Here the shed stops a full bottom padding above the edge; onLayout uses half that
		// padding, while the touch test in onTouchEvent uses the full one.
		goatShedPosY = height - resizeGoatShed.getHeight() - boardPaddingBottom;

		resizeXTigerMouth = (int) (boardPaddingRight * 0.75);
		resizeYTigerMouth = (int) ((resizeXTigerMouth * originalTigerMouthHeight) / originalTigerMouthWidth);
		resizeTigerMouth = Bitmap.createScaledBitmap(bitmapTigerMouth, resizeXTigerMouth, resizeYTigerMouth, false);
		tigerMouthPosX = width - resizeTigerMouth.getWidth();
		tigerMouthPosY = 0;
		
		initSounds(mContext);

		// Tigers are placed before the turn is set, and the goats always move first.
		addTigers();
		bGoatTurn = true;
		bTigerTurn = false;
	}

	/**
	 * Online only: clears the room for a new game and runs init again; offline it does nothing.
	 */
	public void resetGameRoom() {
		if(bTwoPlayerOnlineMode) {
			mOnlineGameRoom.resetGameRoomForRestart();
			init(mLevel, mComputerMode);
		}
	}
	
	/**
	 * Applies the side choice; if the computer plays goats, it runs one computer turn per missing
	 * initial goat. On a fresh board that is four calls, and since addGoat keeps the goat turn for
	 * the first three placements, each call places one goat.
	 */
	public void setGameMode(boolean bComputerAsGoat, boolean bComputerAsTiger) {
		this.bComputerAsGoat = bComputerAsGoat;
		this.bComputerAsTiger = bComputerAsTiger;
		if(this.bComputerAsGoat) {
			if(currentGoatId <= numInitialGoats) { //make sure the computer adds all initial goats
				int goatsToAdd = numInitialGoats - currentGoatId;
				for(int i=0; i<goatsToAdd; i++) {
					completeComputerTurn();
				}
			}
		}
	}

	/**
	 * Starts a new round at the given level. It reloads the tables, recomputes spacing from the
	 * measured size while keeping the paddings from the last layout, clears both occupancy arrays,
	 * resets the goat counters, places the tigers and gives goats the turn.
	 */
	public void restartGame(int level) {
		mLevel = level;
        loadVertexInfoFromXML(mComputerMode);

		width = getMeasuredWidth();
        height = getMeasuredHeight();

		baseDistX = ((width - boardPaddingLeft - boardPaddingRight)) / 4;
		baseDistY = ((height - boardPaddingTop - boardPaddingBottom)) / 4;
		proximityThresholdX = (int) (baseDistX / proximityThresholdScale);
		proximityThresholdY = (int) (baseDistY / proximityThresholdScale);

        for (int i = 0; i < boardVertexConnections.length; i++) {
            boardVertexCoordinates[i][0] = boardPaddingLeft + (int) (boardVertexes[i][0] * baseDistX);
            boardVertexCoordinates[i][1] = boardPaddingTop + (int) (boardVertexes[i][1] * baseDistY);
        }

		// Both arrays are emptied before addTigers, which stops at the first starting vertex that
		// is already taken.
		for(int i=0; i<tigerPos.length; i++) {
			tigerPos[i] = null;
		}
		for(int i=0; i<goatPos.length; i++) {
			goatPos[i] = null;
		}
		
		numberOfGoats = maxGoats;
		currentGoatId = 0;
		addTigers();
		bGoatTurn = true;
		bTigerTurn = false;
		invalidate();
		
		// Same initial placement as in setGameMode; currentGoatId is 0 here, so four computer
		// turns run.
		if(bComputerAsGoat) {
			if(currentGoatId <= numInitialGoats) { //make sure the computer adds all initial goats
				int goatsToAdd = numInitialGoats - currentGoatId;
				for(int i=0; i<goatsToAdd; i++) {
					completeComputerTurn();
				}
			}
		}
	}

	/**
	 * Paints nothing until onLayout has run. It then draws board lines and vertex dots, the safe
	 * lines, the turn banner, the shed and mouth images with their counters, pieces centred on
	 * their vertices, the piece being dragged, and one frame of the kill animation.
	 */
	@Override
	protected void onDraw(final Canvas canvas) {
		if (!bStartDrawing)
			return;

		// A pair is drawn from both ends when both neighbour lists contain it; a dot is drawn once
		// per listed neighbour, so a vertex with an empty list gets no dot.
		for (int i = 0; i < boardVertexConnections.length; i++) {
			ArrayList<Integer> toVert = boardVertexConnections[i];
			for (int j = 0; j < toVert.size(); j++) {
				canvas.drawLine(boardVertexCoordinates[i][0],
						boardVertexCoordinates[i][1],
						boardVertexCoordinates[toVert.get(j)][0],
						boardVertexCoordinates[toVert.get(j)][1], boardPaint);
				canvas.drawOval(new RectF(boardVertexCoordinates[i][0] - 5,
						boardVertexCoordinates[i][1] - 5,
						boardVertexCoordinates[i][0] + 5,
						boardVertexCoordinates[i][1] + 5), boardPaint);
			}
		}
		
		for(int i=0; i<goatSafeLineCordinates.size(); i++) {
			int startPos = goatSafeLineCordinates.get(i)[0];
			int endPos = goatSafeLineCordinates.get(i)[1];
			canvas.drawLine(boardVertexCoordinates[startPos][0],
					boardVertexCoordinates[startPos][1],
					boardVertexCoordinates[endPos][0],
					boardVertexCoordinates[endPos][1], boardGoatSafePaint);
		}

		// A new paint every frame, used only as the bitmap paint for the pieces.
		Paint debugTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		debugTextPaint.setColor(Color.BLACK);
		debugTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		debugTextPaint.setStrokeWidth(0);
		debugTextPaint.setTypeface(Typeface.create(Typeface.SERIF, Typeface.ITALIC));
		debugTextPaint.setTextSize(18);
		String strMsg = "";
		
		// Online, the banner names this player's role and whose turn it is; offline, it shows the
		// level. With neither turn flag set, as after a win, the banner is empty.
		if(bTwoPlayerOnlineMode) {
			String onlineRoleString = "";
			if(onlineRole == OnlineGameRoom.ROLE_TIGER) onlineRoleString = "Tiger";
			else onlineRoleString = "Goat";

			if (bTigerTurn)
				strMsg = "You: " + onlineRoleString + ", Tiger's Turn Now";
			else if (bGoatTurn)
				strMsg = "You: " + onlineRoleString + ", Goat's Turn Now";
		} else {
			if (bTigerTurn)
				strMsg = "Level " + mLevel + ": Tiger's Turn";
			else if (bGoatTurn)
				strMsg = "Level " + mLevel +": Goat's Turn";
		}

		Rect bounds = new Rect();
		textPaint.getTextBounds(strMsg, 0, strMsg.length(), bounds);
		// Centred horizontally; drawing at y equal to the text height puts the text just below the
		// top edge.
		canvas.drawText(strMsg, width / 2 - bounds.width() / 2, bounds.height(), textPaint);

		canvas.drawBitmap(resizeGoatShed, goatShedPosX, goatShedPosY, goatShedPaint);
		canvas.drawBitmap(resizeTigerMouth, tigerMouthPosX, tigerMouthPosY, tigerMouthPaint);

		// The shed count is goats not yet placed and the mouth count is goats killed; with 20
		// goats, 12 placed and 3 killed, they read 8 and 3.
		canvas.drawText(String.valueOf(maxGoats - currentGoatId), goatShedPosX + (resizeGoatShed.getWidth()/2), goatShedPosY + (resizeGoatShed.getHeight()/3), goatShedPaint);
		canvas.drawText(String.valueOf(maxGoats - numberOfGoats), tigerMouthPosX, tigerMouthPosY + (resizeTigerMouth.getHeight() * 3/4), tigerMouthPaint);
		String goatShedText = "Goat Shed";
		goatShedLabelPaint.getTextBounds(goatShedText, 0, goatShedText.length(), bounds);
		canvas.drawText(goatShedText, width - bounds.width(), goatShedPosY + resizeGoatShed.getHeight() + bounds.height(), goatShedLabelPaint);

		// Each piece image is centred on its vertex by offsetting it by half its scaled size.
		for (int i = 0; i < tigerPos.length; i++) {
			if (tigerPos[i] == null)
				continue;
			debugTextPaint.setColor(Color.RED);
			canvas.drawBitmap(resizedBitmapTiger, boardVertexCoordinates[i][0] - resizeXTiger / 2, boardVertexCoordinates[i][1] - resizeYTiger / 2, debugTextPaint);
		}
		
		for (int i = 0; i < goatPos.length; i++) {
			if (goatPos[i] == null)
				continue;
			debugTextPaint.setColor(Color.RED);
			canvas.drawBitmap(resizedBitmapGoat, boardVertexCoordinates[i][0] - resizeXGoat/2, boardVertexCoordinates[i][1] - resizeYGoat/2, debugTextPaint);
		}
		
		// The dragged sprite's top-left corner follows the finger, and it is drawn only on that
		// side's turn.
		if (bTigerTurn && tigerIsMoving == true) {
			debugTextPaint.setColor(Color.RED);
			canvas.drawBitmap(resizedBitmapTiger, touchActionMoveX, touchActionMoveY, debugTextPaint);
		}
		
		if (bGoatTurn && (goatIsMoving == true || goatGettingAdded == true)) {
			debugTextPaint.setColor(Color.RED);
			canvas.drawBitmap(resizedBitmapGoat, touchActionMoveX, touchActionMoveY, debugTextPaint);
 		}
		
		// One step is drawn per frame, and each invalidate asks for the next frame until numSteps
		// steps are done. The step size is integer-divided, so a distance of 450 over 10 steps
		// draws the goat at offsets 0, 45, up to 405, and then the animation is switched off and
		// curStep reset.
		if(goatKillAnimationOn) {
			int incrementInXDirection = (animEndX - animStartX) / numSteps;
			int incrementInYDirection = (animEndY - animStartY) / numSteps;

			if(curStep < numSteps) {
				debugTextPaint.setColor(Color.RED);
				canvas.drawBitmap(resizedBitmapGoat, animStartX + (incrementInXDirection*curStep), animStartY + (incrementInYDirection*curStep), debugTextPaint);
				curStep++;
				invalidate();
			} else {
				curStep = 0;
				goatKillAnimationOn = false;
				invalidate();
			}
		}
	}

	/**
	 * Recomputes all geometry from the measured view size: paddings, spacing, snap thresholds,
	 * text sizes by orientation, vertex centres, sprite sizes and shed and mouth placement, then
	 * asks for a redraw. Setting bStartDrawing here is what lets onDraw paint at all.
	 */
	@Override
	protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		bStartDrawing = true;

		width = getMeasuredWidth();
		height = getMeasuredHeight();
		
		boardPaddingTop = height / 8;
		boardPaddingBottom = height / 10;
		boardPaddingLeft = width / 10;
		boardPaddingRight = width / 6;

		lp = (ViewGroup.MarginLayoutParams) getLayoutParams();
		
		baseDistX = ((width - boardPaddingLeft - boardPaddingRight)) / 4;
		baseDistY = ((height - boardPaddingTop - boardPaddingBottom)) / 4;
		proximityThresholdX = (int) (baseDistX / proximityThresholdScale);
		proximityThresholdY = (int) (baseDistY / proximityThresholdScale);
		
		// The padding is divided as an int before the density multiply: top padding 240 gives 24 *
		// density in portrait and 40 * density in landscape.
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			textPaint.setTextSize(((boardPaddingTop / 10) * getResources().getDisplayMetrics().density));
			goatShedLabelPaint.setTextSize((boardPaddingBottom / 10) * getResources().getDisplayMetrics().density);
		} else {
			textPaint.setTextSize(((boardPaddingTop / 6) * getResources().getDisplayMetrics().density));
			goatShedLabelPaint.setTextSize((boardPaddingBottom / 6) * getResources().getDisplayMetrics().density);
		}
		
		// Redone on every layout so that touch snapping and drawing both use the current size.
		for (int i = 0; i < boardVertexConnections.length; i++) {
			boardVertexCoordinates[i][0] = boardPaddingLeft + (int) (boardVertexes[i][0] * baseDistX);
			boardVertexCoordinates[i][1] = boardPaddingTop + (int) (boardVertexes[i][1] * baseDistY);
		}
			
		if (baseDistX > baseDistY) {
			resizeXTiger = (int) (baseDistX / resizeScaleTiger);
			resizeYTiger = (int) (((baseDistX * originalTigerHeight) / (originalTigerWidth * resizeScaleTiger)));
		} else {
			resizeXTiger = (int) ((originalTigerWidth * baseDistY) / (originalTigerHeight * resizeScaleTiger));
			resizeYTiger = (int) ((baseDistY / resizeScaleTiger));
		}
		
		resizedBitmapTiger = Bitmap.createScaledBitmap(bitmapTiger, resizeXTiger, resizeYTiger, false);

		if (baseDistX > baseDistY) {
			resizeXGoat = (int) (baseDistX / resizeScaleGoat);
			resizeYGoat = (int) (((baseDistX * originalGoatHeight) / (originalGoatWidth * resizeScaleGoat)));
		} else {
			resizeXGoat = (int) ((originalGoatWidth * baseDistY) / (originalGoatHeight * resizeScaleGoat));
			resizeYGoat = (int) ((baseDistY / resizeScaleGoat));
		}
		
		resizedBitmapGoat = Bitmap.createScaledBitmap(bitmapGoat, resizeXGoat, resizeYGoat, false);
		
		resizeXGoatShed = (int) (boardPaddingRight * 0.75);
		resizeYGoatShed = (int) ((resizeXGoatShed * originalGoatShedHeight) / originalGoatShedWidth);
		resizeGoatShed = Bitmap.createScaledBitmap(bitmapGoatShed, resizeXGoatShed, resizeYGoatShed, false);
		goatShedPosX = width - resizeGoatShed.getWidth();
		goatShedPosY = height - resizeGoatShed.getHeight() - boardPaddingBottom / 2;

		resizeXTigerMouth = (int) (boardPaddingRight * 0.75);
		resizeYTigerMouth = (int) ((resizeXTigerMouth * originalTigerMouthHeight) / originalTigerMouthWidth);
		resizeTigerMouth = Bitmap.createScaledBitmap(bitmapTigerMouth, resizeXTigerMouth, resizeYTigerMouth, false);
		tigerMouthPosX = width - resizeTigerMouth.getWidth();
		tigerMouthPosY = 0;
		
		invalidate();
	}
	
	/**
	 * Places a Tiger with id i on each starting vertex in order, stopping at the first one that is
	 * already occupied, so the remaining tigers in the list are not placed.
	 */
	void addTigers() {
		for(int i=0; i<initialTigerPos.length; i++) {
			
			if(tigerPos[initialTigerPos[i]] != null || goatPos[initialTigerPos[i]] != null)
				break;

			tigerPos[initialTigerPos[i]] = new Tiger(i, initialTigerPos[i]);
		}
	}

	/**
	 * Places a goat on an empty vertex and hands over the turn. updateDB is true when the
	 * placement came from the room and false for local play, in which case an online game writes
	 * it to the room. It returns false for an out-of-range or taken vertex or when currentGoatId
	 * already exceeds maxGoats.
	 */
	boolean addGoat(final int vertex, boolean updateDB) {
		if(vertex < 0 || vertex >= maxVertex) return false;
		if(currentGoatId > maxGoats) return false;		
		if(tigerPos[vertex] != null || goatPos[vertex] != null)
			return false;

		currentGoatId++;
		goatPos[vertex] = new Goat(currentGoatId - 1, vertex);

		if(currentGoatId < numInitialGoats) { //goats keep the turn until the initial goats are placed
			bGoatTurn = true;
			bTigerTurn = false;
		} else {
			bGoatTurn = false;
			bTigerTurn = true;
		}

		// The room write happens after the board and turns have changed; if it fails, the method
		// returns false with those changes kept and skips the win check.
		if(!updateDB && bTwoPlayerOnlineMode){
			String currentTurn = (bTigerTurn) ? "Tiger" : "Goat";
			if (!mOnlineGameRoom.updateFirebaseDBGoatEntries(currentTurn, -1, vertex)) { //i.e. addGoat
				return false;
			}
		}

		// A placement can trap the last free tiger, so the win check runs here too; clearing
		// bTigerTurn leaves no side with the turn after the goats win.
		boolean bIsGoatWon = checkIfGoatWon();
		if(bIsGoatWon) {
			playSound(mContext, mGoatSound, 3);
			bTigerTurn = false;
			Toast.makeText(mContext.getApplicationContext(), "Goat won", Toast.LENGTH_LONG).show();
			if (mEventListener != null) {
                mEventListener.onGameOver("Goat Won!", false);
            }
		}

		return true;
	}

	/**
	 * Moves a goat one step along a listed connection. Moves are refused with a toast while
	 * currentGoatId is below numberOfGoats; each kill lowers numberOfGoats, so with 20 goats and 2
	 * killed, goats may move after 18 placements.
	 */
	boolean moveGoat(final int fromVertex, final int toVertex, boolean updateDB) {
		if(fromVertex < 0 || toVertex < 0 || fromVertex >= maxVertex || toVertex >= maxVertex)
			return false;

		if (currentGoatId < numberOfGoats) {
			Toast.makeText(mContext.getApplicationContext(),
					"Can't move the goat," + " because still there are"
							+ " goats not added", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (goatPos[fromVertex] == null)
			return false;
		if (tigerPos[toVertex] != null || goatPos[toVertex] != null)
			return false;
		// Linear search of the neighbour list; i reaching the list size means toVertex is not
		// adjacent.
		ArrayList<Integer> vertexTo = boardVertexConnections[fromVertex];

		int i = 0;
		for (; i < vertexTo.size(); i++) {
			if (toVertex == vertexTo.get(i)) {
				break;
			}
		}

		if (i == vertexTo.size())
			return false;
		else {
			// The same Goat object moves to the new slot and the old slot is cleared, keeping one
			// piece per vertex.
			goatPos[fromVertex].move(toVertex);
			goatPos[toVertex] = goatPos[fromVertex];
			goatPos[fromVertex] = null;

			bGoatTurn = false;
			bTigerTurn = true;
			
			if(!updateDB && bTwoPlayerOnlineMode){
				String currentTurn = (bTigerTurn) ? "Tiger" : "Goat";
				if (!mOnlineGameRoom.updateFirebaseDBGoatEntries(currentTurn, fromVertex, toVertex)) {
					return false;
				}
			}
			
			// After a goat move the tigers may have no move left, which ends the game in the
			// goats' favour.
			boolean bIsGoatWon = checkIfGoatWon();
			if(bIsGoatWon) {
				playSound(mContext, mGoatSound, 3);
				bTigerTurn = false;
				if (mEventListener != null) {
					mEventListener.onGameOver("Goat Won!", false);
				}
			}
			return true;
		}
	}

	//Moves a goat for look-ahead checks only, without changing turns or updating the online room
	boolean moveGoatFalse(final int fromVertex, final int toVertex) {

		// No bounds checks here, as callers pass vertices taken from the neighbour and jump
		// tables. It shares moveGoat's refusal, toast included, while currentGoatId is below
		// numberOfGoats.
		if (currentGoatId < numberOfGoats) {
			Toast.makeText(mContext.getApplicationContext(), "Can't move the goat," + " because still there are" + " goats not added", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (goatPos[fromVertex] == null)
			return false;
		if (tigerPos[toVertex] != null || goatPos[toVertex] != null)
			return false;
		ArrayList<Integer> vertexTo = boardVertexConnections[fromVertex];

		int i = 0;
		for (; i < vertexTo.size(); i++) {
			if (toVertex == vertexTo.get(i)) {
				break;
			}
		}

		if (i == vertexTo.size())
			return false;

		// Only the goat array changes, with no turn or room update; the caller undoes the move by
		// calling this again with the vertices swapped.
		goatPos[fromVertex].move(toVertex);
		goatPos[toVertex] = goatPos[fromVertex];
		goatPos[fromVertex] = null;

		return true;
		}

	/**
	 * Moves a tiger one step along a connection or, when toVertex is not adjacent, by a jump. Jump
	 * entries are {middle, landing} pairs; the move succeeds only if the first pair landing on
	 * toVertex has a goat in the middle. A kill removes that goat, lowers numberOfGoats, starts
	 * the animation and checks for a tiger win.
	 */
	boolean moveTiger(final int fromVertex, final int toVertex, boolean updateDB) {
		if(fromVertex < 0 || toVertex < 0 || fromVertex >= maxVertex || toVertex >= maxVertex)
			return false;

		if (tigerPos[fromVertex] == null) {
			return false;
		}

		if (tigerPos[toVertex] != null || goatPos[toVertex] != null) {
			return false;
		}

		// The toast only informs; whether the move goes ahead is decided by the connection and
		// jump checks below.
		if(bDisplayedGoatSafeLineWarning == false) {
			for(int i=0; i<goatSafeLineCordinates.size(); i++) {
				int startPos = goatSafeLineCordinates.get(i)[0];
				int endPos = goatSafeLineCordinates.get(i)[1];
				if((toVertex == startPos && fromVertex == endPos) || (fromVertex == startPos && toVertex == endPos)) {
					Toast.makeText(mContext.getApplicationContext(), "Tiger can't kill goat along the purple line", Toast.LENGTH_LONG).show();
					bDisplayedGoatSafeLineWarning = true;
					break;
				}
			}
		}
		
		ArrayList<Integer> vertexTo = boardVertexConnections[fromVertex];

		int i = 0;
		for (; i < vertexTo.size(); i++) {
			if (toVertex == vertexTo.get(i)) {
				break;
			}
		}

		if (i == vertexTo.size()) { // no simple move possible, so check
									// for a kill via jump
			ArrayList<Integer[]> vertexKills = tigerJumpVertexes[fromVertex];
			int j = 0;
			for (; j < vertexKills.size(); j++) {
				if (toVertex == vertexKills.get(j)[1]) {
					if (goatPos[vertexKills.get(j)[0]] != null) {
						tigerPos[toVertex] = tigerPos[fromVertex];
						tigerPos[fromVertex].move(toVertex);
						tigerPos[fromVertex] = null;
						goatPos[vertexKills.get(j)[0]].kill();
						goatPos[vertexKills.get(j)[0]] = null;
						// numberOfGoats counts live goats, so this one decrement drives both the
						// mouth counter and the win test.
						numberOfGoats--;
						
						playSound(mContext, mTigerSound, 3);
						
						bGoatTurn = true;
						bTigerTurn = false;
						
						// A kill is written with the goat fields set to -1; the goat side's
						// listener then replays the jump through moveTiger, which removes the goat
						// on that device.
						if(!updateDB && bTwoPlayerOnlineMode){
							String currentTurn = (bTigerTurn) ? "Tiger" : "Goat";
							if (!mOnlineGameRoom.updateFirebaseDBAllEntries(currentTurn, fromVertex, toVertex, -1, -1)) {
								return false;
							}
						}
						
						// Animates from the killed goat's vertex to the centre of the tiger-mouth
						// image.
						startAnimation(boardVertexCoordinates[vertexKills.get(j)[0]][0], 
								boardVertexCoordinates[vertexKills.get(j)[0]][1], 
								tigerMouthPosX + (resizeTigerMouth.getWidth()/2), 
								tigerMouthPosY + (resizeTigerMouth.getHeight()/2) );

						// For example, 20 goats with 15 alive gives 5 dead, which meets
						// NUM_GOAT_TO_WIN; clearing bGoatTurn leaves neither side with the turn.
						int deadGoatCount = 	maxGoats - numberOfGoats;
						if(deadGoatCount >= GameBoardView.NUM_GOAT_TO_WIN) { //i.e. enough dead goats for the tiger to win
							bGoatTurn = false; //no one gets a turn now
							playSound(mContext, mTigerSound, 3);
							if (mEventListener != null) {
                                mEventListener.onGameOver("Tiger Won!", true);
                            }
						}
						return true;
					} else
						return false;
				}
			}
			// Reached only when no jump pair lands on toVertex.
			if (j == vertexKills.size()) {
				return false;
			}
		} else {
			// Simple step: the Tiger object moves to its new slot and the goats get the turn.
			tigerPos[toVertex] = tigerPos[fromVertex];
			tigerPos[toVertex].move(toVertex);
			tigerPos[fromVertex] = null;
			
			bGoatTurn = true;
			bTigerTurn = false;
			
			if(!updateDB && bTwoPlayerOnlineMode){
				String currentTurn = (bTigerTurn) ? "Tiger" : "Goat";
				if (!mOnlineGameRoom.updateFirebaseDBTigerEntries(currentTurn, fromVertex, toVertex)) {
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Turns touches into moves: touch-down picks a piece or the shed, move redraws the dragged
	 * sprite, and touch-up or cancel snaps to a vertex and applies the placement or move, then
	 * lets the computer answer. It always returns true, so the gesture stays with this view.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int[] pos = { 0, 0 };
		
		// Online, touches are swallowed when it is the other side's turn, when the opponent has
		// not joined, and during the first placements while the room's getReadAck() returns 1.
		if(bTwoPlayerOnlineMode) {
			if(bTigerTurn && onlineRole == OnlineGameRoom.ROLE_GOAT ||
			   bGoatTurn && onlineRole == OnlineGameRoom.ROLE_TIGER)
			{
				return true;
			} 
		}

		if(bTwoPlayerOnlineMode && !bOtherOnlinePlayerJoined) {
			return true;
		}
		
		if(bTwoPlayerOnlineMode && (currentGoatId < numInitialGoats) && (mOnlineGameRoom.getReadAck() == 1)) {
			return true;
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchActionDownX = (int) event.getX();
			touchActionDownY = (int) event.getY();

			// A touch in the lower-right shed area starts a placement if goats remain in the shed;
			// any other touch is snapped to a vertex.
			if (touchActionDownX > (width - resizeXGoatShed) && touchActionDownY > (height - resizeYGoatShed - boardPaddingBottom)) {
				if ((maxGoats - currentGoatId) > 0) {
					goatGettingAdded = true;
					goatIsMoving = false;
					tigerIsMoving = false;
				} else {
					goatGettingAdded = false;
				}
			} else {
				pos = translateTouchToPos(touchActionDownX, touchActionDownY); // grid position on the board

				startPosX = pos[0];
				startPosY = pos[1];
				startIndex = translatePosToIndex(startPosX, startPosY);
				// A piece is picked up only if it belongs to the side whose turn it is; otherwise
				// all drag flags are cleared, and touch-up then only gives the computer its turn.
				if (startIndex >= 0) {
					if (tigerPos[startIndex] != null && bTigerTurn) {
						tigerIsMoving = true;
						goatIsMoving = false;
						goatGettingAdded = false;
					} else if (goatPos[startIndex] != null && bGoatTurn) {
						tigerIsMoving = false;
						goatIsMoving = true;
						goatGettingAdded = false;
					} else {
						tigerIsMoving = false;
						goatIsMoving = false;
						goatGettingAdded = false;
					}
				} else { //i.e. no board point was touched
					tigerIsMoving = false;
					goatIsMoving = false;
					goatGettingAdded = false;
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			touchActionMoveX = (int) event.getX();
			touchActionMoveY = (int) event.getY();
	        invalidate(); //so we can see what is being moved on the screen
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touchActionUpX = (int) event.getX();
			touchActionUpY = (int) event.getY();

			pos = translateTouchToPos(touchActionUpX, touchActionUpY); // grid position on the board
			endPosX = pos[0];
			endPosY = pos[1];
			
			endIndex = translatePosToIndex(endPosX, endPosY);

			// A placement needs the goat turn at release time; if the release is off the board,
			// nothing is placed and the computer is not called.
			if (goatGettingAdded == true && bGoatTurn == true) {
				if (endIndex >= 0) {
					addGoat(endIndex, false);
					completeComputerTurn();
				}
				invalidate();
				goatGettingAdded = false;
			} else {
				goatGettingAdded = false;
				invalidate();
				if (startIndex >= 0 && endIndex >= 0) {
					if (tigerIsMoving) {	
						moveTiger(startIndex, endIndex, false);
					} else if (goatIsMoving) {
						moveGoat(startIndex, endIndex, false);
					}
				}
				tigerIsMoving = false;
				goatIsMoving = false;
				goatGettingAdded = false;
				invalidate();
				
				completeComputerTurn();
				}
			break;
		}
		return true;
	}

	/**
	 * Finds the index whose grid entry matches {column, row}; for values 0 to 4 the result equals
	 * 5 * column + row, and -1 otherwise.
	 */
	int translatePosToIndex(int curPosX, int curPosY) {
		int index = -1;
		
		if(curPosX < 0 || curPosY < 0) {
			return -1;
		}
		
		for (int j = 0; j < boardVertexes.length; j++) {
			if (boardVertexes[j][0] == curPosX && boardVertexes[j][1] == curPosY) {
				return j;
			}
		}
		return index;
	}
	
	//Maps a touch point to a board grid position if it lies within the proximity threshold of that point, otherwise {-1, -1}
	int[] translateTouchToPos(int curX, int curY) {
		int pos[] = { -1, -1 };

		// Integer division gives the cell whose upper-left corner is at or before the touch. Its
		// corners are tried in the order lower-right, right, lower, then the corner itself, each
		// by comparing signed pixel differences with the thresholds. With the init sizes, a touch
		// at (300, 980) gives cell {0, 1}, and the first candidate {1, 2} at (306, 984) is within
		// 66 and 124 pixels, so {1, 2} is returned.
		pos[0] = ((curX - boardPaddingLeft) / (int) (baseDistX)); // this may give x
		pos[1] = ((curY - boardPaddingTop) / (int) (baseDistY)); // this may give y
		
		// Candidates beyond column or row 4 are skipped so that the computed index stays inside
		// the 25-entry table.
		if (pos[0] < 4 && pos[1] < 4) {
			if (boardVertexCoordinates[5 * (pos[0] + 1) + pos[1] + 1][0] - curX < proximityThresholdX
					&& boardVertexCoordinates[5 * (pos[0] + 1) + pos[1] + 1][1] - curY < proximityThresholdY) {
				pos[0] += 1;
				pos[1] += 1;
				return pos;
			}
		}
		if (pos[0] < 4) {
			if (boardVertexCoordinates[5 * (pos[0] + 1) + pos[1]][0] - curX < proximityThresholdX
					&& curY - boardVertexCoordinates[5 * (pos[0] + 1) + pos[1]][1] < proximityThresholdY) {
				pos[0] += 1;
				return pos;
			}
		}
		if (pos[1] < 4) {
			if (curX - boardVertexCoordinates[5 * (pos[0]) + pos[1] + 1][0] < proximityThresholdX
					&& boardVertexCoordinates[5 * (pos[0]) + pos[1] + 1][1] - curY < proximityThresholdY) {
				pos[1] += 1;
				return pos;
			}
		}
		if (curX - boardVertexCoordinates[5 * (pos[0]) + pos[1]][0] < proximityThresholdX
				&& curY - boardVertexCoordinates[5 * (pos[0]) + pos[1]][1] < proximityThresholdY) {
			return pos;
		}

		pos[0] = -1;
		pos[1] = -1;
		return pos;
	}

	/*
	 * Checks whether the goats have won, i.e. no tiger can make a simple move
	 * to a free neighbour and no tiger can jump over a goat onto a free vertex.
	 */
	boolean checkIfGoatWon() {
		// Returns false at the first tiger that has a free neighbour or a jump over a goat onto a
		// free vertex, so true means every tiger is stuck; with no tigers on the board it is also
		// true.
		for (int i = 0; i < tigerPos.length; i++) {
			if (tigerPos[i] == null)
				continue;
			for (int j = 0; j < boardVertexConnections[i].size(); j++) {
				if (goatPos[boardVertexConnections[i].get(j)] == null && tigerPos[boardVertexConnections[i].get(j)] == null)
					return false;
			}

			ArrayList<Integer[]> jumpVertexes = tigerJumpVertexes[i];
			for (int j = 0; j < jumpVertexes.size(); j++) {
				if (tigerPos[jumpVertexes.get(j)[1]] == null && goatPos[jumpVertexes.get(j)[1]] == null && goatPos[jumpVertexes.get(j)[0]] != null)
					return false;
			}
		}
		return true;
	}

  /*
   Checks whether a goat at fromVertex could be jumped by a tiger adjacent to it.
  */
	boolean canGoatBeKilled(int fromVertex) {
		// A tiger counts only if fromVertex is in its neighbour list; then any of its jumps with
		// fromVertex as the middle and a free landing gives true. No goat needs to stand at
		// fromVertex, so callers can test a vertex before placing a goat there.
		for (int i = 0; i < maxVertex; i++) {
			if (tigerPos[i] == null)
				continue;
			ArrayList<Integer> tos = boardVertexConnections[i];
			int j = 0;
			while (j < tos.size() && tos.get(j) != fromVertex) {
				j++;
			}

			ArrayList<Integer[]> jumpVertexes = tigerJumpVertexes[i];
			if (j != boardVertexConnections[i].size()) {
				for (j = 0; j < jumpVertexes.size(); j++) {
					if (tigerPos[jumpVertexes.get(j)[1]] == null
							&& goatPos[jumpVertexes.get(j)[1]] == null
							&& jumpVertexes.get(j)[0] == fromVertex)
						return true;
				}
			}
		}
		return false;
	}

	/*
	 * goat is moved from pos 'from' to pos 'to', check can it be kill or not?
	 */
	boolean canGoatBeKilledAfterMove(final int from, final int to) {
		// Makes the trial move, asks whether any tiger can jump any goat, then moves the goat back
		// before returning. A refused trial move returns false without that check, so it counts as
		// not killable.
		boolean bResult = moveGoatFalse(from, to);
		if(bResult == false) return false;
		for (int i = 0; i < maxVertex; i++) {
			if (tigerPos[i] == null)
				continue;
			if (-1 != canTigerKillAGoat(i)) {
				moveGoatFalse(to, from); //restore goat position
				return true;
			}
		}
		moveGoatFalse(to, from); //restore goat position
		return false;
	}

	/*
	* Returns the landing vertex of a jump by which the tiger at fromVertex can kill a goat, or -1.
	*/
	int canTigerKillAGoat(int fromVertex) {
		// Returns the first free landing in list order, so for a tiger with several kills the
		// choice depends on the order of the resource table.
		ArrayList<Integer[]> jumpVertexes = tigerJumpVertexes[fromVertex];
		for (int j = 0; j < jumpVertexes.size(); j++) {
			if (tigerPos[jumpVertexes.get(j)[1]] == null
					&& goatPos[jumpVertexes.get(j)[1]] == null
					&& goatPos[jumpVertexes.get(j)[0]] != null)
				return jumpVertexes.get(j)[1];
		}
		return -1;
	}
	
	/*
	* Returns a free neighbour of fromVertex from which a tiger could kill a goat, or -1.
	*/
	int canTigerKillAGoatAfterMove(int fromVertex) {
		// Tries each free neighbour as if the tiger stood there; the value returned is that
		// neighbour, a step target, not the jump's landing.
		for (int i = 0; i < boardVertexConnections[fromVertex].size(); i++) {
			int canMovePos = boardVertexConnections[fromVertex].get(i);
			if (tigerPos[canMovePos] != null || goatPos[canMovePos] != null) continue;
			int nextJumpPos = canTigerKillAGoat(canMovePos);
			if(-1 != nextJumpPos) {
				return canMovePos;
			}
		}

		return -1;
	}
	
	/*
	* Can a goat be killed in the next tiger move?
	*/
	boolean canGoatBeKilledInNextRound(int fromVertex) {
		// For every tiger and each free neighbour it could step to, checks whether a jump from
		// there has fromVertex as its middle and a free landing. The tiger's own vertex still
		// counts as occupied, since no move is actually made.
		for (int i = 0; i < maxVertex; i++) {
			if (tigerPos[i] == null)
				continue;

			for (int j = 0; j < boardVertexConnections[i].size(); j++) {
				int canTigerMovePos = boardVertexConnections[i].get(j);
				
				if(tigerPos[canTigerMovePos] != null || goatPos[canTigerMovePos] != null) continue;
				
				ArrayList<Integer[]> jumpVertexes = tigerJumpVertexes[canTigerMovePos];

				for (int k = 0; k < jumpVertexes.size(); k++) {
					if (tigerPos[jumpVertexes.get(k)[1]] == null && goatPos[jumpVertexes.get(k)[1]] == null && jumpVertexes.get(k)[0] == fromVertex) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/*
	* If multiple goats can be killed in the next tiger move?
	*/
	Set<Integer> multipleGoatsCanBeKilledInNextRound() {
		// The loop variable tigerPos shadows the field, so this.tigerPos is the occupancy array.
		// For each free step target, the middle vertices of its jumps are collected when at least
		// two of those jumps land on free vertices.
		Set<Integer> allInlineGoats = new HashSet<Integer>();
		for (int tigerPos = 0; tigerPos < maxVertex; tigerPos++) {
			if (this.tigerPos[tigerPos] == null)
				continue;

			for (int k = 0; k < boardVertexConnections[tigerPos].size(); k++) {
				int fromVertex = boardVertexConnections[tigerPos].get(k); //tiger next move position

				if(this.tigerPos[fromVertex] != null || goatPos[fromVertex] != null) continue;

				//Can this next move kill more than one goat?
				ArrayList<Integer[]> possibleDeadGoats = tigerJumpVertexes[fromVertex];
				if(possibleDeadGoats.size() > 1) {
					int inLineGoatsCount = 0;
					ArrayList<Integer> waitLineGoats = new ArrayList<Integer>();
					for(int j=0; j<possibleDeadGoats.size(); j++) {
						if(this.tigerPos[possibleDeadGoats.get(j)[1]] == null && goatPos[possibleDeadGoats.get(j)[1]] == null) { //i.e. the landing vertex is free
							inLineGoatsCount++;
							waitLineGoats.add(possibleDeadGoats.get(j)[0]);
						}
					}
					if(inLineGoatsCount > 1) {
						for(int j=0; j<waitLineGoats.size(); j++) {
							allInlineGoats.add(waitLineGoats.get(j));
						}
					}
				}
			}
		}
		return allInlineGoats;
	}
	
	/*
	* what goats can be killed now?
	*/
	Set<Integer> goatsCanBeKilledNow() {
		// Every goat some tiger can jump right now, each listed once because a set is used.
		Set<Integer> killableGoats = new HashSet<Integer>();
		for (int tigerPos = 0; tigerPos < maxVertex; tigerPos++) {
			if (this.tigerPos[tigerPos] == null)
				continue;

			ArrayList<Integer[]> jumpVertexes = tigerJumpVertexes[tigerPos];
			for (int k = 0; k < jumpVertexes.size(); k++) {
				int toJumpPos = jumpVertexes.get(k)[1];
				if (this.tigerPos[toJumpPos] == null && goatPos[toJumpPos] == null) {
					int midJumpPos =  jumpVertexes.get(k)[0];
					if(goatPos[midJumpPos] != null) {
						killableGoats.add(midJumpPos);
					}
				}
			}
		}
		return killableGoats;
	}
	
	/*
	 * Get all free cell positions in the current board.
	 */
	Set<Integer> getFreePositions() {
		// Vertices holding neither piece, built fresh on each call.
		Set<Integer> freePositions = new HashSet<Integer>();
		for(int i=0; i<maxVertex; i++) {
			if(tigerPos[i] == null && goatPos[i] == null)
				freePositions.add(i);
		}
		return freePositions;
	}


	/*
	 * Can any goat step to a free neighbour?
	 */
	boolean canAnyGoatMove() {
		// Looks at each free vertex's own neighbour list, so a goat counts as movable when it
		// appears in such a list.
		for (int free : getFreePositions()) {
			for (int neighbour : boardVertexConnections[free]) {
				if (goatPos[neighbour] != null)
					return true;
			}
		}
		return false;
	}

	/*
	* Can the tiger at fromVertex be blocked by moving a goat onto its only free neighbour?
	* Returns { goat vertex, target vertex } or { -1, -1 }.
	*/
	int[] canTigerBeBlocked(int fromVertex) {
		int[] capturePos = { -1, -1 };
		int emptyPosition = 0;
		// Counts free neighbours and keeps the last one found; only exactly one free neighbour
		// allows a block.
		for (int i = 0; i < boardVertexConnections[fromVertex].size(); i++) {
			if (goatPos[boardVertexConnections[fromVertex].get(i)] == null && tigerPos[boardVertexConnections[fromVertex].get(i)] == null) {
				capturePos[1] = boardVertexConnections[fromVertex].get(i);
				emptyPosition++;
			}
		}
		if (emptyPosition == 0) {
			capturePos[0] = -1;
			capturePos[1] = -1;
		}else if (emptyPosition > 1) {
			capturePos[0] = -1;
			capturePos[1] = -1;
		} else {
			// Looks for a goat next to that single free vertex; the first goat that is not
			// adjacent to the tiger and whose move leaves no goat killable is returned. For
			// example, a tiger whose only free neighbour is 12 and a goat on a neighbour of 12 not
			// touching the tiger give that goat's vertex and 12.
			for (int i = 0; i < boardVertexConnections[capturePos[1]].size(); i++) {
				if (goatPos[boardVertexConnections[capturePos[1]].get(i)] != null) {
					capturePos[0] = boardVertexConnections[capturePos[1]].get(i);

					//a goat already adjacent to the tiger is not a blocking move
					for(int j=0; j<boardVertexConnections[fromVertex].size(); j++) {
						if(capturePos[0] == boardVertexConnections[fromVertex].get(j)) {
							capturePos[0] = capturePos[1] = -1;
							return capturePos;
						}
					}

					boolean bResult = canGoatBeKilledAfterMove(capturePos[0], capturePos[1]);
					if(bResult == false) {
						return capturePos;
					}
				}
			}
			capturePos[0] = capturePos[1] = -1;
		}
		return capturePos;
	}

	/**
	 * Retry limit for the computer goat's random choices: after 50 rejected tries the last
	 * candidate is used anyway.
	 */
	int MAX_GOAT_RANDOM_ROUND = 50;
	int MAX_TIGER_RANDOM_COUNT = 10;
	/**
	 * Simpler computer player. As goats it places on a vertex a tiger could jump to, if a goat
	 * there could not itself be jumped, and otherwise tries random vertices; when moving, it tries
	 * to step a threatened goat onto the tiger's landing vertex, and otherwise tries random steps.
	 * As tigers it kills when it can, scanning in a random direction, and otherwise steps a random
	 * tiger to its first free neighbour.
	 */
	void completeComputerTurn_I1() {
		Random rand = new Random();
		startIndex = 0;
		endIndex = 0;

		if(bComputerAsGoat && bGoatTurn) {
			if((maxGoats - currentGoatId) > 0) {
				goatGettingAdded = true;
				goatIsMoving = false;
				tigerIsMoving = false;
				
				for (int i = 0; i < maxVertex; i++) {
					if (tigerPos[i] == null)
						continue;

					endIndex = canTigerKillAGoat(i);
					if (endIndex != -1) {
						if (!canGoatBeKilled(endIndex)) {
							addGoat(endIndex, false);
							return;
						}
					}
				}
				
				boolean isChecked = false;
				int counter = 0;
				// Random free vertices are drawn until one cannot be jumped or 50 rounds pass,
				// after which the last draw is placed.
				while(!isChecked && counter < MAX_GOAT_RANDOM_ROUND) {
					endIndex = rand.nextInt(maxVertex);
					while (goatPos[endIndex] != null || tigerPos[endIndex] != null) {
						endIndex = rand.nextInt(maxVertex);
					}

					
					if(canGoatBeKilled(endIndex) == false) {
						isChecked = true;
					}
					counter++;
				}
				addGoat(endIndex, false);
			} else {
				goatGettingAdded = false;
				goatIsMoving = true;
				tigerIsMoving = false;
				
				for (int i = 0; i < maxVertex; i++) {
					if (tigerPos[i] == null)
						continue;

					endIndex = canTigerKillAGoat(i);
					if (endIndex != -1) {
						ArrayList<Integer[]> vertexKills = tigerJumpVertexes[i];
						for (int j = 0; j < vertexKills.size(); j++) {
							if (vertexKills.get(j)[1] == endIndex) {
								startIndex = vertexKills.get(j)[0];
								moveGoat(vertexKills.get(j)[0], endIndex, false);
								return;
							}
						}
					}
				}
				
				// with no goat next to a free vertex there is no move to make
				if (!canAnyGoatMove())
					return;
				
				int counter = 0;
				boolean isChecked = false;
				// Draws random goats until one with a free neighbour is found, then a random free
				// neighbour; a step that leaves any goat killable is retried, and the 50th such
				// step is played anyway.
				do {						
					startIndex = rand.nextInt(maxVertex);
					if (goatPos[startIndex] == null) {
						continue;
					} else {
						int i = 0;
						for (i = 0; i < boardVertexConnections[startIndex].size(); i++) {
							if (goatPos[boardVertexConnections[startIndex].get(i)] == null && tigerPos[boardVertexConnections[startIndex].get(i)] == null) {
								break;
							}
						}

						if (i != boardVertexConnections[startIndex].size()) {
							do {	
								int nextEndIndex = rand.nextInt(boardVertexConnections[startIndex].size());
								endIndex = boardVertexConnections[startIndex].get(nextEndIndex);
							} while (goatPos[endIndex] != null || tigerPos[endIndex] != null);

							boolean bResult = canGoatBeKilledAfterMove(startIndex, endIndex);
							if(bResult == true) {
								counter++;
								if(counter < MAX_GOAT_RANDOM_ROUND) {
									continue;
								} 
							}
							isChecked = true;
							
							moveGoat(startIndex, endIndex, false);
							invalidate();
							break;
						}
					}
				} while (goatPos[startIndex] == null || !isChecked);
			}
		}

		if(bComputerAsTiger && bTigerTurn) {
			tigerIsMoving = true;
			goatGettingAdded = false;
			goatIsMoving = false;
			
			// Repeats until a target is found: a kill from the scan, otherwise the first free
			// neighbour of a random tiger.
			for (endIndex = -1; endIndex == -1;) {
				

				boolean bDirectionEastToWest = rand.nextBoolean();
				int start = 0;
				int end = 0;
				int inc = 0;

				if (bDirectionEastToWest == true) {
					start = 0;
					end = maxVertex;
					inc = 1;

				} else {
					start = 24;
					end = -1;
					inc = -1;
				}

				for (int i = start; i != end; i += inc) {
					if (tigerPos[i] == null)
						continue;
					startIndex = i;
					endIndex = canTigerKillAGoat(startIndex);
					if (endIndex != -1) {
						break;
					}
				}

				if (endIndex == -1) {
						startIndex = rand.nextInt(maxVertex);
						while (tigerPos[startIndex] == null) {
							startIndex = rand.nextInt(maxVertex);
						}

						int i = 0;

						for (i = 0; i < boardVertexConnections[startIndex].size(); i++) {
							if (goatPos[boardVertexConnections[startIndex].get(i)] == null
									&& tigerPos[boardVertexConnections[startIndex].get(i)] == null) {
								endIndex = boardVertexConnections[startIndex].get(i);
								break;
							}
						}
				}
			}

			moveTiger(startIndex, endIndex, false);
			invalidate();
		}
		
		goatGettingAdded = false;
		goatIsMoving = false;
		tigerIsMoving = false;
	}
	
	/**
	 * Main computer player, called after touch-up and at the start of a game; it acts only for a
	 * side the computer plays and only on that side's turn. Goats place or move depending on
	 * whether any remain in the shed; tigers look for a kill, then for a step that sets up a kill,
	 * then take a random step. It ends by clearing the drag flags that the touch handler uses.
	 */
	void completeComputerTurn() { 
		Random rand = new Random();
		startIndex = 0;
		endIndex = 0;

		if(bComputerAsGoat && bGoatTurn) {
			if((maxGoats - currentGoatId) > 0) { 
				goatGettingAdded = true;
				goatIsMoving = false;
				tigerIsMoving = false;
				
				// Placing on the landing vertex of a possible jump blocks that jump, provided the
				// new goat could not itself be jumped there.
				for (int i = 0; i < maxVertex; i++) {
					if (tigerPos[i] == null)
						continue;
					
					endIndex = canTigerKillAGoat(i);
					if (endIndex != -1) {
						if (!canGoatBeKilled(endIndex)) {
							addGoat(endIndex, false);
							return;
						}
					}
				}
				
				boolean isChecked = false;
				int tryCount = 0;
				
				// Random placement with up to 50 rejections: while fewer than four goats are
				// placed the centre-adjacent vertices are rejected, and after the first goat any
				// vertex where a goat could be jumped is rejected. If all tries are used up, the
				// last drawn vertex is placed.
				while(!isChecked && tryCount < MAX_GOAT_RANDOM_ROUND) {
					System.gc();
					endIndex = rand.nextInt(maxVertex);
					
					while (goatPos[endIndex] != null || tigerPos[endIndex] != null) {
						endIndex = rand.nextInt(maxVertex);
					}
					
					/*
					 * while fewer than four goats are placed, skip the avoidable initial positions
					 */
					if(currentGoatId < NUM_INITIAL_GOATS) {
						boolean bInAvoidList = false;
						for(int l=0; l<avoidableInitialGoatPositions.length; l++) {
							if(endIndex == avoidableInitialGoatPositions[l]) {
								bInAvoidList = true;
								break;
							}
						}
						
						if(bInAvoidList) {
							tryCount++;
							continue;
						}
					}
					
					if(currentGoatId != 0 && //except for the first goat, avoid positions where it can be killed
							canGoatBeKilled(endIndex)  == true) {
							tryCount++;
						continue;
					}
					
					isChecked = true; 
				}
				
				addGoat(endIndex, false);
			} else {				
				goatGettingAdded = false;
				goatIsMoving = true;
				tigerIsMoving = false;
				
				// For each tiger with a kill ready, the goats first try to fill the landing vertex
				// with a neighbouring goat whose move leaves no goat killable, then try to step
				// the threatened goat to a free neighbour where it cannot be jumped.
				for (int i = 0; i < maxVertex; i++) {
					if (tigerPos[i] == null)
						continue;

					endIndex = canTigerKillAGoat(i);
					if (endIndex != -1) {
						ArrayList<Integer[]> vertexKills = tigerJumpVertexes[i];
						for (int j = 0; j < vertexKills.size(); j++) {
							if (vertexKills.get(j)[1] == endIndex) {
								startIndex = vertexKills.get(j)[0];
								break;
							}
						}
						
						//block the tiger's landing vertex with a neighbouring goat that stays safe there
						ArrayList<Integer> endVertexNeighbors = boardVertexConnections[endIndex];
						for(int idx=0; idx<endVertexNeighbors.size(); idx++) {
							int neighborPosition = endVertexNeighbors.get(idx);
							if(goatPos[neighborPosition] != null && tigerPos[neighborPosition] == null
									&& canGoatBeKilledAfterMove(neighborPosition, endIndex) == false) {
								moveGoat(neighborPosition, endIndex, false);
								return;
							}
						}
						
						//otherwise move the threatened goat to a free neighbour where it can't be killed
						ArrayList<Integer> startVertexNeighbors = boardVertexConnections[startIndex];
						for(int idx=0; idx<startVertexNeighbors.size(); idx++) {
							int neighborPosition = startVertexNeighbors.get(idx);
							if(goatPos[neighborPosition] == null && tigerPos[neighborPosition] == null
									&& canGoatBeKilled(neighborPosition) == false) {
								endIndex = neighborPosition;
								moveGoat(startIndex, endIndex, false);
								return;
							}
						}
					}
				}
				
				/*
				 * try to block a tiger that has only one free neighbour
				*/
				for (int i = 0; i < maxVertex; i++) {
					if (tigerPos[i] == null)
						continue;

					// The first tiger in index order that can be blocked this way is blocked;
					// canTigerBeBlocked holds the conditions.
					int ret[] = canTigerBeBlocked(i);
					startIndex = ret[0];
					endIndex = ret[1];
					
					if (startIndex > -1 && endIndex > -1) {
						moveGoat(startIndex, endIndex, false);
						return;
					}
				}

				// with no goat next to a free vertex there is no move to make
				if (!canAnyGoatMove())
					return;
				
				boolean isChecked = false;
				
				int tryCount = 0;
				// Random fallback as in the simpler player: up to 50 steps that leave a goat
				// killable are rejected before one is played.
				do {
					startIndex = rand.nextInt(maxVertex);

					if (goatPos[startIndex] == null) {
						continue;
					} else {
						int i = 0;
						for (i = 0; i < boardVertexConnections[startIndex].size(); i++) {
							if (goatPos[boardVertexConnections[startIndex].get(i)] == null && tigerPos[boardVertexConnections[startIndex].get(i)] == null) {
								break;
							}
						}

						if (i != boardVertexConnections[startIndex].size()) {
							
							do {
								int nextEndIndex = rand.nextInt(boardVertexConnections[startIndex].size());
								endIndex = boardVertexConnections[startIndex].get(nextEndIndex);							
							} while (goatPos[endIndex] != null || tigerPos[endIndex] != null);
							
							boolean bResult = canGoatBeKilledAfterMove(startIndex, endIndex);
							if(bResult == true) {
								tryCount++;
								if(tryCount < MAX_GOAT_RANDOM_ROUND) {
									continue;
								}
							}
							isChecked = true;
							moveGoat(startIndex, endIndex, false);
							invalidate();
							break;
						}
					}
				} while (goatPos[startIndex] == null || !isChecked);
			}
		}

		if(bComputerAsTiger && bTigerTurn) {
			tigerIsMoving = true;
			goatGettingAdded = false;
			goatIsMoving = false;
			
			int tryCount = 0;
			
			endIndex = -1;
			
			//first look for a tiger that can kill right now, then for one that can kill after a move
			boolean bDirectionEastToWest = rand.nextBoolean();
			// The same random direction is used for both scans, so when several tigers qualify the
			// lowest or the highest vertex index wins.
			for(int tigerPos=(bDirectionEastToWest?0:24); tigerPos!=(bDirectionEastToWest?maxVertex:-1); tigerPos+=(bDirectionEastToWest?1:-1)) {
				if (this.tigerPos[tigerPos] == null) {
					continue;
				}
				
				startIndex = tigerPos;
				endIndex = canTigerKillAGoat(startIndex);
				if(endIndex != -1) {
					break;
				}
			}
			
			// endIndex here is a free neighbour to step onto, from which a jump becomes possible
			// on the next tiger turn.
			if(endIndex == -1) {
				for(int tigerPos=(bDirectionEastToWest?0:24); tigerPos!=(bDirectionEastToWest?maxVertex:-1); tigerPos+=(bDirectionEastToWest?1:-1)) {
					if (this.tigerPos[tigerPos] == null) {
						continue;
					}
					
					startIndex = tigerPos;
					endIndex = canTigerKillAGoatAfterMove(startIndex);
					if(endIndex != -1) {
						break;
					}
				}
			}
			
			//otherwise move a random tiger to its first free neighbour
			while (endIndex == -1) {
				startIndex = rand.nextInt(maxVertex);
				
				while (tigerPos[startIndex] == null) {
					startIndex = rand.nextInt(maxVertex);
				}

				int i = 0;
				for (i = 0; i < boardVertexConnections[startIndex].size(); i++) {
					if (goatPos[boardVertexConnections[startIndex].get(i)] == null && tigerPos[boardVertexConnections[startIndex].get(i)] == null) {
						endIndex = boardVertexConnections[startIndex].get(i);
						break;
					}
				}

				if (i == boardVertexConnections[startIndex].size() - 1)
					continue;

				tryCount++;
				if (endIndex != -1) {
					//trial move to check whether the tiger could be blocked there, then move back
					moveTiger(startIndex, endIndex, false);
					int[] blockPose = canTigerBeBlocked(endIndex);
					moveTiger(endIndex, startIndex, false);

					if (blockPose[0] == -1 && blockPose[1] == -1) {
						int maxTries = MAX_TIGER_RANDOM_COUNT;
					}
				}
			}

			// Plays the chosen step or jump under the same rules as a human move, including the
			// room write in online mode.
			moveTiger(startIndex, endIndex, false);
			
			invalidate();
		}
		
		goatGettingAdded = false;
		goatIsMoving = false;
		tigerIsMoving = false;
	}

	// Starts the animation of a killed goat moving to the tiger's mouth
	void startAnimation(int startX, int startY, int endX, int endY) {
		animStartX = startX;
		animEndX = endX;
		animStartY = startY;
		animEndY = endY;
		goatKillAnimationOn = true;
	}

	/**
	 * Animation state read by onDraw: start and end in pixels, a fixed 10 steps, the current step,
	 * and the on flag, which is cleared after the last step.
	 */
	int animStartX = 0;
	int animStartY = 0;
	int animEndX = 0;
	int numSteps = 10;
	int curStep = 0;
	int animEndY = 0;
	boolean goatKillAnimationOn = false;

	/**
	 * Rounds up when the remainder lies in the upper half: 7 and 4 give 2, 5 and 4 give 1. The
	 * test is d - n % d < d / 2, so an exact half such as 6 and 4 rounds down to 1.
	 */
	int divideNearest(int n, int d) {
		return ( d - n % d < d/2 ? n/d+1 : n/d ) ;
	}
	
	/**
	 * Reads the level's tables from app resources named after the table, the mode and the level,
	 * looked up by name at run time. Entry i of each array belongs to vertex i. A missing name
	 * gives identifier 0 and the resource read throws; a non-numeric entry makes Integer.valueOf
	 * throw NumberFormatException.
	 */
	void loadVertexInfoFromXML(String computerMode) {
        int connectionId = getResources().getIdentifier("board_vertex_connections" + "_" + computerMode + "_" + mLevel,
                "array", getContext().getPackageName());
        String connections[] = getResources().getStringArray(connectionId);
        // Each connections entry is a comma-separated list of neighbour indexes, and every list is
        // rebuilt rather than appended to.
        for (int i = 0; i < connections.length; i++) {
            final String vertexTo[] = connections[i].split("\\,");
            boardVertexConnections[i] = new ArrayList<Integer>();

            for (int j = 0; j < vertexTo.length; j++) {
                boardVertexConnections[i].add(Integer.valueOf(vertexTo[j]));
            }
        }

        int tigerJumpId = getResources().getIdentifier("tiger_jump_vertexes" + "_" + computerMode + "_" + mLevel,
                "array", getContext().getPackageName());
        String jumpVertexes[] = getResources().getStringArray(tigerJumpId);
        for (int i = 0; i < jumpVertexes.length; i++) {
            // Jump entries are semicolon-separated pairs, each written as middle,landing, matching
            // the {middle, landing} order that moveTiger reads.
            final String vertexPairs[] = jumpVertexes[i].split("\\;");
            tigerJumpVertexes[i] = new ArrayList<Integer[]>();

            for (int j = 0; j < vertexPairs.length; j++) {
                final String pair[] = vertexPairs[j].split("\\,");
                final Integer vertEnd[] = { Integer.valueOf(pair[0]),
                        Integer.valueOf(pair[1]) };
                tigerJumpVertexes[i].add(vertEnd);
            }
        }

        int goatSafeLineCordinatesId = getResources().getIdentifier(
                "goat_safe_coordinates" + "_" + computerMode + "_" + mLevel,
                "array", getContext().getPackageName());
        String safeCoordinates[] = getResources().getStringArray(
                goatSafeLineCordinatesId);
        // Cleared first because this list, unlike the arrays, would otherwise keep the previous
        // level's lines; entries with fewer than two numbers are skipped.
        goatSafeLineCordinates.clear();
        for (int i = 0; i < safeCoordinates.length; i++) {
            String startEnd[] = safeCoordinates[i].split("\\,");

            if (startEnd.length < 2)
                continue;
            Integer startEndPos[] = { Integer.valueOf(startEnd[0]),
                    Integer.valueOf(startEnd[1]) };
            goatSafeLineCordinates.add(startEndPos);
        }

        int maxGoatsId = getResources().getIdentifier(
                "max_goats" + "_" + computerMode + "_" + mLevel, "string",
                getContext().getPackageName());
        String maxGoatsStr = getResources().getString(maxGoatsId);
        // Resets numberOfGoats as well, so every reload starts with all goats alive; currentGoatId
        // is reset by restartGame, not here.
        maxGoats = Integer.valueOf(maxGoatsStr);
        numberOfGoats = maxGoats;

        int tigerPositionsId = getResources().getIdentifier(
                "initial_tiger_positions" + "_" + computerMode + "_" + mLevel,
                "array", getContext().getPackageName());
        String tigerPositionsArr[] = getResources().getStringArray(
                tigerPositionsId);
        int anIndex = 0;
        // When a level lists several starting layouts, one is chosen at random; it is used only if
        // it has exactly four positions, otherwise the previous initialTigerPos stays.
        if (tigerPositionsArr.length > 1) {
            Random rand = new Random();
            anIndex = rand.nextInt(tigerPositionsArr.length);
        }

        String tigerPosStr[] = tigerPositionsArr[anIndex].split("\\,");
        if (tigerPosStr.length == 4) {
            for (int i = 0; i < tigerPosStr.length; i++) {
                initialTigerPos[i] = Integer.valueOf(tigerPosStr[i]);
            }
        }
    }
	
	
	/**
	 * Releases any earlier pool before making a new one, since init can run more than once; the
	 * pool plays at most two sounds at a time on the music stream.
	 */
	public void initSounds(Context context) {
		if (mSoundPool != null)
			mSoundPool.release();
		mSoundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 100);
		mTigerSound = mSoundPool.load(context, R.raw.tigerroar, 1);
		mGoatSound = mSoundPool.load(context, R.raw.goatbleet, 1);
	}

	/**
	 * Plays only when bSoundOn is set; a loop value of 3 repeats the sound three times after the
	 * first play.
	 */
	public void playSound(Context context, int sound, int loop) {
		if(bSoundOn) {
			mSoundPool.play(sound, 2, 2, 1, loop, 1f);
		}
	}

}
