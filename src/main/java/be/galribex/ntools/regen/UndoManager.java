/*
 * Keeps one player's Regen snapshots and chooses which one to undo. getNewId first trims the list
 * to the configured limit and then returns one above the highest id, so ids keep growing. toUndo
 * returns the snapshot with the highest id. The list is sorted by ascending id in place before
 * lookups and purges, so index 0 holds the lowest id.
 */
package be.galribex.ntools.regen;

import be.galribex.ntools.Main;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class UndoManager {

    private String player;
    private ArrayList<Regen> regens = new ArrayList<>();

    public UndoManager() {
    }

    public UndoManager(String player) {
        this.player = player;
    }

    public ArrayList<Regen> getRegens() {
        return regens;
    }

    /**
     * Gives null on an empty list, because getLastId returns -1 and byId finds no match.
     */
    public Regen toUndo() {
        return byId(getLastId());
    }

    public Regen byId(int id) {
        for (Regen regen : regens) {
            if (regen.getId() == id) {
                return regen;
            }
        }
        return null;
    }

    public int getLastId() {
        if (regens.isEmpty()) {
            return -1;
        }
        // Sorts the list in place as a side effect of asking for the id.
        resortRegens();
        return regens.get(regens.size() - 1).getId();
    }

    public int getNewId() {
        purgeRegens();
        // Starting from 0 makes an empty list yield 1; ids 3 and 7 yield 8.
        int id = 0;
        for (Regen regen : regens) {
            if (regen.getId() > id) {
                id = regen.getId();
            }
        }
        return id + 1;
    }

    public void resortRegens() {
        Collections.sort(this.regens, new Comparator<Regen>() {
            @Override
            public int compare(Regen o1, Regen o2) {
                if (o1.getId() > o2.getId()) {
                    return 1;
                } else if (o1.getId() < o2.getId()) {
                    return -1;
                }
                return 0;
            }
        });
    }

    public void purgeRegens() {
        // Falls back to 20 when the key is absent. With 23 snapshots and a limit of 20, sorting
        // puts the three lowest ids at indexes 0 to 2, and those are removed.
        int max = Main.instance().getConfiguration().get("world-copy-undo-conservation", 20);
        resortRegens();
        // drop the oldest entries beyond the configured limit
        if (regens.size() > max) {
            int toRem = regens.size() - max;
            ArrayList<Regen> toRemove = new ArrayList<>();
            for (int i = 0; i < toRem; i++) {
                toRemove.add(regens.get(i));
            }
            regens.removeAll(toRemove);
        }
    }

    public void save() {
    }
}
