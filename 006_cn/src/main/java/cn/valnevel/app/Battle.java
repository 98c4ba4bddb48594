/*
 * Holds one side's battle state: gold, castle HP, towers, soldiers and hit effects. init must run
 * first: it resets everything, calls upgradeLevel to build the level-0 castle, which paintBattle
 * and spawn rely on, and reads 49 bytes from a per-side resource. spawn keeps soldiers ordered by
 * posY. updateSoldiers renders soldiers and then drops the dead ones. addIncome adds gold each
 * call and pays for wall repair. upgradeLevel and the rendering also reach the other side's
 * soldiers through GameCanvas.instance.
 */
package cn.valnevel.app;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Battle {
  /**
   * Stays -1 until upgradeLevel increments it; the level picks the castle tower ids (level*2,
   * level*2+1), the HP (1500 << level) and the HP bar position.
   */
  public int level = -1; // 由0开始
  /**
   * addIncome caps this at 9999.
   */
  public int gold = 50;
  public int income;
  public int unitCap;
  /**
   * This class only lowers it, once per removed dead soldier, clamped at 0.
   */
  public int aliveCount; // 士兵人数
  /**
   * Counts soldiers actually placed by spawn since the last resetSpawn.
   */
  public int spawnCount;

  /**
   * 34 flags; index 2 gates startRepair.
   */
  public boolean[] unlocked;
  public Vector towers = new Vector();
  /**
   * sortTowers keeps this list in command order 27 to 33.
   */
  public Vector sortedTowers = new Vector();
  /**
   * Nine slots; init fills slot 5 with tower 11, and paintBattle skips null slots.
   */
  public Tower[] buildings;
  /**
   * Hit effects (Anchor), each removed from the list after its fourth frame.
   */
  public Vector effects = new Vector(0);
  /**
   * Kept in ascending posY order by spawn.
   */
  public Vector soldiers = new Vector();
  private Tower rightBase;
  public Tower leftBase;

  /**
   * Indexed by armyType 0 to 6; only side 1 subtracts it from the spawn X.
   */
  private static int slotOffsets[] = {26, 24, 23, 38, 33, 44, 25};
  /**
   * Spawn tries these heights in order, fanning out from 100: the first soldier gets 100, the next
   * 90, then 110.
   */
  private static int[] lanePositions = { 100, 90, 110, 80, 120, 70, 130, 60, 140, 50 };
  public int currentHp;
  public int maxHp;
  public int towerDamage;
  public int towerRange;
  public int towerInterval = 1;
  public boolean ready;
  public byte[] saveData;
  /**
   * repairTimer counts paints, and repairFrame flips the icon half every 11 paints.
   */
  private boolean repairing;
  private int repairTimer;
  private int repairFrame;
  public int aiPhase = 0;
  
  public boolean hasKnight;
  public boolean hasShield;
  
  private static Image barFill;
  private static Image barFrame;
  private static Image repairIcon;

  /**
   * 0 reads the player resource and spawns from the left; 1 reads the computer resource and spawns
   * from the right.
   */
  public int side; // 队伍编号

  /**
   * Lowered when side 1 loses a type-29 soldier; this class never raises it.
   */
  public int countType29;

  /**
   * The images are static, so only the first Battle loads them and every later instance shares
   * them.
   */
  public Battle(int i) {
    side = i;
    if (barFill == null) {
      barFill = GameCanvas.loadImage("/png/b0.png");// 血条填充
      barFrame = GameCanvas.loadImage("/png/b1.png");// 血条边框
      repairIcon = GameCanvas.loadImage("/png/repair.png");
    }
  }

  public final void updateTowers() {
    for (int i = 0; i < towers.size(); i++) {
      ((Building) towers.elementAt(i)).update();
    }

    for (int i = 0; i < sortedTowers.size(); i++) {
      ((Building) sortedTowers.elementAt(i)).update();
    }
  }

  /**
   * Order matters: level is set to -1 before upgradeLevel so that it rises to 0, which creates
   * bases 0 and 1 and sets maxHp to 1500.
   */
  public final void init() {
    level = -1; // 由0开始
    towers.removeAllElements();
    sortedTowers.removeAllElements();
    effects.removeAllElements();
    buildings = new Tower[9];
    unlocked = new boolean[34];
    soldiers.removeAllElements();
    
    towers.addElement(new Building(0, this));
    towers.addElement(new Building(1, this));
    towers.addElement(new Building(2, this));
    towers.addElement(new Building(3, this));
    towers.addElement(new Building(4, this));
    upgradeLevel();
    buildings[5] = new Tower(11, this);

    gold = 50;
    income = 4;
    towerDamage = 0;
    towerRange = 0;
    towerInterval = 1;
    ready = false;
    repairing = false;
    unitCap = 0;
    aliveCount = 0;
    spawnCount = 0;

    // 加载数据
    try {
      InputStream is;
      if (side == 0) {
        is = getClass().getResourceAsStream("/player.impPlayer");
      } else {
        is = getClass().getResourceAsStream("/computer.impComputer");
      }
      DataInputStream dataInputStream = new DataInputStream(is);
      saveData = new byte[49];
      for (int i = 0; i < saveData.length; i++) {
        saveData[i] = dataInputStream.readByte();
      }

      is.close();
      dataInputStream.close();
    } catch (Exception ex) {
    }
  }

  /**
   * 绘画战场基础元素
   */
  public final void paintBattle(Graphics g, Battle battle) {
    leftBase.paint(g, battle);
    for (int i = 0; i < buildings.length; i++) {
      if (buildings[i] != null) {
        buildings[i].paint(g, battle);
      }
    }
    rightBase.paint(g, battle);
    // The castle grows with level, so the bar moves inward; side 1 mirrors side 0's x.
    int textX, textY;
    if (level == 0) {
      textX = side == 0 ? 26 : 379;
      textY = 113;
    } else if (level == 1) {
      textX = side == 0 ? 30 : 375;
      textY = 117;
    } else {
      textX = side == 0 ? 38 : 367;
      textY = 123;
    }
    textY += 10;
    // 血条
    g.setClip(textX, textY, 58, 5);
    g.drawImage(barFrame, textX, textY, 0);
    // The fill is shifted left by the missing fraction and clipped to the frame. For example, with
    // maxHp 1500 and currentHp 750, 56*750/1500 = 28, so the fill is drawn at textX-27 and half of
    // it shows. The multiplication runs before the division so the fraction is not truncated to
    // zero.
    g.drawImage(barFill, textX - (56 - 56 * currentHp / maxHp) + 1, textY + 1,
        0);
    // 修理
    if (repairing) {
      // The post-increment lets the timer reach 10 before the reset, so each frame lasts 11
      // paints; the clip shows the top or bottom half of the icon.
      if (repairTimer++ >= 10) {
        repairTimer = 0;
        repairFrame++;
      }
      textX = side == 0 ? 23 : 417;
      g.setClip(textX, 100, repairIcon.getWidth(), repairIcon.getHeight() / 2);
      g.drawImage(repairIcon, textX,
          100 - (repairFrame % 2) * repairIcon.getHeight() / 2, 0);
    }

    // 特效动画, 播放4帧后移除
    for (int i = 0; i < effects.size(); i++) {
      Anchor img = (Anchor) effects.elementAt(i);
      // frameTicks counts ticks within a frame and frame counts frames; each frame lasts six
      // paints, and the effect is removed from the list after its fourth frame.
      if (img.frameTicks++ >= 5) {
        img.frameTicks = 0;
        img.frame++;
        if (img.frame == 4) {
          img.board.effects.removeElement(img);
        }
      }
      g.setClip(img.x, img.y - 22, 20, 22);
      // Effect frames are stacked vertically 22 pixels apart in shellImage.
      g.drawImage(Soldier.shellImage, img.x, img.y - 22 - (img.frame % 4)
          * 22, 0);
    }
  }

  /**
   * 按编号27到33的顺序重新排列
   */
  public final void sortTowers() {
    // The list is copied so it can be rebuilt. Only the first building for each command from 27 to
    // 33 is kept, and buildings with other commands are dropped.
    Vector temp = new Vector();
    for (int i = 0; i < sortedTowers.size(); i++) {
      temp.addElement(sortedTowers.elementAt(i));
    }
    sortedTowers.removeAllElements();
    for (int j = 27; j < 34; j++) {
      for (int i = 0; i < temp.size(); i++) {
        Building building = (Building) temp.elementAt(i);
        if (building.command == j) {
          sortedTowers.addElement(building);
          break; // 注意一定要break, 查找完毕了
        }
      }
    }
  }

  /**
   * 生产兵种
   */
  public final void spawn(int armyType, Battle battle) {
    if (armyType == 3)
      hasKnight = true;
    if (armyType == 6)
      hasShield = true;

    // 确定出生点(塔位置)
    int initPosX = side == 0 ? leftBase.width + 23 : 440 - leftBase.width
        - slotOffsets[armyType];

    // 针对个别兵种修改出生点
    if (armyType == 5 || armyType == 3 || armyType == 0) {
      initPosX += side == 0 ? 20 : -20;
    } else if (armyType == 1 || armyType == 6) {
      initPosX += side == 0 ? 15 : -15;
    }

    // 确定出生点高度
    for (int height = 0; height < lanePositions.length; height++) {
      boolean isBlocked = false;
      for (int i = 0; i < soldiers.size(); i++) {
        Soldier soldier = (Soldier) soldiers.elementAt(i);
        if (soldier.posY == lanePositions[height]) {
          isBlocked = true;
          break;
        }
      }

      if (!isBlocked) {
        // 此高度可用
        Soldier newSoldier = new Soldier(armyType, initPosX,
            lanePositions[height], battle);

        int insertIndex = -1;
        // update Soldiers Sorted
        for (int k = 0; k < soldiers.size(); k++) {
          Soldier soldier = (Soldier) soldiers.elementAt(k);
          if (soldier.posY > newSoldier.posY) {
            break;
          }
          insertIndex = k;
        }
        soldiers.insertElementAt(newSoldier, insertIndex + 1);

        spawnCount++;
        break;
      }
    }
  }

  public final void updateSoldiers(Graphics g, Battle battle) {
    // 更新兵种
    for (int i = 0; i < soldiers.size(); i++) {
      Soldier soldier = (Soldier) soldiers.elementAt(i);
      soldier.render(g, battle);
    }

    // 移除已死亡的兵
    for (int i = 0; i < soldiers.size(); i++) {
      Soldier soldier = (Soldier) soldiers.elementAt(i);
      if (soldier.finishedDying) {
        soldiers.removeElement(soldier);
        aliveCount--;
        if (aliveCount < 0) {
          aliveCount = 0;
        }
        if (side == 0) {
          GameCanvas.instance.showMessage(Soldier.unitNames[soldier.armyType]
              + "战死了!");
        }

        // 场上已经没有了骑士
        if (soldier.armyType == 3)
          hasKnight = false;
        
        if (side == 1 && soldier.armyType == 29)
          countType29--;
        
        if (soldier.armyType == 6)
          hasShield = false;
      }
    }
  }

  /**
   * 重置要生产的兵种计数
   */
  public final void resetSpawn(int typeId) {
    // typeId is unused; every soldier is set to state 1.
    spawnCount = 0;
    for (int i = 0; i < soldiers.size(); i++) {
      Soldier soldier = (Soldier) soldiers.elementAt(i);
      soldier.setState(1);
    }
  }

  /**
   * 升级城堡
   */
  public final void upgradeLevel() {
    Battle battle = this;

    battle.level++;
    // 1500, 3000 and 6000 HP for levels 0 to 2; the wall is refilled to full.
    battle.maxHp = 1500 << battle.level;
    battle.currentHp = battle.maxHp;
    battle.leftBase = new Tower(battle.level << 1, battle); // 城堡
    battle.rightBase = new Tower((battle.level << 1) + 1, battle); // 城堡

    // The shift runs only for levels 1 and 2, the two levels that have an entry in offsets.
    if (battle.level != 0 && battle.level <= 2) {
      int[] offsets = new int[] { 8, 15 };
      // The wider new castle would overlap soldiers standing at its edge, so soldiers of both
      // sides inside it are pushed outward by 8 at level 1 or 15 at level 2. Side 0 checks posX
      // against the left castle edge; side 1 checks the soldier's right edge against 440 - width.
      if (battle.side == 0) {
        // 当前己方兵进一步
        for (int i = 0; i < battle.soldiers.size(); i++) {
          Soldier soldier = (Soldier) battle.soldiers.elementAt(i);
          if (soldier.posX < 23 + battle.leftBase.width) {
            soldier.posX += offsets[battle.level - 1];
          }
        }
        // 对方的兵也一同调整
        for (int i = 0; i < GameCanvas.instance.sideMap.soldiers.size(); i++) {
          Soldier soldier = (Soldier) GameCanvas.instance.sideMap.soldiers.elementAt(i);
          if (soldier.posX < 23 + battle.leftBase.width) {
            soldier.posX += offsets[battle.level - 1];
          }
        }
      } else if (battle.side == 1) {
        // 当前敌方兵进一步
        for (int i = 0; i < battle.soldiers.size(); i++) {
          Soldier soldier = (Soldier) battle.soldiers.elementAt(i);
          if (soldier.posX + soldier.image.getWidth() > 440
              - battle.leftBase.width) {
            soldier.posX -= offsets[battle.level - 1];
          }
        }
        // 对方的兵也一同调整
        for (int i = 0; i < GameCanvas.instance.map.soldiers.size(); i++) {
          Soldier soldier = (Soldier) GameCanvas.instance.map.soldiers.elementAt(i);
          if (soldier.posX + soldier.image.getWidth() > 440
              - battle.leftBase.width) {
            soldier.posX -= offsets[battle.level - 1];
          }
        }
      }
    }
  }

  /**
   * 取兵种参数
   */
  public final void reloadSoldierStats() {
    for (int i = 0; i < soldiers.size(); i++) {
      Soldier soldier = (Soldier) soldiers.elementAt(i);
      soldier.loadStats();
    }
  }

  /**
   * 开始修理城墙
   */
  public final void startRepair() {
    // Repair starts only once unlocked[2] is set; addIncome does the actual repair.
    if (unlocked[2]) { // 已经研究出
      repairing = true;
    }
  }

  /**
   * 金币收入及修理城墙
   */
  public final void addIncome() {
    // income is doubled and the cap applies before the repair cost. For example, gold 9995 with
    // income 4 becomes 10003, is capped to 9999, and repair then leaves 9997.
    gold += income << 1;
    if (gold > 9999) {
      gold = 9999;
    }
    if (repairing) { // 修理城墙
      // Each call trades 2 gold for 2 HP, and repair stops when gold drops below 2 or HP reaches
      // max, where HP is clamped.
      if (gold < 2) {
        repairing = false;
        return;
      }
      gold -= 2;
      currentHp += 2;
      if (currentHp >= maxHp) {
        repairing = false;
        currentHp = maxHp;
      }
    }
  }

  /**
   * 区域型兵种攻击
   */
  public final void healInRange(int amount, int posX, int range) {
    // Heals this side's soldiers except type 4 within range ahead of posX. Side 0 covers [posX,
    // posX+range] (posX 100, range 30 reaches 100 to 130); side 1 covers [posX-range, posX].
    for (int i = 0; i < soldiers.size(); i++) {
      Soldier soldier = (Soldier) soldiers.elementAt(i);
      if (side == 0) {
        if (soldier.armyType != 4) {
          if (soldier.posX >= posX) {
            if (soldier.posX - posX <= range) {
              soldier.heal(amount);
            }
          }
        }
      } else if (side == 1) {
        if (soldier.armyType != 4) {
          if (soldier.posX <= posX) {
            if (soldier.posX >= posX - range) {
              soldier.heal(amount);
            }
          }
        }
      }
    }
  }
}
