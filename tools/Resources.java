import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;

/**
 * Writes every resource file that GameScreen reads into src/main/resources, in the formats its
 * readers take (laid out in ../shared/RESOURCES.md). Run it from the repository root:
 * java tools/Resources.java
 * The art is a blank placeholder: each picture is one plain colour of its own.
 */
public class Resources {

    static final String DIR = "src/main/resources/";
    /** Glyph i of font 0 is GLYPHS.charAt(i); the digits come first, as drawNumber needs. */
    static final String GLYPHS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ.,!?-:'<()/+";

    public static void main(String[] args) throws IOException {
        new File(DIR).mkdirs();
        picture("logo", 128, 128, 0x1c3f6e);
        picture("menu", 128, 128, 0x3b1c6e);
        picture("head", 100, 26, 0x8a6a1c);
        picture("secret", 8, 8, 0xfff080);
        picture("stbar", 128, 24, 0x141414);
        picture("f0", 120, 24, 0xffffff);
        picture("m0", 32, 32, 0x3c8cff); // the player
        picture("m1", 32, 32, 0xe03c3c); // enemies
        picture("m2", 16, 32, 0xe8c820); // objects to pick up, mines, exits
        picture("m3", 64, 24, 0xff8c00); // shots and explosions
        picture("m4", 16, 16, 0x3cc83c); // icons
        picture("t0", 64, 48, 0x2c5a2c);
        picture("t1", 64, 48, 0x5a3c1c);
        picture("t2", 64, 48, 0x2c2c5a);
        font();
        texts();
        sprites();
        animations();
        sounds();
        worlds();
        levels();
    }

    static void picture(String name, int width, int height, int rgb) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ImageIO.write(image, "png", new File(DIR + name + ".png"));
    }

    static void write(String name, ByteArrayOutputStream bytes) throws IOException {
        try (FileOutputStream out = new FileOutputStream(DIR + name)) {
            bytes.writeTo(out);
        }
    }

    static void bytes(DataOutputStream out, int[] values, int from, int step) throws IOException {
        for (int i = from; i < values.length; i += step) {
            out.writeByte(values[i]);
        }
    }

    static void shorts(DataOutputStream out, List<Integer> values) throws IOException {
        out.writeShort(values.size());
        for (int value : values) {
            out.writeShort(value);
        }
    }

    /** f0.def: 5x7 glyphs, 2 px wide for punctuation, spaces 3 px, no spacing taken off. */
    static void font() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The count is one byte, so more than 255 glyphs would wrap.
        int count = GLYPHS.length();
        out.writeByte(count);
        for (int i = 0; i < count; i++) {
            // Glyphs lie 20 to a row in 6 by 8 px cells: glyph 47 is at X 42, Y 16, which is why
            // f0 is 120 by 24.
            out.writeByte(i % 20 * 6);
        }
        for (int i = 0; i < count; i++) {
            out.writeByte(i / 20 * 8);
        }
        for (int i = 0; i < count; i++) {
            out.writeByte(i < 36 || GLYPHS.charAt(i) == '<' ? 5 : 2);
        }
        out.writeByte(7);
        out.writeByte(3);
        out.writeByte(0);
        write("f0.def", bytes);
    }

    /** Text bytes: glyph numbers, -1 a space, -2 a line break, -5 ('|') a break whose next line has an icon. */
    static byte[] encode(String text) {
        byte[] codes = new byte[text.length()];
        for (int i = 0; i < codes.length; i++) {
            char c = text.charAt(i);
            codes[i] = (byte) (c == ' ' ? -1 : c == '\n' ? -2 : c == '|' ? -5 : GLYPHS.indexOf(c));
            // indexOf gives -1 for a character outside GLYPHS, the same code as a space, so
            // anything else coded -1, such as a lower case letter, is rejected.
            if (codes[i] == -1 && c != ' ') {
                throw new IllegalArgumentException(text);
            }
        }
        return codes;
    }

    static void texts() throws IOException {
        // A text's number is its place in this list, so inserting one moves every later number.
        // Text 31's 32 letters fill the 8 by 4 grid of text 30, and the seven '|' breaks of text
        // 28 match the seven help icons of animation group 50.
        String[] texts = {
            "LOADING", "CONTINUE", "NEW GAME", "HALL OF FAME", "OPTIONS", "HELP", "ABOUT", "EXIT", "",
            "VERSION 1.0", "", "WRITTEN BY", "THE DEVELOPERS", "", "THANK YOU", "FOR PLAYING!",
            "SELECT", "BACK", "", "DIFFICULTY", "EASY", "NORMAL", "HARD", "MUSIC", "OFF", "ON",
            "VIBRATION", "PAUSED",
            "4 AND 6 OR LEFT AND RIGHT WALK. 2 OR UP JUMPS, 1 AND 3 JUMP LEFT AND RIGHT. LET GO "
                + "EARLY FOR A LOW JUMP.\n8 OR DOWN CROUCHES, UP OR FIRE STANDS.\n5, 0 OR FIRE "
                + "SHOOTS.\n7 OR THE LEFT SOFT KEY CHANGES THE WEAPON, THE RIGHT ONE GOES TO THE "
                + "MENU.\nYOUR FUEL IS YOUR LIFE: SHOTS, MINES, SPIKES AND GAS TAKE IT. TAKE EVERY "
                + "ITEM, THEN LEAVE BY THE EXIT.|    AMMO|    FUEL|    WEAPON 1|    WEAPON 2|"
                + "    ITEM|    MINE|    EXIT\n",
            "ENTER NAME", null, "ABCDEFGHIJKLMNOPQRSTUVWXYZ.-!? <",
            " 0", ".-!?1", "ABC2", "DEF3", "GHI4", "JKL5", "MNO6", "PQRS7", "TUV8", "WXYZ9",
            "OK", "PLAYER", "WEAPON", "RESUME", "", "SELECT WORLD", "WORLD 1", "WORLD 2", "WORLD 3",
            "WORLD COMPLETE", "CONTINUE", "GAME COMPLETE", "TAKE EVERY ITEM", "STAGE 0", ""
        };
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>();
        for (String text : texts) {
            offsets.add(data.size());
            // Text 30 is the name-entry letter grid's size: 8 columns, 4 rows.
            data.write(text == null ? new byte[] {8, 4} : encode(text));
        }
        // A closing offset, so text i runs from offset i to offset i + 1: 57 texts give 58
        // offsets, and an empty text has length 0.
        offsets.add(data.size());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Offsets are 16-bit, so all the text together must fit in 65535 bytes.
        shorts(out, offsets);
        out.writeShort(data.size());
        data.writeTo(out);
        write("t0", bytes);
    }

    /** The pieces: sheet /m<i>.png, X, Y, width, height. */
    static final int[][] PIECES = {
        {0, 0, 0, 12, 30}, {0, 0, 0, 12, 15}, {0, 0, 0, 12, 28}, {0, 0, 0, 30, 6}, {0, 0, 0, 12, 26},
        {3, 0, 0, 25, 3}, {3, 0, 0, 33, 3}, {3, 0, 0, 51, 3}, {3, 0, 0, 59, 3}, {3, 0, 0, 4, 2},
        {3, 0, 0, 6, 3}, {3, 0, 0, 4, 4}, {3, 0, 0, 3, 3}, {3, 0, 0, 20, 20}, {3, 0, 0, 12, 12},
        {3, 0, 0, 6, 2}, {3, 0, 0, 8, 2}, {3, 0, 0, 8, 3}, {0, 0, 0, 6, 3}, {0, 0, 0, 8, 4},
        {0, 0, 0, 10, 4}, {1, 0, 0, 14, 28}, {1, 0, 0, 14, 6}, {1, 0, 0, 24, 6}, {1, 0, 0, 8, 3},
        {1, 0, 0, 18, 30}, {1, 0, 0, 28, 20}, {1, 0, 0, 14, 20}, {1, 0, 0, 12, 24}, {2, 0, 0, 8, 6},
        {2, 0, 0, 8, 10}, {2, 0, 0, 12, 5}, {2, 0, 0, 10, 3}, {2, 0, 0, 16, 32}, {2, 0, 0, 16, 16},
        {2, 0, 0, 16, 12}, {2, 0, 0, 6, 6}, {2, 0, 0, 8, 12}, {2, 0, 0, 8, 8}, {2, 0, 0, 8, 4},
        {2, 0, 0, 8, 16}, {2, 0, 0, 4, 4}, {2, 0, 0, 6, 6}, {2, 0, 0, 14, 6}, {4, 0, 0, 8, 6},
        {4, 0, 0, 5, 4},
        // 46 to 64 are unused.
        {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {},
        // 65 to 69: the status bar's boxes for fuel, ammo, score, items left and the weapon.
        {4, 2, 2, 22, 11}, {4, 42, 2, 22, 11}, {4, 66, 2, 36, 11}, {4, 104, 2, 22, 11}, {4, 26, 2, 14, 11},
        // 70 to 72: the weapon icons.
        {4, 0, 0, 4, 4}, {4, 0, 0, 8, 3}, {4, 0, 0, 10, 4},
    };

    /** The frames: frame number, then piece, X offset, Y offset for each part. Feet at 0, 0. */
    static final int[][] FRAMES = {
        // The player, by weapon: standing and walking, falling (9-11), rising (13-15), crouched.
        {1, 0, -6, -30}, {2, 2, -6, -28}, {3, 0, -6, -30, 18, 6, -20}, {4, 2, -6, -28, 18, 6, -19},
        {5, 0, -6, -30, 19, 6, -22}, {6, 0, -6, -30, 20, 6, -22}, {7, 2, -6, -28, 19, 6, -21},
        {8, 2, -6, -28, 20, 6, -21}, {9, 4, -6, -28}, {10, 4, -6, -28, 18, 6, -20},
        {11, 4, -6, -28, 19, 6, -22}, {13, 4, -6, -30}, {14, 4, -6, -30, 18, 6, -22},
        {15, 4, -6, -30, 19, 6, -24}, {16, 1, -6, -15}, {17, 1, -6, -14}, {18, 1, -6, -15, 18, 6, -11},
        {19, 1, -6, -14, 18, 6, -10}, {20, 1, -6, -15, 19, 6, -12}, {21, 1, -6, -14, 19, 6, -11},
        // Attacks, running out of fuel, and weapon 2's reach (30-33).
        {22, 0, -6, -30, 18, 6, -19}, {23, 0, -6, -30, 18, 8, -19}, {24, 0, -6, -30, 18, 8, -20},
        {25, 0, -6, -30, 18, 6, -20}, {26, 0, -6, -30, 18, 6, -23}, {27, 0, -6, -30, 18, 8, -23},
        {28, 1, -6, -15}, {29, 3, -15, -6}, {30, 0, -6, -30, 5, 12, -17}, {31, 0, -6, -30, 6, 12, -17},
        {32, 0, -6, -30, 7, 12, -17}, {33, 0, -6, -30, 8, 12, -17},
        // Enemies: hidden, walking, shooting, striking, dead, resting; fast; the turret; the big one.
        {34, 22, -7, -12}, {35, 21, -7, -28}, {36, 21, -7, -27}, {37, 21, -7, -28, 24, 7, -20},
        {38, 21, -7, -28, 24, 7, -14}, {39, 21, -7, -28, 24, 9, -14}, {40, 23, -12, -6}, {41, 27, -7, -20},
        {42, 27, -7, -20}, {43, 28, -6, -24}, {44, 28, -6, -23}, {45, 28, -6, -24, 24, 6, -16},
        {46, 26, -14, -20}, {47, 26, -14, -20, 24, 14, -14}, {48, 25, -9, -30}, {49, 25, -9, -29},
        {50, 25, -9, -30, 24, 9, -16},
        // Objects: ammo, fuel, weapons 1 and 2, mine, exit, hiding places, item, wave marker, props.
        {51, 29, -4, -6}, {52, 30, -4, -10}, {53, 31, -6, -5}, {54, 43, -7, -6}, {55, 32, -5, -3},
        {56, 33, -8, -32}, {57, 34, -8, -16}, {58, 35, -8, -12}, {59, 36, -3, -6}, {60, 37, -4, -12},
        {61, 41, -2, -4}, {62, 42, -3, -6}, {63, 34, -8, -16},
        // Shots, the flashing ones (69, 70), explosions and sparks.
        {66, 9, -2, -1}, {67, 10, -3, -1}, {68, 17, -4, -1}, {69, 15, -3, -1}, {70, 16, -4, -1},
        {71, 9, -2, -1}, {72, 11, -2, -2}, {73, 14, -6, -6}, {74, 13, -10, -10}, {75, 13, -10, -12},
        {77, 12, -1, -1}, {78, 11, -2, -2},
        // The wave marker's states.
        {86, 38, -4, -8}, {87, 39, -4, -4}, {88, 40, -4, -16},
        // Wobbling shots.
        {118, 11, -2, -4}, {119, 11, -2, -3}, {120, 11, -2, -2}, {121, 11, -2, -1}, {122, 11, -2, 0},
        {123, 11, -2, -1}, {124, 11, -2, -2}, {125, 11, -2, -3},
        // Help icons, drawn from the top of their line, and the help screen's arrows.
        {126, 29, 0, 1}, {127, 44, 0, 1}, {128, 31, 0, 1}, {129, 43, 0, 1}, {130, 36, 0, 1},
        {131, 32, 0, 3}, {132, 44, 0, 1}, {134, 45, -5, 0}, {135, 45, -5, -4},
    };

    static void sprites() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Pieces go out field by field: every sheet, then every X, Y, width and height, one byte
        // each, so none may pass 255.
        out.writeShort(PIECES.length);
        for (int field = 0; field < 5; field++) {
            for (int[] piece : PIECES) {
                // An unused piece is the icon sheet's first pixel.
                out.writeByte(piece.length == 0 ? (field == 0 ? 4 : field < 3 ? 0 : 1) : piece[field]);
            }
        }
        for (int i = 0; i < PIECES.length; i++) {
            out.writeShort(0);
        }
        // Entry 0 ends the empty frame, which every frame without parts points at.
        List<int[]> parts = new ArrayList<>();
        parts.add(new int[] {-1, 0, 0});
        List<Integer> starts = new ArrayList<>();
        // There are 136 starts, for frames 0 to 135, so a frame number above 135 in FRAMES makes
        // set throw. Frames not listed, such as 12 and 64, keep start 0 and draw nothing.
        for (int i = 0; i <= 135; i++) {
            starts.add(0);
        }
        for (int[] frame : FRAMES) {
            // A frame listed twice keeps the start of its last listing.
            starts.set(frame[0], parts.size());
            for (int i = 1; i < frame.length; i += 3) {
                // Frame 3 becomes piece 0 at (-6, -30), then piece 18 at (6, -20), then the -1
                // that ends it.
                parts.add(new int[] {frame[i], frame[i + 1], frame[i + 2]});
            }
            parts.add(new int[] {-1, 0, 0});
        }
        shorts(out, starts);
        out.writeShort(parts.size());
        // Parts go out field by field as well: pieces as shorts, so the -1 end fits, then X and Y
        // offsets as signed bytes, -128 to 127.
        for (int field = 0; field < 3; field++) {
            for (int[] part : parts) {
                if (field == 0) {
                    out.writeShort(part[0]);
                } else {
                    out.writeByte(part[field]);
                }
            }
        }
        write("ch", bytes);
    }

    static final int[] WALK = {35, 35, 36, 36}, SHOOT = {35, 37, 37, 37}, STRIKE = {38, 39, 39};
    static final int[] DIE = {40, 40, 41, 41}, REST = {42, 42, 42, 42};

    static void animations() throws IOException {
        int[] objectFrames = new int[50];
        // Object type to frame, so type 12, the exit, shows frame 56. A type left out gets frame
        // 0, which has no parts, and a type above 49 does not fit objectFrames.
        int[][] byType = {{1, 51}, {3, 52}, {4, 54}, {5, 53}, {11, 55}, {12, 56}, {13, 57}, {14, 58},
            {15, 62}, {17, 61}, {19, 59}, {20, 63}, {21, 58}, {22, 55}, {23, 55}, {24, 60}};
        for (int[] pair : byType) {
            objectFrames[pair[0]] = pair[1];
        }
        // A group's number is its place in this list, as the comments below count it, so adding
        // one shifts the rest.
        int[][] groups = {
            objectFrames, {34},
            // 2-7 the player standing and walking, then crouched, by weapon; 8 out of fuel; 9-11 attacks.
            {1, 1, 2, 2}, {3, 3, 4, 4}, {5, 5, 7, 7}, {16, 16, 17, 17}, {18, 18, 19, 19}, {20, 20, 21, 21},
            {29, 29, 29, 28, 28, 28, 1, 1}, {22, 23, 22}, {25, 24, 24, 24}, {26, 27, 26},
            // 12-42 enemies by state: walk, shoot, strike, die, rest.
            WALK, SHOOT, STRIKE, DIE, REST, WALK, SHOOT, STRIKE, DIE, REST,
            {48, 48, 49, 49}, {48}, {48, 50, 50}, DIE, WALK, SHOOT, STRIKE, DIE, REST, WALK, SHOOT, STRIKE, DIE,
            {43, 44}, {43, 45, 45, 45}, {45, 45}, DIE, {46}, {46, 47, 47, 47}, {47}, {46, 46, 46, 46},
            // 43-46 looping object frames; 48 explosion; 49 hit spark; 50 help icons.
            {61, 62}, {62, 61}, {57}, {63}, {0}, {73, 74, 75, 74, 73}, {77, 78, 77},
            {126, 127, 128, 129, 130, 131, 132},
            // 51-54 by projectile kind 0-8: damage, frame, speed, vanishing 110 px out.
            {0, 2, 6, 8, -20, -20, 10, 6, -25}, {0, 66, 69, 71, 118, 125, 69, 72, 68},
            {0, 8, 6, 5, 3, -3, 5, 4, 4}, {0, 1, 1, 1, 0, 0, 1, 1, 0},
            // 55-64 by enemy group 0-8: shot entry, rest, shot X and height, health, attack, strike
            // damage, points, shot kind, shot sound.
            {2, 2, 2, 2, 2, 2, 2, 2, 2}, {20, 20, 25, 20, 15, 30, 20, 30, 15}, {10, 10, 10, 10, 0, 8, 10, 16, 8},
            {20, 20, 20, 12, 0, 26, 20, 14, 16}, {6, 6, 8, 10, 12, 8, 10, 30, 8}, {1, 1, 1, 3, 2, 1, 1, 1, 1},
            {0, 0, 0, 10, 15, 0, 0, 0, 0}, {10, 10, 15, 20, 20, 25, 25, 50, 30}, {3, 3, 3, 3, 3, 4, 6, 8, 7},
            {11, 11, 11, 11, 11, 1, 11, 3, 11},
            // 65 the wave's enemy groups, by difficulty and world.
            {2, 4, 3, 6, 6, 8, 2, 4, 3, 6, 6, 8, 3, 4, 6, 8, 8, 6},
        };
        List<Integer> starts = new ArrayList<>(), lengths = new ArrayList<>(), flat = new ArrayList<>();
        for (int[] group : groups) {
            starts.add(flat.size());
            lengths.add(group.length);
            for (int value : group) {
                flat.add(value);
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(groups.length);
        out.writeShort(flat.size());
        // Group count, value count, then every start, every length and every value, all 16-bit:
        // group 1, {34}, starts at 50, after group 0's 50 values.
        for (List<Integer> table : List.of(starts, lengths, flat)) {
            for (int value : table) {
                out.writeShort(value);
            }
        }
        write("ani", bytes);
    }

    /** Eleven short tone sequences for the stand-in player, which does not sound them. */
    static void sounds() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(11);
        for (int i = 0; i < 11; i++) {
            out.writeShort(2);
            out.writeByte(i);
            out.writeByte(8);
        }
        write("ota", bytes);
    }

    /** Each world's tile sheet holds the twelve tile kinds, tile i of kind i. */
    static void worlds() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (int world = 0; world < 3; world++) {
            out.writeByte(12);
            for (int field = 0; field < 3; field++) {
                for (int i = 0; i < 12; i++) {
                    // Tile i is at X i % 4 * 16, Y i / 4 * 16 on a sheet four tiles by three,
                    // which is why t0 to t2 are 64 by 48: tile 11 is at 48, 32.
                    out.writeByte(field == 0 ? i % 4 * 16 : field == 1 ? i / 4 * 16 : i);
                }
            }
        }
        write("w", bytes);
    }

    /** Tile kind by map character. */
    static final String TILES = ".gx-=#/\\acdb";

    /** Map columns by character, rows 0 to 8 from the top; the floor's top is at Y 112. */
    static String column(char c) {
        switch (c) {
            case '|': return "#########"; // the map's ends
            case 'T': return "..####.##"; // a low passage, crossed crouching
            case 'C': return "...#...##"; // a low ceiling that cuts jumps short
            case '=': return ".....=.##"; // a platform 32 px up
            case '-': return ".....-.##"; // a platform whose surface is 6 px down its tile
            case '+': return "...=...##"; // a platform 64 px up
            case 'g': return ".....gg##"; // gas that drains fuel
            case 'x': return ".......x#"; // a pit of spikes
            case '^': return "......###"; // raised floor
            case 'W': return "....#####"; // a wall 48 px high
            case '/': case '\\': case 'a': case 'c': case 'd': case 'b':
                return "......" + c + "##"; // slopes: / and \ a whole tile, a c and d b half ones
            default: return ".......##";
        }
    }

    /**
     * One level's map, start column, enemies and things, which write() puts out in the level
     * format.
     */
    static final class Level {
        final int world;
        final String map;
        final int start;
        final List<int[]> enemies = new ArrayList<>(), things = new ArrayList<>();

        Level(int world, String map, int start) {
            this.world = world;
            this.map = map;
            this.start = start;
        }

        /** The top of the ground in a map column, below any platform or ceiling. */
        int floor(int col) {
            String rows = column(map.charAt(col));
            // Climbs through the solid rows from the bottom: '^' (......###) gives row 6, Y 96. A
            // spike column gives Y 128, as only row 8 is '#', and a slope column gives 112, under
            // the slope.
            int row = 8;
            while (row > 0 && rows.charAt(row - 1) == '#') {
                row--;
            }
            return row * 16;
        }

        /** An object in the middle of a column: type, X, Y, difficulty bits. */
        Level thing(int type, int col, int y, int bits) {
            // X is the column's middle, so column 24 gives 392. A negative Y puts the object on
            // that column's floor.
            things.add(new int[] {type, col * 16 + 8, y < 0 ? floor(col) : y, bits});
            return this;
        }

        /**
         * Placed on the floor, with bits 7.
         */
        Level thing(int type, int col) {
            return thing(type, col, -1, 7);
        }

        /** An enemy that chases between columns lo and hi and patrols inside them. */
        Level enemy(int type, int col, int lo, int hi, int link, int bits) {
            // The range runs from lo's left edge to hi's right edge, and the patrol from one tile
            // inside lo to hi's left edge: lo 40 and hi 50 give 640, 815, 656 and 800.
            enemies.add(new int[] {type, col * 16 + 8, floor(col), bits, lo * 16, hi * 16 + 15, lo * 16 + 16,
                hi * 16, link});
            return this;
        }

        Level enemy(int type, int col, int lo, int hi) {
            return enemy(type, col, lo, hi, 0, 7);
        }

        /** A type 50 enemy that waits at a hiding place of the given type; links below 0 name things. */
        Level hider(int place, int col, int lo, int hi) {
            // This runs before thing adds the place, so -1 - things.size() names the place's own
            // index: -1 for thing 0, -2 for thing 1.
            enemy(50, col, lo, hi, -1 - things.size(), 7);
            return thing(place, col);
        }

        void write(int number) throws IOException {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            int width = map.length();
            out.writeByte(world);
            out.writeShort(width);
            // Nine rows, as every column string has.
            out.writeShort(9);
            for (int row = 0; row < 9; row++) {
                for (int col = 0; col < width; col++) {
                    // Tiles go out row by row, one byte each. A character missing from TILES would
                    // give -1, written as 255.
                    out.writeByte(TILES.indexOf(column(map.charAt(col)).charAt(row)));
                }
            }
            // The player starts in the middle of the start column, on its floor.
            out.writeShort(start * 16 + 8);
            out.writeShort(floor(start));
            // Enemies come first, then things, and the link mapping below relies on this order.
            List<int[]> all = new ArrayList<>(enemies);
            all.addAll(things);
            int count = all.size();
            // The count is one byte, and each object's index below is one byte too, so a level
            // holds at most 255 objects.
            out.writeByte(count);
            for (int field = 0; field < 4; field++) {
                for (int[] object : all) {
                    if (field == 2) {
                        out.writeShort(object[2]);
                    } else {
                        // X goes out in 8 px units, so it must stay under 2048, which is 128
                        // columns: column 44's 712 becomes 89.
                        out.writeByte(field == 1 ? object[1] / 8 : object[field]);
                    }
                }
            }
            out.writeByte(enemies.size());
            for (int field = 4; field < 8; field++) {
                for (int[] enemy : enemies) {
                    // The ranges are in 8 px units too: 640, 815, 656 and 800 become 80, 101, 82
                    // and 100, so hi's right edge loses its last 7 px.
                    out.writeByte(enemy[field] / 8);
                }
            }
            for (int[] enemy : enemies) {
                // Thing t is object enemies.size() + t, so with 3 enemies a link of -1, meaning
                // thing 0, becomes 3. Other links go out as they are.
                out.writeShort(enemy[8] < 0 ? enemies.size() - 1 - enemy[8] : enemy[8]);
            }
            // One grid cell, whose list holds every object.
            out.writeShort(1);
            out.writeShort(1);
            out.writeShort(0);
            out.writeShort(count);
            out.writeShort(count);
            for (int i = 0; i < count; i++) {
                out.writeByte(i);
            }
            Resources.write(Integer.toString(number), bytes);
        }
    }

    static void levels() throws IOException {
        for (int world = 0; world < 3; world++) {
            // There are five levels a world, each file named by its number, so world 2's turret
            // level is 14.
            int level = world * 5;
            basics(world).write(level);
            slopes(world).write(level + 1);
            wave(world).write(level + 2);
            platforms(world).write(level + 3);
            turret(world).write(level + 4);
        }
    }

    /** Walking, crouching, a platform, weapons, ammo, fuel, items, a mine, enemies and the exit. */
    static Level basics(int world) {
        Level level = new Level(world, "|___________TTTTT_____====__gggg________________________|", 2);
        level.enemy(world == 0 ? 52 : 56, 44, 40, 50, world == 0 ? 776 : 0, 7);
        level.hider(20, 51, 46, 54);
        if (world > 0) {
            level.enemy(world == 1 ? 54 : 58, 20, 17, 21, 0, 6);
        }
        return level.thing(5, 6).thing(1, 8).thing(19, 19).thing(19, 24, 80, 7).thing(3, 34).thing(11, 37)
            .thing(19, 53).thing(12, 54);
    }

    /** Slopes, raised floors, spikes, a wall, a low ceiling and a hidden enemy behind the player. */
    static Level slopes(int world) {
        Level level = new Level(world, "|____/^^^\\___xx___ac^^^^db___W____CCC___________________|", 2);
        level.enemy(54, 50, 46, 53);
        level.hider(13, 22, 20, 23);
        level.enemy(world == 2 ? 58 : 53, 38, 37, 41, world == 2 ? 0 : 616, 6);
        return level.thing(19, 7).thing(19, 21).thing(3, 16).thing(22, 31).thing(1, 40).thing(19, 52)
            .thing(12, 54);
    }

    /** A wave: the first three enemies must die and every item be taken; there is no exit. */
    static Level wave(int world) {
        Level level = new Level(world, "|_____________=====___________________|", 3);
        level.enemy(52, 24, 18, 34, 528, 7);
        level.enemy(53, 30, 20, 35, 0, 7);
        level.enemy(world == 0 ? 56 : 58, 34, 22, 36, 0, 7);
        level.enemy(25, 36, 30, 36);
        return level.thing(24, 8).thing(19, 16, 80, 7).thing(19, 28).thing(1, 6).thing(3, 10);
    }

    /** Platforms of both kinds, a high one, weapon 2, a thrower, a mine and props. */
    static Level platforms(int world) {
        Level level = new Level(world, "|_____---___===+++___T_______xxx_____________________|", 2);
        level.enemy(55, 38, 33, 46, 712, 7);
        level.enemy(world == 0 ? 52 : 56, 44, 40, 48, 0, 6);
        return level.thing(4, 7).thing(19, 7, 86, 7).thing(19, 16, 48, 7).thing(15, 12).thing(17, 25)
            .thing(23, 26).thing(1, 33).thing(19, 36).thing(19, 49).thing(12, 50);
    }

    /** A turret whose partner comes out when it dies, a fast enemy and another hiding one. */
    static Level turret(int world) {
        Level level = new Level(world, "|__________========_______________W_________________|", 2);
        level.enemy(57, 28, 18, 34, 1, 7);
        level.enemy(0, 28, 20, 32);
        level.enemy(58, 40, 36, 47);
        level.hider(13, 45, 41, 48);
        return level.thing(19, 14, 80, 7).thing(3, 20).thing(5, 8).thing(19, 38).thing(19, 47).thing(12, 49);
    }
}
