/*
 * Short-lived impact effect: a missile plays one loop of an explosion sprite at a fixed world
 * point, and when that loop ends it may take health from game objects under the point, then
 * removes itself from the game's bullet list. Kinds 0 and 1 only show an effect; kinds 2 to 4 deal
 * 5 damage. The class also carries a static stable merge sort for object arrays.
 */
package cn.valnevel.app;

import util.ObjectComparator;

import javax.microedition.lcdui.Graphics;

import sprite.Sprite;

public class Missile {
    private GameCanvas game;
    private int kind;
    private int damage;
    private int x;
    private int y;
    private int targetType;
    private Sprite sprite;

    public Missile(GameCanvas game, int kind, int x, int y, int targetType) {
        this.game = game;
        this.kind = kind;
        this.x = x;
        this.y = y;
        this.targetType = targetType;

        switch (this.kind) {
            case 0:
                this.damage = 0;
                // The effect Sprite is the game's own instance, so its animation state is shared
                // by every missile using the same effect.
                this.sprite = this.game.normalBoomEffect;
                break;
            case 1:
                this.damage = 0;
                this.sprite = this.game.oilBoomEffect;
                break;
            case 2:
                this.damage = 5;
                this.sprite = this.game.normalBoomEffect;
                break;
            case 3:
                this.damage = 5;
                this.sprite = this.game.artilleryBoomEffect;
                break;
            case 4:
                this.damage = 5;
                this.sprite = this.game.oilBoomEffect;
                break;
        }
    }

    public final void paint(Graphics g) {
        int gx, gy;
        // World coordinates are shifted by the view origin to get screen coordinates.
        gx = this.x - game.world.viewX;
        gy = this.y - game.world.viewY;
        sprite.draw(0, g, gx, gy);
    }

    public final void update() {
        // The first call starts one loop of animation 0; later calls advance frames by their
        // durations until isFinished turns true.
        sprite.update(0, 1);

        if (sprite.isFinished(0)) {
            if (kind > 1) {
                // damage every object at the impact point, skipping the excluded target type
                for (int j = 0; j < game.sprites.size(); j++) {
                    GameObject sprite = (GameObject) (game.sprites.elementAt(j));
                    // targetType 0 spares Player2 objects and 2 spares BossEnemy objects; any
                    // other value spares nothing.
                    if (sprite instanceof Player2 && targetType == 0 || 
                    		sprite instanceof BossEnemy && targetType == 2) continue;
                    if (sprite.containsPoint(this.x, this.y)) {
                        sprite.health -= damage;
                    }
                }
            }
            this.game.bullets.removeElement(this);
        }
    }

	private Missile() {
	}
	
	public static void sort(Object[] a, ObjectComparator c) {
		Object[] tempArray = new Object[a.length];
		mergeSort(a, 0, a.length, c, tempArray);
	}

	private static void mergeSort(Object[] a, int begin, int end,
			ObjectComparator c, Object[] tempArray) {
		int len = end - begin;
		if (len <= 1) {
			return;
		}
		int mid = (begin + len / 2);
		mergeSort(a, begin, mid, c, tempArray);
		mergeSort(a, mid, end, c, tempArray);
		// Both halves are already sorted, so if the last of the left is not greater than the first
		// of the right, the range is already in order, e.g. [1,2 | 3].
		if (c.compare(a[mid - 1], a[mid]) <= 0) {
			return;
		}
		// tempArray is filled from index 0 on each merge and copied back before any other merge
		// uses it, so one buffer serves the whole recursion.
		int p = 0;
		int q = begin;
		int r = mid;
		while ((q < mid) && (r < end)) {
			// Taking from the left half on ties keeps equal elements in their original order,
			// which makes the sort stable.
			if (c.compare(a[q], a[r]) <= 0) {
				tempArray[p++] = a[q++];
			} else {
				tempArray[p++] = a[r++];
			}
		}
		// At most one of these two copies moves anything, since the loop exhausts one half; e.g.
		// merging [3 | 1,2] copies 1, 2, then the leftover 3.
		System.arraycopy(a, q, tempArray, p, mid - q);
		System.arraycopy(a, r, tempArray, p, end - r);
		System.arraycopy(tempArray, 0, a, begin, len);
	}

}
