/*
 * Models one build or train command in a Battle menu. The constructor reads the command's cost and
 * build time from a resource record and places it in a column (commands below 27) or a row (27 and
 * up). startBuilding checks the state, gold and limits, then charges the gold and starts timing.
 * update unlocks locked commands once their entries in game.unlocked are set. When the timer
 * covers buildTicks times ticksPerUpdate, update applies the completion effect: it may swap this
 * entry in game.towers for follow-ups, add unit commands to sortedTowers, or spawn a unit. Images
 * and descriptions exist only when game.side is 0.
 */
package cn.valnevel.app;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Building {

	/**
	 * Index into the build record file and into buildingNames; 0 to 26 are buildings that finish
	 * once, 27 to 33 are repeatable unit commands.
	 */
	public int command;

	// 0 = locked, 1 = available, 2 = under construction, 3 = finished
	private int state;

	/**
	 * Gold that startBuilding deducts; also shown in the side 0 description.
	 */
	private int cost;

	/**
	 * Half the stored value; completion needs buildTicks times ticksPerUpdate update calls, e.g.
	 * stored 40 gives 20, and with ticksPerUpdate 3 that is 60 calls.
	 */
	private int buildTicks;

	private Image image;

	public int px;

	public int py;

	/**
	 * Set only on side 0, from the loaded image.
	 */
	public int width;

	/**
	 * Default slot height; commands 0 to 3 use 46 and unit commands 21.
	 */
	public int height = 23;

	/**
	 * Value of timer when the current build began, so elapsed time is timer minus startTick.
	 */
	private int startTick;

	/**
	 * Grows by one on every update call, whatever the state.
	 */
	private int timer;

	public String description;

	private Battle game;

	/**
	 * Indexed by command; 34 entries cover commands 0 to 33.
	 */
	private static String[] buildingNames = { "兵营", "祭坛", "军需处", "防御所", "交易所", "剑术", "火枪", "神殿", "图腾", "铁匠铺",
			"跑马场", "防御塔", "中型城堡", "风车", "护盾", "射速", "圣泉", "里程碑", "兵工厂", "骑兵装备", "炮台", "大型城堡",
			"商队", "强度", "法杖", "火炮加工", "远程炮台", "剑士", "火枪兵", "法师", "英雄", "火炮", "骑兵", "领主" };

	public Building(int commandIndex, Battle game) {
		this.game = game;
		this.command = commandIndex;
		if (this.game.side == 0) {
			this.image = GameCanvas.loadImage("/png/build/" + commandIndex + ".png");
			this.width = this.image.getWidth();
		}
		try {
			// each record is 5 bytes: build time, cost, slot position
			InputStream in = getClass().getResourceAsStream("/build.impBuild");
			DataInputStream dis = new DataInputStream(in);
			// Seeks to this command's record, e.g. command 3 skips 15 bytes.
			dis.skip(commandIndex * 5);
			this.buildTicks = dis.readShort() / 2;
			this.cost = dis.readShort();
			if (commandIndex < 27) {
				this.px = 0;
				// Buildings stack at x 0; slot 2 gives py 1 + 46 + 12 = 59.
				this.py = 1 + dis.readByte() * 23 + 12;
			} else {
				// Unit commands start available and sit in a row at y 0; slot 3 gives px 24 + 63 =
				// 87.
				this.state = 1;
				this.px = 24 + 21 * dis.readByte();
				this.py = 0;
				this.height = 21;
			}
			// If reading fails, the fields not yet read keep their defaults of zero.
			in.close();
			dis.close();
		} catch (Exception e) {
		}
		// Commands 0 and 5 start available and 0 to 3 use double height; all others start locked
		// unless already set to 1 above.
		switch (commandIndex) {
		case 0:
			this.state = 1;
			this.height = 46;
			this.description = "生产剑士.基础建筑物!";
			break;
		case 1:
			this.height = 46;
			this.description = "加兵种类型,需军需处.";
			break;
		case 2:
			this.height = 46;
			this.description = "进一步增加建筑种类.";
			break;
		case 3:
			this.height = 46;
			this.description = "防御设施,需军需处.";
			break;
		case 4:
			this.description = ":提升城堡收入,需兵营.";
			break;
		case 5:
			this.description = "加初级兵攻击力.";
			this.state = 1;
			break;
		case 6:
			this.description = "远程攻击,需火枪加工.";
			break;
		case 7:
			this.description = "造法师,加兵种上限.需祭坛.";
			break;
		case 8:
			this.description = "生产和复活英雄,并出现法杖,需神殿和中型城堡.";
			break;
		case 9:
			this.description = "装备提升设施.需军需处.";
			break;
		case 10:
			this.description = "造骑兵,需军需处.";
			break;
		case 11:
			this.description = "建造炮台的基础,需防御所.";
			break;
		case 12:
			this.description = "升高级兵种加城堡耐久,需防御所.";
			break;
		case 13:
			this.description = "提高城堡收入,需交易所.";
			break;
		case 14:
			this.description = "升初级兵防御,需铁匠铺.";
			break;
		case 15:
			this.description = "加火枪兵攻击速度.需火枪加工.";
			break;
		case 16:
			this.description = "加法师回复量,需神殿.";
			break;
		case 17:
			this.description = "生产和复活领主,需图腾、大城市.";
			break;
		case 18:
			this.description = "提升高级兵种.需铁匠铺、中型城.";
			break;
		case 19:
			this.description = "加骑兵攻击力.需跑马场、兵工厂.";
			break;
		case 20:
			this.description = "近距离防御,需防御塔、中型城.";
			break;
		case 21:
			this.description = "升高级兵，增耐久度。需中型城.";
			break;
		case 22:
			this.description = "大幅提高城堡收入,需炮台.";
			break;
		case 23:
			this.description = "加火枪兵攻击力.需火枪加工.";
			break;
		case 24:
			this.description = "加回复速度,需圣泉、图腾.";
			break;
		case 25:
			this.description = "造火炮,加兵种上限.需火枪加工、兵工厂.";
			break;
		case 26:
			this.description = "防御用、射程远,需炮台、大型城.";
			break;
		case 27:
			this.description = "初级兵.可升攻防.需兵营.";
			break;
		case 28:
			this.description = "远程攻击,需火枪加工.";
			break;
		case 29:
			this.description = "回复人物血.需神殿.";
			break;
		case 30:
			this.description = "近战兵,需图腾.";
			break;
		case 31:
			this.description = "能力高于火枪兵,需火炮加工.";
			break;
		case 32:
			this.description = "近战兵,需骑兵装备.";
			break;
		case 33:
			this.description = "远程兵,次于火炮强度,需里程碑.";
		}
		// Side 0 shows locked entries with the half transparent mask.
		if (this.game.side == 0 && this.state == 0) {
			this.image = tintImage(this.image, false);
		}
		// Side 1 keeps no text; side 0 prefixes the name and price to the description.
		if (this.game.side == 1) {
			this.description = null;
		} else {
			this.description = buildingNames[commandIndex] + ",价格" + this.cost + " " + this.description;
		}
	}

	public final void paint(Graphics g) {
		// Resets the clip to the full 176 by 220 area, since earlier paint calls leave a narrowed
		// clip.
		g.setClip(0, 0, 176, 220);
		g.drawImage(this.image, this.px, this.py, 0);
		if (this.state == 2) {
			if (this.command > 26) {
				g.setClip(this.px, this.py, this.width, this.height);
				g.setColor(128, 128, 128);
				// The grey pie starts at 90 degrees and spans the unfinished share, e.g. 30 of 60
				// ticks elapsed leaves 360 - 180 = 180 degrees.
				g.fillArc(this.px + 1, this.py + 1, 19, 19, 90, 360 - 360 * (this.timer - this.startTick) / (this.buildTicks * GameCanvas.instance.ticksPerUpdate));
				return;
			}
			g.setClip(this.px + 1, this.py + 1, 20, this.height - 2);
			g.setColor(128, 128, 128);
			// Diameter is ((height/2 + 1) * 14 / 10) doubled: height 46 gives 33 * 2 = 66, height
			// 23 gives 16 * 2 = 32, so the disc covers the clipped box to its corners.
			int d = (this.height / 2 + 1) * 14 / 10 << 1;
			g.fillArc(this.px + 12 - d / 2, this.py + this.height / 2 - d / 2, d, d, 90,
					360 - 360 * (this.timer - this.startTick) / (this.buildTicks * GameCanvas.instance.ticksPerUpdate));
		}
	}

	/**
	 * Returns the current state 0, 2 or 3 when not buildable, 4 for too little gold, 5 for the
	 * unit cap, 7 or 8 when that unit already exists, 9 for the side 0 limit, and 6 on success.
	 * The checks run in this order, so a finished building reports 3 before gold is checked.
	 * Messages appear only on side 0.
	 */
	public final int startBuilding() {
		if (this.state == 0) {
			if (this.game.side == 0) {
				GameCanvas.instance.showMessage("不可建造状态!");
			}
			return this.state;
		}
		if (this.state == 2) {
			if (this.game.side == 0) {
				GameCanvas.instance.showMessage("正在建造!");
			}
			return this.state;
		}
		if (this.state == 3) {
			if (this.game.side == 0) {
				GameCanvas.instance.showMessage("建造完成!");
			}
			return this.state;
		}
		if (this.game.gold < this.cost) {
			if (this.game.side == 0) {
				GameCanvas.instance.showMessage("黄金不足.价格:" + this.cost);
			}
			return 4;
		}
		// The unit cap is unitCap, which completed buildings raise.
		if (this.game.aliveCount >= this.game.unitCap && this.command > 26) {
			if (this.game.side == 0) {
				GameCanvas.instance.showMessage("人数已达上限!");
			}
			return 5;
		}
		if (this.command == 30 && this.game.hasKnight) {
			if (this.game.side == 0) {
				GameCanvas.instance.showMessage("英雄已经出现了!");
			}
			return 7;
		}
		if (this.command == 33 && this.game.hasShield) {
			if (this.game.side == 0) {
				GameCanvas.instance.showMessage("领主已经出现了");
			}
			return 8;
		}
		// Side 0 is refused silently once countType29 exceeds 2.
		if (this.game.side == 0 && this.game.countType29 > 2) {
			return 9;
		}
		// Gold is charged when building starts, not when it finishes.
		this.game.gold -= this.cost;
		this.state = 2;
		this.startTick = this.timer;
		if (this.game.side == 0) {
			// Side 0 swaps to the tinted image while building.
			this.image = tintImage(this.image, true);
		}
		if (this.command > 26) {
			// A unit command takes its slot in aliveCount when training starts, so the cap check
			// above counts units still in training.
			this.game.aliveCount++;
		}
		return 6;
	}

	public final void update() {
		// Each locked command becomes available once its prerequisite entries in game.unlocked are
		// true. Commands with no case here never unlock here.
		if (this.state == 0) {
			switch (this.command) {
			case 1:
			case 3:
			case 9:
			case 10:
				if (this.game.unlocked[2]) {
					resetImage();
				}
				break;
			case 2:
			case 4:
			case 5:
				if (this.game.unlocked[0]) {
					resetImage();
				}
				break;
			case 6:
				if (this.game.unlocked[9]) {
					resetImage();
				}
				break;
			case 7:
			case 16:
				if (this.game.unlocked[1]) {
					resetImage();
				}
				break;
			case 8:
				if (this.game.unlocked[7] && this.game.unlocked[12]) {
					resetImage();
				}
				break;
			case 11:
				if (this.game.unlocked[3]) {
					resetImage();
				}
				break;
			case 12:
				if (this.game.unlocked[11]) {
					resetImage();
				}
				break;
			case 13:
				if (this.game.unlocked[4]) {
					resetImage();
				}
				break;
			case 14:
				if (this.game.unlocked[9]) {
					resetImage();
				}
				break;
			case 15:
				if (this.game.unlocked[6]) {
					resetImage();
				}
				break;
			case 17:
				if (this.game.unlocked[8] && this.game.unlocked[21]) {
					resetImage();
				}
				break;
			case 18:
				if (this.game.unlocked[9] && this.game.unlocked[12]) {
					resetImage();
				}
				break;
			case 19:
				if (this.game.unlocked[10] && this.game.unlocked[18]) {
					resetImage();
				}
				break;
			case 20:
				if (this.game.unlocked[11] && this.game.unlocked[12]) {
					resetImage();
				}
				break;
			case 21:
				if (this.game.unlocked[12]) {
					resetImage();
				}
				break;
			case 22:
				if (this.game.unlocked[20]) {
					resetImage();
				}
				break;
			case 23:
				if (this.game.unlocked[6] && this.game.unlocked[18]) {
					resetImage();
				}
				break;
			case 24:
				if (this.game.unlocked[8] && this.game.unlocked[16]) {
					resetImage();
				}
				break;
			case 25:
				if (this.game.unlocked[6] && this.game.unlocked[18]) {
					resetImage();
				}
				break;
			case 26:
				if (this.game.unlocked[20] && this.game.unlocked[21]) {
					resetImage();
				}
				break;
			}
		}
		// Ticks before the completion test, so elapsed time grows even while the command is idle.
		this.timer++;
		// Returns unless the state is 2 and the full time has passed. A building whose unlocked
		// flag is already set never completes again.
		if ((this.command <= 26 && this.game.unlocked[this.command]) || this.state != 2
				|| this.timer - this.startTick < this.buildTicks * GameCanvas.instance.ticksPerUpdate) {
			return;
		}
		// Also set for unit commands, by command index.
		this.game.unlocked[this.command] = true;
		switch (this.command) {
		case 0:
			// Both inserts go to index 0, so command 5 ends up before 6 at the front of towers.
			this.game.towers.insertElementAt(new Building(6, this.game), 0);
			this.game.towers.insertElementAt(new Building(5, this.game), 0);
			this.game.towers.removeElement(this);
			this.game.sortedTowers.addElement(new Building(27, this.game));
			this.game.unitCap = 4;
			this.game.buildings[1] = new Tower(7, this.game);
			break;
		case 1:
			// Inserting the second follow-up at the same index pushes the first one after it, so 7
			// precedes 8 where this entry stood. Removing this afterwards keeps that position.
			int si = this.game.towers.indexOf(this);
			this.game.towers.insertElementAt(new Building(8, this.game), si);
			this.game.towers.insertElementAt(new Building(7, this.game), si);
			this.game.towers.removeElement(this);
			this.game.buildings[3] = new Tower(9, this.game);
			break;
		case 2:
			si = this.game.towers.indexOf(this);
			this.game.towers.insertElementAt(new Building(10, this.game), si);
			this.game.towers.insertElementAt(new Building(9, this.game), si);
			this.game.towers.removeElement(this);
			break;
		case 3:
			si = this.game.towers.indexOf(this);
			this.game.towers.insertElementAt(new Building(12, this.game), si);
			this.game.towers.insertElementAt(new Building(11, this.game), si);
			this.game.towers.removeElement(this);
			this.game.aiPhase += 1;
			break;
		case 4:
			si = this.game.towers.indexOf(this);
			this.game.towers.insertElementAt(new Building(13, this.game), si);
			this.game.towers.removeElement(this);
			this.game.income = 6;
			break;
		case 5:
			this.game.towers.insertElementAt(new Building(14, this.game), 0);
			this.game.towers.removeElement(this);
			this.game.saveData[1] = 2;
			this.game.reloadSoldierStats();
			break;
		case 6:
			this.game.towers.insertElementAt(new Building(15, this.game), 1);
			this.game.towers.removeElement(this);
			this.game.sortedTowers.addElement(new Building(28, this.game));
			this.game.sortTowers();
			this.game.unitCap += 1;
			break;
		case 7:
			si = this.game.towers.indexOf(this);
			this.game.towers.insertElementAt(new Building(16, this.game), si);
			this.game.towers.removeElement(this);
			this.game.sortedTowers.addElement(new Building(29, this.game));
			this.game.sortTowers();
			this.game.unitCap += 2;
			break;
		case 8:
			si = this.game.towers.indexOf(this);
			this.game.towers.insertElementAt(new Building(17, this.game), si);
			this.game.towers.removeElement(this);
			this.game.sortedTowers.addElement(new Building(30, this.game));
			this.game.sortTowers();
			this.game.buildings[2] = new Tower(8, this.game);
			break;
		// Side 1 counts these before falling through to spawn the unit.
		case 29:
			if (this.game.side == 1) {
				this.game.countType29 += 1;
			}
		case 27:
		case 28:
		case 30:
		case 31:
		case 32:
		case 33:
			// Unit commands 27 to 33 map to spawn types 0 to 6.
			this.game.spawn(this.command - 27, this.game);
			break;
		case 9:
			si = this.game.towers.indexOf(this);
			this.game.towers.insertElementAt(new Building(18, this.game), si);
			this.game.towers.removeElement(this);
			this.game.buildings[6] = new Tower(12, this.game);
			break;
		case 10:
			si = this.game.towers.indexOf(this);
			this.game.towers.insertElementAt(new Building(19, this.game), si);
			this.game.towers.removeElement(this);
			break;
		case 11:
			si = this.game.towers.indexOf(this);
			this.game.towers.insertElementAt(new Building(20, this.game), si);
			this.game.towers.removeElement(this);
			this.game.buildings[0] = new Tower(6, this.game);
			break;
		case 12:
			si = this.game.towers.indexOf(this);
			this.game.towers.insertElementAt(new Building(21, this.game), si);
			this.game.towers.removeElement(this);
			this.game.upgradeLevel();
			break;
		case 13:
			si = this.game.towers.indexOf(this);
			this.game.towers.insertElementAt(new Building(22, this.game), si);
			this.game.towers.removeElement(this);
			this.game.buildings[7] = new Tower(13, this.game);
			this.game.income = 9;
			break;
		// Command 14 has no case, so finishing it only sets its unlocked flag and state.
		case 15:
			this.game.towers.insertElementAt(new Building(23, this.game), 1);
			this.game.towers.removeElement(this);
			this.game.saveData[8] = 2;
			this.game.saveData[9] = 10;
			this.game.reloadSoldierStats();
			break;
		case 16:
			si = this.game.towers.indexOf(this);
			this.game.towers.insertElementAt(new Building(24, this.game), si);
			this.game.towers.removeElement(this);
			this.game.saveData[15] = 2;
			this.game.reloadSoldierStats();
			break;
		case 17:
			this.game.buildings[4] = new Tower(10, this.game);
			this.game.sortedTowers.addElement(new Building(33, this.game));
			this.game.sortTowers();
			break;
		case 18:
			si = this.game.towers.indexOf(this);
			this.game.towers.insertElementAt(new Building(25, this.game), si);
			this.game.towers.removeElement(this);
			this.game.buildings[8] = new Tower(14, this.game);
			break;
		case 19:
			this.game.sortedTowers.addElement(new Building(32, this.game));
			this.game.sortTowers();
			break;
		case 20:
			si = this.game.towers.indexOf(this);
			this.game.towers.insertElementAt(new Building(26, this.game), si);
			this.game.towers.removeElement(this);
			this.game.ready = true;
			this.game.towerDamage = 4;
			this.game.towerRange = 70;
			this.game.towerInterval = 10;
			break;
		case 21:
			this.game.upgradeLevel();
			break;
		case 22:
			this.game.income = 12;
			break;
		case 23:
			this.game.saveData[8] = 3;
			this.game.reloadSoldierStats();
			break;
		case 24:
			this.game.saveData[16] = 15;
			this.game.reloadSoldierStats();
			break;
		case 25:
			this.game.sortedTowers.addElement(new Building(31, this.game));
			this.game.sortTowers();
			this.game.unitCap += 3;
			break;
		case 26:
			this.game.ready = true;
			this.game.towerDamage = 6;
			this.game.towerRange = 100;
			this.game.towerInterval = 15;
		}
		// Buildings stay finished. Unit commands return to available with a fresh image, so they
		// can be trained again.
		if (this.command < 27) {
			this.state = 3;
		} else {
			resetImage();
		}
		if (this.game.side == 0) {
			GameCanvas.instance.showMessage(buildingNames[this.command] + "建造完成!");
		}
		GameCanvas.instance.refreshSelection();
	}

	// masks the pixels: a tinted tone while building, half transparent while locked
	private static Image tintImage(Image remap, boolean active) {
		int[] rgbData = new int[remap.getWidth() * remap.getHeight()];
		remap.getRGB(rgbData, 0, remap.getWidth(), 0, 0, remap.getWidth(), remap.getHeight());
		int length = rgbData.length;
		for (int i = 0; i < length; i++) {
			// The active mask keeps alpha and red and clears bits of green and blue, e.g.
			// 0xFFFFFFFF becomes 0xFFFFEA06. The locked mask keeps colour and cuts opaque alpha
			// from 0xFF to 0x88.
			rgbData[i] &= active ? 0xFFFFEA06 : 0x88FFFFFF;
		}
		// Passing true makes the masked alpha take effect.
		return Image.createRGBImage(rgbData, remap.getWidth(), remap.getHeight(), true);
	}

	/**
	 * Reloads the unmasked image on side 0 and marks the command available on both sides.
	 */
	private void resetImage() {
		if (this.game.side == 0) {
			this.image = GameCanvas.loadImage("/png/build/" + this.command + ".png");
		}
		this.state = 1;
	}
}
