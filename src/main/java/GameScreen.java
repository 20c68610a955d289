/*
 * Runs a game on a 128×128 Nokia full-screen canvas: resource loading, menus, options, help, hall
 * of fame, name entry and a side-scrolling play loop. A thread started by the constructor keeps
 * calling repaint, so every tick happens inside paint, which runs any screen command in
 * nextScreen, then applies pendingState, then steps a loading state (up to 109) or calls render
 * for gameState. Key callbacks only set keyMask bits and request states through pendingState;
 * values of 1000 and up get a black loading frame and run on the next paint. All state is static;
 * options, saves and scores persist in record stores ss_opt, ss_save and ss_hof.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameScreen extends FullCanvas implements Runnable {

    /**
     * Set by the constructor; runCommand hands this object to each new Thread as its Runnable.
     */
    public static GameScreen instance;
    /**
     * Set by showNotify and hideNotify once loading is over; while true, keyPressed swallows every
     * key except -6, updateGame returns at once and paint overlays the pause text.
     */
    public static boolean paused;
    //数字键 0-9 对应的游戏动作
    private static final byte[] keyDigitMap = {8, 10, 11, 12, 2, 8, 5, 22, 6, 0};
    /**
     * Counts loading steps in state 104: values 1 to 12 go to loadResource, and the first value
     * past 12 moves on to state 105.
     */
    public static int frameCounter = 0;
    /**
     * Deadline set when a splash image is drawn; paint compares it with the clock to leave the
     * splash after 2.5 s.
     */
    private static long timeoutMillis;
    /**
     * False until the first splash deadline passes and menu.png replaces the logo; the second
     * deadline then leads from state 105 to the main menu.
     */
    private static boolean menuLoaded = false;
    private static Image splashImage;
    //传给新线程的命令
    private static int pendingCommand = 0;
    /**
     * Indexed by an alignment code from drawTextRange: code 1 shifts by 1 to halve a size, code 2
     * shifts by 0 to use all of it.
     */
    private static final int[] alignShifts = {31, 1, 0};
    //字体表
    private static final byte[][] fontXOffsets = new byte[1][];
    private static final byte[][] fontYOffsets = new byte[1][];
    private static final byte[][] fontGlyphWidths = new byte[1][];
    /**
     * Line height per font, used to clip each glyph and for vertical alignment.
     */
    private static final byte[] fontHeights = new byte[1];
    /**
     * Advance used for negative glyph codes, which draw nothing; the help text marks spaces with
     * -1.
     */
    private static final byte[] fontSpaceWidths = new byte[1];
    /**
     * Subtracted from every advance; charWidth adds 1 first, so spacing 1 packs glyphs edge to
     * edge.
     */
    private static final byte[] fontSpacings = new byte[1];
    public static final Image[] fontImages = new Image[1];//图像
    /**
     * Text i occupies textData from textOffsets[i] up to textOffsets[i + 1], so the array holds
     * one more entry than there are texts.
     */
    public static short[] textOffsets;//字符串偏移
    public static byte[] textData;//数据
    //精灵表
    public static byte[] spriteImageIndex;
    public static byte[] spriteOffsetX;
    public static byte[] spriteOffsetY;
    public static byte[] spriteWidth;
    public static byte[] spriteHeight;
    /**
     * Per-cell transform passed to DirectGraphics.drawImage; drawSpritePartsFlipped XORs in the
     * horizontal flip bit.
     */
    private static short[] partTransforms;
    /**
     * frameStart[f] is where frame f's run begins in frameParts; a run is a list of cell numbers
     * ended by a negative entry, with partOffsetX/Y giving each cell's position at the same index.
     */
    public static short[] frameStart;
    public static byte[] partOffsetX;
    public static byte[] partOffsetY;
    public static short[] frameParts;
    public static Image[] spriteImages;
    private static RecordStore recordStore;
    /**
     * Time of the last waitFrames return, the pacing reference for game ticks, help scrolling and
     * the level title delay.
     */
    public static long lastFrameMillis;
    private static final Random random = new Random();
    public static int rowCount;
    public static int columnCount;
    /**
     * Flat table of values read from /ani; lookupFrame reads entry index of group g at
     * spriteFrameBase[g] + index. The game also writes into it: updateGame stores animated frames
     * in low slots that drawGame reads as spriteFrames[type] for object types below 50.
     */
    public static short[] spriteFrames;
    public static short[] spriteFrameBase;
    /**
     * Entry count of each group, used as animation length and as the modulus for looping frames.
     */
    public static short[] frameTable;
    /**
     * Starts at 101, the first loading state; paint moves it through 103, 104 and 105 before the
     * menu.
     */
    public static int gameState = 101;
    /**
     * 0 means no change requested; applyPendingState switches to values below 1000, paint routes
     * the rest to nextScreen.
     */
    public static int pendingState;
    /**
     * One bit per game action, set on press and cleared on release; bit 256 is action 8 and bits 4
     * and 32 are actions 2 and 5.
     */
    public static int keyMask;
    /**
     * Lets menu music start only on the first entry to the main menu after a game has been
     * started.
     */
    public static boolean menuMusicDue = true;
    /**
     * Whether the ss_save record existed at load; with hasSave it decides whether the continue
     * item is enabled.
     */
    private static boolean saveExists;
    /**
     * Non-zero while a screen command waits for the next paint; keyPressed ignores keys during
     * that time.
     */
    public static int nextScreen;
    /**
     * One byte per difficulty holding the highest world index reached; loadLevel raises it and the
     * new-game menu uses it to offer start worlds.
     */
    public static final byte[] optionsBytes = new byte[3];
    public static Graphics screenGraphics;
    public static DirectGraphics directGraphics;
    /**
     * Ammo caps per weapon; weapon 0 starts with 1 and tryFire never decrements it, so it never
     * runs out.
     */
    public static final short[] ammoMax = {1, 30, 400};
    public static final int jumpLimit = 2560;
    /**
     * Indexed by activeWeapon: the attackTicks value at which the shot spawns, its X and Y offsets
     * from the player, its projectile kind, and the frames before the next shot.
     */
    public static final byte[] attackStartTicks = {1, 0, 1};
    public static final byte[] attackOffsetX = {22, 17, 22};
    public static final byte[] attackOffsetY = {18, 19, 22};
    /**
     * Reach of the weapon-2 swing per attackPhase 1 to 4; phase 0 is retracted.
     */
    public static final byte[] swingOffsets = {0, 37, 45, 63, 71};
    public static final byte[] attackTypes = {1, 2, 1};
    public static final byte[] weaponCooldowns = {7, 15, 7};
    /**
     * Base animation group per enemy group (type - 50); adding an enemy's state gives the group
     * for that state, so group 0 state 2 uses group 3.
     */
    public static final short[] frameGroupStarts = {1, 12, 12, 17, 22, 26, 31, 39, 35};
    private static int tileCount;
    /**
     * Tile numbers row by row, with one extra zero row after the map.
     */
    private static byte[] tileMap;
    private static int mapWidth;
    /**
     * Two map rows, used to look at the cell two rows above the player's feet.
     */
    private static int rowStride;
    private static int mapHeight;
    private static int viewWidthPx;
    private static int viewHeightPx;
    /**
     * Rightmost player X, one tile short of the map's right edge.
     */
    private static int maxViewX;
    /**
     * Per-tile bits built in loadLevel: low 5 bits count clear tiles to the left for line of
     * sight, bit 5 marks kind 5 and above, bit 6 marks map edge columns and tiles beside kind 5,
     * and kind 5 itself sets bits 5 to 7.
     */
    private static byte[] tileFlags;
    private static byte[] tileKinds;
    /**
     * Surface height at the start and end of each tile kind's 16 columns; loadAnimations
     * interpolates them into tileHeights.
     */
    private static final byte[] slopeStartHeights = {0, 0, 0, 6, 0, 0, 16, 0, 16, 8, 8, 0};
    private static final byte[] slopeEndHeights = {0, 0, 0, 6, 0, 0, 0, 16, 8, 16, 0, 8};
    /**
     * tileHeights[kind][x] is the surface depth inside a tile at column x; row 0 stays zero, and
     * kind 5 is zero everywhere, so the whole tile counts as solid.
     */
    private static final byte[][] tileHeights = new byte[12][16];
    //地图对象
    private static int objectCount;
    private static byte[] enemyType;
    private static short[] enemyX;
    private static short[] enemyY;
    private static int enemyCount;
    /**
     * Horizontal limits in pixels, read as bytes times 8: minX/maxX bound an alerted enemy's
     * movement and its attack range, patrolMin/patrolMax bound its wandering.
     */
    private static short[] minX;
    private static short[] maxX;
    private static short[] patrolMin;
    private static short[] patrolMax;
    /**
     * Index of a related object: a partner for types 50 and 51, a return point for group 1, a
     * released object for group 7.
     */
    private static short[] enemyLink;
    private static boolean[] enemyFacingLeft;
    private static byte[] enemyHealth;
    /**
     * Animation state 0 to 3: 1 fires a projectile, 2 strikes in melee, 3 plays the death;
     * enemyTimer counts the frames left in it.
     */
    private static byte[] enemyState;
    private static byte[] enemyTimer;
    /**
     * Frames before an enemy may act again, and after death the frames before its type is cleared.
     */
    private static byte[] enemyCooldown;
    /**
     * Alert countdown, reset to 40 when the enemy is hit or sees the player inside its range.
     */
    private static byte[] enemyFlags;
    //子弹与特效
    private static final byte[] spriteKind = new byte[25];
    private static final short[] spriteX = new short[25];
    private static final short[] spriteY = new short[25];
    private static final boolean[] spriteFlip = new boolean[25];
    /**
     * For projectiles the X at which a ranged shot ends (start X ± 110); for effects the frames
     * left.
     */
    private static final short[] spriteTimer = new short[25];
    private static final short[] spriteStartX = new short[25];
    private static final short[] spriteStartY = new short[25];
    private static int spriteCount;
    /**
     * Spatial grid of 128-pixel cells: gridStarts[cell] up to gridStarts[cell + 1] selects the
     * object indices in gridSprites that belong to that cell.
     */
    private static int gridCols;
    private static int gridMaxX;
    private static int gridRows;
    private static int gridMaxY;
    private static short[] gridStarts;
    private static short[] gridSprites;
    /**
     * The grid cell at the view's top-left; visibleEnd is the first and visibleCount one past the
     * last gridSprites entry of that cell, the range every object loop in a tick walks.
     */
    private static int visibleStart;
    private static int visibleEnd;
    private static int visibleCount;
    private static int playerX;
    private static int playerY;
    private static int tileColumn;
    private static int tileRow;
    /**
     * tileRow * mapWidth + tileColumn, the cell holding the player's feet; setPlayerX and
     * setPlayerY keep it current.
     */
    private static int tileIndex;
    private static boolean facingLeft;
    /**
     * 0 and 1 are grounded stances, 1 being lower (15-pixel hit height, speed 2); 2 is a jump with
     * keys held, 3 airborne without them.
     */
    public static int playerMode;
    /**
     * Counts walking ticks for the walk cycle; firing and standing still reset it.
     */
    private static int jumpTicks;
    /**
     * Horizontal speed in pixels per tick; speedY has 8 fraction bits.
     */
    private static int speedX;
    private static int speedY;
    public static boolean jumpHeld;
    /**
     * Set by tryFire while crouched; copied into jumpHeld at the end of the tick, so the next tick
     * stands the player up before a shot can go out.
     */
    public static boolean fireNext;
    /**
     * Ticks without horizontal input; attacks set it to 999 so a straight-up jump keeps no
     * momentum.
     */
    public static int idleTicks;
    /**
     * Last jump action pressed (10, 11, 12 or 1), cleared at the end of each tick.
     */
    public static int pendingKey;
    public static int score;
    /**
     * Player health from 0 to 100; reaching 0 starts death animation 8.
     */
    public static int fuel;
    private static int playerAnimation;
    /**
     * Frames left in playerAnimation, counting down; -1 when none is playing.
     */
    public static int attackTicks;
    public static short[] ammo = new short[3];
    public static boolean[] ammoReady = new boolean[3];
    public static int selectedWeapon;
    /**
     * Toggles on each weapon-0 shot so that shot alternates between the weapon 0 and weapon 2 rows
     * of the attack tables.
     */
    private static boolean alternateWeapon;
    /**
     * Weapon whose shot the current animation fires, or -1 for animations that fire nothing.
     */
    private static int activeWeapon;
    private static int weaponCooldown;
    private static int attackPhase;
    public static boolean infiniteFuel;
    public static boolean cheatUsed;
    public static boolean lookingDown;
    public static int collectiblesLeft;
    //当前关卡
    public static int level = 0;
    /**
     * World whose tileset is loaded; -1 forces the first loadWorld to read one.
     */
    public static int worldIndex = -1;
    /**
     * True while a game is in memory; the main menu's first item then resumes it instead of
     * loading the save.
     */
    public static boolean hasSave = false;
    public static int difficulty;
    //水平自动攻击距离
    private static final int[] attackRanges = {0, 48, 19};
    /**
     * True when the level holds a type-24 object; the exit then does nothing and the level ends
     * through updateSpawner's countdown.
     */
    private static boolean hasWaveMarker;
    /**
     * spawnsLeft above 0 counts spawns to come, 0 waits for spawn slots to empty, below 0 counts
     * down to leaving the level; spawnAlternate flips between two spawn kinds.
     */
    private static int spawnAlternate;
    private static int spawnsLeft;
    private static int spawnBase;
    private static int spawnCooldown;
    /**
     * Tick counter driving looped object animations, blinking and bobbing; animBase is where group
     * 52 starts in spriteFrames.
     */
    private static int animTick;
    private static int animBase;
    //相机视角/局部渲染
    private static int viewX;
    private static int viewY;
    private static int viewTileX;
    private static int viewTileY;
    private static int scrollMaxX;
    private static int scrollMaxY;
    public static boolean needsRedraw;
    /**
     * Ring buffer bookkeeping for levelBuffer's 9×8 tile grid: which map column or row each buffer
     * slot holds, which slot shows first, and that slot's pixel offset.
     */
    private static final int[] cachedColumns = new int[9];
    private static final int[] cachedRows = new int[8];
    private static int cacheShiftX;
    private static int cacheShiftY;
    private static int cacheStartCol;
    private static int cacheStartRow;
    public static Image levelBuffer;
    public static Graphics levelGraphics;
    /**
     * Player Y minus view Y; 85 normally, down to 42 while looking down.
     */
    public static int viewOffsetY;
    /**
     * Pixel position of each tile number inside the tileset image.
     */
    private static byte[] tileDrawX;
    private static byte[] tileDrawY;
    private static Image tilesetImage;
    private static Image secretImage;
    private static int lastPlayerX;
    /**
     * Vertical bob for collectibles, indexed by animTick and object index so neighbours move out
     * of step.
     */
    private static final byte[] bobOffsets = {0, 1, 2, 1};
    /**
     * Set during updateGame when the player reaches the exit with collectibles left; drawGame then
     * shows text 54.
     */
    private static boolean showBanner;
    //将状态栏复制到缓冲区中，这样它就不需要每一帧都重新生成
    private static Image statusBarImage;
    private static Graphics statusBarGraphics;
    /**
     * When set, drawGame redraws the number boxes and weapon icon into statusBarImage before
     * blitting it.
     */
    public static boolean hudDirty;
    /**
     * Each pattern is compared with cheatCode under its mask, so only the most recent digits
     * count; cheatCode is -1 after any non-digit key.
     */
    private static final int[] cheatPatterns = {17968, 161392, 275024, 5473104};
    private static final int[] cheatMasks = {1048575, 16777215, 16777215, 268435455};
    public static int cheatCode = -1;
    private static int menuItemX;
    private static int menuStyle;
    /**
     * Current menu array; menuDisabled is the index skipped by the cursor and not drawn (-1 for
     * none), menuTop the Y of the first item.
     */
    private static int[] menuItems;
    private static int menuDisabled;
    private static int menuTop;
    public static int menuCount;
    public static int menuIndex = 0;
    public static boolean scrollPending;
    public static Image headImage;
    public static int savedMenuIndex;
    public static int chosenDifficulty = 1;
    /**
     * Header height per menu header type, the last entry of a menu array.
     */
    private static final int[] menuHeights = {5, 13, 30};
    //来自状态、菜单文本的标识符
    public static final int[] mainMenuIds = {1, 2, 3, 4, 5, 6, 7, 8, 16, 8, 1, 2};
    /**
     * Indexed by main menu position: 0 gives 112 (resume), 2 gives 116 (hall of fame), 6 gives
     * 1001 (save and quit); position 1 is handled by handleKey.
     */
    public static final int[] mainMenuStates = {112, 0, 116, 115, 118, 114, 1001};
    public static final int[] aboutTextIds = {9, 10, 11, 12, 13, 14, 15, 6, 8, 17, 1, 1};
    public static final int[] twoWorldMenuIds = {48, 49, 47, 16, 17, 1, 1};
    public static final int[] threeWorldMenuIds = {48, 49, 50, 47, 16, 17, 1, 1};
    public static final int[] worldCompleteIds = {51, 8, 8, 52, 1, 1};
    public static final int[] gameCompleteIds = {53, 8, 8, 52, 1, 1};
    //文字
    private static short[] lineStarts;
    public static int lineCount;
    private static int iconCount;
    /**
     * Help line of each icon marker and the X shift that brings each icon's leftmost part to the
     * margin.
     */
    private static final int[] iconRows = new int[10];
    private static final int[] iconOffsetX = new int[10];
    /**
     * Letter grid layout for name entry, read from text 30 and derived in initNameEntry.
     */
    private static int fontColumns;
    private static int fontRows;
    private static int letterTotal;
    private static int cellWidth;
    private static int cellHeight;
    private static int cellOriginX;
    private static int cellOriginY;
    /**
     * Name being typed as glyph codes; nameLength is its length, kept between entries.
     */
    public static final byte[] nameBuffer = new byte[64];
    public static byte nameLength;
    /**
     * letterCursor is the selected grid cell; lastNameKey, nameCursor and nameKeyDeadline drive
     * multi-tap digit input.
     */
    private static int letterCursor;
    private static int lastNameKey;
    private static int nameCursor;
    private static long nameKeyDeadline;
    //排行榜
    public static final int hofSize = 9;
    public static final int lastHofIndex = hofSize - 1;
    /**
     * Y of the first row, centring 9 rows of 10 pixels: (128 - 90) >> 1 = 19.
     */
    private static final int hofTop = 128 - hofSize * 10 >> 1;
    /**
     * Row to highlight on the next hall-of-fame draw; drawHallOfFame resets it to -1.
     */
    public static int highlightedRow = -1;
    public static final byte[][] hofNameRows = new byte[hofSize][30];
    public static final byte[] hofNameLengths = new byte[hofSize];
    public static final int[] hofScores = new int[hofSize];
    //音乐、声音振动
    public static final int[] optionMenuIds = {19, 23, 26, 4, 16, 17, 0, 1};
    public static boolean musicEnabled = true;
    public static boolean vibrationEnabled = true;
    private static Sound[] sounds = new Sound[12];
    /**
     * Vibration length in milliseconds per sound index; 0 means no vibration.
     */
    private static final short[] vibrationMillis = {0, 0, 100, 0, 0, 0, 0, 1000, 1000, 250, 500, 0};
    /**
     * Last sound started, for stopSound; nextSoundMillis is the time before which no new sound may
     * start.
     */
    private static int currentSound;
    private static long nextSoundMillis;

    /**
     * The splash is loaded before the repaint thread starts so state 103 has it to draw. Each
     * runCommand(-1) starts a thread that calls repaint forever; all game work then runs inside
     * paint.
     */
    public GameScreen() {
        instance = this;
        splashImage = loadImage("/logo.png");
        runCommand(-1);//启动重绘线程
        runCommand(-1);
    }

    /**
     * Loading states (109 and below) never pause; afterwards any visibility change pauses until
     * key -6.
     */
    public final void showNotify() {
        if (gameState > 109) {//109 以下为加载阶段
            paused = true;
        }
    }

    public final void hideNotify() {
        showNotify();
    }

    /**
     * Key -6 maps to action 22 and digit keys use keyDigitMap; any other code goes through
     * getGameAction, and an exception from it gives action 0.
     */
    private final int toGameAction(int keyCode) {//获取游戏动作
        if (keyCode == -6) {
            return 22;
        }
        if (keyCode >= 48 && keyCode <= 57) {
            return keyDigitMap[keyCode - 48];
        }
        try {
            return getGameAction(keyCode);
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * Key -10 is dropped. While paused keyMask is cleared so no key stays held after resuming, and
     * keys are ignored while a screen command is pending so input cannot change state under it.
     */
    public final void keyPressed(int keyCode) {//当按键时
        if (keyCode == -10) {
            return;
        }
        if (paused) {
            keyMask = 0;
            if (keyCode == -6) {
                paused = false;
            }
            return;
        }
        if (nextScreen != 0) {
            return;
        }
        int action = toGameAction(keyCode);
        keyMask |= 1 << action;//记录按下的动作
        handleKey(keyCode, action);//处理按键
    }

    /**
     * Not blocked by pause, so a key released during a pause still clears its bit.
     */
    public final void keyReleased(int keyCode) {//当按键被释放时
        int action = toGameAction(keyCode);
        keyMask &= ~(1 << action);
    }

    /**
     * Three stages per call: a pending screen command runs and nothing is drawn; a pending state
     * of 1000 or more is moved to nextScreen after painting a black loading frame; other states
     * apply before drawing.
     */
    public final void paint(Graphics graphics) {
        if (nextScreen != 0) {
            runScreenCommand();
            nextScreen = 0;
            return;
        }
        if (pendingState != 0) {
            if (pendingState >= 1000) {
                nextScreen = pendingState;
                pendingState = 0;
                graphics.setColor(0);
                graphics.fillRect(0, 0, 128, 128);
                // Level title: level 7 gives world text 48 + 7 / 5 = 49, and the last byte of text
                // 55 becomes glyph 1 + 7 % 5 = 3, so the stage number shows in text 55.
                if (nextScreen == 1003) {
                    drawText(graphics, 0, 48 + level / 5, 64, 64, 9);
                    textData[textOffsets[56] - 1] = (byte) (1 + level % 5); //关卡数
                    drawText(graphics, 0, 55, 64, 64, 1);
                } else {
                    drawText(graphics, 0, 0, 64, 64, 5); //加载中
                }
                return;
            }
            applyPendingState();
        }
        // Loading sequence: 101 goes to 103; 103 draws the splash and sets a 2.5 s deadline; 104
        // loads one resource step per frame. After each deadline the menu image is shown once
        // through 103, then state 105 leads to the main menu 113.
        if (gameState <= 109) {
            switch (gameState) {
                case 101:
                    pendingState = 103;
                    return;
                case 103:
                    graphics.drawImage(splashImage, 0, 0, 20);
                    pendingState = 104;
                    timeoutMillis = System.currentTimeMillis() + 2500L;
                    return;
                case 104:
                    splashImage = null;
                    if (++frameCounter > 12) {
                        pendingState = 105;
                    } else {
                        loadResource(frameCounter);
                        break;
                    }
                default:
            }
            if (timeoutMillis != 0L && System.currentTimeMillis() > timeoutMillis) {
                if (menuLoaded) {
                    if (gameState == 105) {
                        pendingState = 113;
                    }
                } else {
                    menuLoaded = true;
                    splashImage = loadImage("/menu.png");
                    pendingState = 103;
                }
            }
            return;
        }
        // Exceptions from a frame are dropped so one bad frame does not stop the repaint loop.
        try {
            render(graphics);
            if (paused) {
                graphics.setClip(0, 0, 128, 128);
                graphics.setColor(0);
                graphics.fillRect(0, 96, 128, 128);
                drawText(graphics, 0, 27, 64, 98, 1);
                drawText(graphics, 0, 45, 8, 126, 8);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Busy-waits until the new thread has read pendingCommand, so the command is consumed before
     * this returns.
     */
    public static final void runCommand(int command) {//运行命令
        pendingCommand = command;
        new Thread(instance).start();
        while (pendingCommand != 0) {
            Thread.yield();
        }
    }

    public final void run() {
        int command = pendingCommand;
        pendingCommand = 0;
        switch (command) {
            case -1:
                while (true) {
                    synchronized (this) {
                        // MicroEmulator's event queue can throw here when the event thread takes
                        // a paint at the same moment. The loop goes on, so the game keeps painting.
                        try {
                            repaint();
                        } catch (RuntimeException ex) {
                        }
                    }
                }
            default:
        }
    }

    /**
     * Resource names are absolute paths looked up through App's class.
     */
    public static final DataInputStream openResource(String name) {//打开资源
        return new DataInputStream(App.instance.getClass().getResourceAsStream(name));
    }

    public static final int alignOffset(int shift, int value) {//对齐偏移
        // alignShifts turns alignment bits into offsets. 1 halves the width, 2 uses all of it,
        // and 3 shifts by 31, which is 0 for non-negative sizes. Example: width 40 with alignment
        // 1 moves X by -20.
        return -(value >>> alignShifts[shift]);
    }
    //字体相关

    public static final void loadFont(int index) throws Exception {//装载字体
        if (fontImages[index] == null) {
            DataInputStream stream;
            int count = (stream = openResource(new StringBuffer().append("/f").append(index).append(".def").toString())).readUnsignedByte();
            fontXOffsets[index] = readBytes(stream, count);
            fontYOffsets[index] = readBytes(stream, count);
            fontGlyphWidths[index] = readBytes(stream, count);
            fontHeights[index] = stream.readByte();
            fontSpaceWidths[index] = stream.readByte();
            fontSpacings[index] = stream.readByte();
            fontImages[index] = loadImage(new StringBuffer().append("/f").append(index).append(".png").toString());
        }
    }
    /**
     * Advance = glyph width + 1 - spacing; width 5 with spacing 2 advances 4.
     */
    public static final int charWidth(int index, int ch) {//字符宽度
        return (ch < 0 ? fontSpaceWidths[index] : fontGlyphWidths[index][ch]) + 1 - fontSpacings[index];
    }

    /**
     * The clip is the glyph's cell and the whole font image is drawn shifted so the glyph lands at
     * x, y; negative codes draw nothing but still return their advance.
     */
    private static final int drawChar(Graphics graphics, int index, int ch, int x, int y) {//画单个字符
        if (ch >= 0) {
            graphics.setClip(x, y, fontGlyphWidths[index][ch], getFontHeight(index));
            graphics.drawImage(fontImages[index], x - fontXOffsets[index][ch], y - fontYOffsets[index][ch], 20);
        }
        return charWidth(index, ch);
    }

    /**
     * /t0 holds the offset count, the offsets, the byte count and the text bytes.
     */
    public static final void loadTexts() throws Exception {//加载文本
        DataInputStream stream;
        textOffsets = readShorts(stream = openResource("/t0"), stream.readUnsignedShort());
        textData = readBytes(stream, stream.readUnsignedShort());
    }

    public static final int getTextLength(int index) {//获取文本长度
        return textOffsets[index + 1] - textOffsets[index];
    }

    public static final int measureText(int index, int textIndex) {//测量文本
        return measureBytes(index, textData, textOffsets[textIndex], textOffsets[textIndex + 1]);
    }

    public static final int measureBytes(int index, byte[] bytes, int start, int end) {//测量字节
        int total = 0;
        for (int i = start; i < end; i++) {
            total += charWidth(index, bytes[i]);
        }
        return total;
    }

    public static final int getFontHeight(int index) {//获取字体高度
        return fontHeights[index];
    }

    public static final void drawText(Graphics graphics, int index, int textIndex, int x, int y, int flags) {//绘制文字
        drawTextRange(graphics, index, textData, textOffsets[textIndex], textOffsets[textIndex + 1], x, y, flags);
    }

    /**
     * Low 2 bits of flags align horizontally and the bits above align vertically. Flags 5 centres
     * both ways; flags 10 right-aligns and shifts up by the full height, so y is the bottom edge.
     */
    public static final void drawTextRange(Graphics graphics, int index, byte[] bytes, int start, int end, int x, int y, int flags) {//画文字范围
        if ((flags & 3) != 0) {
            x += alignOffset(flags & 3, measureBytes(index, bytes, start, end));
        }
        if (flags > 3) {
            y += alignOffset(flags >>> 2, getFontHeight(index));
        }
        for (int i = start; i < end; i++) {
            x += drawChar(graphics, index, bytes[i], x, y);
        }
    }

    /**
     * Glyph codes 0 to 9 are the digits themselves. The first loop counts digits (0 still gives 1)
     * and the second fills them from the right: 305 gives {3, 0, 5}.
     */
    public static final void drawNumber(Graphics graphics, int index, int value, int x, int y, int flags) {//绘制数字
        byte[] digits = new byte[10];
        int count = 0;
        int temp = value;
        do {
            count++;
        } while ((temp /= 10) != 0);
        int pos = count;
        int rest = value;
        do {
            digits[--pos] = (byte) (rest % 10);
            rest /= 10;
        } while (pos > 0);
        drawTextRange(graphics, index, digits, 0, count, x, y, flags);
    }

    /**
     * Copies text index into buffer and returns its length as a byte, which the hall of fame keeps
     * as a name length.
     */
    public static final byte copyText(int index, byte[] buffer) {//复制文本
        int length = getTextLength(index);
        System.arraycopy(textData, textOffsets[index], buffer, 0, length);
        return (byte) length;
    }

    /**
     * Returns null when the image cannot be created, leaving callers to run without it.
     */
    public static final Image loadImage(String name) {//加载图像
        try {
            return Image.createImage(name);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Images from a file are immutable; drawing one into a blank image of the same size gives a
     * copy whose Graphics can be drawn on, which loadStatusBar needs.
     */
    public static final Image loadMutableImage(String name) {//加载为可绘制的图像副本
        Image source;
        Image target;
        (target = Image.createImage((source = loadImage(name)).getWidth(), source.getHeight())).getGraphics().drawImage(source, 0, 0, 0);
        return target;
    }

    /**
     * /ch holds the cell count and the five byte tables plus transforms per cell, then the frame
     * start table, then the part count with part cell numbers and X and Y offsets.
     */
    public static final void loadSprites() {//加载角色
        try {
            DataInputStream stream;
            short count = (stream = openResource("/ch")).readShort();
            spriteImageIndex = readBytes(stream, count);
            spriteOffsetX = readBytes(stream, count);
            spriteOffsetY = readBytes(stream, count);
            spriteWidth = readBytes(stream, count);
            spriteHeight = readBytes(stream, count);
            partTransforms = readShorts(stream, count);
            frameStart = readShorts(stream, stream.readShort());
            short partCount = stream.readShort();
            frameParts = readShorts(stream, partCount);
            partOffsetX = readBytes(stream, partCount);
            partOffsetY = readBytes(stream, partCount);
        } catch (Exception ex) {
        }
    }

    public static final void drawSprite(Graphics graphics, int index, int x, int y) {//绘制角色
        graphics.setClip(x, y, spriteWidth[index], spriteHeight[index]);
        graphics.drawImage(spriteImages[spriteImageIndex[index]], x - spriteOffsetX[index], y - spriteOffsetY[index], 20);
    }

    /**
     * Walks frame index's parts until the negative terminator; clipVisible skips parts fully off
     * the 128×128 screen and clips the rest to their cell.
     */
    public static final void drawSpriteParts(Graphics graphics, DirectGraphics directGraphics1, int index, int x, int y) {//画多个部件
        short part;
        for (int i = frameStart[index]; (part = frameParts[i]) >= 0; i++) {
            int px;
            int py;
            if (clipVisible(graphics, px = x + partOffsetX[i], py = y + partOffsetY[i], spriteWidth[part], spriteHeight[part])) {
                directGraphics1.drawImage(spriteImages[spriteImageIndex[part]], px - spriteOffsetX[part], py - spriteOffsetY[part], 20, partTransforms[part]);
            }
        }
    }

    /**
     * Mirrors around x: each part's offset is negated and shifted left by its width, the image is
     * anchored from its right edge, and the DirectGraphics horizontal flip bit 0x2000 is toggled
     * in the part's transform.
     */
    public static final void drawSpritePartsFlipped(Graphics graphics, DirectGraphics directGraphics1, int index, int x, int y, boolean flipped) {//绘制水平翻转
        if (!flipped) {
            drawSpriteParts(graphics, directGraphics1, index, x, y);
            return;
        }
        short part;
        for (int i = frameStart[index]; (part = frameParts[i]) >= 0; i++) {
            byte partWidth = spriteWidth[part];
            int py = y + partOffsetY[i];
            int px = x - partOffsetX[i];
            Image image = spriteImages[spriteImageIndex[part]];
            if (clipVisible(graphics, px - partWidth, py, partWidth, spriteHeight[part])) {
                directGraphics1.drawImage(image, px - image.getWidth() + spriteOffsetX[part], py - spriteOffsetY[part], 20, partTransforms[part] ^ 0x2000);
            }
        }
    }

    /**
     * Rejects rectangles wholly left of, above, right of or below the 128×128 screen; otherwise
     * clips to the rectangle.
     */
    private static final boolean clipVisible(Graphics graphics, int x, int y, int width, int height) {//剪辑可见
        if (width + x < 0) {
            return false;
        }
        if (height + y < 0) {
            return false;
        }
        if (x > 128) {
            return false;
        }
        if (y > 128) {
            return false;
        }
        graphics.setClip(x, y, width, height);
        return true;
    }
    //存档

    public static final DataInputStream openRecord(String name) throws Exception {//打开记录
        recordStore = RecordStore.openRecordStore(name, false);
        byte[] record = recordStore.getRecord(1);
        recordStore.closeRecordStore();
        return new DataInputStream(new ByteArrayInputStream(record));
    }

    /**
     * Deleting first makes the new record id 1 again, which openRecord reads. Any failure leaves
     * the data unsaved without notice.
     */
    public static final void saveRecord(String name, ByteArrayOutputStream stream) {//保存记录
        try {
            deleteRecord(name);
            recordStore = RecordStore.openRecordStore(name, true);
            recordStore.addRecord(stream.toByteArray(), 0, stream.size());
            recordStore.closeRecordStore();
        } catch (Exception ex) {
        }
    }

    public static final void deleteRecord(String name) {//删除记录
        try {
            RecordStore.deleteRecordStore(name);
        } catch (Exception ex) {
        }
    }

    public static final boolean recordExists(String name) {//记录存在
        try {
            RecordStore.openRecordStore(name, false).closeRecordStore();
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Waits until the given number of milliseconds has passed since the last return, then restarts
     * the count; 0 only restarts it, and updateGame's 60 caps play at about 16 ticks a second.
     */
    public static final void waitFrames(int frames) {//等待到下一帧
        long now;
        while ((now = System.currentTimeMillis()) - lastFrameMillis < frames) {
            Thread.yield();
        }
        lastFrameMillis = now;
    }

    public static final int randomMask(int mask) {//随机数
        return random.nextInt() & mask;
    }
   //数据读写

    public static final byte[] readBytes(DataInputStream stream, int count) throws Exception {//读取字节
        byte[] bytes = new byte[count];
        stream.read(bytes);
        return bytes;
    }

    public static final short[] readShorts(DataInputStream stream, int count) throws Exception {//读取短整数
        short[] values = new short[count];
        for (int i = 0; i < count; i++) {
            values[i] = stream.readShort();
        }
        return values;
    }

    public static final boolean[] readBooleans(DataInputStream stream, int count) throws Exception {//读取布尔值
        boolean[] values = new boolean[count];
        for (int i = 0; i < count; i++) {
            values[i] = stream.readBoolean();
        }
        return values;
    }

    /**
     * Reads unsigned bytes shifted left; shift 3 turns 8-pixel units into pixels, so byte 25
     * becomes X 200.
     */
    public static final short[] readShiftedBytes(DataInputStream stream, int count, int shift) throws Exception {//读取移位字节
        short[] values = new short[count];
        for (int i = 0; i < count; i++) {
            values[i] = (short) (stream.readUnsignedByte() << shift);
        }
        return values;
    }

    public static final void writeShorts(DataOutputStream stream, short[] values) throws Exception {//写短整数
        for (int i = 0; i < values.length; i++) {
            stream.writeShort(values[i]);
        }
    }

    public static final void writeBooleans(DataOutputStream stream, boolean[] values) throws Exception {//写布尔值
        for (int i = 0; i < values.length; i++) {
            stream.writeBoolean(values[i]);
        }
    }

    /**
     * Groups serve as data tables as well as animations: the code reads starting health from group
     * 59, kill score from 62, shot kinds from 63 and spawn kinds from 65.
     */
    public static final int lookupFrame(int group, int index) {//查找帧
        return spriteFrames[spriteFrameBase[group] + index];
    }

    /**
     * Steps run one per frame in this order because later ones use earlier results: the status bar
     * needs the font and texts, help layout needs sprites, texts and animations. A failing step is
     * skipped and loading goes on.
     */
    public static final void loadResource(int resource) {//分步加载资源
        try {
            switch (resource) {
                case 1:
                    loadSprites();
                    break;
                case 2:
                    loadTexts();
                    break;
                case 3:
                    createBuffers();
                    break;
                case 4:
                    loadAnimations();
                    break;
                case 5:
                    loadFont(0);
                    break;
                case 6:
                    loadStatusBar();
                    break;
                case 7:
                    layoutHelpText();
                    break;
                case 8:
                    loadHallOfFame();
                    break;
                case 9:
                    saveExists = recordExists("ss_save");
                    break;
                case 10:
                    try {
                        DataInputStream stream;
                        musicEnabled = (stream = openRecord("ss_opt")).readBoolean();
                        vibrationEnabled = stream.readBoolean();
                        chosenDifficulty = stream.readByte();
                        stream.read(optionsBytes);
                    } catch (Exception ex) {
                    }
                    break;
                case 11:
                    loadSounds();
                    break;
                case 12:
                    aliasSounds();
                    break;
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Builds the static picture of the new screen into levelBuffer once, so render only blits it
     * and adds the highlight. keyMask is cleared so a key held from the previous screen does not
     * act on the new one.
     */
    public static final void applyPendingState() {//切换到待处理的界面
        if (pendingState != gameState) {
            switch (gameState) {
                case 113:
                    savedMenuIndex = menuIndex;
                    break;
            }
            switch (pendingState) {
                case 112:
                    stopSound();
                    saveExists = false;
                    needsRedraw = true;
                    hasSave = true;
                    jumpHeld = false;
                    pendingKey = 0;
                    cheatCode = -1;
                    viewOffsetY = 85;
                    lookingDown = false;
                    idleTicks = 999;
                    menuMusicDue = true;
                    break;
                // Continue (item 0) is disabled when there is neither a game in memory nor a save;
                // returning from play puts the cursor at the top, and the cursor never rests on
                // the disabled item.
                case 113:
                    int continuable = !hasSave && !saveExists ? 0 : 1;
                    showMenu(mainMenuIds, continuable != 0 ? -1 : 0);
                    menuIndex = savedMenuIndex;
                    if (gameState == 112) {
                        menuIndex = 0;
                    }
                    if (continuable == 0 && menuIndex == 0) {
                        menuIndex = 1;
                    }
                    if (menuMusicDue && musicEnabled) {
                        menuMusicDue = false;
                        playSound(0);
                    }
                    break;
                case 114:
                    showMenu(aboutTextIds, -1);
                    break;
                case 115:
                    scrollPending = false;
                    showMenu(optionMenuIds, -1);
                    break;
                case 116:
                    drawHallOfFame();
                    break;
                case 117:
                    initNameEntry();
                    break;
                // Draws the first 11 help lines into the ring; menuCount is reused as the highest
                // scroll position, lineCount - 11, and never below 0.
                case 118:
                    drawFrame(5, 8, 17, 13, 117);
                    for (int i = 0; i < 11; i++) {
                        drawHelpLine(i);
                    }
                    menuIndex = 0;
                    menuCount = Math.max(0, lineCount - 11);
                    scrollPending = false;
                    break;
                case 119:
                    showMenu(twoWorldMenuIds, -1);
                    break;
                case 120:
                    showMenu(threeWorldMenuIds, -1);
                    break;
                case 121:
                    showMenu(worldCompleteIds, -1);
                    break;
                case 122:
                    hasSave = false;
                    showMenu(gameCompleteIds, -1);
                    break;
            }
            keyMask = 0;
            gameState = pendingState;
            lastFrameMillis = 0L;
        }
        pendingState = 0;
    }

    /**
     * Runs on the paint after the loading frame, so long work such as level loading happens while
     * that frame is on screen.
     */
    public static final void runScreenCommand() {//执行 1000 以上的界面命令
        switch (nextScreen) {
            case 1001:
                if (hasSave) {
                    saveGame(false);
                }
                App.quit();//退出
                return;
            case 1003:
                loadLevel();
                pendingState = 112;
                return;
            // The new entry goes into the last row and bubbles up while its score beats the row
            // above; with scores 50, 40 and so on, a 45 stops at row 1. highlightedRow ends on the
            // entry's final row.
            case 1004:
                hofNameLengths[lastHofIndex] = nameLength;
                System.arraycopy(nameBuffer, 0, hofNameRows[lastHofIndex], 0, nameLength);
                hofScores[lastHofIndex] = (short) score;
                highlightedRow = lastHofIndex;
                while (highlightedRow > 0 && hofScores[highlightedRow] > hofScores[highlightedRow - 1]) {
                    byte[] nameRow = hofNameRows[highlightedRow];
                    int rowScore = hofScores[highlightedRow];
                    byte rowName = hofNameLengths[highlightedRow];
                    hofNameRows[highlightedRow] = hofNameRows[highlightedRow - 1];
                    hofScores[highlightedRow] = hofScores[highlightedRow - 1];
                    hofNameLengths[highlightedRow] = hofNameLengths[highlightedRow - 1];
                    hofNameRows[--highlightedRow] = nameRow;
                    hofScores[highlightedRow] = rowScore;
                    hofNameLengths[highlightedRow] = rowName;
                }
                // Record layout: the nine name lengths, then each 30-byte name followed by its
                // score as an int, as loadHallOfFame reads it.
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                DataOutputStream dataStream = new DataOutputStream(stream);
                try {
                    dataStream.write(hofNameLengths);
                    for (int i = 0; i < hofSize; i++) {
                        dataStream.write(hofNameRows[i]);
                        dataStream.writeInt(hofScores[i]);
                    }
                    saveRecord("ss_hof", stream);
                } catch (Exception ex) {
                }
                pendingState = 116;
                return;
            case 1005:
                saveOptions();
                pendingState = 113;
                break;
            // Game over: the save is removed and name entry opens only when no cheat was used and
            // the score beats the lowest row.
            case 1006:
                deleteRecord("ss_save");
                hasSave = false;
                pendingState = !cheatUsed && score > hofScores[lastHofIndex] ? 117 : 116;
                return;
            case 1007:
                loadGame();
                pendingState = 112;
                return;
        }
    }

    /**
     * Layout matches loading step 10: music and vibration flags, difficulty byte, then one byte
     * per difficulty for the highest world reached.
     */
    public static final void saveOptions() {//保存选项
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        DataOutputStream dataStream = new DataOutputStream(stream);
        try {
            dataStream.writeBoolean(musicEnabled);
            dataStream.writeBoolean(vibrationEnabled);
            dataStream.write(chosenDifficulty);
            dataStream.write(optionsBytes);
            saveRecord("ss_opt", stream);
        } catch (Exception ex) {
        }
    }

    /**
     * In play, keys go to handleGameKey untouched. Elsewhere soft key -6 becomes select (8), -7
     * becomes back (22) and action 11 becomes up (1).
     */
    public static final void handleKey(int keyCode, int action) {//处理按键
        if (gameState == 112) {
            handleGameKey(keyCode, action);
            return;
        }
        if (keyCode == -6) {
            action = 8;
        }
        if (keyCode == -7) {
            action = 22;
        }
        if (action == 11) {
            action = 1;
        }
        switch (gameState) {
            case 113:
                byte worlds;
                if (moveMenuCursor(action)) {
                    // Item 1 is new game; item 0 loads the saved game (1007) unless a game is in
                    // memory, which mainMenuStates then resumes as 112.
                    if (menuIndex == 1) {
                        // optionsBytes[chosenDifficulty] is the highest world unlocked for the chosen
                        // difficulty. 0 starts world 0 at once; otherwise menu 119 or 120 picks a
                        // start world.
                        if ((worlds = optionsBytes[chosenDifficulty]) == 0) {
                            startGame(0);
                        } else {
                            pendingState = worlds == 1 ? 119 : 120;
                        }
                    } else {
                        pendingState = menuIndex == 0 && !hasSave ? 1007 : mainMenuStates[menuIndex];
                    }
                    return;
                }
                break;
            case 114:
            case 116:
            case 118:
                if (action == 22) {
                    pendingState = 113;
                    return;
                }
                break;
            case 115:
                // Back after a change saves options through 1005; without a change moveMenuCursor
                // sends back to the menu and nothing is written.
                if (action == 22 && scrollPending) {
                    pendingState = 1005;
                    return;
                }
                if (moveMenuCursor(action)) {
                    scrollPending = true;
                    switch (menuIndex) {
                        case 0:
                            // Select cycles difficulty 0, 1, 2 and back to 0.
                            if (++chosenDifficulty >= 3) {
                                chosenDifficulty = 0;
                            }
                            break;
                        case 1:
                            toggleMusic();
                            break;
                        case 2:
                            vibrationEnabled = !vibrationEnabled;
                            break;
                    }
                    return;
                }
                break;
            case 117:
                handleNameKey(keyCode, action);
                return;
            case 119:
            case 120:
                if (moveMenuCursor(action)) {
                    startGame(menuIndex);
                    return;
                }
                break;
            case 121:
                if (action == 22) {
                    pendingState = 1003;
                    return;
                }
                break;
            case 122:
                if (action == 22) {
                    pendingState = 1006;
                    return;
                }
                break;
        }
    }
    //绘制
    public static final void render(Graphics graphics) {
        screenGraphics = graphics;
        directGraphics = DirectUtils.getDirectGraphics(screenGraphics);
        switch (gameState) {
            case 112:
                updateGame();
                drawGame();
                return;
            case 113:
            case 119:
            case 120:
                drawBackground();
                drawMenuHighlight();
                return;
            case 114:
            case 116:
            case 121:
            case 122:
                drawBackground();
                return;
            case 115:
                drawBackground();
                drawMenuHighlight();
                drawMenuFlag(1, musicEnabled);
                drawMenuFlag(2, vibrationEnabled);
                drawMenuValue(0, chosenDifficulty, 20);
                return;
            case 117:
                drawNameEntry();
                return;
            case 118:
                drawHelp();
                return;
        }
    }

    /**
     * Fills each tile kind's height row by linear interpolation, reversed when heights fall: kind
     * 7 (0 to 16) gives column x height x, and kind 8 (16 to 8) gives height 8 + x / 2 counted
     * from the right, so column 0 is 15 and column 15 is 8.
     */
    public static final void loadAnimations() {//生成斜坡高度表并加载动画
        for (int i = 1; i < 12; i++) {
            byte minHeight = slopeStartHeights[i];
            byte maxHeight = slopeEndHeights[i];
            int reversed = 0;
            byte baseHeight = minHeight;
            int span = Math.abs(maxHeight - minHeight);
            if (minHeight > maxHeight) {
                reversed = 1;
                baseHeight = maxHeight;
            }
            for (int row = 0; row < 16; row++) {
                tileHeights[i][reversed != 0 ? row ^ 15 : row] = (byte) (baseHeight + (span * row >> 4));
            }
        }
        // /ani holds the group count, the entry count, each group's base, each group's length,
        // then all entries.
        DataInputStream stream = openResource("/ani");
        try {
            columnCount = stream.readShort();
            rowCount = stream.readShort();
            spriteFrameBase = readShorts(stream, columnCount);
            frameTable = readShorts(stream, columnCount);
            spriteFrames = readShorts(stream, rowCount);
            animBase = spriteFrameBase[52];
        } catch (Exception ex) {
        }
    }

    /**
     * Each world has five levels, so start world index begins at level index * 5; the load itself
     * happens through command 1003.
     */
    public static final void startGame(int index) {//开始新游戏
        level = index * 5;
        score = 0;
        infiniteFuel = false;
        cheatUsed = false;
        difficulty = chosenDifficulty;
        pendingState = 1003;
    }


    /**
     * waitFrames(0) marks the start so the final waitFrames(1500) holds the title until 1.5 s
     * after loading began.
     */
    public static final void loadLevel() {
        waitFrames(0);
        int changed = 0;
        byte world = (byte) (level / 5);
        // Reaching a world unlocks it for this difficulty and every lower one, and options are
        // saved only when something changed.
        for (int i = 0; i <= difficulty; i++) {
            if (optionsBytes[i] < world) {
                optionsBytes[i] = world;
                changed = 1;
            }
        }
        if (changed != 0) {
            saveOptions();
        }
        if (level % 5 == 0) {//每个世界开始时重置装备
            ammo[0] = 1;
            ammo[1] = 0;
            ammo[2] = 0;
            ammoReady[0] = true;
            ammoReady[1] = false;
            ammoReady[2] = false;
            selectedWeapon = 0;
            fuel = 100;
        }
        tileMap = null;
        tileFlags = null;
        System.gc();
        int worldNumber = 0;
        // The level file's first byte names the world; the file is read once for that, the tileset
        // is loaded, and the file is opened again past that byte for the rest.
        DataInputStream stream = openResource(new StringBuffer().append("/").append(level).toString());
        try {
            worldNumber = stream.read();
            stream.close();
        } catch (Exception ex) {
        }
        System.gc();
        loadWorld(worldNumber);
        try {
            DataInputStream stream1;
            (stream1 = openResource(new StringBuffer().append("/").append(level).toString())).read();
            System.gc();
            mapWidth = stream1.readShort();
            rowStride = mapWidth << 1;
            mapHeight = stream1.readShort();
            int tileTotal;
            // Map size is read in tiles; pixel sizes and scroll limits follow, with 104 visible
            // rows between the 15-pixel top bar and the 9-pixel bottom bar.
            tileMap = new byte[(tileTotal = mapWidth * mapHeight) + mapWidth];
            for (int i = 0; i < tileTotal; i++) {
                tileMap[i] = stream1.readByte();
            }
            viewWidthPx = mapWidth << 4;
            maxViewX = viewWidthPx - 16 - 1;
            viewHeightPx = mapHeight << 4;
            scrollMaxX = viewWidthPx - 128 - 1;
            scrollMaxY = viewHeightPx - 104 - 1;
            setPlayerX(lastPlayerX = stream1.readShort());
            setPlayerY(stream1.readShort());
            speedX = 0;
            speedY = 0;
            // The player starts facing left only when placed in the right half of the map.
            facingLeft = playerX << 1 > viewWidthPx;
            playerMode = 0;
            jumpTicks = 0;
            viewX = playerX - 64;
            attackTicks = -1;
            weaponCooldown = 0;
            attackPhase = 0;
            objectCount = stream1.readUnsignedByte();
            enemyType = readBytes(stream1, objectCount);
            enemyX = readShiftedBytes(stream1, objectCount, 3);
            enemyY = readShorts(stream1, objectCount);
            // Each object has a byte of difficulty bits; difficulty 2 tests bit 4, and objects
            // without it become type 0, which no loop acts on. Counting collectibles and wave
            // markers here counts only objects that stay.
            int difficultyFlag = 1 << difficulty;//难度标记
            collectiblesLeft = 0;
            hasWaveMarker = false;
            for (int i = 0; i < objectCount; i++) {
                if ((stream1.readUnsignedByte() & difficultyFlag) == 0) {
                    enemyType[i] = 0;
                } else {
                    switch (enemyType[i]) {
                        case 19:
                            collectiblesLeft++;
                            break;
                        case 24:
                            hasWaveMarker = true;
                            break;
                    }
                }
            }
            enemyCount = stream1.readUnsignedByte();
            minX = readShiftedBytes(stream1, enemyCount, 3);
            maxX = readShiftedBytes(stream1, enemyCount, 3);
            patrolMin = readShiftedBytes(stream1, enemyCount, 3);
            patrolMax = readShiftedBytes(stream1, enemyCount, 3);
            enemyLink = readShorts(stream1, enemyCount);
            enemyFacingLeft = new boolean[enemyCount];
            enemyState = new byte[enemyCount];
            enemyTimer = new byte[enemyCount];
            enemyState = new byte[enemyCount];
            enemyHealth = new byte[enemyCount];
            enemyCooldown = new byte[enemyCount];
            enemyFlags = new byte[enemyCount];
            // Enemy types start at 50; starting health comes from group 59 at the enemy group.
            for (int i = 0; i < enemyCount; i++) {
                int typeIndex;
                if ((typeIndex = enemyType[i] - 50) >= 0) {
                    enemyHealth[i] = (byte) lookupFrame(59, typeIndex);
                }
                initEnemy(i);
            }
            // Grid dimensions in 128-pixel cells, then cell starts (one extra end entry) and
            // object indices read as unsigned bytes.
            gridCols = stream1.readShort();
            gridMaxX = gridCols - 1;
            gridRows = stream1.readShort();
            gridMaxY = gridRows - 1;
            gridStarts = readShorts(stream1, gridCols * gridRows + 1);
            gridSprites = readShiftedBytes(stream1, stream1.readShort(), 0);
            stream1.close();
            System.gc();
            // First pass: per row, column 0 is skipped and a clear run count is stored; a row
            // clear from column 1 gets 1, 2, 3 and so on, a kind-5 tile stores 0 and the clear
            // tile after it restarts at 0, with counts capped at 31.
            tileFlags = new byte[tileTotal];
            int tileIndexNow = 0;
            for (int row = 0; row < mapHeight; row++) {
                int run = 0;
                tileIndexNow++;
                for (int col = 1; col < mapWidth; col++) {
                    if (tileKinds[tileMap[tileIndexNow]] != 5) {
                        tileFlags[tileIndexNow] = (byte) (run = Math.min(run + 1, 31));
                    } else {
                        run = -1;
                    }
                    tileIndexNow++;
                }
            }
            // Second pass: both edge columns get bit 64, kind 5 sets bits 5 to 7, kinds above 5
            // set bit 5, and a lower tile below the first row gets bit 64 when a neighbour on
            // either side is kind 5.
            int flagIndex = 0;
            for (int row = 0; row < mapHeight; row++) {
                tileFlags[flagIndex++] |= 64;
                for (int col = 1; col < mapWidth - 1; col++) {
                    int bits = 0;
                    byte kind;
                    if ((kind = tileKinds[tileMap[flagIndex]]) >= 5) {
                        bits = kind == 5 ? -32 : 32;
                    } else if (row > 0 && kind < 6 && (tileKinds[tileMap[flagIndex - 1]] == 5 || tileKinds[tileMap[flagIndex + 1]] == 5)) {
                        bits = 64;
                    }
                    tileFlags[flagIndex++] |= bits;
                }
                tileFlags[flagIndex++] |= 64;
            }
            spriteCount = 0;
            // Spawn kinds come from group 65 in pairs per world and sets of six per difficulty:
            // difficulty 1 in world 2 uses entries 10 and 11.
            spawnBase = difficulty * 6 + worldIndex * 2;
            spawnCooldown = 10;
            spawnsLeft = 0;
            spawnAlternate = 0;
            hudDirty = true;
            needsRedraw = true;
        } catch (Exception ex) {
        }
        // A fresh level is saved as a header only; during loadGame nothing is saved and there is
        // no title delay.
        if (nextScreen != 1007) {
            saveGame(true);
            waitFrames(1500);
        }
    }

    /**
     * Types other than 50 and 51 face a random way.
     */
    private static final void initEnemy(int index) {//敌人登场
        byte type;
        if ((type = enemyType[index]) != 50 && type != 51) {
            enemyFacingLeft[index] = randomMask(1) == 0;
        } else {
            short target;
            // For types 50 and 51, enemyLink holds the index of a linked object. Its type decides
            // the facing, and type 13 places this enemy 10 px above it.
            byte targetType = enemyType[target = enemyLink[index]];
            enemyFacingLeft[index] = targetType == 20;
            if (targetType == 13) {
                enemyY[index] = (short) (enemyY[target] - 10);
            }
        }
    }

    /**
     * Does nothing when the world is already loaded. /w holds one tile table per world in order,
     * so reading records 0 to worldNo leaves worldNo's table in place.
     */
    private static final void loadWorld(int worldNo) {//加载世界图块
        if (worldIndex == worldNo) {
            return;
        }
        worldIndex = worldNo;
        tilesetImage = null;
        System.gc();
        tilesetImage = loadImage(new StringBuffer().append("/t").append(worldNo).append(".png").toString());
        DataInputStream stream = openResource("/w");
        for (int i = 0; i <= worldIndex; i++) {
            try {
                tileCount = stream.readByte();
                tileDrawX = readBytes(stream, tileCount);
                tileDrawY = readBytes(stream, tileCount);
                tileKinds = readBytes(stream, tileCount);
            } catch (Exception ex) {
            }
        }
        try {
            stream.close();
        } catch (Exception ex) {
        }
    }

    /**
     * Projectiles start offsetX ahead in the facing direction and store in the timer the X 110
     * pixels ahead. Kind 4 facing left is stored as unflipped kind 5. Effects keep their X, and
     * their timer is 15 frames for kind -3 or the length of group 47 - kind minus 1.
     */
    private static final void addSprite(int kind, int x, int y, int offsetX, boolean flip) {//添加子弹或特效
        spriteStartY[spriteCount] = spriteY[spriteCount] = (short) y;
        if (kind > 0) {
            spriteX[spriteCount] = spriteStartX[spriteCount] = (short) (flip ? x - offsetX : x + offsetX);
            spriteTimer[spriteCount] = (short) (flip ? x - 110 : x + 110);
            if (kind == 4 && flip) {
                kind = 5;
                flip = false;
            }
            spriteFlip[spriteCount] = flip;
        } else {
            spriteX[spriteCount] = (short) x;
            spriteFlip[spriteCount] = false;
            spriteTimer[spriteCount] = kind == -3 ? (short) 15 : (short) (frameTable[47 - kind] - 1);
        }
        spriteKind[spriteCount++] = (byte) kind;
    }

    /**
     * Blast effect plus damage 22 pixels to each side of x; the damage is made positive, so
     * explosive shots carrying negative damage still hurt.
     */
    private static final void spawnBurst(int x, int y, int damage) {//爆炸
        addSprite(-1, x, y, 0, false);
        damageArea(x - 22, x + 22, y, Math.abs(damage));
        playSound(5);
    }

    /**
     * With checkLedge, kind 4 is solid in its upper 8 rows and kind 3 from row 6 down. Otherwise
     * kinds below 5 are open and higher kinds are solid at or below their surface height for that
     * column.
     */
    private static final boolean isSolidAt(int x, int y, boolean checkLedge) {//地图上在某点有实体
        byte kind = tileKinds[tileMap[(y >> 4) * mapWidth + (x >> 4)]];
        if (checkLedge) {
            int inner = y & 0xf;
            if ((kind == 4 && inner < 8) || (kind == 3 && inner >= 6)) {
                return true;
            }
        }
        if (kind < 5) {
            return false;
        }
        if (tileHeights[kind][x & 0xf] <= (y & 0xf)) {
            return true;
        }
        return false;
    }

    /**
     * Steps down the player's tile column from fromY's row to toY's row and returns the first
     * surface Y inside that range on a tile of at least kindMin; on kind 7 with playerX & 15 = 4
     * the surface is row * 16 + 4. Returns -1 when there is none.
     */
    private static final int findGroundY(int kindMin, int fromY, int toY) {//查找地面 y
        int inner = playerX & 0xf;
        int row;
        int cell = (row = fromY >> 4) * mapWidth + tileColumn;
        int lastRow = toY >> 4;
        while (row <= lastRow) {
            byte kind;
            int candidate;
            if ((kind = tileKinds[tileMap[cell]]) >= kindMin && (candidate = (row << 4) + tileHeights[kind][inner]) >= fromY && candidate <= toY) {
                return candidate;
            }
            row++;
            cell += mapWidth;
        }
        return -1;
    }

    /**
     * Uses the old tileRow, so setting X and then Y leaves tileIndex fully current.
     */
    private static final void setPlayerX(int x) {
        int oldRowStart = tileRow * mapWidth;
        playerX = x;
        tileColumn = x >> 4;
        tileIndex = oldRowStart + tileColumn;
    }

    private static final void setPlayerY(int y) {
        playerY = y;
        tileRow = y >> 4;
        tileIndex = tileRow * mapWidth + tileColumn;
    }

    /**
     * Tests bit 7, set only by kind 5, in two stacked cells at column x >> 4: the feet row and the
     * one above when crouched, one row higher each when standing.
     */
    private static final boolean isBlocked(int x) {//被墙挡住
        int cell = tileRow * mapWidth + (x >> 4);
        if (playerMode == 0) {
            cell -= mapWidth;
        }
        if ((tileFlags[cell] & -128) == 0 && (tileFlags[cell - mapWidth] & -128) == 0) {
            return false;
        }
        return true;
    }

    /**
     * Returns 1 when no ground lies under the new position, which the caller turns into a fall,
     * and 0 after snapping Y to the ground found.
     */
    private static final int movePlayer(int dx) {//水平移动玩家
        int target = playerX + dx;
        // A live enemy within 30 pixels vertically, not already overlapping the player, that the
        // move would reach within 16 pixels is woken and the player stops 16 pixels short of it.
        for (int i = visibleEnd; i < visibleCount; i++) {
            short enemy = gridSprites[i];
            int kind;
            if ((kind = enemyType[enemy] - 50) >= 0 && enemyHealth[enemy] > 0 && Math.abs(playerY - enemyY[enemy]) < 30 && Math.abs(playerX - enemyX[enemy]) >= 16 && Math.abs(enemyX[enemy] - target) < 16) {
                wakeEnemy(enemy);
                target = enemyX[enemy] + (dx < 0 ? 16 : -16);
            }
        }
        setPlayerX(target);
        if (playerMode != 1) {
            // Probes 8 pixels ahead; when blocked the player is set back against the tile edge.
            // From X 40 moving -3 the probe is 29 in tile 1, so X becomes ((29 + 16) & -16) + 8 =
            // 40 and the move is cancelled.
            if (dx < 0) {
                target -= 8;
                if (isBlocked(target)) {
                    setPlayerX((target + 16 & -16) + 8);
                } else if (playerX < 16) {
                    setPlayerX(16);
                }
            } else {
                target += 8;
                if (isBlocked(target)) {
                    setPlayerX((target - 16 | 15) - 8);
                }
                if (playerX > maxViewX) {
                    setPlayerX(maxViewX);
                }
            }
        } else if ((tileFlags[tileIndex - mapWidth] & 64) != 0) {
            if (dx < 0) {
                setPlayerX(playerX + 16 & -16);
            } else {
                setPlayerX(playerX - 16 | 15);
            }
        }
        int groundY;
        // Searches from 6 pixels above the feet down by the move's size, so walkers follow slopes
        // and step up small rises; crouched players need a tile of kind 3 or more, jumpers kind 5
        // or more.
        if ((groundY = findGroundY(playerMode <= 1 ? 3 : 5, playerY - 6, playerY + Math.abs(dx))) < 0) {
            return 1;
        }
        setPlayerY(groundY);
        return 0;
    }

    /**
     * Rising stops at the top two rows or under a kind 5+ cell two rows above the feet, snapping
     * to the next tile boundary. Falling lands on the first kind 3+ surface between the old and
     * new Y, and a kind-2 tile one row above the landing cell costs 30 fuel.
     */
    private static final void stepPlayer(int dy) {//垂直移动玩家
        int startY;
        setPlayerY((startY = playerY) + dy);
        if (dy <= 0) {
            if (playerY < 32 || (tileFlags[tileIndex - rowStride] & 32) != 0) {
                setPlayerY(playerY + 16 & -16);
                speedY = 0;
            }
        } else {
            int groundY;
            if ((groundY = findGroundY(3, startY, playerY)) >= 0) {
                setPlayerY(groundY);
                playerMode = 0;
                if (tileKinds[tileMap[tileIndex - mapWidth]] == 2) {
                    loseFuel(30);
                    playSound(10);
                }
            }
        }
    }

    /**
     * attackTicks counts down from the group's last frame, and activeWeapon -1 means nothing is
     * fired unless tryFire sets it afterwards.
     */
    private static final void setAnimation(int animIndex) {
        playerAnimation = animIndex;
        attackTicks = frameTable[animIndex] - 1;
        activeWeapon = -1;
    }

    /**
     * Within 12 pixels horizontally and from 8 pixels above to 16 pixels below the object's Y.
     */
    private static final boolean isNearPlayer(int index) {//是否靠近玩家
        int dy;
        if (Math.abs(playerX - enemyX[index]) < 12 && (dy = playerY - enemyY[index]) >= -8 && dy <= 16) {
            return true;
        }
        return false;
    }

    /**
     * When the state's frames run out the enemy returns to state 0, so every attack and walk cycle
     * ends there.
     */
    private static final void tickSprite(int index, int slot) {//推进敌人动画
        if (--enemyTimer[slot] < 0) {
            setSpriteFrame(index, slot, 0);
        }
    }

    /**
     * The timer starts at the group's last frame and counts down, and drawGame uses it as the
     * frame index.
     */
    private static final void setSpriteFrame(int group, int slot, int frame) {//设置敌人动画
        enemyState[slot] = (byte) frame;
        enemyTimer[slot] = (byte) (frameTable[frameGroupStarts[group] + frame] - 1);
    }

    /**
     * At 0 health the enemy enters state 3, scores from group 62 and stays 40 frames after its
     * death animation; group 7 also bursts with 0 damage. Surviving enemies turn toward the
     * player.
     */
    private static final void hurtEnemy(int index, int damage) {//伤害敌人
        wakeEnemy(index);
        if ((enemyHealth[index] -= damage) <= 0) {
            int group;
            if ((group = enemyType[index] - 50) == 7) {
                spawnBurst(enemyX[index], enemyY[index], 0);
            }
            setSpriteFrame(group, index, 3);
            addScore(lookupFrame(62, group));
            enemyCooldown[index] = 40;
        } else {
            enemyFacingLeft[index] = playerX < enemyX[index];
        }
    }

    /**
     * Does nothing with the fuel cheat or when already at 0. On difficulty 0 a hit of 15 or more
     * is cut to two thirds, so 30 becomes 20. Falling to 0 starts death animation 8, which
     * updateGame ends with game over.
     */
    private static final void loseFuel(int amount) {//玩家受伤
        if (infiniteFuel || fuel <= 0) {
            return;
        }
        if (difficulty == 0 && amount >= 15) {
            amount = amount * 2 / 3;
        }
        if ((fuel -= amount) <= 0) {
            fuel = 0;
            setAnimation(8);
        }
        hudDirty = true;
    }

    /**
     * Points double per difficulty step: 5 points on difficulty 2 add 20.
     */
    private static final void addScore(int amount) {//加分
        score += amount << difficulty;
        hudDirty = true;
    }

    /**
     * With facing set, a player behind the enemy is not seen. The player's Y must be from 16 above
     * to 19 below the enemy's. Type 57 sees anywhere inside its range.
     */
    private static final boolean canSeePlayer(int index, boolean facing) {//敌人能否看到玩家
        if (facing && playerX < enemyX[index] ^ enemyFacingLeft[index]) {
            return false;
        }
        int dy;
        if ((dy = playerY + 16 - enemyY[index]) >= 0 && dy <= 35) {
            short enemyPos = enemyX[index];
            if (enemyType[index] == 57) {
                if (playerX >= minX[index] && playerX <= maxX[index]) {
                    return true;
                }
            } else if (Math.abs(enemyPos - playerX) > 96 && (enemyPos < viewX || enemyPos > viewX + 128)) {
                return false;
            }
            // Line of sight uses the clear run count in the row above the enemy's feet, at the
            // farther-right of the two columns; enemy column 10 and player column 14 need a count
            // of at least 4 at column 14.
            int col = enemyPos >> 4;
            int row = (enemyY[index] >> 4) - 1;
            if (col < tileColumn) {
                return (tileFlags[row * mapWidth + tileColumn] & 31) >= tileColumn - col;
            }
            return (tileFlags[row * mapWidth + col] & 31) >= col - tileColumn;
        }
        return false;
    }

    /**
     * Refreshes the alert timer; type 58 also plays sound 4 when first alerted. A type-50 enemy
     * becomes 51, moves to its partner's Y, gets a 9-frame delay, and its partner's type is raised
     * by one.
     */
    private static final void wakeEnemy(int index) {//唤醒敌人
        byte type;
        if ((type = enemyType[index]) == 58 && enemyFlags[index] == 0) {
            playSound(4);
        }
        enemyFlags[index] = 40;
        if (type != 50) {
            return;
        }
        short target = enemyLink[index];
        enemyType[target]++;
        enemyType[index] = 51;
        enemyCooldown[index] = 9;
        enemyY[index] = enemyY[target];
    }

    private static final void updateEnemy(int index) {//更新敌人
        byte state;
        // A dead enemy's death animation ends with timer 0; from then the cooldown counts down and
        // clears the type at 0.
        if ((state = enemyState[index]) == 3 && enemyTimer[index] == 0) {
            if (--enemyCooldown[index] == 0) {
                enemyType[index] = 0;
            }
            return;
        }
        int group = enemyType[index] - 50;
        boolean inRangeAttack = false;
        int x = enemyX[index];
        // Group 7 is always alert and always faces the player.
        if (group == 7) {
            enemyFlags[index] = 10;
            enemyFacingLeft[index] = playerX < x;
        }
        boolean inRange = x > minX[index] && x < maxX[index];
        // An alerted enemy needs to face the player only outside its range; seeing the player
        // inside its range renews the alert. An unalerted enemy must be in range and facing the
        // player to become alert.
        if (enemyFlags[index] != 0 && enemyHealth[index] > 0) {
            enemyFlags[index]--;
            if (canSeePlayer(index, !inRange)) {
                if (inRange) {
                    enemyFlags[index] = 40;
                    enemyFacingLeft[index] = playerX < enemyX[index];
                }
                inRangeAttack = true;
            }
        } else if (inRange && canSeePlayer(index, true)) {
            enemyFlags[index] = 40;
        }
        short lo = inRangeAttack ? minX[index] : patrolMin[index];
        short hi = inRangeAttack ? maxX[index] : patrolMax[index];
        int action = 0;
        // Group 60 gives the attack: 1 fires, 2 strikes, and 3 chooses striking when the crouched
        // player is within 16 pixels of the range and the cooldown is 0, otherwise firing.
        if (inRangeAttack && (action = lookupFrame(60, group)) == 3) {
            action = playerMode == 1 && playerX > lo - 16 && playerX < hi + 16 && enemyCooldown[index] == 0 ? 2 : 1;
        }
        if (enemyCooldown[index] > 0) {
            enemyCooldown[index]--;
        } else {
            // Once the cooldown is over, an alerted enemy starts firing at any distance or
            // striking within 22 pixels, then waits the group-56 cooldown.
            if (inRangeAttack && (action == 1 || Math.abs(x - playerX) <= 22)) {
                setSpriteFrame(group, index, action);
                if (action == 1) {
                    playSound(lookupFrame(64, group));
                }
                enemyCooldown[index] = (byte) lookupFrame(56, group);
                return;
            }
        }
        if (state != 0) {
            // The shot leaves when the state-1 timer reaches group 55's value, using group 63 for
            // kind, 58 for height and 57 for forward offset; for group 5 the new shot's timer
            // becomes the distance to the player, at least 48.
            if (state == 1 && enemyTimer[index] == (byte) lookupFrame(55, group)) {
                addSprite(lookupFrame(63, group), x, enemyY[index] - lookupFrame(58, group), lookupFrame(57, group), enemyFacingLeft[index]);
                if (group == 5) {
                    spriteTimer[spriteCount - 1] = (short) Math.max(Math.abs(x - playerX), 48);
                }
            } else if (state == 2 && enemyTimer[index] == 1) {
                if (enemyFacingLeft[index] ^ playerX > x && Math.abs(x - playerX) <= 22) {
                    loseFuel(lookupFrame(61, group));
                    playSound(9);
                }
            } else if (state == 3 && group == 7 && enemyTimer[index] == 1) {
                short partner = enemyLink[index];
                enemyType[partner] = 53;
                enemyHealth[partner] = (byte) lookupFrame(59, 3);
                enemyX[partner] += (enemyFacingLeft[partner] = enemyFacingLeft[index]) ? 20 : -20;
                wakeEnemy(partner);
                enemyCooldown[partner] = 9;
            }
            tickSprite(group, index);
            return;
        }
        if (group == 7) {
            return;
        }
        // An alerted enemy already within its attack distance stands still with its timer reset.
        int range = attackRanges[action];
        if (inRangeAttack && Math.abs(enemyX[index] - playerX) <= range) {
            enemyTimer[index] = 0;
            return;
        }
        boolean facing = enemyFacingLeft[index];
        int target;
        // An unalerted group-1 enemy walks back to its linked object; within 2 pixels it reverts
        // to type 50, lowers the partner's type and starts over.
        if (group == 1 && enemyFlags[index] == 0) {
            target = enemyX[enemyLink[index]];
            if (Math.abs(x - target) < 2) {
                enemyType[enemyLink[index]]--;
                enemyType[index] = 50;
                enemyState[index] = 0;
                enemyTimer[index] = 0;
                initEnemy(index);
                return;
            }
        } else {
            // Alerted enemies head for the player; others patrol, turning at the patrol ends: at
            // or below lo go to hi, at or above hi go to lo, otherwise keep heading the current
            // way.
            target = inRangeAttack ? playerX : x <= lo ? hi : x >= hi ? lo : facing ? lo : hi;
        }
        // A frame spent turning does not move the enemy.
        if (facing ^ x > target) {
            enemyFacingLeft[index] = !facing;
            return;
        }
        // Group 8 walks 3 pixels a tick, others 2; movement is clamped to minX and maxX.
        int step = group == 8 ? 3 : 2;
        int nextX;
        if (facing) {
            if ((nextX = x - step) <= minX[index]) {
                nextX = minX[index];
                enemyTimer[index] = 0;
            }
        } else if ((nextX = x + step) >= maxX[index]) {
            nextX = maxX[index];
            enemyTimer[index] = 0;
        }
        enemyX[index] = (short) nextX;
        tickSprite(group, index);
    }

    /**
     * Runs only after every collectible is taken. Objects 0 to 2 are the spawn slots, and the
     * spawner needs the player past its minX and within 30 pixels vertically.
     */
    private static final void updateSpawner(int index) {//更新敌人生成点
        if (collectiblesLeft != 0) {
            return;
        }
        if (spawnCooldown > 0) {
            spawnCooldown--;
        }
        // A negative spawnsLeft counts down after the wave is done. At -70 the level is left.
        if (spawnsLeft < 0) {
            if (--spawnsLeft < -70) {
                nextLevel(false);
            }
            return;
        }
        // With no spawns left, the level waits until all three slots are empty, then starts the
        // leaving countdown.
        if (spawnsLeft == 0) {
            for (int i = 0; i < 3; i++) {
                if (enemyType[i] != 0) {
                    return;
                }
            }
            spawnsLeft = -1;
            return;
        }
        if (enemyCooldown[index] == 0) {
            int slot;
            // Takes the highest empty slot among 0 to 2. Outside world 0 with no living slot enemy
            // the next spawn comes after 15 frames instead of 60.
            if (playerX >= minX[index] && Math.abs(playerY - enemyY[index]) < 30 && spawnsLeft > 0 && (slot = 3) >= 0) {
                do {
                    if (--slot < 0) {
                        break;
                    }
                } while (enemyType[slot] != 0);
                if (slot >= 0) {
                    int spawnFlag = worldIndex != 0 ? 1 : 0;
                    for (int i = 0; i < 3; i++) {
                        if (enemyHealth[i] > 0) {
                            spawnFlag = 0;
                        }
                    }
                    int kind = lookupFrame(65, spawnBase + spawnAlternate);
                    spawnAlternate ^= 1;
                    enemyType[slot] = (byte) (kind + 50);
                    enemyX[slot] = enemyX[index];
                    enemyCooldown[slot] = 0;
                    enemyFlags[slot] = 0;
                    enemyState[slot] = 0;
                    enemyTimer[slot] = 0;
                    enemyFacingLeft[slot] = true;
                    enemyHealth[slot] = (byte) lookupFrame(59, kind);
                    wakeEnemy(slot);
                    spawnCooldown = 7;
                    enemyCooldown[index] = (byte) (spawnFlag != 0 ? 15 : 60);
                    spawnsLeft--;
                }
            }
        } else {
            enemyCooldown[index]--;
        }
    }

    /**
     * Hits enemies with X inside the range and Y from minYArea to 33 below it, and the player with
     * Y up to 30 below, only for non-zero damage. An exception from one object skips only that
     * object.
     */
    private static final void damageArea(int minXArea, int maxXArea, int minYArea, int damage) {//范围伤害
        for (int i = visibleEnd; i < visibleCount; i++) {
            short enemy = gridSprites[i];
            try {
                byte type;
                if ((type = enemyType[enemy]) != 0 && (enemyX[enemy] >= minXArea && enemyX[enemy] <= maxXArea && minYArea <= enemyY[enemy] && minYArea >= enemyY[enemy] - 33 && type >= 50 && enemyHealth[enemy] > 0)) {
                    hurtEnemy(enemy, damage);
                }
            } catch (Exception ex) {
            }
        }
        if (playerX >= minXArea && playerX <= maxXArea && minYArea <= playerY && minYArea >= playerY - 30 && damage != 0) {
            loseFuel(damage);
            playSound(10);
        }
    }

    /**
     * Does nothing out of reach, or when full and either the weapon is owned or the pickup gives
     * only ammo. A new weapon is selected unless an attack is playing; with 28 of 30 ammo, 5 more
     * gives 30.
     */
    private static final void pickUp(int index, int weapon, int amount, boolean givesWeapon) {//拾取武器或弹药
        if (!isNearPlayer(index)) {
            return;
        }
        short held;
        short maxAmmo;
        if ((held = ammo[weapon]) >= (maxAmmo = ammoMax[weapon]) && (ammoReady[weapon] || !givesWeapon)) {
            return;
        }
        ammo[weapon] = (short) Math.min(maxAmmo, held + amount);
        if (givesWeapon && !ammoReady[weapon]) {
            if (attackTicks < 0) {
                selectedWeapon = weapon;
            }
            ammoReady[weapon] = true;
        }
        enemyType[index] = 0;
        hudDirty = true;
        playSound(6);
    }

    /**
     * Height above the feet that enemy shots can hit: 30 pixels standing, 15 crouched.
     */
    private static final int hitHeight() {//玩家被击中的高度
        if (playerMode != 1) {
            return 30;
        }
        return 15;
    }

    /**
     * Slot is an object type whose frame drawGame reads from spriteFrames[type]; it receives the
     * current frame of looping group frameIndex.
     */
    private static final void setLoopFrame(int slot, int frameIndex) {//设置循环动画帧
        spriteFrames[slot] = (short) lookupFrame(frameIndex, animTick % frameTable[frameIndex]);
    }

    /**
     * Needs fire held (bit 256), ammo, an expired cooldown and fuel. Crouched, it requests
     * standing up instead of firing. Weapon 2 starts a swing through attackPhase; weapons 0 and 1
     * start an attack animation. Returns true whenever fire was taken.
     */
    private static final boolean tryFire() {//尝试开火
        if ((keyMask & 256) != 0 && ammo[selectedWeapon] != 0 && weaponCooldown <= 0 && fuel > 0) {
            if (playerMode == 1) {
                fireNext = true;
            } else {
                playSound(1 + selectedWeapon);
                jumpTicks = 0;
                int weapon = selectedWeapon;
                if (selectedWeapon != 0) {
                    ammo[selectedWeapon]--;
                }
                hudDirty = true;
                if (weapon == 2) {
                    attackPhase = 1;
                } else {
                    if (weapon == 0 && (alternateWeapon = !alternateWeapon)) {
                        weapon = 2;
                    }
                    setAnimation(9 + weapon);
                    activeWeapon = weapon;
                    weaponCooldown = weaponCooldowns[weapon];
                }
            }
            return true;
        }
        return false;
    }

    /**
     * After level 14 the game is complete. A world's fifth level leads to the world-complete
     * screen unless restart is set; restart also skips the sound and the 0.7 s pause.
     */
    private static void nextLevel(boolean restart) {//进入下一关
        level++;
        if (level > 14) {
            pendingState = 122;
            return;
        } else {
            pendingState = level % 5 == 0 && !restart ? 121 : 1003;
            if (!restart) {
                playSound(7);
                try {
                    Thread.sleep(700L);
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * One tick: wait for pacing, advance shared animations, update objects in the visible grid
     * cell, move and compact shots and effects, apply tile hazards, then run the player's attack
     * or movement.
     */
    public static final void updateGame() {//更新一帧游戏逻辑
        if (paused) {
            return;
        }
        waitFrames(60);
        animTick++;
        // Slots 2 and 6 blink between frames 69 and 70 every 2 ticks; slots 4 and 5 step through 8
        // frames in opposite directions.
        spriteFrames[animBase + 6] = spriteFrames[animBase + 2] = (short) ((animTick & 2) == 0 ? 69 : 70);
        int wobble = animTick >> 1 & 7;
        spriteFrames[animBase + 4] = (short) (118 + wobble);
        spriteFrames[animBase + 5] = (short) (125 - wobble);
        // While looking down with action 6 held, the view moves down up to 4 px per frame to an
        // offset of 42. Otherwise it returns to 85.
        viewOffsetY = lookingDown && (keyMask & 64) != 0 ? Math.max(viewOffsetY - 4, 42) : Math.min(viewOffsetY + 4, 85);
        setLoopFrame(17, 43);
        setLoopFrame(13, 45);
        setLoopFrame(15, 44);
        setLoopFrame(20, 46);
        // Slot 24: frame 60 while collectibles remain or once the wave is over (88 in world 2),
        // otherwise 86 when a spawn is ready and 87 during the cooldown.
        spriteFrames[24] = (short) (collectiblesLeft != 0 ? 60 : spawnsLeft < 0 ? worldIndex == 2 ? 88 : 60 : spawnCooldown == 0 ? 86 : 87);
        // Only objects listed in the grid cell at the view's top-left are updated and drawn; viewX
        // 300 selects column 2, clamped to the grid.
        int cellX = Math.max(0, Math.min(viewX >> 7, gridMaxX));
        int cellY;
        visibleStart = (cellY = Math.max(0, Math.min(viewY >> 7, gridMaxY))) * gridCols + cellX;
        visibleEnd = gridStarts[visibleStart];
        visibleCount = gridStarts[visibleStart + 1];
        showBanner = false;
        for (int i = visibleEnd; i < visibleCount; i++) {
            short enemy = gridSprites[i];
            byte type;
            switch (type = enemyType[enemy]) {
                case 1:
                    pickUp(enemy, 1, 5, false);
                    break;
                case 3:
                    if (fuel < 100 && isNearPlayer(enemy)) {
                        fuel = Math.min(fuel + 25, 100);
                        enemyType[enemy] = 0;
                        hudDirty = true;
                        playSound(6);
                    }
                    break;
                case 4:
                    pickUp(enemy, 2, 100, true);
                    break;
                case 5:
                    pickUp(enemy, 1, 5, true);
                    break;
                case 11:
                case 22:
                case 23:
                    // Types 11, 22 and 23 explode for 30 damage when the player or an enemy stands
                    // at the same Y within 5 pixels.
                    if (Math.abs(playerX - enemyX[enemy]) < 5 && playerY == enemyY[enemy]) {
                        enemyType[enemy] = 0;
                        spawnBurst(enemyX[enemy], enemyY[enemy], 30);
                    } else {
                        for (int i1 = visibleEnd; i1 < visibleCount; i1++) {
                            short other = gridSprites[i1];
                            if (enemyType[other] >= 50 && enemyY[other] == enemyY[enemy] && Math.abs(enemyX[other] - enemyX[enemy]) < 5) {
                                enemyType[enemy] = 0;
                                spawnBurst(enemyX[enemy], enemyY[enemy], 30);
                                break;
                            }
                        }
                    }
                    break;
                case 12:
                    // The exit works only once all collectibles are taken. Otherwise it shows the
                    // banner, and while the level has a wave marker it does nothing.
                    if (isNearPlayer(enemy) && pendingState == 0) {
                        if (collectiblesLeft == 0) {
                            if (!hasWaveMarker) {
                                nextLevel(false);
                                return;
                            }
                        } else {
                            showBanner = true;
                        }
                    }
                    break;
                case 19:
                    if (isNearPlayer(enemy)) {
                        addScore(1);
                        enemyType[enemy] = 0;
                        collectiblesLeft--;
                        playSound(6);
                        addSprite(-3, enemyX[enemy], enemyY[enemy] - 4, 0, false);
                    }
                    break;
                case 25:
                    updateSpawner(enemy);
                    break;
                case 50:
                    if (canSeePlayer(enemy, true)) {
                        wakeEnemy(enemy);
                    }
                    break;
                default:
                    if (type > 50) {
                        updateEnemy(enemy);
                    }
                    break;
            }
        }
        // Each live entry moves into the earliest free slot seen since the previous live entry, so
        // gaps close over several ticks. The loop covers only entries present at the start;
        // anything spawnBurst or addSprite adds is processed next tick, and spriteCount is trimmed
        // only when nothing was added.
        int lastIndex = -1;
        int lastLive = -1;
        int count = spriteCount;
        nextSprite:
        for (int i = 0; i < count; i++) {
            byte kind;
            if ((kind = spriteKind[i]) == 0) {
                if (lastIndex < 0) {
                    lastIndex = i;
                }
            } else {
                if (kind > 0) {
                    // Arc drop is 30 * d² / life², d being the distance travelled: at d 20 with
                    // life 40 the shot sits 7 pixels below its start.
                    if (kind == 4 || kind == 5) {
                        int dist = Math.abs(spriteStartX[i] - spriteX[i]);
                        short life = spriteTimer[i];
                        spriteY[i] = (short) (spriteStartY[i] + dist * dist * 30 / (life * life));
                    }
                    byte other;
                    int damage = lookupFrame(51, kind);
                    // Kind 2 meeting kind 6 or 8 within 8 pixels removes both, each bursting with
                    // its own damage.
                    if (kind == 2) {
                        int k = 0;
                        while (k < spriteCount) {
                            if ((((other = spriteKind[k]) != 6 && other != 8) || Math.abs(spriteX[i] - spriteX[k]) >= 8) || Math.abs(spriteY[i] - spriteY[k]) >= 8) {
                                ++k;
                                continue;
                            }
                            spriteKind[i] = 0;
                            spriteKind[k] = 0;
                            spawnBurst(spriteX[i], spriteY[i], damage);
                            spawnBurst(spriteX[k], spriteY[k], lookupFrame(51, other));
                            continue nextSprite;
                        }
                    }
                    if (spriteX[i] > 0 && spriteX[i] < viewWidthPx) {
                        // Kinds with a group-54 flag end once they pass their end X in their
                        // direction; like a wall hit, a shot with non-positive damage bursts
                        // there.
                        if (lookupFrame(54, kind) != 0 && spriteX[i] > spriteTimer[i] ^ spriteFlip[i]) {
                            if (damage <= 0) {
                                spawnBurst(spriteX[i], spriteY[i], damage);
                            }
                            spriteKind[i] = 0;
                        } else if (isSolidAt(spriteX[i], spriteY[i], kind == 4 || kind == 5)) {
                            if (damage <= 0) {
                                spawnBurst(spriteX[i], spriteY[i], damage);
                            }
                            spriteKind[i] = 0;
                        } else {
                            short sx = spriteX[i];
                            short sy = spriteY[i];
                            // Kinds above 2 hit the player; kinds 1 and 2 hit enemies, and kind 2
                            // passes type 58. Positive damage hurts directly, other damage bursts.
                            if (kind > 2) {
                                int dy;
                                if (Math.abs(playerX - sx) < 8 && (dy = playerY - sy) > 0 && dy < hitHeight()) {
                                    if (damage <= 0) {
                                        spawnBurst(sx, sy, damage);
                                    } else {
                                        loseFuel(damage);
                                        addSprite(-2, playerX, sy, 0, false);
                                        playSound(9);
                                    }
                                    spriteKind[i] = 0;
                                }
                            } else {
                                for (int j = visibleEnd; j < visibleCount; j++) {
                                    short enemy = gridSprites[j];
                                    int dy;
                                    if (enemyType[enemy] >= 50 && enemyHealth[enemy] > 0 && Math.abs(enemyX[enemy] - sx) < 8 && (dy = enemyY[enemy] - sy) > 0 && dy < 30 && (kind != 2 || enemyType[enemy] != 58)) {
                                        spriteKind[i] = 0;
                                        if (damage > 0) {
                                            hurtEnemy(enemy, damage);
                                            addSprite(-2, enemyX[enemy], sy, 0, false);
                                            break;
                                        }
                                        spawnBurst(sx, sy, damage);
                                    }
                                }
                            }
                            // Moves by the group-53 speed for its kind.
                            if (spriteFlip[i]) {
                                spriteX[i] -= lookupFrame(53, kind);
                            } else {
                                spriteX[i] += lookupFrame(53, kind);
                            }
                        }
                    } else {
                        spriteKind[i] = 0;
                    }
                } else {
                    // Effects end when the timer goes below 0; kind -3 rises 1 pixel per tick.
                    short remaining;
                    if ((remaining = (short) (spriteTimer[i] - 1)) < 0) {
                        spriteKind[i] = 0;
                    }
                    spriteTimer[i] = remaining;
                    if (kind == -3) {
                        --spriteY[i];
                    }
                }
                //把仍存活的项移到前面的空位
                if (lastIndex >= 0) {
                    spriteKind[lastIndex] = spriteKind[i];
                    spriteKind[i] = 0;
                    spriteX[lastIndex] = spriteX[i];
                    spriteStartX[lastIndex] = spriteStartX[i];
                    spriteStartY[lastIndex] = spriteStartY[i];
                    spriteY[lastIndex] = spriteY[i];
                    spriteTimer[lastIndex] = spriteTimer[i];
                    spriteFlip[lastIndex] = spriteFlip[i];
                }
                lastLive = i;
                lastIndex = -1;
            }
        }
        if (spriteCount == count) {
            spriteCount = lastLive + 1;
        }
        fireNext = false;
        // Every 8 ticks a kind-1 tile in the feet row, or the row above when playerY has bit 2
        // clear, costs 1 fuel.
        if ((animTick & 7) == 0) {
            int probeRow = tileIndex;
            if ((playerY & 4) == 0) {
                probeRow -= mapWidth;
            }
            if (tileKinds[tileMap[probeRow]] == 1) {
                loseFuel(1);
            }
        }
        --weaponCooldown;
        lastPlayerX = playerX;
        boolean moveNeeded = true;
        boolean attacking = false;
        // An animation plays while grounded, or in the air for animations 9 and 11; grounded
        // players cannot move during it.
        if (attackTicks >= 0 && (playerMode <= 1 || playerAnimation == 9 || playerAnimation == 11)) {
            attacking = true;
            --attackTicks;
            idleTicks = 999;
            // Death: at the end of animation 8 the game-over command is queued after a sound and a
            // half-second pause.
            if (playerAnimation == 8) {
                if (attackTicks == 0) {
                    playSound(8);
                    try {
                        Thread.sleep(500L);
                    } catch (Exception ex) {
                    }
                    pendingState = 1006;
                    return;
                }
            } else if (activeWeapon >= 0) {
                // The shot leaves at attackStartTicks; once the animation ends with no ammo left,
                // the selection falls back to weapon 0.
                if (attackTicks == attackStartTicks[activeWeapon]) {
                    addSprite(attackTypes[activeWeapon], playerX, playerY - attackOffsetY[activeWeapon], attackOffsetX[activeWeapon], facingLeft);
                }
                if (attackTicks < 0 && ammo[activeWeapon] == 0) {
                    selectedWeapon = 0;
                }
            }
            moveNeeded = playerMode > 1;
        }
        if (moveNeeded) {
            // The swing reaches swingOffsets[phase] ahead, 16 pixels above the feet, hurting 5
            // from 12 pixels out to the tip; facing right at phase 2 that is X + 12 to X + 45. It
            // grows while fire is held, ammo lasts, phase is under 4 and the path is clear, else
            // it draws back. Each tick uses one ammo.
            if (attackPhase > 0) {
                int tipX;
                int leftX;
                int rightX;
                int nearX;
                int slashY = playerY - 16;
                int slashDir = -1;
                if (facingLeft) {
                    leftX = tipX = playerX - swingOffsets[attackPhase];
                    nearX = rightX = playerX - 12;
                } else {
                    rightX = tipX = playerX + swingOffsets[attackPhase];
                    nearX = leftX = playerX + 12;
                }
                damageArea(leftX, rightX, slashY, 5);
                if ((keyMask & 256) != 0 && attackPhase < 4 && ammo[2] > 0 && (tipX <= 0 || tipX >= viewWidthPx || !isSolidAt(tipX, slashY, false) && !isSolidAt(nearX, slashY, false))) {
                    slashDir = 1;
                }
                if (ammo[2] > 0) {
                    ammo[2]--;
                    hudDirty = true;
                }
                attackPhase += slashDir;
                if (ammo[2] == 0 && attackPhase == 0) {
                    selectedWeapon = 0;
                    hudDirty = true;
                }
                idleTicks = 999;
            } else if (playerMode == 1 || playerMode == 0 && pendingKey == 0) {
                if (jumpHeld) {
                    if (playerMode == 0) {
                        if ((tileFlags[tileIndex - mapWidth] & 64) == 0) {
                            playerMode = 1;
                        }
                    } else if ((tileFlags[tileIndex - rowStride] & 32) == 0) {
                        playerMode = 0;
                    }
                }
                if (!tryFire()) {
                    // Bits 4 and 32 are actions 2 and 5. Action 2 gives a negative speed and sets
                    // facingLeft.
                    if ((keyMask & 36) != 0) {
                        speedX = playerMode == 1 ? 2 : 3;
                        boolean leftHeld = false;
                        if ((keyMask & 4) != 0) {
                            speedX = playerMode == 1 ? -2 : -3;
                            leftHeld = true;
                        }
                        ++jumpTicks;
                        facingLeft = leftHeld;
                        // Walking off a ledge starts a fall with 1 pixel of drift.
                        if (movePlayer(speedX) > 0) {
                            speedX = facingLeft ? -1 : 1;
                            playerMode = 3;
                        }
                        idleTicks = 0;
                    } else {
                        jumpTicks = 0;
                        speedX = 0;
                        ++idleTicks;
                    }
                }
                speedY = 0;
            } else {
                if (playerMode <= 1) {
                    speedY = 0;
                    // Bits 7170 are jump actions 1, 10, 11 and 12. A jump needs Y above 32 and
                    // headroom; pendingKey picks the direction, and action 1 keeps momentum only
                    // if the player moved in the last 5 ticks.
                    if ((keyMask & 7170) != 0 && playerY > 32 && ((playerY & 4) != 0 || (tileFlags[tileIndex - mapWidth * 3] & 32) == 0)) {
                        switch (pendingKey) {
                            case 10:
                                speedX = -3;
                                facingLeft = true;
                                break;
                            case 12:
                                speedX = 3;
                                facingLeft = false;
                                break;
                            case 11:
                                speedX = 0;
                                break;
                            case 1:
                                speedX = idleTicks <= 5 ? (facingLeft ? -3 : 3) : 0;
                                break;
                        }
                        // speedY is vertical speed with 8 fraction bits. -2816 is -11 px per
                        // tick. Each tick adds 256, or 1024 while rising in mode 3 after the jump
                        // keys are released, so letting go early cuts the jump short.
                        speedY = -2816;
                        playerMode = 2;
                    }
                }
                // Releasing every jump key switches to mode 3, where rising slows four times
                // faster.
                if ((keyMask & 7170) == 0) {
                    playerMode = 3;
                }
                if ((keyMask & 4) != 0) {
                    facingLeft = true;
                }
                if ((keyMask & 32) != 0) {
                    facingLeft = false;
                }
                speedY += playerMode == 3 && speedY < 0 ? 1024 : 256;
                int stepY = speedY >> 8;
                int speedXNow = speedX;
                // Vertical steps are limited to 10 pixels per tick.
                if (stepY < -10) {
                    stepY = -10;
                }
                if (stepY > 10) {
                    stepY = 10;
                    // jumpLimit is 2560, so past that fall speed the horizontal speed is scaled
                    // down. Example: speedX 3 at speedY 3840 becomes 3*2560/3840 = 2.
                    if (speedY > jumpLimit) {
                        speedXNow = speedX * jumpLimit / speedY;
                    }
                }
                // Only weapon 0 can fire in the air.
                if (selectedWeapon == 0) {
                    tryFire();
                }
                stepPlayer(stepY);
                movePlayer(speedXNow);
            }
        }
        // Outside attacks, a crouched fire request becomes a stance change next tick.
        if (!attacking) {
            jumpHeld = fireNext;
        }
        pendingKey = 0;
    }

    /**
     * Layout: level, difficulty, cheat flags, fuel, ammo, owned weapons, selection, score,
     * collectibles left, then with positions the player state and all object and enemy arrays.
     * Bytes store the low 8 bits, so fuel and level fit.
     */
    public static final void saveGame(boolean skipPosition) {//保存游戏
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            DataOutputStream dataStream;
            (dataStream = new DataOutputStream(stream)).write(level);
            dataStream.write(difficulty);
            dataStream.writeBoolean(infiniteFuel);
            dataStream.writeBoolean(cheatUsed);
            dataStream.write(fuel);
            writeShorts(dataStream, ammo);
            writeBooleans(dataStream, ammoReady);
            dataStream.write(selectedWeapon);
            dataStream.writeInt(score);
            dataStream.write(collectiblesLeft);
            if (!skipPosition) {
                dataStream.writeBoolean(facingLeft);
                dataStream.writeShort(playerX);
                dataStream.writeShort(playerY);
                dataStream.write(playerMode);
                dataStream.writeShort(speedX);
                dataStream.writeShort(speedY);
                dataStream.write(playerAnimation);
                dataStream.writeByte(attackTicks);
                dataStream.writeInt(weaponCooldown);
                dataStream.write(attackPhase);
                dataStream.write(activeWeapon);
                dataStream.write(enemyType);
                writeShorts(dataStream, enemyX);
                writeShorts(dataStream, enemyY);
                dataStream.write(enemyState);
                dataStream.write(enemyTimer);
                dataStream.write(enemyFlags);
                dataStream.write(enemyCooldown);
                writeBooleans(dataStream, enemyFacingLeft);
                dataStream.write(enemyHealth);
                dataStream.write(spawnAlternate);
                dataStream.write(spawnsLeft);
            }
            saveRecord("ss_save", stream);
        } catch (Exception ex) {
        }
    }

    /**
     * loadLevel runs after the first two bytes: it rebuilds the level and sets objectCount and
     * enemyCount, which size the later reads. A header-only save ends in an exception after the
     * collectible count, leaving the level as just loaded.
     */
    public static final void loadGame() {//加载游戏
        try {
            DataInputStream stream;
            level = (stream = openRecord("ss_save")).read();
            difficulty = stream.read();
            loadLevel();
            infiniteFuel = stream.readBoolean();
            cheatUsed = stream.readBoolean();
            fuel = stream.read();
            ammo = readShorts(stream, 3);
            ammoReady = readBooleans(stream, 3);
            selectedWeapon = stream.read();
            score = stream.readInt();
            collectiblesLeft = stream.read();
            facingLeft = stream.readBoolean();
            setPlayerX(stream.readShort());
            setPlayerY(stream.readShort());
            viewX = playerX - 64;
            viewY = playerY - 85;
            playerMode = stream.read();
            speedX = stream.readShort();
            speedY = stream.readShort();
            playerAnimation = stream.read();
            attackTicks = stream.readByte();
            weaponCooldown = stream.readInt();
            attackPhase = stream.read();
            activeWeapon = stream.readByte();
            enemyType = readBytes(stream, objectCount);
            enemyX = readShorts(stream, objectCount);
            enemyY = readShorts(stream, objectCount);
            enemyState = readBytes(stream, enemyCount);
            enemyTimer = readBytes(stream, enemyCount);
            enemyFlags = readBytes(stream, enemyCount);
            enemyCooldown = readBytes(stream, enemyCount);
            enemyFacingLeft = readBooleans(stream, enemyCount);
            enemyHealth = readBytes(stream, enemyCount);
            spawnAlternate = stream.read();
            spawnsLeft = stream.readByte();
        } catch (Exception ex) {
        }
    }

    /**
     * levelBuffer is 144 by 128, room for 9 by 8 tiles, one column more than the screen; menus and
     * help draw their static screens into it too.
     */
    public static final void createBuffers() {//创建关卡缓冲区
        levelBuffer = Image.createImage(144, 128);
        levelGraphics = levelBuffer.getGraphics();
        headImage = loadImage("/head.png");
        spriteImages = new Image[10];
        for (int i = 0; i < 10; i++) {
            spriteImages[i] = loadImage(new StringBuffer().append("/m").append(i).append(".png").toString());
        }
        secretImage = loadImage("/secret.png");
    }

    /**
     * Redraws every slot and resets the ring so buffer column 0 and row 0 hold the view's first
     * tile.
     */
    private static final void rebuildViewTiles() {//重建视图瓦片
        System.gc();
        viewTileX = viewX >> 4;
        viewTileY = viewY >> 4;
        cacheShiftY = 0;
        cacheShiftX = 0;
        cacheStartRow = 0;
        cacheStartCol = 0;
        for (int i = 0; i < 9; i++) {
            cachedColumns[i] = viewTileX + i;
        }
        for (int i = 0; i < 8; i++) {
            cachedRows[i] = viewTileY + i;
        }
        for (int i = 0; i < 9; i++) {
            int dx = i << 4;
            int dy = 0;
            for (int j = 0; j < 8; j++) {
                levelGraphics.setClip(dx, dy, 16, 16);
                byte tile = tileMap[cachedRows[j] * mapWidth + cachedColumns[i]];
                levelGraphics.drawImage(tilesetImage, dx - tileDrawX[tile], dy - tileDrawY[tile], 0);
                dy += 16;
            }
        }
        needsRedraw = false;
    }

    public static final void drawGame() {//绘制游戏画面
        // prevX is the last view moved by the player's step; the view heads toward 32 pixels left
        // of the player facing right or 96 facing left, at most 4 pixels off prevX per frame.
        int prevX = viewX + (playerX - lastPlayerX);
        viewX = Math.min(Math.max(playerX - (facingLeft ? 96 : 32), prevX - 4), prevX + 4);
        viewY = playerY - viewOffsetY;
        viewX = Math.max(Math.min(viewX, scrollMaxX), 0);
        viewY = Math.max(Math.min(viewY, scrollMaxY), 0);
        // Recomputed after clamping so looking down stays in step at map edges.
        viewOffsetY = playerY - viewY;
        // Converts map Y to screen Y below the 15-pixel top bar.
        int hudY = viewY - 15;
        int oldTileX = viewTileX;
        int oldTileY = viewTileY;
        viewTileX = viewX >> 4;
        viewTileY = viewY >> 4;
        int dxTiles = viewTileX - oldTileX;
        int dyTiles = viewTileY - oldTileY;
        //只移动一格时只重画新进入的一行或一列
        if (Math.abs(dxTiles) < 2 && Math.abs(dyTiles) < 2 && !needsRedraw) {
            int newCol;
            int newColIndex;
            int newRow;
            int newRowIndex;
            if (dxTiles != 0) {
                if (dxTiles < 0) {
                    if (--cacheStartCol < 0) {
                        cacheStartCol = 8;
                    }
                    newCol = viewTileX;
                    newColIndex = cacheStartCol;
                } else {
                    newCol = viewTileX + 9 - 1;
                    newColIndex = cacheStartCol;
                    if (++cacheStartCol == 9) {
                        cacheStartCol = 0;
                    }
                }
                cachedColumns[newColIndex] = newCol;
                cacheShiftX = cacheStartCol << 4;
                int px = newColIndex << 4;
                for (int j = 0; j < 8; j++) {
                    int py = j << 4;
                    byte tile = tileMap[cachedRows[j] * mapWidth + newCol];
                    levelGraphics.setClip(px, py, 16, 16);
                    levelGraphics.drawImage(tilesetImage, px - tileDrawX[tile], py - tileDrawY[tile], 0);
                }
            }
            if (dyTiles != 0) {
                if (dyTiles < 0) {
                    if (--cacheStartRow < 0) {
                        cacheStartRow = 7;
                    }
                    newRow = viewTileY;
                    newRowIndex = cacheStartRow;
                } else {
                    newRow = viewTileY + 8 - 1;
                    newRowIndex = cacheStartRow;
                    if (++cacheStartRow == 8) {
                        cacheStartRow = 0;
                    }
                }
                cachedRows[newRowIndex] = newRow;
                cacheShiftY = cacheStartRow << 4;
                int py = newRowIndex << 4;
                for (int j = 0; j < 9; j++) {
                    int px = j << 4;
                    byte tile = tileMap[newRow * mapWidth + cachedColumns[j]];
                    levelGraphics.setClip(px, py, 16, 16);
                    levelGraphics.drawImage(tilesetImage, px - tileDrawX[tile], py - tileDrawY[tile], 0);
                }
            }
        } else {
            rebuildViewTiles();
        }
        // Drawing the buffer four times, offset by 144 and 128, rotates the ring: with start
        // column 3 the buffer's column 3 lands at screen X 0.
        int originX = -(viewX & 15) - cacheShiftX;
        int originY = -(viewY & 15) - cacheShiftY + 15;
        screenGraphics.setClip(0, 0, 128, 128);
        screenGraphics.drawImage(levelBuffer, originX, originY, 0);
        screenGraphics.drawImage(levelBuffer, 144 + originX, originY, 0);
        screenGraphics.drawImage(levelBuffer, originX, 128 + originY, 0);
        screenGraphics.drawImage(levelBuffer, 144 + originX, 128 + originY, 0);
        for (int i = visibleEnd; i < visibleCount; i++) {
            short enemy = gridSprites[i];
            byte type;
            if ((type = enemyType[enemy]) < 50) {
                int sy = enemyY[enemy] - hudY;
                if (type == 19) {
                    sy -= bobOffsets[((animTick >> 1) + enemy) % 4];
                }
                drawSpriteParts(screenGraphics, directGraphics, spriteFrames[type], enemyX[enemy] - viewX, sy);
            }
        }
        int playerFrame;
        // Player frame in order of priority: an attack animation, a swing phase, rising jump,
        // other airborne modes, then the walk cycle of the stance and weapon.
        if (attackTicks >= 0) {
            playerFrame = lookupFrame(playerAnimation, attackTicks);
        } else if (attackPhase > 0) {
            playerFrame = 29 + attackPhase;
        } else if (playerMode == 2 && speedY <= 0) {
            playerFrame = 13 + selectedWeapon;
        } else if (playerMode > 1) {
            playerFrame = 9 + selectedWeapon;
        } else {
            int frameGroup;
            playerFrame = lookupFrame(frameGroup = (playerMode == 1 ? 5 : 2) + selectedWeapon, jumpTicks % frameTable[frameGroup]);
        }
        // The weapon-2 frame alternates every 2 ticks while not crouched and not attacking.
        if (selectedWeapon == 2 && attackPhase == 0 && playerMode != 1 && attackTicks < 0 && (animTick & 2) != 0) {
            ++playerFrame;
        }
        drawSpritePartsFlipped(screenGraphics, directGraphics, playerFrame, playerX - viewX, playerY - hudY, facingLeft);
        for (int i = visibleEnd; i < visibleCount; i++) {
            int group;
            short enemy = gridSprites[i];
            if ((group = enemyType[enemy] - 50) >= 0) {
                byte state = enemyState[enemy];
                // Groups 2, 3 and 5 draw state 4 while idle and unalerted within 20 px of the X of
                // the enemy whose index enemyLink holds. A non-zero index is required.
                if ((group == 2 || group == 3 || group == 5) && state == 0 && enemyFlags[enemy] == 0 && enemyLink[enemy] != 0 && Math.abs(enemyX[enemy] - enemyLink[enemy]) <= 20) {
                    state = 4;
                }
                drawSpritePartsFlipped(screenGraphics, directGraphics, lookupFrame(frameGroupStarts[group] + state, enemyTimer[enemy]), enemyX[enemy] - viewX, enemyY[enemy] - hudY, enemyFacingLeft[enemy]);
            }
        }
        // Projectiles use their kind's group-52 frame, kind -3 draws the secret image
        // bottom-centred, and other effects step through group 47 - kind by remaining time.
        for (int i = 0; i < spriteCount; i++) {
            byte kind;
            if ((kind = spriteKind[i]) != 0) {
                if (kind > 0) {
                    drawSpritePartsFlipped(screenGraphics, directGraphics, lookupFrame(52, kind), spriteX[i] - viewX, spriteY[i] - viewY + 15, spriteFlip[i]);
                } else if (kind == -3) {
                    screenGraphics.setClip(0, 0, 128, 128);
                    screenGraphics.drawImage(secretImage, spriteX[i] - viewX, spriteY[i] - viewY + 15, 33);
                } else {
                    drawSpriteParts(screenGraphics, directGraphics, lookupFrame(47 - kind, spriteTimer[i]), spriteX[i] - viewX, spriteY[i] - viewY + 15);
                }
            }
        }
        // Only changed values are redrawn into the status image: fuel, ammo (empty for weapon 0),
        // score and collectibles, plus the weapon icon centred in cell 69's box.
        if (hudDirty) {
            drawBox(fuel, 65, 4012602);
            drawBox(selectedWeapon == 0 ? -1 : ammo[selectedWeapon], 66, 4012602);
            drawBox(score, 67, 5591634);
            drawBox(collectiblesLeft, 68, 4012602);
            byte boxX = spriteOffsetX[69];
            byte boxY = spriteOffsetY[69];
            byte boxW = spriteWidth[69];
            byte boxH = spriteHeight[69];
            statusBarGraphics.setClip(0, 0, 128, 128);
            statusBarGraphics.fillRect(boxX, boxY, boxW, boxH);
            int iconIndex = 70 + selectedWeapon;
            int iconX = boxX + (boxW - spriteWidth[iconIndex] >> 1);
            int iconY = boxY + (boxH - spriteHeight[iconIndex] >> 1);
            drawSprite(statusBarGraphics, iconIndex, iconX, iconY);
            hudDirty = false;
        }
        // The status image's top 15 rows cover the screen top, and with a bottom-left anchor at Y
        // 128 its last 9 rows cover the bottom.
        screenGraphics.setClip(0, 0, 128, 15);
        screenGraphics.drawImage(statusBarImage, 0, 0, 20);
        screenGraphics.setClip(0, 119, 128, 9);
        screenGraphics.drawImage(statusBarImage, 0, 128, 36);
        if (showBanner) {
            int bannerWidth = measureText(0, 54) + 10;
            int bannerX = 128 - bannerWidth >> 1;
            screenGraphics.setClip(0, 0, 128, 128);
            screenGraphics.setColor(4012602);
            screenGraphics.fillRect(bannerX, 17, bannerWidth, 8);
            drawText(screenGraphics, 0, 54, 64, 17, 1);
        }
    }

    /**
     * Draws text 44 bottom-left and text 17 bottom-right on the mutable status image once.
     */
    public static final void loadStatusBar() {//加载状态栏
        statusBarImage = loadMutableImage("/stbar.png");
        statusBarGraphics = statusBarImage.getGraphics();
        int baseY = statusBarImage.getHeight() - 1;
        drawText(statusBarGraphics, 0, 44, 3, baseY, 8);
        drawText(statusBarGraphics, 0, 17, 125, baseY, 10);
    }

    /**
     * Fills the box in color; a negative value leaves it empty, otherwise the number is centred
     * both ways.
     */
    private static final void drawBox(int value, int index, int color) {//画数值框
        byte x = spriteOffsetX[index];
        byte y = spriteOffsetY[index];
        byte w = spriteWidth[index];
        byte h = spriteHeight[index];
        statusBarGraphics.setColor(color);
        statusBarGraphics.setClip(0, 0, 128, 128);
        statusBarGraphics.fillRect(x, y, w, h);
        if (value < 0) {
            return;
        }
        drawNumber(statusBarGraphics, 0, value, x + (w >> 1), y + (h >> 1), 5);
    }

    public static final void handleGameKey(int keyCode, int action) {//处理游戏中按键与秘籍
        lookingDown = false;
        int previous;
        //数字键序列按 4 位一组记录，用于匹配秘籍
        if (keyCode >> 4 == 3) {
            cheatCode = (cheatCode << 4) + (keyCode & 15);
            for (int i = 0; i < 4; ++i) {
                if ((cheatCode & cheatMasks[i]) != cheatPatterns[i]) continue;
                switch (i) {
                    case 0: {
                        infiniteFuel = !infiniteFuel;
                        break;
                    }
                    case 1: {
                        for (int j = 0; j < 3; ++j) {
                            ammoReady[j] = true;
                            ammo[j] = ammoMax[j];
                        }
                        break;
                    }
                    case 2: {
                        fuel = 100;
                        break;
                    }
                    // Skips the current level unless it is the last one.
                    case 3: {
                        if (level >= 14) break;
                        nextLevel(true);
                        break;
                    }
                }
                cheatUsed = true;
                hudDirty = true;
            }
        } else {
            cheatCode = -1;
        }
        switch (action) {
            case 10:
            case 11:
            case 12:
            // Jump actions are stored for updateGame, and jumpHeld also lets a crouched player
            // stand.
            case 1: {
                pendingKey = action;
                jumpHeld = true;
                break;
            }
            case 22: {
                // Cycles to the next owned weapon with ammo, not during an attack; with none it
                // returns to the current one.
                if (attackTicks >= 0) break;
                previous = selectedWeapon;
                do {
                    selectedWeapon = (selectedWeapon + 1) % 3;
                } while (selectedWeapon != previous && (!ammoReady[selectedWeapon] || ammo[selectedWeapon] == 0));
                hudDirty = true;
                break;
            }
            // Down crouches when standing and looks down when crouched.
            case 6: {
                switch (playerMode) {
                    case 0: {
                        jumpHeld = true;
                        break;
                    }
                    case 1: {
                        lookingDown = true;
                    }
                }
                break;
            }
            default:
                switch (keyCode) {
                    case -7: {
                        pendingState = 113;
                        break;
                    }
                }
                break;
        }
    }

    /**
     * Clears to dark grey, draws a rounded panel from y line3 to 115 that is line4 wide, the
     * centred title at the top, and the two soft key labels at bottom left and bottom right.
     */
    public static final void drawFrame(int title, int line1, int line2, int line3, int line4) {//画框
        levelGraphics.setColor(986895);
        levelGraphics.setClip(0, 0, 128, 128);
        levelGraphics.fillRect(0, 0, 128, 128);
        levelGraphics.setColor(4473924);
        levelGraphics.fillRoundRect(3, line3 + 1, line4, 115 - line3 + 1, 6, 6);
        levelGraphics.setColor(11184810);
        levelGraphics.drawRoundRect(3, line3, line4, 115 - line3, 6, 6);
        drawText(levelGraphics, 0, title, 64, 2, 1);
        drawText(levelGraphics, 0, line1, 8, 126, 8);
        drawText(levelGraphics, 0, line2, 120, 126, 10);
    }

    public static final void showMenu(int[] items, int selected) {//显示菜单
        int length;
        // A menu array ends with five fixed fields: title, left soft key, right soft key, style
        // and header type. Everything before them is items. mainMenuIds has 7 items.
        menuCount = (length = items.length) - 5;
        menuStyle = items[length - 2];
        // Style 1 centres items at X 64; other styles left-align at X 12.
        menuItemX = menuStyle == 1 ? 64 : 12;
        menuDisabled = selected;
        menuItems = items;
        int menuType;
        int headerHeight;
        // Centres the items below the header: header height 13 with 7 items gives (13 + 115 - 70)
        // >> 1 = 29.
        menuTop = (headerHeight = menuHeights[menuType = items[length - 1]]) + 115 - 10 * menuCount >> 1;
        drawFrame(items[length - 5], items[length - 4], items[length - 3], headerHeight, 122);
        if (menuType == 2) {
            levelGraphics.setClip(0, 0, 128, 128);
            levelGraphics.drawImage(headImage, 64, 2, 17);
        }
        if (menuItems != null) {
            menuIndex = 0;
            int y = menuTop + 1;
            for (int i = 0; i < menuCount; i++) {
                if (i != menuDisabled) {
                    drawText(levelGraphics, 0, menuItems[i], menuItemX, y, menuStyle);
                }
                y += 10;
            }
        }
    }

    public static final void drawBackground() {//绘制缓冲区背景
        screenGraphics.drawImage(levelBuffer, 0, 0, 20);
    }

    /**
     * Up and down wrap around and skip the disabled item: with 7 items and 0 disabled, up from 1
     * lands on 6. Back always returns to the main menu, and only select returns true.
     */
    public static final boolean moveMenuCursor(int action) {//移动菜单游标
        switch (action) {
            case 22:
                pendingState = 113;
                break;
            case 1:
                do {
                    if (--menuIndex < 0) {
                        menuIndex = menuCount - 1;
                    }
                } while (menuIndex == menuDisabled);
                break;
            case 6:
                do {
                    if (++menuIndex >= menuCount) {
                        menuIndex = 0;
                    }
                } while (menuIndex == menuDisabled);
                break;
            case 8:
                return true;
        }
        return false;
    }

    /**
     * Drawn every frame over the static screen, repainting the selected item's text on the bar.
     */
    public static final void drawMenuHighlight() {//绘制选中的菜单项
        screenGraphics.setColor(14483456);
        int y = menuTop + 10 * menuIndex;
        screenGraphics.fillRect(8, y, 112, 10);
        drawText(screenGraphics, 0, menuItems[menuIndex], menuItemX, y + 1, menuStyle);
    }

    /**
     * Text value + x, right-aligned at 116 on the given row; difficulty names start at text 20 and
     * off/on at 24.
     */
    public static final void drawMenuValue(int row, int value, int x) {//绘制菜单值
        if (row < 0) {
            return;
        }
        drawText(screenGraphics, 0, value + x, 116, menuTop + 10 * row + 1, 2);
    }

    public static final void drawMenuFlag(int row, boolean flag) {//绘制菜单开关
        drawMenuValue(row, flag ? 1 : 0, 24);
    }

    public static final void layoutHelpText() {//帮助文本分行
        // For each help icon, the leftmost part offset is found so icons draw with their left edge
        // at the margin.
        for (int i = 0; i < frameTable[50]; ++i) {
            int minOffset = 0;
            for (int j = frameStart[lookupFrame(50, i)]; frameParts[j] >= 0; ++j) {
                minOffset = Math.min(minOffset, partOffsetX[j]);
            }
            iconOffsetX[i] = -minOffset;
        }
        // Wraps text 28 at 107 pixels: -5 is an icon that also breaks the line, -2 breaks, -1 is a
        // breakable space. On overflow the line restarts after the last space, carrying the width
        // of the word after it.
        int[] starts;
        (starts = new int[100])[0] = 0;
        int lineWidth = 0;
        int wordWidth = 0;
        int lastSpace = -1;
        short end = textOffsets[29];
        for (int pos = starts[0] = textOffsets[28]; pos < end; ++pos) {
            byte ch;
            switch (ch = textData[pos]) {
                case -5:
                    iconRows[iconCount++] = lineCount + 1;
                    //同时作为换行处理
                case -2:
                    starts[++lineCount] = pos + 1;
                    lastSpace = -1;
                    lineWidth = 0;
                    wordWidth = 0;
                    break;
                case -1:
                    lastSpace = pos;
                    wordWidth = lineWidth += charWidth(0, ch);
                    break;
                default:
                    if ((lineWidth += charWidth(0, ch)) > 107 && lastSpace >= 0) {
                        starts[++lineCount] = lastSpace + 1;
                        lastSpace = -1;
                        lineWidth -= wordWidth;
                    }
                    break;
            }
        }
        lineStarts = new short[lineCount + 1];
        for (int i = 0; i <= lineCount; ++i) {
            lineStarts[i] = (short) starts[i];
        }
    }

    /**
     * Row mod 11 selects a strip in an 11-line ring at y 20 + 8 per row; the strip is cleared
     * first, and the break character ending the line is not drawn.
     */
    public static final void drawHelpLine(int row) {//绘制帮助文本的一行
        int y = 20 + row % 11 * 8;
        levelGraphics.setColor(4473924);
        levelGraphics.setClip(0, 0, 128, 128);
        levelGraphics.fillRect(6, y, 111, 8);
        if (row < lineCount) {
            drawTextRange(levelGraphics, 0, textData, lineStarts[row], lineStarts[row + 1] - 1, 8, y, 0);
        }
    }

    /**
     * Waits 200 ms after a scroll to set the repeat rate. Scrolling up redraws the new top line
     * into the ring, scrolling down the new bottom line.
     */
    public static final void drawHelp() {//滚动显示帮助
        waitFrames(scrollPending ? 200 : 0);
        scrollPending = false;
        if ((keyMask & 2050) != 0 && menuIndex > 0) {
            drawHelpLine(--menuIndex);
            scrollPending = true;
        } else if ((keyMask & 64) != 0 && menuIndex < menuCount) {
            drawHelpLine(menuIndex + 11);
            ++menuIndex;
            scrollPending = true;
        }
        int shift = 88 - menuIndex % 11 * 8;
        int split = 20 + shift;
        screenGraphics.setClip(0, 0, 128, split);
        screenGraphics.drawImage(levelBuffer, 0, -88 + shift, 20);
        screenGraphics.setClip(0, split, 128, 128);
        screenGraphics.drawImage(levelBuffer, 0, shift, 20);
        for (int i = 0; i < iconCount; ++i) {
            drawSpriteParts(screenGraphics, directGraphics, lookupFrame(50, i), 8 + iconOffsetX[i], 20 + (iconRows[i] - menuIndex) * 8);
        }
        // The frame, soft keys and margins are redrawn over the overflow of the shifted blits,
        // then the scrollbar and arrows are added.
        screenGraphics.setClip(0, 0, 128, 20);
        screenGraphics.drawImage(levelBuffer, 0, 0, 20);
        screenGraphics.setClip(0, 108, 128, 128);
        screenGraphics.drawImage(levelBuffer, 0, 0, 20);
        screenGraphics.setClip(0, 0, 6, 128);
        screenGraphics.drawImage(levelBuffer, 0, 0, 20);
        screenGraphics.setClip(119, 0, 128, 128);
        screenGraphics.drawImage(levelBuffer, 0, 0, 20);
        screenGraphics.setClip(0, 0, 128, 128);
        screenGraphics.setColor(7829367);
        screenGraphics.fillRect(123, 20, 5, 88);
        screenGraphics.setColor(16777215);
        screenGraphics.fillRect(123, 20 + menuIndex * 72 / menuCount, 5, 16);
        if (menuIndex != 0) {
            drawSpriteParts(screenGraphics, directGraphics, 134, 128, 20);
        }
        if (menuIndex < menuCount) {
            drawSpriteParts(screenGraphics, directGraphics, 135, 128, 108);
        }
    }

    /**
     * Text 30's first two bytes give grid columns and rows, and text 31 holds the letters, the
     * last cell acting as delete. For 7 columns cellWidth is 16 and the first cell's centre is X
     * 16; nameLength keeps the previous name.
     */
    public static final void initNameEntry() {//初始化名字输入界面
        short entries;
        fontColumns = textData[entries = textOffsets[30]];
        fontRows = textData[entries + 1];
        letterTotal = getTextLength(31);
        cellWidth = 112 / fontColumns;
        cellHeight = 84 / (fontRows + 1);
        cellOriginX = 128 - (fontColumns - 1) * cellWidth >> 1;
        cellOriginY = 136 - (fontRows - 1) * cellHeight >> 1;
        drawFrame(29, 16, 42, 31, 122);
        levelGraphics.setClip(0, 0, 128, 128);
        levelGraphics.setColor(4473924);
        levelGraphics.fillRoundRect(3, 13, 123, 15, 6, 6);
        levelGraphics.setColor(11184810);
        levelGraphics.drawRoundRect(3, 13, 122, 14, 6, 6);
        short labels = textOffsets[31];
        for (int i = 0; i < letterTotal; ++i) {
            int row = i / fontColumns;
            int col = i % fontColumns;
            int cx = cellOriginX + col * cellWidth;
            int cy = cellOriginY + row * cellHeight + 1;
            drawTextRange(levelGraphics, 0, textData, labels + i, labels + i + 1, cx, cy, 1);
        }
        letterCursor = 0;
        lastNameKey = -1;
    }

    /**
     * Reads nine name lengths, then each 30-byte name and its int score; on any failure every row
     * gets default text 43 and score 0.
     */
    public static final void loadHallOfFame() {//从 rms 读取最高分数
        try {
            DataInputStream stream;
            (stream = openRecord("ss_hof")).read(hofNameLengths);
            for (int i = 0; i < hofSize; ++i) {
                stream.read(hofNameRows[i]);
                hofScores[i] = stream.readInt();
            }
        } catch (Exception ex) {
            for (int i = 0; i < hofSize; ++i) {
                hofNameLengths[i] = copyText(43, hofNameRows[i]);
                hofScores[i] = 0;
            }
        }
    }

    /**
     * The highlight shows once after an insertion; resetting highlightedRow makes later visits
     * unmarked.
     */
    public static final void drawHallOfFame() {//绘制排行榜
        drawFrame(3, 8, 17, 13, 122);
        if (highlightedRow >= 0) {
            levelGraphics.setColor(14483456);
            levelGraphics.setClip(0, 0, 128, 128);
            levelGraphics.fillRect(8, hofTop + highlightedRow * 10, 112, 10);
        }
        int y = hofTop + 1;
        for (int i = 0; i < hofSize; ++i) {
            drawTextRange(levelGraphics, 0, hofNameRows[i], 0, hofNameLengths[i], 12, y, 0);
            drawNumber(levelGraphics, 0, hofScores[i], 116, y, 2);
            y += 10;
        }
        highlightedRow = -1;
    }

    public static final void handleNameKey(int keyCode, int action) {//处理名字输入按键
        // Multi-tap: digit keys use letter text 32 + digit. The same key within one second
        // replaces the last letter with the next in its set, wrapping; otherwise the first letter
        // is appended, and undone past 30 letters or 64 pixels.
        if (keyCode >= 48 && keyCode <= 57) {
            int digit = keyCode - 48;
            int letterCount = getTextLength(32 + digit);
            long now = System.currentTimeMillis();
            //一秒内重复按同一数字键时循环切换字母
            if (digit == lastNameKey && nameLength > 0 && now < nameKeyDeadline && letterCount > 1) {
                nameCursor = (nameCursor + 1) % letterCount;
                nameBuffer[nameLength - 1] = textData[textOffsets[32 + digit] + nameCursor];
            } else {
                lastNameKey = digit;
                nameCursor = 0;
                nameBuffer[nameLength++] = textData[textOffsets[32 + digit] + nameCursor];
                if (nameLength > 30 || measureBytes(0, nameBuffer, 0, nameLength) > 64) {
                    --nameLength;
                    lastNameKey = -1;
                }
            }
            nameKeyDeadline = now + 1000L;
            return;
        }
        lastNameKey = -1;
        // Key '#' deletes the last letter.
        if (keyCode == 35) {
            if (nameLength > 0) {
                --nameLength;
            }
            return;
        }
        // Directions move the grid cursor, clamped to the letters; select appends the letter, or
        // deletes on the last cell, and is undone past 64 pixels. Back saves the entry through
        // command 1004.
        switch (action) {
            case 1: {
                letterCursor = Math.max(letterCursor - fontColumns, 0);
                return;
            }
            case 2: {
                letterCursor = Math.max(letterCursor - 1, 0);
                return;
            }
            case 6: {
                letterCursor = Math.min(letterCursor + fontColumns, letterTotal - 1);
                return;
            }
            case 5: {
                letterCursor = Math.min(letterCursor + 1, letterTotal - 1);
                return;
            }
            case 8: {
                if (letterCursor == letterTotal - 1) {
                    if (nameLength > 0) {
                        --nameLength;
                    }
                    return;
                }
                nameBuffer[nameLength++] = textData[textOffsets[31] + letterCursor];
                if (measureBytes(0, nameBuffer, 0, nameLength) <= 64) break;
                --nameLength;
                return;
            }
            case 22: {
                pendingState = 1004;
                break;
            }
        }
    }

    /**
     * Marks the cursor's cell, redraws its letter on the mark, and draws the name centred at the
     * top.
     */
    public static final void drawNameEntry() {//绘制名字输入界面
        drawBackground();
        int col = letterCursor % fontColumns;
        int row = letterCursor / fontColumns;
        int cx = cellOriginX + col * cellWidth;
        int cy = cellOriginY + row * cellHeight;
        screenGraphics.setColor(14483456);
        screenGraphics.fillRect(cx - (cellWidth >> 1), cy, cellWidth, 10);
        int labelIndex = textOffsets[31] + letterCursor;
        drawTextRange(screenGraphics, 0, textData, labelIndex, labelIndex + 1, cx, cy + 1, 1);
        drawTextRange(screenGraphics, 0, nameBuffer, 0, nameLength, 64, 16, 1);
    }

    /**
     * /ota holds the sound count, then each sound's length and bytes, created as type 1, the tone
     * format.
     */
    public static final void loadSounds() {//加载声音
        try {
            DataInputStream stream;
            int soundCount = (stream = openResource("/ota")).read();
            for (int i = 0; i < soundCount; ++i) {
                sounds[i] = new Sound(readBytes(stream, stream.readShort()), 1);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Slot 11 plays the same sound as slot 2.
     */
    public static final void aliasSounds() {
        sounds[11] = sounds[2];
    }

    public static final void toggleMusic() {//切换声音
        musicEnabled = !musicEnabled;
        stopSound();
    }

    /**
     * A new sound starts only when 200 ms have passed since the last one started, and only with
     * music on. Vibration follows the option on its own and is not throttled.
     */
    public static final void playSound(int soundIndex) {//播放声音
        long nowPlus = System.currentTimeMillis() + 200L;
        if (musicEnabled) {
            if (nowPlus > nextSoundMillis) {
                try {
                    sounds[soundIndex].play(1);
                } catch (Exception ex) {
                }
                currentSound = soundIndex;
                nextSoundMillis = nowPlus;
            }
        }
        if (vibrationEnabled) {
            try {
                short millis;
                if ((millis = vibrationMillis[soundIndex]) != 0) {
                    DeviceControl.startVibra(100, millis);
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Resets currentSound to -1, so a second call indexes -1, throws and is ignored.
     */
    public static final void stopSound() {//停止声音
        try {
            sounds[currentSound].stop();
            currentSound = -1;
        } catch (Exception ex) {
        }
    }
}
