/*
 * Plays MIDI resources and holds a fixed table of game text, and also offers static helpers that
 * save string arrays to an RMS record store and read a byte table from a resource. playSound
 * records the requested index and hands the work to a new thread running run(). Under the object's
 * lock, run() replaces the Player when none exists or the index changed, then starts it. When a
 * Player reaches end of media, playerUpdate asks for the restart index, so setRestartSound must
 * name a valid sound for that replay to play. The static musicEnabled flag only gates new
 * playSound calls and does not stop a player already running.
 */
package cn.valnevel.app;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

/**
 * Acts as its own Runnable and PlayerListener, so every playback thread and every end-of-media
 * event work on the same player, currentSound, previousSound and restartSound fields.
 */
public final class MusicPlayer implements Runnable, PlayerListener {
    /**
     * Static, so it is shared by all instances; only playSound reads it.
     */
    public static boolean musicEnabled = true;
    /**
     * The single current Player: replaced in run, released in stop, and null when none exists or
     * creation failed.
     */
    private Player player = null;
    /**
     * Resource names indexed by sound number; createPlayer prefixes "/" to each to form a
     * classpath path.
     */
    private String[] soundFiles = null;
    public int currentSound = -1;
    /**
     * The currentSound value held before the latest playSound; run compares the two to decide
     * whether to rebuild the player.
     */
    private int previousSound = -1;
    /**
     * The index replayed on end of media; it is -1 until setRestartSound is called.
     */
    private int restartSound = -1;
    private String[] strings = null;

    /**
     * Keeps the given array itself, not a copy, and fills the 125-entry text table that getString
     * reads.
     */
    public MusicPlayer(String[] sounds) {
        this.soundFiles = sounds;
        if (this.strings == null) {
            this.strings = new String[125];
            this.strings[0] = "音乐开关";
            this.strings[1] = "上、下方向键或2、8键可卷动选框，左、右方向键或4、6键可移动选框，按方向键中间键、5键为出牌，按0键可以启动宝物菜单，左软键可以启动系统菜单；右软键可以启动指令菜单。";
            this.strings[2] = "";
            this.strings[3] = "";
            this.strings[4] = "";
            this.strings[5] = "";
            this.strings[6] = "";
            this.strings[7] = "";
            this.strings[8] = "运营商:示例发行方";
            this.strings[9] = "开发商:示例工作室";
            this.strings[10] = "客服电话:";
            this.strings[11] = "客服邮箱:";
            this.strings[12] = "天界之边，一种邪恶的力量被再度唤醒。他就是几千个世纪前被打败的“死亡之灵”。据传言说到每100个世纪它都要复活一次，寻找新的宿主，继承它的法力。这次黑暗力量被依附在一颗千年的吊坠上，谁触碰了这颗吊坠就会继承黑暗力量，变身成为黑暗宿主，成为灵魂的守护人。";
            this.strings[13] = "月羽是一个喜欢玩麻将的女孩，她天真可爱、善良但是常常被同学欺负，一次，在下学途中无意间拾到这颗项链，拥有了黑暗力量，在她打开黑暗之门后，竟然同时出现了另一个自己。与此同时各个学校发生了学生失踪事件，而学校却不知什么时候开始流传一种'死亡麻将游戏'，月羽和他的朋友们是否能及时的阻止这场阴谋？死亡麻将开始了!游戏背后又隐藏着什么?";
            this.strings[14] = "月羽的同学沧月,在宿舍的楼下看到一张广告纸，标题写着“死亡游戏！等你来！”。究竟会发生什么？她决定一试。";
            this.strings[15] = "夏侯，班上的指导员,是个性格暴躁的家伙，很喜欢体罚学生。'绝对服从我'是这个家伙的口头禅。";
            this.strings[16] = "拥有能看透对手心思的'千年眼'樱雪，是沧月的好朋友,表面很冷酷，但内心深处却是很怕孤独的人。";
            this.strings[17] = "宫什,月羽的同学。虽然以前常常欺负月羽，但如今已经是非常要好的朋友.虽然看起来有点像不良少年，但却是注重友情的热血男子。";
            this.strings[18] = "十野,在第一次死亡游戏里和月羽的比赛输了以后，就一直怀恨在心。这次他已经准备好了使用各种卑劣的招式想致月羽于死地。";
            this.strings[19] = "龙可，活泼且冒失鬼的性格。十分好强，一旦决斗输了马上就会泪流满面。";
            this.strings[20] = "静美,拥有随着决斗的进行而引起物理性破坏的「超能力」，因而极力避开与人接触的少女。认为自己的力量都是讨厌的月羽造成的。";
            this.strings[21] = "龙可的姐姐伊，性格与妹妹截然相反，冷酷无情。待看到论坛上的死亡游戏突然感到有趣。";
            this.strings[22] = "娜，班上的学委，被沧月硬拉进来的,拥有读心的能力。";
            this.strings[23] = "花妖，'死灵'的第13次转世体。究竟这个死亡游戏背后有什么秘密，答案即将揭晓。";
            this.strings[24] = "沧月";
            this.strings[25] = "夏侯";
            this.strings[26] = "樱雪";
            this.strings[27] = "宫什";
            this.strings[28] = "十野";
            this.strings[29] = "龙可";
            this.strings[30] = "静美";
            this.strings[31] = "伊";
            this.strings[32] = "娜";
            this.strings[33] = "花妖";
            this.strings[34] = "这场由我";
            this.strings[35] = "来和你对赌！";
            this.strings[36] = "可别输得太难看啊！";
            this.strings[37] = "一";
            this.strings[38] = "二";
            this.strings[39] = "三";
            this.strings[40] = "四";
            this.strings[41] = "五";
            this.strings[42] = "六";
            this.strings[43] = "七";
            this.strings[44] = "八";
            this.strings[45] = "九";
            this.strings[46] = "十";
            this.strings[47] = "第";
            this.strings[48] = "局";
            this.strings[49] = "宝";
            this.strings[50] = "做庄";
            this.strings[51] = "吃！";
            this.strings[52] = "碰！";
            this.strings[53] = "杠！";
            this.strings[54] = "听！";
            this.strings[55] = "小心一些！";
            this.strings[56] = "胡了！不要太难过！哼！";
            this.strings[57] = "哼！别太得意！";
            this.strings[58] = "太大意了！";
            this.strings[59] = "算你运气好！";
            this.strings[60] = "天胡";
            this.strings[61] = "地胡";
            this.strings[62] = "大车轮";
            this.strings[63] = "清老头";
            this.strings[64] = "九莲宝灯";
            this.strings[65] = "绿一色";
            this.strings[66] = "大四喜";
            this.strings[67] = "国士无双";
            this.strings[68] = "字一色";
            this.strings[69] = "四暗刻";
            this.strings[70] = "小四喜";
            this.strings[71] = "大三元";
            this.strings[72] = "清一色";
            this.strings[73] = "混老头";
            this.strings[74] = "纯全带么";
            this.strings[75] = "混一色";
            this.strings[76] = "小三元";
            this.strings[77] = "碰碰胡";
            this.strings[78] = "三色同刻";
            this.strings[79] = "全求";
            this.strings[80] = "双杯口";
            this.strings[81] = "混全带么";
            this.strings[82] = "七对子";
            this.strings[83] = "三暗刻";
            this.strings[84] = "一条龙";
            this.strings[85] = "平胡";
            this.strings[86] = "三色同顺";
            this.strings[87] = "一杯口";
            this.strings[88] = "断么九";
            this.strings[89] = "杠上开花";
            this.strings[90] = "海底捞月";
            this.strings[91] = "三元牌";
            this.strings[92] = "门清";
            this.strings[93] = "自摸";
            this.strings[94] = "庄家";
            this.strings[95] = "赢得";
            this.strings[96] = "元";
            this.strings[97] = "平局！再战！";
            this.strings[98] = "每次开局前使用有效，一开始就听牌，以随机数来决定胡牌组合。";
            this.strings[99] = "听牌即可使用，五次抓牌内会得到需要的牌。";
            this.strings[100] = "开局前使用才有效，拿到的牌组多以二～四成对组成。";
            this.strings[101] = "每次开局后使用有效，可以使对手的牌显示出来。每次只能维持10秒。";
            this.strings[102] = "使双方的牌全部随机重新组合，这招用在对方快胡牌时最有效。";
            this.strings[103] = "每次开局后使用有效，使对方的牌与实际看到的不一致，来迷惑对方使其无法正常胡牌。";
            this.strings[104] = "开局时玩家拿到的牌有十张是同一个花色的牌。";
            this.strings[105] = "在开局时玩家拿到的牌东西南北四种花色的牌占了十张。";
            this.strings[106] = "在开局时玩家拿到的牌中发白三种花色的牌占了八张。";
            this.strings[107] = "你的钱不够！";
            this.strings[108] = "输牌了。";
            this.strings[109] = "再赌一次？";
            this.strings[110] = "使用了";
            this.strings[111] = "天听符";
            this.strings[112] = "幸运水";
            this.strings[113] = "碰碰符";
            this.strings[114] = "透视眼";
            this.strings[115] = "混乱手";
            this.strings[116] = "迷乱眼";
            this.strings[117] = "一色符";
            this.strings[118] = "四喜符";
            this.strings[119] = "三元符";
            this.strings[120] = "无法使用";
            this.strings[121] = "原来这场游戏只要报名了他的灵魂就会进入死亡空间，在月羽打败了花妖死灵后，被花妖困住的数百个学生的灵魂终于解脱出来，月羽和他的朋友们重新回到了学校。可是这场较量还是在继续中……";
            this.strings[122] = "使用宝物？";
            this.strings[123] = "4000000000";
            this.strings[124] = "support@game.example";
        }
    }

    /**
     * Reads record 1 of an existing store as consecutive writeUTF strings into an array of count
     * entries. A missing store makes openRecordStore throw, because createIfNecessary is false,
     * and the method then returns null.
     */
    public static String[] loadStrings(String file_name, int count) {
        String[] strings = new String[count];
        RecordStore rs = null;
        ByteArrayInputStream bais = null;
        DataInputStream dis = null;
        try {
            rs = RecordStore.openRecordStore(file_name, false);
            if (rs == null) {
                return null;
            }
            bais = new ByteArrayInputStream(rs.getRecord(1));
            dis = new DataInputStream(bais);
            // Any failure while reading, including running out of data, stops the loop and leaves
            // the remaining slots null; for example, a record saved from {"a", null, "b"} with
            // count 3 reads back as {"a", "b", null}.
            try {
                for (int i = 0; i < strings.length; i++) {
                    strings[i] = dis.readUTF();
                }
            } catch (Exception e) {
            }
            // A failure while closing still returns the strings already read.
            try {
                bais.close();
                dis.close();
                rs.closeRecordStore();
                return strings;
            } catch (Exception e2) {
                return strings;
            }
        } catch (Exception e3) {
            e3.printStackTrace();
            return null;
        }
    }

    /**
     * Replaces the store with a fresh one holding a single record: the non-null strings among the
     * first count entries, written in order with writeUTF. Because nulls are skipped, later
     * entries move up when loadStrings reads them back. Returns false when nothing was written,
     * the store is full, another exception occurs, or closing the store fails.
     */
    public static boolean saveStrings(String[] strings, int count, String file_name) {
        boolean b = true;
        try {
            // Deleting first makes the new record the first in its store, so it gets record ID 1,
            // which loadStrings reads; when no store exists the RecordStoreException is ignored.
            RecordStore.deleteRecordStore(file_name);
        } catch (RecordStoreException e) {
        }
        RecordStore rs = null;
        ByteArrayOutputStream baos = null;
        DataOutputStream dos = null;
        try {
            rs = RecordStore.openRecordStore(file_name, true);
            baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);
            for (int i = 0; i < count; i++) {
                if (strings[i] != null) {
                    dos.writeUTF(strings[i]);
                }
            }
            // With only nulls, the store is left created but empty and the result is false; an
            // empty string still writes a two-byte length, so it counts as data.
            if (baos.size() == 0) {
                b = false;
            } else {
                byte[] data = baos.toByteArray();
                try {
                    rs.addRecord(data, 0, data.length);
                } catch (RecordStoreFullException e2) {
                    b = false;
                }
            }
        } catch (Exception e5) {
            e5.printStackTrace();
            b = false;
            if (dos != null) {
                try {
                    dos.close();
                } catch (Exception e6) {
                    e6.printStackTrace();
                }
            }
            if (baos != null) {
                try {
                    baos.close();
                } catch (Exception e7) {
                    e7.printStackTrace();
                }
            }
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (Exception e8) {
                    e8.printStackTrace();
                    b = false;
                }
            }
            return b;
        } catch (Throwable th) {
            if (dos != null) {
                try {
                    dos.close();
                } catch (Exception e9) {
                    e9.printStackTrace();
                }
            }
            if (baos != null) {
                try {
                    baos.close();
                } catch (Exception e9) {
                    e9.printStackTrace();
                }
            }
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (Exception e9) {
                    e9.printStackTrace();
                }
            }
            throw th;
        }
        // Normal path: stream close failures are only logged, but a failure closing the store
        // changes the result to false.
        try {
            dos.close();
        } catch (Exception e3) {
            e3.printStackTrace();
        }
        try {
            baos.close();
        } catch (Exception e4) {
            e4.printStackTrace();
        }
        if (rs != null) {
            try {
                rs.closeRecordStore();
                return b;
            } catch (Exception e10) {
                e10.printStackTrace();
                return false;
            }
        }
        return b;
    }

    // Reads /pos_res.dat as a table of unsigned bytes.
    public static short[] loadPositions() {
        // Reads at most 362 bytes, until the stream ends; a short resource leaves the tail as
        // zero, and any exception leaves the array partly filled rather than failing.
        byte[] temp = new byte[362];
        short[] posArray = new short[362];
        try {
            InputStream is = GameMIDlet.getMidlet().getClass().getResourceAsStream("/pos_res.dat");
            int n = 0, r;
            while (n < temp.length && (r = is.read(temp, n, temp.length - n)) > 0) {
                n += r;
            }
            is.close();
            // Java bytes are signed, so adding 256 to negatives gives the unsigned value: a byte
            // 0xC8 reads as -56 and is stored as 200.
            for (int i = 0; i < posArray.length; i++) {
                posArray[i] = (short) temp[i];
                if (posArray[i] < 0) {
                    posArray[i] += 256;
                }
            }
        } catch (Exception e) {
        }
        return posArray;
    }

    /**
     * Valid indices are 0 to 124, matching the table built in the constructor; any other index
     * throws ArrayIndexOutOfBoundsException.
     */
    public final String getString(int i) {
        return this.strings[i];
    }

    /**
     * Only sets the index; it takes effect at the next end of media and in run's rewind check.
     */
    public final void setRestartSound(int i) {
        this.restartSound = i;
    }

    /**
     * Builds a MIDI player from a classpath resource, registers this object as its listener, and
     * realizes and prefetches it so that start has less left to do. Returns null on any failure,
     * including an index outside soundFiles or a missing resource.
     */
    private Player createPlayer(int i) {
        try {
            String str = "/" + this.soundFiles[i];
            InputStream is = GameMIDlet.getMidlet().getClass().getResourceAsStream(str);
            Player myPlayer = Manager.createPlayer(is, "audio/midi");
            myPlayer.addPlayerListener(this);
            myPlayer.realize();
            myPlayer.prefetch();
            return myPlayer;
        } catch (Exception e) {
            System.out.println("Create Error: " + e.getMessage());
            return null;
        }
    }

    /**
     * Returns at once when music is off; otherwise it moves currentSound into previousSound and
     * loads and starts playback on a new thread, so the caller does not wait. The fields are
     * written outside the lock that run takes, so each thread uses whatever values are current
     * when it gets the lock.
     */
    public final void playSound(int i) {
        if (!musicEnabled) {
            return;
        }
        this.previousSound = this.currentSound;
        this.currentSound = i;
        new Thread(this).start();
    }

    /**
     * Releases the current player and clears the field so that the next run builds a new one; with
     * no player, the resulting exception is only logged.
     */
    public final void stop() {
        try {
            player.stop();
            player.deallocate();
            player.close();
            player = null;
        } catch (Exception e) {
            System.out.println("Music Stop e: " + e.getMessage());
        }
    }

    /**
     * END_OF_MEDIA goes through playSound, so the replay still respects musicEnabled and runs on a
     * new thread.
     */
    public final void playerUpdate(Player player, String event, Object eventData) {
        if (event.equals(PlayerListener.END_OF_MEDIA)) {
            playSound(this.restartSound);
        }
    }

    /**
     * Synchronized so the threads from successive playSound calls take turns on the single player
     * field.
     */
    public final synchronized void run() {
        try {
            // Example: playSound(2) followed by playSound(5) leaves previous 2 and current 5, so
            // the old player is closed and a new one built; calling playSound(5) again while it
            // plays finds the two equal and the state STARTED, and returns.
            if (player == null || this.previousSound != this.currentSound) {
                try {
                    if (player != null) {
                        player.stop();
                        player.deallocate();
                        player.close();
                        player = null;
                        // Asks for a collection after closing so the old player's memory can be
                        // reclaimed before the next one is created.
                        System.gc();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                player = createPlayer(this.currentSound);
                // Plays the track once, so the END_OF_MEDIA event reaches playerUpdate, which
                // decides what plays next.
                player.setLoopCount(1);
                // A freshly built restart track is set to start from time zero.
                if (this.currentSound == this.restartSound) {
                    try {
                        player.setMediaTime(0L);
                    } catch (Exception e2) {
                        System.out.println("Music me: " + e2.getMessage());
                    }
                }
            } else if (player.getState() == Player.STARTED) {
                return;
            }
            // Reached with a newly built player, or with the existing player for the same index
            // when it is not currently started.
            player.start();
        } catch (Exception e3) {
            System.out.println("Music e: " + e3.getMessage());
            try {
                player.deallocate();
            } catch (Exception e4) {
                System.out.println("Music e2: " + e4.getMessage());
            }
        }
    }
}
