/*
 * Holds combat stats for 14 agents, read as shorts from a resource stream, and applies damage
 * between them. resetAgents rereads the stream into the agents and then configureLevel overwrites
 * some attack values for the current level, so the two must run in that order. applyDamage picks
 * an attack value by type and lowers health by its distance from the defender's stat5; targets 4
 * to 11 damage an enemy entity of the owning screen instead. The player's agent is the one at
 * PlayerController.mode, and its health sets maxHealth and healthScale.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class SpriteAgents implements Releasable {
    /**
     * Attack value picked by the latest applyDamage call; a type outside 0 to 5 leaves it
     * unchanged and uses it again.
     */
    short lastValue;
    public short maxHealth;
    public short healthScale;
    GameScreen3 owner;
    DataReader reader;
    DataInputStream stream;
    AgentStats[] agents;

    public SpriteAgents(GameScreen3 screen) {
        owner = screen;
        reader = new DataReader();
        // The stream is opened here and read by loadStats, from its start each time (resetAgents).
        stream = ResourceManager.openStream(25600);

        // All 14 slots are filled here, so loadStats can write their fields directly.
        agents = new AgentStats[14];
        for (byte i = 0; i < 14; i++) {
            agents[i] = new AgentStats();
        }
    }

    public boolean isDefeated(byte idx) {

        // True once health is at or below zero.
        return agents[idx].health <= 0;
    }

    public void applyDamage(byte source , byte target , short type, byte eid) {
        // Type 2 reads the target's stat8 and damages the source; the other types read the
        // source's value and damage the target.
        switch (type) {
            case 0:
                lastValue = agents[source].stat6;
                break;
            case 1:
                lastValue = agents[source].stat7;
                break;
            case 2:
                lastValue = agents[target].stat8;
                break;
            case 3:
                lastValue = agents[source].stat9;
                break;
            case 4:
                lastValue = agents[source].stat10;
                break;
            case 5:
                lastValue = agents[source].stat17;
                break;
            default:
                break;
        }
        if (type != 2)
            if (target >= 4 && target <= 11) {
                // Targets 4 to 11 hit the enemy entity at eid in the owner's enemy list, and the
                // reduction uses agents[target].stat5. Example: attack 30 against stat5 10 removes
                // 20.
                owner.enemies.entities[eid].health -= Math.abs(lastValue - agents[target].stat5);
            }else {
                // Because of Math.abs, a stat5 above the attack also lowers health: attack 10
                // against stat5 25 removes 15.
                agents[target].health -= Math.abs(lastValue - agents[target].stat5);
            }
        else {
            agents[source].health -= Math.abs(lastValue - agents[source].stat5);
        }
    }

    public void release() {
        // Drops the references to the agents, stream and reader; afterwards the methods that use
        // these fields throw on null.
        for (byte i = 0; i < 14; i++) {
            if (agents[i] != null) {
                agents[i] = null;
                continue;
            }
        }
        if (agents != null) {
            agents = null;
        }
        if (stream != null) {
            stream = null;
        }
        if (reader != null) {
            reader = null;
        }
    }

    /**
     * Reads the stats again from the start of the stream, then applies the level's settings.
     */
    public void resetAgents() {
        try {
            // A failed reset is ignored, and loadStats then reads from wherever the stream stands.
            stream.reset();
        } catch (IOException e) {
        }
        loadStats();
        configureLevel();
    }

    /**
     * Reads 18 shorts per agent, health to stat17, for 14 agents (252 shorts), so the field order
     * must match the data.
     */
    public void loadStats	() {
        for (byte i = 0; i < 14; i++) {
            agents[i].health	= reader.readSafeShort(stream);
            agents[i].stat1	= reader.readSafeShort(stream);
            agents[i].stat2	= reader.readSafeShort(stream);
            agents[i].stat3	= reader.readSafeShort(stream);
            agents[i].stat4	= reader.readSafeShort(stream);
            agents[i].stat5	= reader.readSafeShort(stream);
            agents[i].stat6	= reader.readSafeShort(stream);
            agents[i].stat7	= reader.readSafeShort(stream);
            agents[i].stat8	= reader.readSafeShort(stream);
            agents[i].stat9	= reader.readSafeShort(stream);
            agents[i].stat10	= reader.readSafeShort(stream);
            agents[i].stat11	= reader.readSafeShort(stream);
            agents[i].stat12	= reader.readSafeShort(stream);
            agents[i].stat13	= reader.readSafeShort(stream);
            agents[i].stat14	= reader.readSafeShort(stream);
            agents[i].stat15	= reader.readSafeShort(stream);
            agents[i].stat16	= reader.readSafeShort(stream);
            agents[i].stat17	= reader.readSafeShort(stream);
        }
        // maxHealth is the player's loaded health. healthScale is maxHealth divided by 151,
        // rounded down, plus 1: 300 gives 2 and 100 gives 1.
        maxHealth = agents[PlayerController.mode].health;
        healthScale = (short)(1 * maxHealth / 151 + 1);
    }

    public void configureLevel() {
        // Levels 1 to 7 set stat6 of agents 4, 5 and 6 and stat7 of agents 4 and 6; any other
        // level keeps the loaded values. Example: level 2 gives agent 4 stat6 20 and stat7 30,
        // which applyDamage reads for types 0 and 1 when agent 4 attacks.
        switch (GameScreen3.level) {
            case  1:
                agents[3 + 1].stat6 = 10;
                agents[3 + 1].stat7 = 20;
                agents[3 + 2].stat6 = 10;
                agents[3 + 3].stat6 = 10;
                agents[3 + 3].stat7 = 20;
                break;
            case  2:
                agents[3 + 1].stat6 = 20;
                agents[3 + 1].stat7 = 30;
                agents[3 + 2].stat6 = 10;
                agents[3 + 3].stat6 = 10;
                agents[3 + 3].stat7 = 20;
                break;
            case  3:
                agents[3 + 1].stat6 = 10;
                agents[3 + 1].stat7 = 20;
                agents[3 + 2].stat6 = 20;
                agents[3 + 3].stat6 = 20;
                agents[3 + 3].stat7 = 30;
                break;
            case  4:
                agents[3 + 1].stat6 = 10;
                agents[3 + 1].stat7 = 20;
                agents[3 + 2].stat6 = 20;
                agents[3 + 3].stat6 = 20;
                agents[3 + 3].stat7 = 30;
                break;
            case  5:
                agents[3 + 1].stat6 = 10;
                agents[3 + 1].stat7 = 20;
                agents[3 + 2].stat6 = 10;
                agents[3 + 3].stat6 = 10;
                agents[3 + 3].stat7 = 20;
                break;
            case  6:
                agents[3 + 1].stat6 = 10;
                agents[3 + 1].stat7 = 20;
                agents[3 + 2].stat6 = 10;
                agents[3 + 3].stat6 = 10;
                agents[3 + 3].stat7 = 20;
                break;
            case  7:
                agents[3 + 1].stat6 = 10;
                agents[3 + 1].stat7 = 20;
                agents[3 + 2].stat6 = 10;
                agents[3 + 3].stat6 = 10;
                agents[3 + 3].stat7 = 20;
                break;
            default:
                break;
        }
    }

    /**
     * Caps the player's health at maxHealth and returns the result.
     */
    public short clampHealth() {
        if (agents[PlayerController.mode].health > maxHealth) {
            agents[PlayerController.mode].health = maxHealth;
        }
        return agents[PlayerController.mode].health;
    }
}
