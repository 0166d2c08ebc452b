/**
 * Holds a character's stats and progress on top of Actor. The CharacterDef constructor copies
 * scalar values and copies the stats and bonuses arrays into this sprite's own arrays. It sets the
 * mode on Actor before initialising that mode. copyFrom copies Actor state through copyActor, then
 * copies the fields one by one. Stats and bonuses go element by element into this sprite's arrays.
 * saveData and inventory are assigned by reference, so both sprites then share those arrays. The
 * no-argument constructor leaves values at their defaults, except gridSize, which starts at 5.
 * loadFrom hands its path to Actor.load.
 */
public final class EnemySprite extends Actor {

    private byte kind;
    private byte level;
    private short id;
    private String name;
    private String title;
    private short hp;
    private short mp;
    private short[] stats = new short[3];
    private short[] bonuses = new short[3];
    private short attack;
    private short defense;
    private short speed;
    private short luck;
    private short agility;
    private short wisdom;
    private int exp;
    private int gold;
    private int killCount;
    private int questCount;
    private int gridSize = 5;
    private int steps;
    private int turns;
    private int rank;
    private int mapId;
    private byte[] saveData;
    private byte[][] inventory;
    private short posX;
    short posY;
    private boolean dead;
    private int score;

    public EnemySprite() {
    }

    public EnemySprite(CharacterDef def) {
        this.id = def.id;
        this.name = def.name;
        this.title = def.title;
        this.hp = def.type;
        this.mp = def.mp;
        super.setMode((byte)def.mode);
        // The stats and bonuses are copied, so the element-wise writes in copyFrom leave the
        // CharacterDef's arrays as they are.
        System.arraycopy(def.stats, 0, this.stats, 0, this.stats.length);
        System.arraycopy(def.bonuses, 0, this.bonuses, 0, this.bonuses.length);
        this.attack = def.attack;
        this.defense = def.defense;
        this.speed = def.speed;
        this.luck = def.luck;
        this.agility = def.agility;
        this.wisdom = def.wisdom;
        this.posX = def.id;
        this.posY = def.posY;
        super.initMode(super.getMode());
    }

    public final void loadFrom(String path) {
        super.load(path);
    }

    public final void copyFrom(EnemySprite other) {
        super.copyActor(other);
        this.hp = other.hp;
        this.wisdom = other.wisdom;
        this.posY = other.posY;
        this.posX = other.posX;
        this.active = other.active;
        this.kind = other.kind;
        this.tag = other.tag;
        super.setMode(other.getMode());
        this.saveData = other.saveData;
        this.inventory = other.inventory;
        this.level = other.level;
        this.exp = other.exp;
        this.gold = other.gold;
        this.killCount = other.killCount;
        this.questCount = other.questCount;
        this.gridSize = other.gridSize;
        this.steps = other.steps;
        this.turns = other.turns;
        this.rank = other.rank;
        this.mapId = other.mapId;
        this.score = other.score;
        this.id = other.id;
        this.name = other.name;
        this.title = other.title;
        this.mp = other.mp;

        int i;
        for(i = 0; i < this.stats.length; ++i) {
            this.stats[i] = other.stats[i];
        }

        for(i = 0; i < this.bonuses.length; ++i) {
            this.bonuses[i] = other.bonuses[i];
        }

        this.attack = other.attack;
        this.defense = other.defense;
        this.speed = other.speed;
        this.luck = other.luck;
        this.agility = other.agility;
        this.dead = other.dead;
    }
}
