/*
 * Builds binary records in memory and checks that each reader takes its fields in file order. Runs
 * of consecutive numbers make each value read back show which position it came from. stream turns
 * value lists into bytes, numbers and join build those lists, and def makes a CharacterDef with a
 * chosen id, type, mode and stat base. Later tests cover ItemList's slot reuse and EnemySprite
 * made from, or copied from, definitions.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

import org.junit.Test;

/**
 * The records read from streams, ItemList's slots, and EnemySprite made from a CharacterDef.
 */
public class RecordsTest {

    /** A stream of the values in order: String as UTF, Boolean, Byte, and any other number as a short. */
    static DataInputStream stream(Object... values) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for(Object value : values) {
            if(value instanceof String) {
                out.writeUTF((String)value);
            } else if(value instanceof Boolean) {
                out.writeBoolean((Boolean)value);
            } else if(value instanceof Byte) {
                out.writeByte((Byte)value);
            } else {
                // Integers go out as shorts, keeping their low 16 bits, so -20 reads back as -20;
                // a one-byte field needs an explicit Byte.
                out.writeShort(((Number)value).intValue());
            }
        }
        // The whole record is buffered first, so the reader's stream ends right after the last
        // value.
        return new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
    }

    static Object[] numbers(int from, int count) {
        Object[] values = new Object[count];
        for(int i = 0; i < count; i++) {
            // Consecutive values from "from": numbers(20, 7) gives 20 to 26.
            values[i] = from + i;
        }
        return values;
    }

    static Object[] join(Object[]... parts) {
        int length = 0;
        for(Object[] part : parts) {
            length += part.length;
        }
        Object[] all = new Object[length];
        int at = 0;
        for(Object[] part : parts) {
            // Each part goes after the ones before it; at is the next free index.
            System.arraycopy(part, 0, all, at, part.length);
            at += part.length;
        }
        return all;
    }

    static CharacterDef def(int id, int type, int mode, int stat) throws IOException {
        // stats get stat to stat + 2, bonuses stat + 3 to stat + 5, the seven fields from attack
        // to posY get 20 to 26, and mp is 5.
        return new CharacterDef(stream(join(new Object[] {id, "Sói", "Rừng", type, 5, mode}, numbers(stat, 6), numbers(20, 7))));
    }

    @Test
    public void cardEntryValuesGrowWithTheLevel() throws IOException {
        CardEntry card = new CardEntry(stream(join(new Object[] {0, "Thẻ", 0, 3, 16, 24, 4, 0, "/c.png", 0, true, 0},
            new Object[] {10, 3, 50, 5, 0, 0, 7, 2, 100, 10, 200, -20, 0, 0, 0, 0})));
        assertEquals("Thẻ", card.name);
        assertEquals("/c.png", card.imagePath);
        // The expectations fit base plus step times (level - 1) from the pairs after the header:
        // 10 + 3 * 3 = 19 at level 4, 50 + 5 = 55, 7 + 2 * 2 = 11, 100 + 10 * 3 = 130 and 200 - 20
        // * 2 = 160.
        assertEquals(10, card.getX(1));
        assertEquals(19, card.getX(4));
        assertEquals(55, card.getWidth(2));
        assertEquals(11, card.getY(3));
        assertEquals(130, card.getDelay(4));
        assertEquals(160, card.getAlpha(3));
    }

    @Test
    public void frameDataReadsGravityBeforeNight() throws IOException {
        FrameData frame = new FrameData(stream(join(new Object[] {0, "x"}, numbers(1, 13), new Object[] {99, true},
            numbers(20, 9), new Object[] {"Làng"}, numbers(40, 4), new Object[] {"Gợi ý"}, numbers(50, 4))));
        assertEquals(1, frame.width);
        // The run 1 to 13 starts at width, so 12 is the twelfth short read.
        assertEquals(12, frame.background);
        assertEquals(99, frame.gravity);
        assertTrue(frame.night);
        assertEquals(20, frame.weather);
        // weather is the first of 20 to 28 and checkpoint the eighth; doorCount and rewardD are
        // the last of their runs of four.
        assertEquals(27, frame.checkpoint);
        assertEquals("Làng", frame.title);
        assertEquals(43, frame.doorCount);
        assertEquals("Gợi ý", frame.hint);
        assertEquals(53, frame.rewardD);
    }

    private static Object[] quest() {
        return join(new Object[] {7, "Tìm", true}, numbers(1, 3), new Object[] {"Mô tả"}, numbers(10, 15),
            new Object[] {"bắt đầu", "đang làm", "xong"});
    }

    @Test
    public void questReadsItsFieldsInFileOrder() throws IOException {
        Quest quest = new Quest(stream(quest()));
        assertEquals(7, quest.questId);
        assertTrue(quest.repeatable);
        // rewardId 3 is the last of 1 to 3; rewardThreeCount 24 is the last of 10 to 24, just
        // before the three texts.
        assertEquals(3, quest.rewardId);
        assertEquals("Mô tả", quest.description);
        assertEquals(24, quest.rewardThreeCount);
        assertEquals("xong", quest.endText);
    }

    @Test(expected = EOFException.class)
    public void truncatedStreamThrows() throws IOException {
        Object[] values = quest();
        // Drops only the end text, so the reader runs out inside its final readUTF.
        Object[] cut = new Object[values.length - 1];
        System.arraycopy(values, 0, cut, 0, cut.length);
        new Quest(stream(cut));
    }

    @Test
    public void itemReadsItsGridByRow() throws IOException {
        Item item = new Item(stream(join(new Object[] {4, "Kiếm", "sắc", false}, numbers(1, 13), numbers(31, 4))));
        assertEquals("sắc", item.description);
        assertEquals(1, item.width);
        assertEquals(13, item.extra);
        // After width (first of 1 to 13) and extra (last), the four values form a 2 x 2 grid read
        // row by row, so (1, 0) is the third value, 33.
        assertEquals(31, item.getValue(0, 0));
        assertEquals(32, item.getValue(0, 1));
        assertEquals(33, item.getValue(1, 0));
        assertEquals(34, item.getValue(1, 1));
    }

    @Test
    public void itemListFillsTheFirstFreeSlot() {
        ItemList list = new ItemList(3);
        // A new list of three reports slot 0 as free.
        assertEquals(0, list.freeSlot());
        list.add((short)5, (short)6, (short)7);
        list.set(1, (short)9, (short)1, (short)1, (short)1);
        // add takes the first free slot, 2 here since slot 1 was set directly, and the checks
        // below show it stores the slot index as the id.
        list.add((short)8, (short)8, (short)8);
        assertEquals(0, list.slots[0].id);
        assertEquals(5, list.slots[0].first);
        assertEquals(9, list.slots[1].id);
        assertEquals(2, list.slots[2].id);
        // With all three slots used, the free index is 3, one past the end.
        assertEquals(3, list.freeSlot());
        // Id -1 marks slot 1 free again through ItemSlot.set, so it is once more the first free
        // slot.
        list.set(1, (short)-1, (short)0, (short)0, (short)0);
        assertEquals(1, list.freeSlot());
    }

    @Test
    public void enemyIsMadeFromItsDefinition() throws IOException {
        // Mode 1 from the definition becomes both mode and action at frame 0, as Actor.initMode
        // sets them.
        EnemySprite enemy = new EnemySprite(def(3, 2, 1, 30));
        assertEquals(1, enemy.getMode());
        assertEquals(1, enemy.getAction());
        assertEquals(0, enemy.getFrame());
    }

    @Test
    public void copyFromTakesTheOtherEnemyAndLeavesTheDefinition() throws IOException {
        CharacterDef wolf = def(0, 1, 0, 30);
        EnemySprite enemy = new EnemySprite(wolf);
        EnemySprite boss = new EnemySprite(def(1, 2, 2, 60));
        boss.setPosition(50, 70);
        // copyFrom takes the boss's position and mode into the enemy.
        enemy.copyFrom(boss);
        assertEquals(50, enemy.getX());
        assertEquals(70, enemy.getY());
        assertEquals(2, enemy.getMode());
        // The wolf definition still holds stats 30 to 32 and bonuses 33 to 35, so copying does not
        // write through to it.
        assertArrayEquals(new short[] {30, 31, 32}, wolf.stats);
        assertArrayEquals(new short[] {33, 34, 35}, wolf.bonuses);
    }
}
