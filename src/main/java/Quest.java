/*
 * Reads one quest record from a binary stream in a fixed order: an id, a name and a repeat flag,
 * then shorts for the target, rewards, stages, linked quests and minimum level. Three reward
 * id-and-count pairs follow, and three UTF texts come last. No value is skipped, so the order of
 * the reads is the record layout.
 */
import java.io.DataInputStream;
import java.io.IOException;

public final class Quest {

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

    /**
     * If the stream ends before the last text, DataInputStream throws EOFException and no Quest is
     * made. Each readUTF uses two length bytes plus the string's bytes.
     */
    public Quest(DataInputStream stream) throws IOException {
        this.questId = stream.readShort();
        this.questName = stream.readUTF();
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
        this.rewardOneId = stream.readShort();
        this.rewardOneCount = stream.readShort();
        this.rewardTwoId = stream.readShort();
        this.rewardTwoCount = stream.readShort();
        this.rewardThreeId = stream.readShort();
        this.rewardThreeCount = stream.readShort();
        this.startText = stream.readUTF();
        this.progressText = stream.readUTF();
        this.endText = stream.readUTF();
    }
}
