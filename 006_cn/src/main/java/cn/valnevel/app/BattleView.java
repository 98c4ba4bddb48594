/*
 * Extends Battle with drawing of its buildings and bulk state changes for all of its soldiers.
 */
package cn.valnevel.app;

import javax.microedition.lcdui.Graphics;

public final class BattleView extends Battle {
    public BattleView() {
        super(0);
    }

    /**
     * towers are drawn before sortedTowers, so the latter appear on top. A RuntimeException from
     * any building skips the rest of that frame and only prints a message.
     */
    public final void paint(Graphics graphics) {
        try {
            for (int index = 0; index < towers.size(); index++) {
                ((Building) towers.elementAt(index)).paint(graphics);
            }
            for (int index = 0; index < sortedTowers.size(); index++) {
                ((Building) sortedTowers.elementAt(index)).paint(graphics);
            }
        } catch (RuntimeException caught) {
            System.out.println("Paint Me error");
        }
    }

    public final void resetTargets() {
        for (int index = 0; index < soldiers.size(); index++) {
            Soldier soldier = (Soldier) soldiers.elementAt(index);
            soldier.setState(2);
            soldier.canAct = false;
            soldier.target = null;
        }
    }

    public final void advanceMonsters() {
        for (int index = 0; index < soldiers.size(); index++) {
            Soldier soldier = (Soldier) soldiers.elementAt(index);
            // The state 0 test must run before setState(1) overwrites the state: only soldiers
            // that were in state 0 lose canAct, and the rest keep their flag.
            if (soldier.state == 0) {
                soldier.canAct = false;
            }
            soldier.setState(1);
        }
    }
}
