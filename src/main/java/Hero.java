import java.io.DataInputStream;
import java.io.IOException;

/**
 * One quest record read from a stream. Fields are read in file order, so adding, removing or
 * reordering a read shifts every later field.
 */
public final class Hero {

    short questId;
    String questName;
    boolean repeatable;
    short targetId;
    short targetCount;
    short rewardId;
    String description;
    short rewardGold;
    short rewardExp;
    short rewardItem;
    short rewardCount;
    short stageId;
    short stageCount;
    short nextId;
    short prevId;
    short minLevel;
    short rewardOneId;
    short rewardOneCount;
    short rewardTwoId;
    short rewardTwoCount;
    short rewardThreeId;
    short rewardThreeCount;
    String startText;
    String progressText;
    String endText;

    public Hero(DataInputStream stream) throws IOException {
        this.questId = stream.readShort();
        String text = " Nhiệm vụ:";
        String prefix = text;
        String number = String.valueOf(this.questId);
        text = prefix + number;
        new StringBuffer().append(text).toString();
        this.questName = stream.readUTF();
        // A single boolean byte in the stream.
        this.repeatable = stream.readBoolean();
        this.targetId = stream.readShort();
        this.targetCount = stream.readShort();
        this.rewardId = stream.readShort();
        this.description = stream.readUTF();
        this.rewardGold = stream.readShort();
        this.rewardExp = stream.readShort();
        this.rewardItem = stream.readShort();
        this.rewardCount = stream.readShort();
        this.stageId = stream.readShort();
        this.stageCount = stream.readShort();
        this.nextId = stream.readShort();
        this.prevId = stream.readShort();
        this.minLevel = stream.readShort();
        // Three reward pairs follow. Each pair is an item id, then a count.
        this.rewardOneId = stream.readShort();
        this.rewardOneCount = stream.readShort();
        text = " Thưởng cho đạo đủ0:";
        prefix = text;
        number = String.valueOf(this.rewardOneId);
        text = prefix + number;
        prefix = "Số lượng:";
        text += prefix;
        number = String.valueOf(this.rewardOneCount);
        new StringBuffer().append(text + number).toString();
        this.rewardTwoId = stream.readShort();
        this.rewardTwoCount = stream.readShort();
        text = " Thưởng cho đạo đủ1:";
        prefix = text;
        number = String.valueOf(this.rewardTwoId);
        text = prefix + number;
        prefix = "Số lượng:";
        text += prefix;
        number = String.valueOf(this.rewardTwoCount);
        new StringBuffer().append(text + number).toString();
        this.rewardThreeId = stream.readShort();
        this.rewardThreeCount = stream.readShort();
        text = " Thưởng cho đạo đủ2:";
        prefix = text;
        number = String.valueOf(this.rewardThreeId);
        text = prefix + number;
        prefix = "Số lượng:";
        text += prefix;
        number = String.valueOf(this.rewardThreeCount);
        new StringBuffer().append(text + number).toString();
        // Each readUTF takes a two-byte length, then modified UTF-8 bytes. A truncated stream
        // throws EOFException, and no record is created.
        this.startText = stream.readUTF();
        this.progressText = stream.readUTF();
        this.endText = stream.readUTF();
    }
}
