/*
 * Writes small binary map files into a temporary directory and loads MapData through a
 * MicroEmulator MIDlet class loader whose path holds both the compiled classes and that directory.
 * MapData's fields are then checked by reflection. setUp writes and loads the header before every
 * test, and the trigger and event tests expect that header's origin subtracted from their
 * positions. The events test also fills GameCanvas's static definition table through the same
 * loader, so each event row has a definition to be counted against.
 */
import static org.junit.Assert.*;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Before;
import org.junit.Test;
import org.microemu.Injected;
import org.microemu.app.classloader.MIDletClassLoader;
import org.microemu.app.classloader.MIDletClassLoaderConfig;
import org.microemu.app.util.MIDletResourceLoader;
import org.microemu.app.util.MIDletThread;

/**
 * MapData's loaders on small maps written by the test. MapData finds its files the phone's way,
 * so it is loaded through MicroEmulator's MIDlet class loader, with the maps on its path, and its
 * fields are read by name.
 */
public class MapDataTest {

    /**
     * Made fresh by setUp for each test; a name such as "/head" passed to a loader resolves to a
     * file in this directory.
     */
    private Path directory;
    private MIDletClassLoader loader;
    /**
     * MapData as loaded by the MIDlet loader, so it is reached only by reflection and never by a
     * cast.
     */
    private Class<?> mapClass;
    private Object map;

    /**
     * Lets each test write a file in a lambda that may throw IOException, which a plain Consumer
     * could not.
     */
    private interface Writer {
        void write(DataOutputStream out) throws IOException;
    }

    private void file(String name, Writer writer) throws IOException {
        // try-with-resources closes the stream, so every byte is on disk before a loader opens the
        // file.
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(directory.resolve(name).toFile()))) {
            writer.write(out);
        }
    }

    /**
     * Writes an int count, then each row as byte, short, short, byte; rows come flat in fours, so
     * 0, 100, 50, 0, 1, 132, 50, 1 is two rows.
     */
    private static void blocks(DataOutputStream out, int... rows) throws IOException {
        out.writeInt(rows.length / 4);
        for(int i = 0; i < rows.length; i += 4) {
            out.writeByte(rows[i]);
            out.writeShort(rows[i + 1]);
            out.writeShort(rows[i + 2]);
            out.writeByte(rows[i + 3]);
        }
    }

    private Object get(String name) throws Exception {
        Field field = mapClass.getDeclaredField(name);
        // The class comes from another loader, so this test is outside its runtime package and
        // only reflection with access turned on reaches non-public fields.
        field.setAccessible(true);
        return field.get(map);
    }

    @Before
    public void setUp() throws Exception {
        directory = Files.createTempDirectory("map");
        loader = new MIDletClassLoader(getClass().getClassLoader());
        loader.configure(new MIDletClassLoaderConfig(), true);
        loader.disableClassPreporcessing(Injected.class);
        loader.disableClassPreporcessing(MIDletThread.class);
        // Both URLs go on the loader's path, so MapData and the map files written below load
        // through the same loader.
        loader.addURL(new File("target/classes").toURI().toURL());
        loader.addURL(directory.toUri().toURL());
        // MicroEmulator's resource lookups go through this loader, so MapData's resource paths
        // find the temporary files.
        MIDletResourceLoader.classLoader = loader;
        mapClass = loader.loadClass("MapData");
        map = mapClass.getDeclaredConstructor().newInstance();
        // Origin (100, 50), 320 x 240, colour bytes 200, 16, 255.
        file("head", out -> {
            out.writeShort(100);
            out.writeShort(320);
            out.writeShort(50);
            out.writeShort(240);
            out.write(new byte[] {(byte)200, 16, (byte)255});
            // Five zero shorts sit between the colour and the block lists; no test checks them.
            for(int i = 0; i < 5; i++) {
                out.writeShort(0);
            }
            // Three block lists follow in order: ground tiles (two rows), objects, overlay tiles.
            blocks(out, 0, 100, 50, 0, 1, 132, 50, 1);
            blocks(out, 2, 150, 90, 2);
            blocks(out, 3, 110, 60, 3);
        });
        mapClass.getMethod("loadHeader", String.class).invoke(map, "/head");
    }

    @Test
    public void headerSubtractsTheOriginAndKeepsTheBlockLists() throws Exception {
        assertEquals(320, get("width"));
        assertEquals(240, get("height"));
        // The bytes 200, 16, 255 are 0xc8, 0x10, 0xff, packed high to low.
        assertEquals(0xc810ff, get("backgroundColor"));
        // Only the two middle columns move: (1, 132, 50, 1) becomes (1, 132 - 100, 50 - 50, 1) =
        // (1, 32, 0, 1).
        assertArrayEquals(new short[][] {{0, 0, 0, 0}, {1, 32, 0, 1}}, (short[][])get("groundTiles"));
        assertArrayEquals(new short[][] {{2, 50, 40, 2}}, (short[][])get("objects"));
        assertEquals(1, get("objectCount"));
        assertArrayEquals(new short[][] {{3, 10, 10, 3}}, (short[][])get("overlayTiles"));
    }

    @Test
    public void triggersReadObstaclesAndExitsWithTheirMessages() throws Exception {
        file("obstacles", out -> {
            out.writeInt(1);
            for(int value : new int[] {140, 80, 32, 16}) {
                out.writeShort(value);
            }
        });
        file("exits", out -> {
            out.writeInt(2);
            for(int row = 0; row < 2; row++) {
                // Seven shorts per exit row, then its message; only the first two are positions.
                for(int value : new int[] {100 + row, 60, 40, 8, 1, 8, row}) {
                    out.writeShort(value);
                }
                out.writeUTF(row == 0 ? "" : "Cần phần thưởng.");
            }
        });
        mapClass.getMethod("loadTriggers", String.class, String.class).invoke(map, "/obstacles", "/exits");
        // 140 - 100 = 40 and 80 - 50 = 30; the size 32 x 16 is kept.
        assertArrayEquals(new short[][] {{40, 30, 32, 16}}, (short[][])get("obstacles"));
        // x values 100 and 101 become 0 and 1, y 60 becomes 10, and the other five values pass
        // through.
        assertArrayEquals(new short[][] {{0, 10, 40, 8, 1, 8, 0}, {1, 10, 40, 8, 1, 8, 1}}, (short[][])get("exits"));
        assertArrayEquals(new String[] {"", "Cần phần thưởng."}, (String[])get("exitMessages"));
    }

    @Test
    public void eventsCountTheirCharacterTypes() throws Exception {
        Class<?> defClass = loader.loadClass("CharacterDef");
        int[] types = {1, 2, 3, 4};
        Object defs = Array.newInstance(defClass, types.length);
        for(int i = 0; i < types.length; i++) {
            // The fifteen shorts after the type fill mp, mode, three stats, three bonuses and
            // seven more fields; ids 0 to 3 carry types 1 to 4.
            Object def = defClass.getDeclaredConstructor(java.io.DataInputStream.class).newInstance(RecordsTest.stream(
                RecordsTest.join(new Object[] {i, "a", "b", types[i]}, RecordsTest.numbers(0, 15))));
            Array.set(defs, i, def);
        }
        // Loaded through the same loader as MapData, so the static table set here is the one
        // MapData's code sees.
        Field field = loader.loadClass("GameCanvas").getDeclaredField("characterDefs");
        field.setAccessible(true);
        field.set(null, defs);
        file("events", out -> {
            out.writeInt(5);
            // The first byte indexes the definitions: rows 0, 0, 1, 2, 3 have types 1, 1, 2, 3, 4.
            for(int type : new int[] {0, 0, 1, 2, 3}) {
                out.writeByte(type);
                for(int value : new int[] {130, 70, 7, 8, 9}) {
                    out.writeShort(value);
                }
            }
        });
        mapClass.getMethod("loadEvents", String.class).invoke(map, "/events");
        // Two type-1 rows, one type 2 and one type 3; the type-4 row is in no count.
        assertEquals(2, get("monsterCount"));
        assertEquals(1, get("bossCount"));
        assertEquals(1, get("npcCount"));
        // Row 4 keeps index 3, moves 130, 70 to 30, 20 and keeps 7, 8, 9.
        assertArrayEquals(new short[] {3, 30, 20, 7, 8, 9}, ((short[][])get("events"))[4]);
    }
}
