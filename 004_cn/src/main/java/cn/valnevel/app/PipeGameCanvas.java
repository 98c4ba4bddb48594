/*
 * Runs a pipe-rotation puzzle as a numeric state machine on a fixed 240x320 full-screen canvas. A
 * thread started by start() ticks about ten times a second in run(), advancing counters, the clock
 * and timed screens, while keyPressed changes state from input and paint draws whichever screen
 * the state selects, so all three read and write the same fields. Every screen change goes through
 * state 10, where run frees the resources named by fromState and then loads those named by
 * toState. During play each tick rebuilds the air flow from the level's start cell with traceFlow
 * and nextCell; a stream leaving the left edge on a fan row lights that fan, and lighting all
 * three with no dead-ended branch wins the level. The highest level reached is kept in the record
 * store named level, and music goes through one Player field that playTrack only creates when none
 * is open.
 */
package cn.valnevel.app;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import midlet.bridge.MidletBridge;
import license.LicenseGate;
import license.SoftKeys;

//水管游戏
public final class PipeGameCanvas extends Canvas implements Runnable, CommandListener{
	/**
	 * Screen size used for clearing, clipping and placing soft-key labels; drawing assumes exactly
	 * 240 by 320 pixels even though full-screen mode is requested.
	 */
	private static final int SCREEN_WIDTH = 240;
	private static final int SCREEN_HEIGHT = 320;
	//管道区域左上角偏移
	private static final int LEFT_OFFSET = 20;
	/**
	 * Board origin: cell (column c, row r) is drawn at screen (20 + c*22, 56 + r*22), so column 3,
	 * row 2 lands at (86, 100). drawPipes and the hint overlay translate by these offsets.
	 */
	private static final int TOP_OFFSET = 56;
	//单个管道格子大小
	private static final int PIECE_SIZE = 22;
	/**
	 * Half a cell, used to centre the 44-pixel fan sprite on a fan row: the sprite's top is the
	 * row's top minus 11.
	 */
	private static final int PIECE_HALF = 11;
	
	//气流方向: 0停止, 1向左, 2向上, 3向右, 4向下
	private static final int DIR_STOP = 0;
	/**
	 * Direction of travel carried in every {direction, column, row} triple. The same value is the
	 * last term of the visited index, which is why that array reserves DIR_DOWN + 1 = 5 slots per
	 * cell.
	 */
	private static final int DIR_LEFT = 1;
	private static final int DIR_UP = 2;
	private static final int DIR_RIGHT = 3;
	private static final int DIR_DOWN = 4;
	
	//管道类型
	private static final int PIECE_HORIZ = 0;
	/**
	 * Types stored in board[row][col][0]; straights have two rotations and corners and tees four.
	 * The level data also uses 4 for an empty cell, and 5 and 6 for cells drawn from the wind and
	 * nail images; nextCell stops air in all three.
	 */
	private static final int PIECE_CORNER = 1;
	private static final int PIECE_TEE = 2;
	
	/**
	 * Owning MIDlet; its display is switched to the name form and back again during the state-80
	 * transitions.
	 */
	private GameMIDlet midlet;
	/**
	 * Set while the menu is painted and cleared once gameplay is painted; the sound setting uses
	 * it to choose between the menu track and the level track.
	 */
	private boolean inMenu = true;
	//游戏线程
	private Thread gameThread;
	private boolean loaded = false;
	//记录用户输入的名字
	private Form nameForm;
	/**
	 * Created with the name form in the transition to state 80, read by commandAction, and dropped
	 * when that transition is left.
	 */
	private TextField nameField;
	//保存名单对话框的确定命令
	private Command okCommand;
	//保存名单对话框的返回命令
	private Command backCommand;
	
	//游戏状态
	private int state;
	//转场前的状态
	private int fromState;
	//转场后的状态
	private int toState;
	
	//当前章节
	private int chapter;
	//关卡
	private int level;
	//保留关卡的章节和关卡("继续游戏"时恢复)
	private int keptChapter, keptLevel;
	//游戏的最大进度
	private int maxProgress;
	//可选的最大章节或关卡
	private int unlockedChapters;
	
	//菜单模式
	private int menuMode;
	//菜单项
	private int menuIndex;
	
	//本游戏所用字库
	private Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	//帮助信息
	private final String helpLines[][] = {
		{"","","","",""},
		{"游戏规则:","在游戏规定时间内,","形成一个通路采集","石油."},
		{"操作说明:","2上 8下 4左 6右或","导航方向键控制光标","移动5键或导航键中","键为旋转管道,1键","为在游戏界面和道","具栏之间的切换."},
		{"左软键:确定/主菜单","右软键:返回/暂停"},
		{"示例网络","科技有限公司","客服电话:4000000000","客服邮箱:service@","mail.example"},
	};
	
	/**
	 * Indexed [chapter][level][line]. State 45 shows the line at helpPage, one per key press,
	 * before moving on to the score screen.
	 */
	private final String dialogues[][][] ={
		{{"啊勒,怎么回事,怎么","突然没油了呢?"},
		{"啊!!!,怎么搞的","是不是有人捣鬼啊","额!!!"},
		{"怎么办啊,不出油了","浑身都臭忽忽的","让我怎么办啊."}},
		
		{{"啊!怎么搞的又","没油了,谁在搞","恶作剧啊."},
		{"我的油!幸亏没有","其他人在,要不然就完","蛋了."},
		{"啊,水怎么这么大,全","身都黑了,不玩了,","太烦了."}},
		
		{{"管子不是坏了吗?怎么","还会有油,那个破机器","真恶心."},
		{"哇!到底是谁啊!","要是被老板发现了","就死定了."},
		{"唉!我的赶快修好,这个","样子一会要是老板进来","我怎么办啊."}},
	};
	//标题背景,帮助图片
	private Image menuBackground, helpImage;
	//游戏菜单图片
	private Image[] menuImages;
	//场景图片，光标图片，扇子动画图片
	private Image sceneImage, cursorImage, fanImage;
	//三个风扇所在的行
	private int[] fanRows = new int[3];
	//光标当前所在数组下标
	private int cursorCol = 0, cursorRow = 0;
	//直管,直弯,三通图片
	private Image[] straightImages, curveImages, teeImages;
	//风,铁钉,气流图片
	private Image[] windImages, nailImages, airImages;
	//道具图片
	private Image[] itemImages;
	//通关图片,失败图片
	private Image winImage, overImage;
	//章节过场图片
	private Image picImage;
	//扇子三个位置是否填满
	private boolean[] rowFilled = new boolean[3];
	
	
	//关卡数据
	private int[][][] board = new int[12][10][4];
	
	//清除道具可移除的格子(列,行)
	private int[][] solutionCells;
	//正确路径(列,行,图片)
	private int[][] solutionPieces;
	//气流起点:方向,列,行
	private int[] pipeCounts;
	//三种道具的剩余数量
	private int timeItems, cleanItems, hintItems;
	
	//帮助信息页码,对话行号
	private int helpPage = 1;
	
	//用于清除道具的随机选择
	private Random random;
	//计数用
	private int count;
	//动画帧
	private int animFrame;
	//加载进度
	private int loadStep;
	//剩余时间
	private int timeLeft;
	//关卡奖励分
	private int levelReward;
	//总得分
	private int totalScore;
	//是否为道具模式
	private boolean itemMode = false;
	//是否已使用过清除道具
	private boolean pathPicked = false;
	
	//是否正在显示正确路径
	private boolean flowAnimating = false;
	//是否有可继续的游戏
	private boolean resumed = false;	
	//道具索引
	private int itemIndex = 0;	
	
	//音乐关停
	public static boolean soundOn = true;
	
	//多媒体
	private Player player;
	
	//最高分对象
	private HighScores scores;
	//游戏进度存档
	private RecordStore recordStore;
	//气流追踪的结果队列
	private Vector flowQueue;
	
	//气流追踪是否继续
	private boolean running = true;
	//本帧已追踪过的(行,列,方向)
	private boolean[] visited = new boolean[12 * 10 * (DIR_DOWN + 1)];

	/**
	 * Reads saved progress and puts the canvas in its first splash state; the game loop does not
	 * run until start() is called.
	 */
	public PipeGameCanvas(GameMIDlet midlet){
		this.midlet = midlet;
		setFullScreenMode(true);
		random = new Random();
		// -3 is the first splash screen; paint moves it through -2, -1 and -6 to the title state
		// 5.
		state = -3;
		fromState = 0;
		toState = 0;
		count = 0;
		animFrame = 0;
		loadStep = 0;
		
		//读取游戏进度
		try{
			// Opens the store, creating it if needed. Record 1 holds one int, the highest
			// chapter*3+level reached; an empty store leaves only the first level unlocked.
			recordStore = RecordStore.openRecordStore("level", true);
			if(recordStore.getNumRecords() == 0 ){
				maxProgress = 0;
			}else{
				byte[] bytes = recordStore.getRecord(1);
				DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(bytes));
				maxProgress = dataInputStream.readInt();
				dataInputStream.close();
			}
			// Closed right after reading; keyPressed reopens the store for each save. A read
			// failure is only printed and leaves maxProgress at 0.
			recordStore.closeRecordStore();
		}catch(Exception e){
			e.printStackTrace();
		}
		recordStore = null;
	}
	
	/**
	 * Fakes a one-pixel outline: the text is drawn at the four neighbouring offsets in
	 * outLineColor, then once on top at (x, y) in fillColor. The graphics colour is left set to
	 * fillColor.
	 */
	private static void drawOutlinedText(Graphics g,String content,int x,int y,int anchor,int outLineColor,int fillColor){
		g.setColor(outLineColor);
		g.drawString(content, x - 1, y, anchor);
		g.drawString(content, x, y - 1, anchor);
		g.drawString(content, x + 1, y, anchor);
		g.drawString(content, x, y + 1, anchor);
		g.setColor(fillColor);
		g.drawString(content, x, y, anchor);
	}
	
	//开启线程
	public final void start(){
		// The thread runs run(), whose loop has no exit, ticking the state machine about ten times
		// a second.
		gameThread = new Thread(this);
		gameThread.start();
	}
	

	protected final void hideNotify(){
		// Only live play is turned into the pause screen, so the clock, which run decrements only
		// in state 30, stands still while the canvas is hidden.
		if(state == 30){
			state = 70;
		}
		if(soundOn)
			pauseMusic();
	}
	
	protected final void showNotify(){
		// In the pause state the music stays stopped; it restarts when the player leaves the pause
		// with the right soft key.
		if(state != 70 && soundOn)
			resumeMusic();
	}
	
	private void loadTitleScreen(){
		try{
			// The title background is the same image the menu later loads into menuImages[0].
			menuBackground = Image.createImage("/menu0.png");
		}catch(IOException e){
			e.printStackTrace();
		}
		// playTrack only opens and prefetches; the menu track is heard once resumeMusic starts it.
		playTrack(0);
	}

	/**
	 * Loads what state 60 needs. Called by the transition into the menu and lazily by paint
	 * whenever menuImages is null.
	 */
	private void loadMenuAssets(){
		playTrack(0);
		
		// The score table shown in menu mode 3 is read here, so a score saved from the name form
		// appears on the next entry to the menu.
		scores = new HighScores();
		count = 0;
		menuImages = new Image[2];
		try{
			menuImages[0] = Image.createImage("/menu0.png");	
			helpImage = Image.createImage("/help.png");
			
			// Each loading step bumps loadStep and repaints, which advances the dots on the
			// loading screen (state 10 draws loadStep % 4 extra dots).
			loadStep++;
			repaint();

		}catch(IOException e){
			e.printStackTrace();
		}
	}

	/**
	 * Loads the play screen and the puzzle for the current chapter and level. With resumed set,
	 * the board, item counts and clock of the paused game are kept and only fan rows, start stream
	 * and solution tables are set again; the transient play flags at the end are reset in both
	 * cases.
	 */
	private void loadLevelAssets(){
		// A new track is opened only when no player exists; the transitions shown into states 20
		// and 30 close the previous player first, so this loads the level music.
		playTrack(1);
		
		try{
			sceneImage = Image.createImage("/scene.png");
			loadStep++;
			repaint();
			
			cursorImage = Image.createImage("/target.png");
			loadStep++;
			repaint();
	
			fanImage = Image.createImage("/shan.png");
			loadStep++;
			repaint();
			
			straightImages = new Image[2];
			straightImages[0] = Image.createImage("/pie00.png");
			straightImages[1] = Image.createImage("/pie01.png");
			loadStep++;
			repaint();
			
			curveImages = new Image[4];
			curveImages[0] = Image.createImage("/pie10.png");
			curveImages[1] = Image.createImage("/pie11.png");
			curveImages[2] = Image.createImage("/pie12.png");
			curveImages[3] = Image.createImage("/pie13.png");
			loadStep++;
			repaint();
			
			teeImages = new Image[4];
			teeImages[0] = Image.createImage("/pie20.png");
			teeImages[1] = Image.createImage("/pie21.png");
			teeImages[2] = Image.createImage("/pie22.png");
			teeImages[3] = Image.createImage("/pie23.png");
			loadStep++;
			repaint();
			
			windImages = new Image[2];
			windImages[0] = Image.createImage("/wind0.png");
			windImages[1] = Image.createImage("/wind1.png");
			loadStep++;
			repaint();
			
			nailImages = new Image[2];
			nailImages[0] = Image.createImage("/nail0.png");
			nailImages[1] = Image.createImage("/nail1.png");
			loadStep++;
			repaint();
			
			airImages = new Image[2];
			airImages[0] = Image.createImage("/air1.png");
			airImages[1] = Image.createImage("/air2.png");
			loadStep++;
			repaint();
			
			itemImages = new Image[3];
			itemImages[0] = Image.createImage("/item0.png");
			itemImages[1] = Image.createImage("/item1.png");
			itemImages[2] = Image.createImage("/item2.png");
			loadStep++;
			repaint();

			// The level switch sits inside the try, so if any image above fails to load no level
			// data is set up and the board keeps whatever it already held.
			switch(chapter){
			case 0:
				switch(level){
				case 0:	
					// Rows (0 to 11) whose left edge has a fan; a stream leaving column 0
					// leftwards in one of these rows lights that fan.
					fanRows[0] = 1;
					fanRows[1] = 6;
					fanRows[2] = 10;
					// Each cell is {type, rotation}, indexed [row][column]. Columns 6 to 9 of rows
					// 0 to 4 are type 4 and lie outside the cursor's reach; column 9 of rows 5 and
					// 6 holds the type 5 and 6 cells.
					int[][][] boardA = {
							{{1,3},{1,0},{1,3},{0,0},{1,2},{1,3},{4,4},{4,4},{4,4},{4,4}},
							{{0,1},{1,2},{0,0},{1,0},{0,1},{0,0},{4,4},{4,4},{4,4},{4,4}},
							{{0,0},{0,1},{1,3},{1,3},{1,1},{2,0},{4,4},{4,4},{4,4},{4,4}},
							{{1,1},{2,2},{1,2},{1,0},{1,3},{0,1},{4,4},{4,4},{4,4},{4,4}},
							{{1,1},{1,0},{0,1},{0,0},{0,0},{0,0},{4,4},{4,4},{4,4},{4,4}},
							{{0,1},{1,0},{0,1},{1,3},{1,3},{1,3},{1,1},{0,0},{1,0},{5,1}},
							{{0,1},{1,3},{0,0},{1,3},{0,1},{2,2},{1,1},{1,2},{1,3},{6,0}},
							{{1,1},{0,0},{1,2},{1,1},{0,1},{1,3},{0,1},{2,1},{1,1},{0,1}},
							{{0,1},{2,3},{1,2},{2,1},{1,1},{2,3},{1,2},{1,0},{2,2},{1,1}},
							{{1,1},{1,2},{1,2},{0,1},{1,1},{0,0},{0,0},{1,2},{0,1},{1,2}},
							{{0,1},{0,1},{1,3},{0,0},{0,0},{1,2},{1,3},{1,1},{0,0},{0,1}},
							{{1,2},{1,2},{0,1},{2,0},{1,1},{1,3},{0,0},{0,1},{1,1},{1,1}},
					};
					// Start stream {direction, column, row}: air enters column 8 of row 5 moving
					// left (DIR_LEFT = 1). evaluateFlow traces from this triple each tick.
					pipeCounts = new int[]{1,8,5};
					// A resumed game keeps its rotated board, remaining items and clock instead of
					// these starting values.
					if(!resumed){
						board = boardA;
						timeItems = 0;
						cleanItems = 1;
						hintItems = 0;
						// The clock counts game ticks of roughly 100 ms and is shown divided by
						// 10, so 300*10 = 3000 ticks displays as 300.
						timeLeft = 300*10;
					}
					
					// solutionCells holds (column, row) pairs the clearing item may empty, seven
					// per use; solutionPieces holds (column, row, rotation) triples drawn by the
					// hint overlay.
					solutionCells = PuzzleTables.layoutA;
					solutionPieces = PuzzleTables.movesA;
					break;
				case 1:
					fanRows[0] = 0;
					fanRows[1] = 4;
					fanRows[2] = 8;
					int[][][] boardB = {
							{{1,3},{0,0},{0,0},{0,1},{1,1},{1,0},{4,4},{4,4},{4,4},{4,4}},
							{{0,0},{1,1},{1,0},{1,0},{0,1},{2,2},{4,4},{4,4},{4,4},{4,4}},
							{{1,0},{1,1},{0,0},{1,3},{1,1},{1,2},{4,4},{4,4},{4,4},{4,4}},
							{{0,0},{1,2},{1,2},{2,3},{1,3},{1,1},{4,4},{4,4},{4,4},{4,4}},
							{{1,1},{1,2},{1,1},{1,0},{1,0},{1,0},{4,4},{4,4},{4,4},{4,4}},
							{{1,1},{1,0},{0,1},{0,0},{1,0},{1,3},{1,1},{1,0},{1,0},{6,1}},
							{{1,0},{1,3},{1,0},{0,0},{1,1},{2,2},{1,1},{2,2},{1,3},{5,1}},
							{{0,0},{1,1},{2,0},{1,1},{1,1},{1,3},{1,1},{1,1},{1,1},{0,0}},
							{{1,1},{1,1},{0,0},{1,1},{1,1},{1,3},{0,1},{1,0},{0,0},{1,1}},
							{{0,1},{0,1},{1,2},{1,1},{0,0},{1,0},{1,0},{1,0},{1,0},{1,2}},
							{{1,1},{1,1},{0,1},{0,0},{1,0},{1,2},{0,0},{1,1},{1,1},{2,0}},
							{{0,0},{1,2},{1,0},{1,1},{1,2},{1,3},{1,0},{1,2},{0,1},{1,1}},
					};
					pipeCounts = new int[]{1,8,6};
					if(!resumed){
						board = boardB;
						timeItems = 0;
						cleanItems = 1;
						hintItems = 1;
						timeLeft = 300*10;
					}
					solutionCells = PuzzleTables.layoutB;
					solutionPieces = PuzzleTables.movesB;
					break;
				case 2:
					fanRows[0] = 2;
					fanRows[1] = 6;
					fanRows[2] = 9;
					int[][][] boardC = {
							{{0,1},{1,0},{0,0},{1,0},{2,0},{1,2},{4,4},{4,4},{4,4},{4,4}},
							{{1,1},{1,2},{1,0},{1,0},{0,1},{1,1},{4,4},{4,4},{4,4},{4,4}},
							{{1,0},{1,1},{1,3},{1,3},{1,1},{0,1},{4,4},{4,4},{4,4},{4,4}},
							{{0,1},{1,2},{0,1},{1,0},{0,0},{2,3},{4,4},{4,4},{4,4},{4,4}},
							{{1,2},{0,0},{1,1},{1,0},{2,0},{1,0},{4,4},{4,4},{4,4},{4,4}},
							{{1,1},{2,0},{1,1},{1,3},{1,3},{1,3},{0,0},{1,2},{2,0},{6,1}},
							{{1,1},{2,0},{1,0},{1,3},{1,1},{1,2},{1,1},{1,2},{1,1},{5,0}},
							{{0,1},{1,0},{1,2},{0,1},{1,1},{1,3},{1,1},{0,1},{1,1},{1,1}},
							{{1,1},{1,3},{1,2},{1,1},{2,0},{1,0},{0,0},{1,0},{2,2},{0,0}},
							{{1,1},{1,1},{0,0},{1,1},{1,1},{1,0},{1,0},{1,2},{1,1},{1,2}},
							{{1,1},{1,1},{1,3},{1,0},{1,0},{1,2},{0,0},{0,1},{1,1},{0,1}},
							{{1,2},{1,2},{1,0},{1,1},{0,0},{1,1},{1,0},{1,1},{2,0},{0,0}},
					};
					// {4, 9, 7}: air starts in column 9 of row 7 moving down (DIR_DOWN = 4).
					pipeCounts = new int[]{4,9,7};		
					if(!resumed){
						board = boardC;
						timeItems = 0;
						cleanItems = 1;
						hintItems = 1;
						timeLeft = 300*10;
					}
					solutionCells = PuzzleTables.layoutC;
					solutionPieces = PuzzleTables.movesC;
					break;
				}
				// Reward added for each finished level of this chapter; the next two chapters give
				// 800 and 1000.
				levelReward = 500;
				break;
				
			case 1:
				switch(level){
				case 0:
					fanRows[0] = 1;
					fanRows[1] = 6;
					fanRows[2] = 10;
					int[][][] boardD = {
							{{1,0},{0,1},{1,0},{1,0},{0,0},{1,3},{4,4},{4,4},{4,4},{4,4}},
							{{1,1},{0,1},{1,1},{1,0},{1,1},{1,3},{4,4},{4,4},{4,4},{4,4}},
							{{0,1},{1,2},{1,2},{1,3},{1,0},{1,0},{4,4},{4,4},{4,4},{4,4}},
							{{2,2},{1,1},{1,1},{1,0},{1,1},{0,1},{4,4},{4,4},{4,4},{4,4}},
							{{1,1},{1,0},{0,1},{1,0},{0,0},{0,0},{4,4},{4,4},{4,4},{4,4}},
							{{1,1},{0,0},{1,1},{0,1},{1,3},{2,3},{0,0},{1,2},{0,1},{6,1}},
							{{1,2},{0,0},{1,0},{1,3},{1,1},{1,2},{1,1},{1,1},{2,3},{5,0}},
							{{0,1},{0,0},{1,1},{0,1},{1,2},{0,1},{1,1},{0,1},{1,1},{1,1}},
							{{1,2},{1,2},{2,1},{1,2},{1,1},{1,3},{1,0},{0,0},{1,1},{1,1}},
							{{0,1},{1,1},{1,2},{1,1},{0,1},{1,0},{1,0},{2,2},{0,1},{1,2}},
							{{0,1},{1,1},{0,1},{1,0},{1,0},{0,0},{1,0},{1,1},{2,0},{1,1}},
							{{1,1},{1,0},{1,0},{1,1},{1,1},{2,1},{1,2},{1,1},{1,2},{0,1}},
					};
					pipeCounts = new int[]{4,9,7};
					if(!resumed){
						board = boardD;
						timeItems = 1;
						cleanItems = 1;
						hintItems = 0;
						// Later chapters give less time: 270*10 = 2700 ticks here and 2400 in the
						// third chapter.
						timeLeft = 270*10;
					}
					solutionCells = PuzzleTables.layoutD;
					solutionPieces = PuzzleTables.movesD;
					break;
				case 1:
					fanRows[0] = 0;
					fanRows[1] = 6;
					fanRows[2] = 11;
					int[][][] boardE = {
							{{1,3},{1,1},{1,0},{0,0},{0,0},{2,3},{4,4},{4,4},{4,4},{4,4}},
							{{1,1},{0,1},{1,1},{0,0},{1,1},{1,3},{4,4},{4,4},{4,4},{4,4}},
							{{1,2},{1,1},{1,3},{1,3},{1,0},{0,0},{4,4},{4,4},{4,4},{4,4}},
							{{1,2},{1,1},{0,1},{1,0},{1,1},{0,1},{4,4},{4,4},{4,4},{4,4}},
							{{0,1},{1,0},{1,1},{0,0},{1,0},{1,0},{4,4},{4,4},{4,4},{4,4}},
							{{1,1},{1,0},{0,1},{1,2},{1,3},{1,3},{0,0},{1,2},{1,0},{5,1}},
							{{1,2},{1,3},{1,0},{1,3},{0,1},{2,2},{1,1},{0,1},{0,0},{6,0}},
							{{0,0},{1,1},{0,1},{1,1},{1,2},{1,3},{1,1},{2,2},{1,1},{1,1}},
							{{1,1},{1,3},{1,2},{1,1},{0,1},{1,3},{0,0},{2,0},{0,1},{1,1}},
							{{0,1},{1,2},{1,2},{1,1},{1,1},{1,0},{1,0},{1,2},{0,1},{1,2}},
							{{1,1},{0,1},{1,3},{0,0},{1,0},{1,2},{0,0},{1,1},{1,0},{0,1}},
							{{0,1},{0,0},{1,0},{1,1},{1,2},{0,0},{1,0},{1,1},{1,1},{1,1}},
					};
					pipeCounts = new int[]{1,8,5};
					if(!resumed){
						board = boardE;
						timeItems = 1;
						cleanItems = 1;
						hintItems = 1;
						timeLeft = 270*10;
					}
					solutionCells = PuzzleTables.layoutE;
					solutionPieces = PuzzleTables.movesE;
					break;
				case 2:
					fanRows[0] = 3;
					fanRows[1] = 6;
					fanRows[2] = 10;
					int[][][] boardF = {
							{{1,2},{1,3},{1,0},{0,0},{0,1},{1,3},{4,4},{4,4},{4,4},{4,4}},
							{{1,1},{0,1},{1,1},{1,0},{1,1},{0,1},{4,4},{4,4},{4,4},{4,4}},
							{{1,2},{1,1},{1,3},{1,3},{0,0},{0,0},{4,4},{4,4},{4,4},{4,4}},
							{{0,1},{1,1},{0,1},{1,0},{1,1},{0,1},{4,4},{4,4},{4,4},{4,4}},
							{{1,1},{1,0},{1,1},{0,0},{1,0},{1,0},{4,4},{4,4},{4,4},{4,4}},
							{{1,1},{1,0},{1,1},{1,2},{0,1},{1,1},{1,0},{1,2},{1,0},{6,1}},
							{{1,2},{0,0},{1,0},{0,0},{2,1},{1,2},{0,1},{0,1},{1,0},{5,1}},
							{{1,2},{1,1},{1,1},{1,1},{1,2},{1,3},{0,1},{2,2},{1,1},{1,1}},
							{{1,3},{0,0},{1,2},{1,1},{1,1},{0,0},{1,0},{1,0},{1,1},{0,1}},
							{{1,1},{1,2},{1,2},{1,1},{1,1},{1,0},{1,0},{1,2},{1,1},{1,2}},
							{{1,1},{1,1},{1,3},{1,2},{1,0},{1,2},{1,0},{1,1},{0,0},{1,1}},
							{{1,2},{1,0},{0,0},{0,1},{1,2},{0,1},{1,0},{0,1},{1,1},{1,1}},
					};
					pipeCounts = new int[]{1,8,6};
					if(!resumed){
						board = boardF;
						timeItems = 1;
						cleanItems = 1;
						hintItems = 1;
						timeLeft = 270*10;
					}
					solutionCells = PuzzleTables.layoutF;
					solutionPieces = PuzzleTables.movesF;
					break;
				}
				levelReward = 800;
				break;
				
			case 2:
				switch(level){
				case 0:
					fanRows[0] = 1;
					fanRows[1] = 5;
					fanRows[2] = 9;
					int[][][] boardG = {
							{{0,1},{1,2},{0,0},{1,2},{0,1},{1,1},{4,4},{4,4},{4,4},{4,4}},
							{{0,1},{1,1},{1,1},{0,0},{1,1},{2,0},{4,4},{4,4},{4,4},{4,4}},
							{{0,1},{0,1},{1,3},{1,3},{0,1},{1,2},{4,4},{4,4},{4,4},{4,4}},
							{{1,2},{1,1},{1,1},{1,0},{1,1},{0,0},{4,4},{4,4},{4,4},{4,4}},
							{{1,1},{1,0},{1,2},{1,2},{1,0},{1,0},{4,4},{4,4},{4,4},{4,4}},
							{{1,1},{1,0},{1,1},{0,0},{1,2},{2,1},{0,0},{1,2},{1,0},{6,1}},
							{{1,2},{0,1},{1,0},{0,0},{1,1},{1,2},{1,1},{1,1},{0,0},{5,1}},
							{{0,1},{1,1},{1,1},{1,1},{1,2},{1,3},{1,1},{1,2},{0,1},{1,1}},
							{{1,3},{1,0},{0,0},{0,0},{1,1},{1,0},{1,2},{1,0},{1,1},{1,2}},
							{{1,1},{1,2},{1,2},{0,1},{1,1},{0,0},{0,1},{2,2},{1,1},{0,0}},
							{{0,1},{1,1},{0,0},{1,2},{1,0},{1,2},{1,2},{0,1},{1,1},{2,3}},
							{{1,2},{1,0},{0,0},{0,1},{1,2},{1,1},{0,0},{1,1},{0,0},{1,2}},
					};
					pipeCounts = new int[]{1,8,6};
					if(!resumed){
						board = boardG;
						timeItems = 1;
						cleanItems = 1;
						hintItems = 1;
						timeLeft = 240*10;
					}
					solutionCells = PuzzleTables.layoutG;
					solutionPieces = PuzzleTables.movesG;
					break;
				case 1:
					fanRows[0] = 0;
					fanRows[1] = 6;
					fanRows[2] = 11;
					int[][][] boardH = {
							{{1,3},{0,0},{1,0},{0,0},{1,0},{1,0},{4,4},{4,4},{4,4},{4,4}},
							{{0,0},{1,2},{1,1},{1,0},{1,1},{1,3},{4,4},{4,4},{4,4},{4,4}},
							{{1,2},{0,1},{0,0},{1,3},{0,0},{0,0},{4,4},{4,4},{4,4},{4,4}},
							{{1,2},{1,1},{0,1},{1,0},{1,1},{0,1},{4,4},{4,4},{4,4},{4,4}},
							{{1,1},{1,0},{1,1},{1,0},{2,0},{1,0},{4,4},{4,4},{4,4},{4,4}},
							{{1,1},{1,0},{1,1},{1,2},{1,3},{1,3},{1,2},{0,1},{1,0},{5,1}},
							{{1,2},{1,3},{1,0},{0,1},{0,0},{1,2},{2,1},{1,1},{0,0},{6,0}},
							{{0,1},{2,1},{1,1},{1,1},{1,1},{1,3},{1,1},{0,1},{1,1},{1,1}},
							{{1,2},{1,2},{1,2},{1,1},{1,1},{0,1},{1,0},{1,0},{1,2},{0,1}},
							{{1,1},{0,0},{0,1},{1,1},{0,1},{0,0},{1,0},{1,2},{1,1},{1,2}},
							{{1,1},{1,1},{1,3},{0,0},{1,0},{0,1},{1,1},{1,1},{1,0},{1,2}},
							{{0,1},{1,0},{1,0},{0,1},{0,0},{1,0},{1,1},{0,0},{2,0},{1,1}},
					};
					pipeCounts = new int[]{1,8,5};
					if(!resumed){
						board = boardH;
						timeItems = 1;
						// Two clearing items here; a second use picks from the second half of
						// solutionCells.
						cleanItems = 2;
						hintItems = 1;
						timeLeft = 240*10;
					}
					solutionCells = PuzzleTables.layoutH;
					solutionPieces = PuzzleTables.movesH;
					break;
				case 2:
					fanRows[0] = 2;
					fanRows[1] = 6;
					fanRows[2] = 9;
					int[][][] boardI = {
							{{1,3},{1,0},{1,0},{1,0},{1,0},{0,0},{4,4},{4,4},{4,4},{4,4}},
							{{1,1},{1,2},{1,0},{0,0},{1,1},{1,1},{4,4},{4,4},{4,4},{4,4}},
							{{1,0},{2,1},{1,3},{0,0},{1,0},{1,1},{4,4},{4,4},{4,4},{4,4}},
							{{1,2},{1,0},{1,1},{0,0},{1,0},{1,0},{4,4},{4,4},{4,4},{4,4}},
							{{0,1},{1,0},{1,1},{1,0},{1,0},{1,0},{4,4},{4,4},{4,4},{4,4}},
							{{1,1},{1,0},{1,1},{1,3},{2,3},{1,3},{0,0},{0,1},{1,0},{6,1}},
							{{1,1},{0,0},{1,0},{1,3},{1,1},{1,2},{1,1},{0,0},{2,1},{5,0}},
							{{0,0},{1,2},{1,2},{0,1},{1,1},{2,3},{1,1},{1,1},{1,1},{0,0}},
							{{1,3},{0,1},{1,2},{0,1},{1,0},{0,0},{1,0},{1,0},{1,2},{1,0}},
							{{1,1},{1,3},{1,0},{1,1},{1,1},{1,0},{1,0},{1,2},{0,1},{2,3}},
							{{1,1},{1,1},{1,3},{1,0},{2,3},{1,2},{0,1},{0,1},{1,1},{1,1}},
							{{0,0},{1,2},{1,0},{1,1},{0,0},{1,1},{1,2},{1,1},{0,0},{1,0}},
					};
					pipeCounts = new int[]{4,9,7};
					if(!resumed){
						board = boardI;
						timeItems = 2;
						cleanItems = 2;
						hintItems = 2;
						timeLeft = 240*10;
					}
					solutionCells = PuzzleTables.layoutI;
					solutionPieces = PuzzleTables.movesI;
					break;
				}
				levelReward = 1000;
				break;
			}
			// Final loading step once the level data has been chosen.
			loadStep++;	
			repaint();
		}catch (IOException e) {
			e.printStackTrace();
		}
		// These resets run even for a resumed game: fans start unlit, hint and item mode are off,
		// the cursor returns to the top-left cell and a fresh trace queue is made.
		count = 0;
		//动画帧数
		animFrame = 0;
		rowFilled[0] = false;
		rowFilled[1] = false;
		rowFilled[2] = false;
		// pathPicked selects which half of solutionCells the next clearing item draws from, so it
		// starts false on every load.
		pathPicked = false;
		flowAnimating = false;
		itemMode = false;
		//光标开始出现在(0,0)上
		cursorCol = 0;
		cursorRow = 0;
		//道具栏对道具的选择
		itemIndex = 0;
		//气流追踪的结果队列
		flowQueue = new Vector();
	}
		
	/**
	 * Frees the level resources when leaving play or the dialogue. The board survives only when
	 * the game was paused to the menu, which is what lets Continue restore the player's rotations.
	 */
	private void unloadLevelAssets(){
		if(!resumed){
			board = null;
		}
		flowQueue = null;
		// Closing the player means the next playTrack call creates a new one for the next screen's
		// track.
		releasePlayer();
		
		pipeCounts = null;
		sceneImage = null;
		loadStep++;
		repaint();

		cursorImage = null;
		loadStep++;
		repaint();

		fanImage = null;
		loadStep++;
		repaint();

		windImages = null;
		loadStep++;
		repaint();

		nailImages = null;
		loadStep++;
		repaint();

		straightImages = null;
		loadStep++;
		repaint();

		curveImages = null;
		loadStep++;
		repaint();

		teeImages = null;
		loadStep++;
		repaint();
		
		airImages = null;
		loadStep++;
		repaint();
		
		loadStep++;
		repaint();

		solutionCells = null;
		loadStep++;
		repaint();

		solutionPieces = null;
		loadStep++;
		repaint();
	}
	
	/**
	 * Clears to white and draws by state. Several splash and return states are also advanced here
	 * rather than in run, so they only move on when a repaint happens, which run requests every
	 * tick.
	 */
	protected final void paint(Graphics g){
		g.setFont(font);
		g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
		g.setColor(0xffffff);
		g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
		
		switch(state){
		// Reached from the game-over transition; this paint turns it into a transition to the menu
		// with New Game highlighted.
		case -7:
			//返回主菜单
			fromState = 40;
			state = 10;
			toState = 60;
			menuIndex = 1;
			break;
		case -6:
			// Goes straight on to the title; the license handling for -6 in keyPressed only
			// applies to a key that arrives before this paint.
			state = 5;
			loadTitleScreen();
			break;
		case -5:
			SoftKeys.paintExitPrompt(g);
			break;
		case -4:
			//退出确认画面
			SoftKeys.paintExitConfirm(g);
			break;
		case -3:
			//启动画面
			if(SoftKeys.updateSplashA(g)){
				state = -2;
			}
			break;
		case -2:
			if(SoftKeys.updateSplashB(g)){
				state = -1;
			}
			break;
		case -1:
			// Loads the title and passes through -6, whose own paint loads it again and enters the
			// title state 5.
			state = -6;
			loadTitleScreen();
			break;
		case 0:
			//是否开启音乐画面
			g.setColor(0);
			g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
			g.setColor(0xffffff);
			g.drawString("是否开启音乐?", 120,160,Graphics.HCENTER|Graphics.BOTTOM);
			//绘制左右软键按钮
			g.drawString("是", 0, SCREEN_HEIGHT, Graphics.LEFT|Graphics.BOTTOM);
			g.drawString("否", SCREEN_WIDTH, SCREEN_HEIGHT, Graphics.RIGHT|Graphics.BOTTOM);
			break;
		case 5:
			//标题画面
			g.drawImage(menuBackground, SCREEN_WIDTH >> 1, SCREEN_HEIGHT >> 1, Graphics.HCENTER | Graphics.VCENTER);
			//闪烁
			g.setColor(0xff0000);
			// run cycles count from 0 to 60 in this state, so the prompt is drawn on one tick in
			// three, which makes it blink.
			if(count % 3 == 0){
				drawOutlinedText(g, "按任意键确定", SCREEN_WIDTH >> 1, SCREEN_HEIGHT >> 1, Graphics.HCENTER|Graphics.BOTTOM, 0xffffff, 0x000000);
				drawOutlinedText(g, "开启无限乐趣", SCREEN_WIDTH >> 1, SCREEN_HEIGHT >> 1, Graphics.HCENTER|Graphics.TOP, 0xffffff, 0x000000);
			}
			break;
		case 10:
			//画面中加载中
			g.setColor(0);
			g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
			g.setColor(0xffffff);
			// loadStep rises with each loading or unloading step, so the dots grow by one per step
			// and wrap after three; the transition resets it to 0 when done.
			switch(loadStep%4){
			case 0:
				g.drawString("读取中...", 50, 50, Graphics.LEFT|Graphics.TOP);
				break;
			case 1:
				g.drawString("读取中....", 50, 50, Graphics.LEFT|Graphics.TOP);
				break;
			case 2:
				g.drawString("读取中.....", 50, 50, Graphics.LEFT|Graphics.TOP);
				break;
			case 3:
				g.drawString("读取中......", 50, 50, Graphics.LEFT|Graphics.TOP);
				break;
			}
			break;
		case 20:
			//开始游戏前的操作说明
			drawScene(g);
			drawPipes(g);
			g.setColor(0);
			g.fillRect(20, 30, 200, 270);
			g.setColor(0xffffff);
			for(int i = 0; i < helpLines[2].length; i++){
				g.drawString(helpLines[2][i], 25, 30 * (i + 1), Graphics.LEFT|Graphics.TOP);
			}
			for(int i = 0; i < helpLines[3].length; i++){
				g.drawString(helpLines[3][i], 25, 30 * (helpLines[2].length + i + 1), Graphics.LEFT|Graphics.TOP);
			}
			break;
		case 30:
			// Marks that gameplay, not the menu, is on screen, for the sound setting.
			inMenu = false;
			//游戏画面
			drawScene(g);
			
			//绘制管道
			if(flowAnimating){
				//显示正确的连接路径
		        g.translate(LEFT_OFFSET, TOP_OFFSET);
	    		// Hint overlay: only the solution cells are drawn, each with the rotation from
	    		// solutionPieces rather than the board's, while the image type still comes from
	    		// the board. The cursor is not drawn while it runs.
	    		for(int i = 0; i < solutionPieces.length; i++){
	    			int numY = solutionPieces[i][1];
	    			int numX = solutionPieces[i][0];
	    			int numZ = solutionPieces[i][2];
	    			switch (board[numY][numX][0]){
	    			case PIECE_HORIZ:
	    	            g.drawImage(straightImages[numZ], numX*PIECE_SIZE, numY*PIECE_SIZE, Graphics.LEFT|Graphics.TOP);
	    				break;
	    			case PIECE_CORNER:
	    	            g.drawImage(curveImages[numZ], numX*PIECE_SIZE, numY*PIECE_SIZE, Graphics.LEFT|Graphics.TOP);
	    				break;
	    			case PIECE_TEE:
	    	            g.drawImage(teeImages[numZ], numX*PIECE_SIZE, numY*PIECE_SIZE, Graphics.LEFT|Graphics.TOP);
	    				break;
	    			case 5:
	    	            g.drawImage(windImages[numZ], numX*PIECE_SIZE, numY*PIECE_SIZE, Graphics.LEFT|Graphics.TOP);
	    				break;
	    			case 6:
	    	            g.drawImage(nailImages[numZ], numX*PIECE_SIZE, numY*PIECE_SIZE, Graphics.LEFT|Graphics.TOP);
	    				break;
	    			default:
	    				break;
	    			}
	    		}
	        	g.translate(-LEFT_OFFSET, -TOP_OFFSET);
	        	// The overlay lasts 30 paint calls, counted here rather than in run, after which
	        	// normal board drawing resumes.
	        	animFrame++;
	        	if(animFrame >= 30){
	            	animFrame = 0;
	        		//动画结束
	        		flowAnimating = false;
	        	}
	        }else{
				//绘制管道
				drawPipes(g);
	        }
			
			//绘制道具说明
			if(itemMode){
				// The description is shown only while the selected item still has uses left.
				switch(itemIndex){
					case 0:
						if(timeItems > 0)
						drawOutlinedText(g, "增加30秒时间", 120, 30,Graphics.HCENTER|Graphics.BOTTOM, 0xffffff, 0x000000);
						break;
					case 1:
						if(cleanItems > 0)
						drawOutlinedText(g, "清除2个没用的管道", 120, 30,Graphics.HCENTER|Graphics.BOTTOM, 0xffffff, 0x000000);
						break;
					case 2:
						if(hintItems > 0)
						drawOutlinedText(g, "显示正确的连接路径", 120, 30,Graphics.HCENTER|Graphics.BOTTOM, 0xffffff, 0x000000);
						break;
				}
			}
			break;
		case 40:
			//失败画面
			g.drawImage(overImage, 0, 0, Graphics.LEFT | Graphics.TOP);
			break;
		case 45:
			//对话
			drawScene(g);
			drawPipes(g);
			// helpPage is the current dialogue line; evaluateFlow sets it to 0 before entering
			// this state. Once it reaches the line count nothing is drawn, and keyPressed leaves
			// the state at that moment.
			if(helpPage < dialogues[chapter][level].length){
				//绘制文本
				drawOutlinedText(g, dialogues[chapter][level][helpPage], 20, 230,Graphics.LEFT|Graphics.TOP, 0xffff00, 0xff0000);
				//绘制向下的箭头
				g.setColor(0xffff00);
				int arrowY = 270;
				g.fillTriangle(110, arrowY, 120, arrowY + 10, 130, arrowY);
			}
			break;
		case 50:
			//游戏胜利画面
			g.drawImage(winImage, 0, 0, Graphics.LEFT | Graphics.TOP);
			break;
		case 52:
			//过关结算
			g.setColor(0);
			// Remaining time in displayed seconds; run drains it into the score every tick while
			// this screen shows.
			g.drawString("剩余时间:"+timeLeft/10, 20, 70, Graphics.LEFT | Graphics.TOP);
			g.drawString("关卡奖励:"+levelReward, 20, 100, Graphics.LEFT | Graphics.TOP);
			g.drawString("总    分:" + totalScore, 20, 130, Graphics.LEFT | Graphics.TOP);
			g.drawString("确定", 0, SCREEN_HEIGHT, Graphics.LEFT|Graphics.BOTTOM);
			break;
		case 55:
			//章节过场画面
			g.drawImage(picImage, 0, 0, Graphics.LEFT | Graphics.TOP);
			break;
		case 60:
			//主菜单
			inMenu = true;
			// menuMode picks the sub-screen: 0 root, 1 chapter choice, 2 settings, 3 scores, 4
			// help, 5 level choice.
			switch(menuMode){
				case 0:
					//	游戏根菜单
					if(menuImages == null){
						// Loaded lazily when the menu is painted without its assets, for example
						// after the exit-confirm screen returns here.
						loadMenuAssets();
					}
					g.drawImage(menuImages[0], 0, 0, Graphics.LEFT|Graphics.TOP);
					g.setColor(0xffffff);
					// Only the highlighted entry is drawn, one label at a time at the bottom of
					// the screen.
					switch(menuIndex){
						case 0:
							g.drawString("继续游戏", 120, 290,Graphics.HCENTER|Graphics.TOP);
							break;
						case 1:
							g.drawString("新游戏", 120, 290,Graphics.HCENTER|Graphics.TOP);
							break;
						case 2:
							g.drawString("关卡选择", 120, 290,Graphics.HCENTER|Graphics.TOP);
							break;
						case 3:
							g.drawString("游戏圈圈", 120, 290,Graphics.HCENTER|Graphics.TOP);
							break;
						case 4:
							g.drawString("精品推荐", 120, 290,Graphics.HCENTER|Graphics.TOP);
							break;
						case 5:
							g.setColor(0xff0000);
							g.drawString("更多游戏", 120, 290,Graphics.HCENTER|Graphics.TOP);
							break;
							
						case 6:
							g.drawString("选项设定", 120, 290,Graphics.HCENTER|Graphics.TOP);
							break;
						case 7:
							g.drawString("帮助关于", 120, 290,Graphics.HCENTER|Graphics.TOP);
							break;
						case 8:
							g.drawString("退出游戏", 120, 290,Graphics.HCENTER|Graphics.TOP);
							break;
					}
					break;
				case 1:
					//	选择章节
					unlockedChapters = maxProgress/3;
					if(unlockedChapters > 2){
						unlockedChapters = 2;
					}
					
					g.drawImage(menuImages[0], 0, 0, Graphics.LEFT|Graphics.TOP);
					g.setColor(0);//边框颜色
					g.fillRect(30, 210, 180, 110);
					switch(unlockedChapters){
						case 0:
							g.setColor(0xffffff);
							g.drawString("盈都大厦", 120, 215, Graphics.HCENTER|Graphics.TOP);
							g.setColor(0xaaaaaa);
							g.drawString("蓝翎中心", 120, 245, Graphics.HCENTER|Graphics.TOP);
							g.drawString("未科国际", 120, 275, Graphics.HCENTER|Graphics.TOP);
							break;
						case 1:
							g.setColor(0xffffff);
							g.drawString("盈都大厦", 120, 215, Graphics.HCENTER|Graphics.TOP);
							g.drawString("蓝翎中心", 120, 245, Graphics.HCENTER|Graphics.TOP);
							g.setColor(0xaaaaaa);
							g.drawString("未科国际", 120, 275, Graphics.HCENTER|Graphics.TOP);
							break;
						case 2:
							g.setColor(0xffffff);
							g.drawString("盈都大厦", 120, 215, Graphics.HCENTER|Graphics.TOP);
							g.drawString("蓝翎中心", 120, 245, Graphics.HCENTER|Graphics.TOP);
							g.drawString("未科国际", 120, 275, Graphics.HCENTER|Graphics.TOP);
							break;
					}
					g.setColor(0xffff00);
					
					// The current choice is redrawn in yellow over its white or grey label.
					switch(chapter){
						case 0:
							g.drawString("盈都大厦", 120, 215, Graphics.HCENTER|Graphics.TOP);
							break;
						case 1:
							g.drawString("蓝翎中心", 120, 245, Graphics.HCENTER|Graphics.TOP);
							break;
						case 2:
							g.drawString("未科国际", 120, 275, Graphics.HCENTER|Graphics.TOP);
							break;
						default:
							break;
					}
					break;
				case 2:
					//	游戏设定
					g.setColor(0);
					g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
					
					g.setColor(0xffffff);
					g.drawString("游戏设置", 120, 30,Graphics.HCENTER|Graphics.TOP);
					if(soundOn){
						g.drawString("声音:开", 120, 90,Graphics.HCENTER|Graphics.TOP);
					}else{
						g.drawString("声音:关", 120, 90,Graphics.HCENTER|Graphics.TOP);
					}
					g.drawString("确定", 0, SCREEN_HEIGHT, Graphics.LEFT|Graphics.BOTTOM);
					g.drawString("返回", SCREEN_WIDTH, SCREEN_HEIGHT, Graphics.RIGHT|Graphics.BOTTOM);
					break;
				case 3:
					//	游戏圈圈
					g.setColor(0);
					g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
					drawScores(g);
					break;
				case 4:
					//	游戏帮助
					g.drawImage(helpImage, 0, 0, Graphics.LEFT|Graphics.TOP);
					g.setColor(0xffffff);
					g.drawString("帮助关于", 120, 15,Graphics.HCENTER|Graphics.TOP);
					// Pages run from 1 to helpLines.length - 1 under this screen's navigation, and
					// the counter reads page/4 with the five rows shown.
					for(int i = 0;i < helpLines[helpPage].length;i++){
						g.drawString(helpLines[helpPage][i],25, 55+i*28,Graphics.LEFT|Graphics.TOP);
					}
					g.drawString(helpPage + "/" + (helpLines.length-1), 220, 285, Graphics.RIGHT|Graphics.BOTTOM);
					break;
				case 5:
					//选择关卡
					unlockedChapters = maxProgress - chapter*3;
					if(unlockedChapters > 2){
						unlockedChapters = 2;
					}
					g.drawImage(menuImages[0], 0, 0, Graphics.LEFT|Graphics.TOP);
					g.setColor(0);//边框颜色
					g.fillRect(30, 210, 180, 110);
					switch(unlockedChapters){
						case 0:
							g.setColor(0xffffff);
							g.drawString("第1关", 120, 215, Graphics.HCENTER|Graphics.TOP);
							g.setColor(0xaaaaaa);
							g.drawString("第2关", 120, 245, Graphics.HCENTER|Graphics.TOP);
							g.drawString("第3关", 120, 275, Graphics.HCENTER|Graphics.TOP);
							break;
						case 1:
							g.setColor(0xffffff);
							g.drawString("第1关", 120, 215, Graphics.HCENTER|Graphics.TOP);
							g.drawString("第2关", 120, 245, Graphics.HCENTER|Graphics.TOP);
							g.setColor(0xaaaaaa);
							g.drawString("第3关", 120, 275, Graphics.HCENTER|Graphics.TOP);
							break;
						case 2:
							g.setColor(0xffffff);
							g.drawString("第1关", 120, 215, Graphics.HCENTER|Graphics.TOP);
							g.drawString("第2关", 120, 245, Graphics.HCENTER|Graphics.TOP);
							g.drawString("第3关", 120, 275, Graphics.HCENTER|Graphics.TOP);
							break;
					}
					g.setColor(0xffff00);
					switch(level){
					case 0:
						g.drawString("第1关", 120, 215, Graphics.HCENTER|Graphics.TOP);
						break;
					case 1:
						g.drawString("第2关", 120, 245, Graphics.HCENTER|Graphics.TOP);
						break;
					case 2:
						g.drawString("第3关", 120, 275, Graphics.HCENTER|Graphics.TOP);
						break;
					}
					break;
				default:
					break;
				}
				break;
		case 70:
			//游戏暂停
			drawScene(g);
			drawPipes(g);
			// The board stays visible under the message; run has no case for this state, so the
			// clock does not move.
			drawOutlinedText(g, "游戏暂停中", 120, 160, Graphics.HCENTER|Graphics.BOTTOM, 0xffff00, 0xff0000);
			break;
		case 90:
			break;
		default:	
			break;
		}
	}
	//绘制场景和道具栏
	private void drawScene(Graphics g){
		g.drawImage(sceneImage, 0, 0, Graphics.LEFT|Graphics.TOP);
        //绘制三个风扇,已连通的风扇转动
        for(int i = 0;i < fanRows.length;i++){
        	// Each fan is clipped to a 44x44 window starting at x = -24, centred vertically on its
        	// row. A lit fan shifts its strip left by count*44, so as run cycles count through 0,
        	// 1 and 2 three successive frames show; an unlit fan always shows the first.
        	g.setClip(-24,fanRows[i]*PIECE_SIZE-(PIECE_HALF)+TOP_OFFSET, 44, 44);
	        if(!rowFilled[i]){
	        	g.drawImage(fanImage,-24,fanRows[i]*PIECE_SIZE-(PIECE_HALF)+TOP_OFFSET, Graphics.LEFT | Graphics.TOP);
	        }else{
	        	g.drawImage(fanImage,-24 - ((count*PIECE_SIZE)<<1 ),fanRows[i]*PIECE_SIZE-(PIECE_HALF)+TOP_OFFSET, Graphics.LEFT | Graphics.TOP);
	        }
	        // Restores the full-screen clip for the next fan and the rest of the scene.
	        g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        }
        g.setColor(0xffffff);
        // Clock in displayed seconds, that is ticks divided by 10.
        g.drawString(String.valueOf(timeLeft/10), 20, 34, Graphics.LEFT|Graphics.TOP);
        
		//绘制道具栏
		if(itemMode){
			// Item icons sit 22 px apart at x = 86, 108 and 130, and the selector at 86 +
			// itemIndex*22 lands on them; a used-up item leaves its slot empty.
			if(timeItems > 0)
				g.drawImage(itemImages[0], 20+66, 34 , Graphics.LEFT | Graphics.TOP);
			if(cleanItems > 0)
				g.drawImage(itemImages[1], 20+88, 34 , Graphics.LEFT | Graphics.TOP);
			if(hintItems > 0)
				g.drawImage(itemImages[2], 20+110, 34 , Graphics.LEFT | Graphics.TOP);
			//光标选择道具
			g.drawImage(cursorImage, 20+66+itemIndex*PIECE_SIZE, 34, Graphics.LEFT | Graphics.TOP);
		}else{
			drawOutlinedText(g,"1键切换道具", 120, 30, Graphics.HCENTER|Graphics.BOTTOM, 0xffffff, 0x000000);
		}
	}
	//绘制管道使用
	private void drawPipes(Graphics g){
		// Shifts drawing to the board origin so each cell is at (column*22, row*22). The rotation
		// value picks the image within its type's array; type 4 and any other unlisted type draw
		// nothing.
		g.translate(LEFT_OFFSET, TOP_OFFSET);
		for(int i = 0; i < board.length; i++){
			for(int j = 0; j < board[i].length; j++){
				switch (board[i][j][0]){
				case PIECE_HORIZ:
		            g.drawImage(straightImages[board[i][j][1]], j*PIECE_SIZE, i*PIECE_SIZE, Graphics.LEFT|Graphics.TOP);
					break;
				case PIECE_CORNER:
		            g.drawImage(curveImages[board[i][j][1]], j*PIECE_SIZE, i*PIECE_SIZE, Graphics.LEFT|Graphics.TOP);
					break;
				case PIECE_TEE:
		            g.drawImage(teeImages[board[i][j][1]], j*PIECE_SIZE, i*PIECE_SIZE, Graphics.LEFT|Graphics.TOP);
					break;
				case 5:
		            g.drawImage(windImages[board[i][j][1]], j*PIECE_SIZE, i*PIECE_SIZE, Graphics.LEFT|Graphics.TOP);
					break;
				case 6:
		            g.drawImage(nailImages[board[i][j][1]], j*PIECE_SIZE, i*PIECE_SIZE, Graphics.LEFT|Graphics.TOP);
					break;
				default:
					break;
				}
			}
		}
		// The cursor is hidden while the item bar has the focus.
		if(!itemMode){
			g.drawImage(cursorImage, cursorCol*PIECE_SIZE, cursorRow*PIECE_SIZE, Graphics.LEFT | Graphics.TOP);
		}
        // Undoes the translation so later drawing uses screen coordinates again.
        g.translate(-LEFT_OFFSET, -TOP_OFFSET);
	}
	
	//按键: -1上 -2下 -3左 -4右 -5确认 -6左软键 -7右软键
	protected final void keyPressed(int keyCode){
		// Dispatches on the current state; most branches only set fields that run and paint act on
		// at their next tick. Branches ending in break reach the last line, which re-enables flow
		// tracing; branches that return skip it.
		switch(state){
			case -7:
				// Same hand-off to the menu as paint performs for this state.
				fromState = 40;
				state = 10;
				toState = 60;
				menuIndex = 1;
				break;
				
			case -6:
				// On the confirm key: if no trial is active and purchasing is possible, enters
				// MidletBridge when it is available and shows the menu; otherwise clears the trial
				// flag and shows the title.
				if(LicenseGate.isConfirmKey(keyCode)){
					if(!LicenseGate.trialActive && LicenseGate.purchasable){
						if(MidletBridge.isAvailable()){
							MidletBridge.enter(GameMIDlet.instance);
						}
						state = 60;
						break;					
					}
					state = 5;
					LicenseGate.trialActive = false;
				}
				break;
				
			case -5:
				// The left soft key exits only when SoftKeys accepts it; the right soft key always
				// exits. Exceptions from destroyApp are ignored.
				if(keyCode == -6 && SoftKeys.exitKeyPressed(GameMIDlet.instance, keyCode) != 0){
					try{
						GameMIDlet.instance.destroyApp(true);
					}catch(Exception e){
					}
				}
				if(keyCode == -7){
					try{
						GameMIDlet.instance.destroyApp(true);
					}catch(Exception e){
					}
				}
				break;
				
			case -4:
				// Confirming moves on to the exit prompt (-5); backing out returns to the menu,
				// closing any player and, with sound on, opening and starting the looping menu
				// track.
				if(keyCode == -6 && SoftKeys.exitConfirmKey(keyCode) != 0){
					try{
						state = -5;
					}catch(Exception e){
					}
				}
				if(keyCode == -7){
					state = 60;
					releasePlayer();
					if(soundOn){
						//播放音乐
						playTrack(0);
						resumeMusic();
					}
				}
				break;
				
			case -3:
				if(SoftKeys.skipSplashKey(keyCode)){
					state = -2;
				}
				break;
				
			case 0:
				// Left soft key means yes and right means no; both load the title, only yes starts
				// playback.
				switch(keyCode){
					case -7:
						//关闭音乐
						soundOn = false;
						//读取标题
						loadTitleScreen();
						state = 5;
						return;
					case -6:
						//开启音乐
						soundOn = true;
						//读取标题
						loadTitleScreen();
						resumeMusic();
						state = 5;
						return;
					default:
						break;
				}
				break;
				
			case 5:
				// Any key leaves the title through a transition that frees the title image and
				// loads the menu.
				fromState = 5;
				state = 10;
				toState = 60;
				count = 0;
				return;
				
			case 20:
				// Soft keys or fire start the timed game; run leaves the clock alone until state
				// 30.
				switch(keyCode){
					case -7:
					case -6:
					case -5:
					case Canvas.KEY_NUM5:
						state = 30;
						return;
					default:
						break;
				}
				break;
				
			case 30:
				switch(keyCode){
					case -7:
						state = 70;
						return;
					case -6:
						//保留当前关卡返回主菜单
						resumed = true;
						keptChapter = chapter;
						keptLevel = level;
						fromState = 30;
						state = 10;
						toState = 60;
						return;
					case -5:
					case Canvas.KEY_NUM5:
						if(!itemMode){
							// Restarts the level track if it has played through: with a loop count
							// of 1 the player falls back to the prefetched state at the end of the
							// media.
							resumeMusic();
							// Rotates the piece under the cursor. Straights wrap after rotation 1
							// and corners and tees after 3, so a corner at 3 becomes 4 and then 0.
							// Other types return without wrapping.
							board[cursorRow][cursorCol][1] += 1;
							switch(board[cursorRow][cursorCol][0]){
								case PIECE_HORIZ:
									if(board[cursorRow][cursorCol][1] > 1){
										board[cursorRow][cursorCol][1] = 0;
										return;
									}
									break;
								case PIECE_CORNER:
								case PIECE_TEE:
									if(board[cursorRow][cursorCol][1] > 3){
										board[cursorRow][cursorCol][1] = 0;
										return;
									}
									break;
								default:
									return;
							}
						}else{
							switch(itemIndex){
								//增加时间
								case 0:
									if(timeItems > 0){
										// Adds 300 ticks, shown as 30 more seconds.
										timeLeft+=300;
										timeItems--;
										return;
									}
									break;
								//清除道具
								case 1:
									if(cleanItems > 0){
										cleanItems--;
										//随机移除两个没用的管道
										int[] cells = new int[2];
										// Picks two different indexes from 0 to 6 as the absolute
										// value of a remainder by 7, say 2 and 5. After the first
										// use they are shifted by 7, to 9 and 12, so later uses
										// empty cells from the second half of solutionCells.
										cells[0] = Math.abs(random.nextInt()%7);
										do{
											cells[1] = Math.abs(random.nextInt()%7);
										}while(cells[1] == cells[0]);
										if(pathPicked){
											cells[0] = cells[0]+7;
											cells[1] = cells[1]+7;
										}
										// solutionCells entries are (column, row), so the row is
										// read from index 1. Type 4 empties the cell: it draws
										// nothing and stops air.
										board[solutionCells[cells[0]][1]][solutionCells[cells[0]][0]][0] = 4;
										board[solutionCells[cells[1]][1]][solutionCells[cells[1]][0]][0] = 4;
										pathPicked = true;
										return;
									}
									break;
								//显示正确路径
								case 2:
									if(hintItems > 0){
										hintItems--;
										// Starts the hint overlay; paint switches it off after 30
										// frames.
										flowAnimating = true;
									}
									break;
								default:
									break;
							}
						}
						// Every path of the fire key returns, so a rotation or item use does not
						// reach the final line that re-enables tracing.
						return;
					//光标每次选择方向
					case -4:
					case Canvas.KEY_NUM6:
						if(!itemMode){
			            	// In item mode only itemIndex moves, and run wraps it to 0 to 2 on its
			            	// next tick. The column limit depends on the row: rows 0 to 4 allow
			            	// columns 0 to 5, rows 5 and 6 columns 0 to 8, rows 7 to 11 columns 0
			            	// to 9; past the end the cursor wraps to 0.
			            	cursorCol++;
						}else{
			            	itemIndex++;
						}
			            if(cursorRow > 6){
				        	if(cursorCol > board[cursorRow].length - 1){
				        		cursorCol = 0;
				        	}
			            }else if(cursorRow > 4){
				        	if(cursorCol > board[cursorRow].length - 2){
				        		cursorCol = 0;
				        	}
			            }else{
				        	if(cursorCol > 5){
				        		cursorCol = 0;
				        	}
			            }
						break;
						
					case -3:
					case Canvas.KEY_NUM4:
						if(!itemMode){
			            	// Moving left past column 0 wraps to the last column allowed in this
			            	// row, for example column 8 on rows 5 and 6.
			            	cursorCol--;
						}else{
			            	itemIndex--;
						}
			            if(cursorRow > 6){
				        	if(cursorCol < 0){
				        		cursorCol = board[cursorRow].length - 1;
				        	}
			            }else if(cursorRow > 4){
				        	if(cursorCol < 0){
				        		cursorCol = board[cursorRow].length - 2;
				        	}
			            }else{
				        	if(cursorCol < 0){
				        		cursorCol = 5;
				        	}
			            }
						break;
					
					case -2:
					case Canvas.KEY_NUM8:
						if(!itemMode){
							// Down wraps by column: columns 0 to 5 use all twelve rows, columns 6
							// to 8 rows 5 to 11 and column 9 rows 7 to 11, so the wrap returns to
							// row 0, 5 or 7.
							cursorRow++;
						}
						if(cursorCol < 6){
							if( cursorRow > board.length - 1 ){
								cursorRow = 0;
							}
						}else if(cursorCol < 9){
							if( cursorRow > board.length - 1 ){
								cursorRow = 5;
							}
						}else{
							if( cursorRow > board.length - 1 ){
								cursorRow = 7;
							}
						}
						break;
			            	
			    	case -1:
			    	case Canvas.KEY_NUM2:
						if(!itemMode){
							// Up wraps to row 11 once it passes the top row allowed in this column
							// (0, 5 or 7).
							cursorRow--;
						}
						if(cursorCol < 6){
							if( cursorRow < 0 ){
								cursorRow = board.length -1;
							}
						}else if(cursorCol < 9){
							if( cursorRow < 5 ){
								cursorRow = board.length -1;
							}
						}else{
							if( cursorRow < 7 ){
								cursorRow = board.length -1;
							}
						}
						break;
			    	case Canvas.KEY_NUM1:
			    		// Switches the focus between rotating pieces and choosing items; the
			    		// cursor is hidden and the item bar shown while it is set.
			    		itemMode = !itemMode;
			    		break;
			    	default:
			    		break;
				}
				break;
				
			case 40:
				if(keyCode == -5 || keyCode == -6 || keyCode == Canvas.KEY_NUM5){
					// Shortens the game-over screen: run's next tick pushes count past 40 and
					// leaves.
					count = 40;
				}
				return;
				
			case 45:
				switch(keyCode){
					case -6:
					case -5:						
					case Canvas.KEY_NUM5:
						// Next dialogue line. After the last one the level counts as finished:
						// helpPage goes back to 1 for the help pages, the level index advances and
						// the reward is added before the score screen.
						helpPage++;
						// helpPage is reused as the line index. After the last line it is reset
						// to 1 for the help pages and the level advances.
						if(helpPage >= dialogues[chapter][level].length){
							//重置
							helpPage = 1;
							animFrame = 0;
							count = 0;
							
							//进入到下关
							level++;
							//将当前游戏进度赋值
							if(maxProgress < (chapter*3+level)){
								// Progress is the next level's linear index. Example: finishing
								// chapter 1, level 2 makes level 3 and stores 1*3+3 = 6, which
								// unlocks chapter 2 (6/3). Only a new maximum is written.
								maxProgress = chapter*3+level;
								int size = 1;
								try{
									recordStore = RecordStore.openRecordStore("level", true);
									ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
									DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
									dataOutputStream.writeInt(maxProgress);
									byte[] bytes = byteArrayOutputStream.toByteArray();
									// The first save adds record 1; later saves overwrite it.
									if(recordStore.getNumRecords() == 0 ){
										recordStore.addRecord(bytes, 0, bytes.length);
									}else{
										recordStore.setRecord(size, bytes, 0, bytes.length);
									}
									dataOutputStream.close();
									recordStore.closeRecordStore();
								}catch(Exception e){
									e.printStackTrace();
								}
								recordStore = null;
							}
							// The score screen follows, where run turns the remaining time into
							// points.
							totalScore += levelReward;
							fromState = 45;
							state = 10;
							toState = 52;
						}
						return;
					default:
						break;
				}
				break;
				
			case 50:
				if(keyCode == -5 || keyCode == -6 || keyCode == Canvas.KEY_NUM5){
					// count 20 ends the win screen at the next tick.
					count = 20;
				}
				return;
				
			case 52:
				if(keyCode == -5 || keyCode == -6 || keyCode == Canvas.KEY_NUM5){
					// Converts all remaining whole seconds at once, ten points each, the same
					// total run's loop would give: 1234 ticks add 1230 points. The next tick then
					// finds under ten ticks left and moves on.
					totalScore += (timeLeft/10)*10;
					timeLeft = 0;
				}
				return;
				
			case 55:
				if(keyCode == -5 || keyCode == -6 || keyCode == Canvas.KEY_NUM5){
					// count 50 ends the chapter picture at the next tick.
					count = 50;
				}
				return;
					
			case 60:
				switch(menuMode){
					case 0:
						//	游戏根菜单
						switch(keyCode){
							case -6:
							case -5:
							case Canvas.KEY_NUM5:
								switch(menuIndex){
									case 0:
										// Continue loads the kept chapter and level with resumed
										// still set, so the saved board and clock return.
										chapter = keptChapter;
										level = keptLevel;
										fromState = 60;
										state = 10;
										toState = 30;
										return;
									case 1:
										// New Game clears the paused game and score and starts
										// from the instructions screen at chapter 0, level 0.
										resumed = false;
										chapter = 0;
										level = 0;
										totalScore = 0;
										fromState = 60;
										state = 10;
										toState = 20;
										return;
									case 2:
										//切换菜单 游戏选择关卡
										menuMode = 1;
										chapter = 0;
										return;
										
									case 3:
										// Without purchase support these entries go to state -6,
										// which paint turns into the title.
										if(!LicenseGate.purchasable){
											state = -6;
											return;
										}
										if(MidletBridge.isAvailable()){
											MidletBridge.enter(GameMIDlet.instance);
										}
										return;
										
									case 4:
										if(!LicenseGate.purchasable){
											state = -6;
											return;
										}
										MidletBridge.exit(GameMIDlet.instance);
										return;
										
									case 5:
										try{
							                SoftKeys.exitKeyPressed(GameMIDlet.instance, -6);
											GameMIDlet.instance.destroyApp(true);
											return;
										}catch(Exception e){
											e.printStackTrace();
											return;
										}
										
									case 6:
										menuMode = 2;
										return;
									case 7:
										menuMode = 4;
										return;
											
									case 8:
										// Closes the music before the exit-confirm screen.
										releasePlayer();
										state = -4;
										break;
									default:
										break;
								}
								return;
								
							case -4:
							case -2:
							case Canvas.KEY_NUM6:
							case Canvas.KEY_NUM8:
								// Forward navigation skips entries 3 and 4: from 2 it steps to 3,
								// then 4, then 5. Past 8 it wraps to 0 only while a paused game
								// exists, otherwise to 1 so Continue stays out of reach.
								menuIndex++;
								if(menuIndex == 3){
									menuIndex = 4;
								}
								if(menuIndex == 4){
									menuIndex = 5;
								}
								if(resumed){
									if(menuIndex > 8){
										menuIndex = 0;				
									}
								}else{
									if(menuIndex > 8){
										menuIndex = 1;				
									}
								}
								break;
								
							case -3:
							case -1:
							case Canvas.KEY_NUM2:
							case Canvas.KEY_NUM4:
								// Backward navigation skips 4 and 3 the same way, so 5 goes to 2.
								// Without a paused game index 0 is excluded and the wrap goes to
								// 8.
								menuIndex--;
								if(menuIndex == 4){
									menuIndex--;
								}
								if(menuIndex == 3){
									menuIndex--;
								}
								if(resumed){
									if(menuIndex < 0){
										menuIndex = 8;				
									}
								}else{
									if(menuIndex <= 0){
										menuIndex = 8;				
									}
								}
								break;
							default:
								break;
						}
						break;
					case 1:
						//	选择章节
						switch(keyCode){
							case -7:
								menuMode = 0;
								return;
								
							case -6:
							case -5:
							case Canvas.KEY_NUM5:
								// Confirming a chapter opens level choice on its first level.
								menuMode = 5;
								level = 0;
								return;
								
							case -2:
							case Canvas.KEY_NUM8:
								chapter++;
								// unlockedChapters was computed by paint for this screen, so the
								// choice wraps within the unlocked chapters.
								if(chapter > unlockedChapters){
									chapter = 0;
								}
								break;
							case -1:
							case Canvas.KEY_NUM2:
								chapter--;
								if(chapter < 0){
									chapter = unlockedChapters;
								}
								break;
							default:
								break;
						}
						break;
					case 2:
						//	游戏设定
						switch(keyCode){
							case -7:
							case -6:
							case -5:
							case Canvas.KEY_NUM5:
								// Leaving settings applies the choice: with sound on the track for
								// the visible screen is prepared and started, otherwise playback
								// stops and rewinds. If a player is already open, playTrack keeps
								// its current track.
								if(soundOn){
									if(inMenu){
										playTrack(0);
										resumeMusic();
									}else{
										playTrack(1);
										resumeMusic();
									}
								}else{
									pauseMusic();
								}
								menuMode = 0;
								return;
							case -4:
							case -3:
							case -2:
							case -1:
							case Canvas.KEY_NUM2:
							case Canvas.KEY_NUM4:
							case Canvas.KEY_NUM6:
							case Canvas.KEY_NUM8:
								// Any arrow key flips the sound flag; it takes effect when the
								// screen is left.
								soundOn = !soundOn;
								break;
							default:
								break;
						}
						break;
					case 3:
						//	游戏圈圈
						if(keyCode == -7){
							menuMode = 0;
						}
						return;
					case 4:
						//	游戏帮助
						switch(keyCode){
							case -7:
							case -6:
								helpPage = 1;
								menuMode = 0;
								return;
								
							case -4:
							case -2:
							case Canvas.KEY_NUM6:
							case Canvas.KEY_NUM8:
								helpPage++;
								// Help pages cycle from 1 to the last row of helpLines.
								if(helpPage > helpLines.length - 1){
									helpPage = 1;
								}
								break;
								
							case -3:
							case -1:
							case Canvas.KEY_NUM2:
							case Canvas.KEY_NUM4:
								helpPage--;
								if(helpPage <= 0){
									helpPage = helpLines.length -1;
								}
								break;
							default:
								break;
						}
						break;
					case 5:
						//	选择关卡
						switch(keyCode){
							case -7:
								menuMode = 1;
								// Back to chapter choice, reset to the first chapter.
								chapter = 0;
								return;
							case -6:
							case -5:
							case Canvas.KEY_NUM5:
								// Starting from level choice goes straight into play without the
								// instructions screen, dropping any paused game and the score.
								resumed = false;
								totalScore = 0;
								fromState = 60;
								state = 10;
								toState = 30;
								return;
								
							case -2:
							case Canvas.KEY_NUM8:
								level++;
								// Here unlockedChapters holds the highest selectable level,
								// computed by paint's level-choice screen.
								if(level > unlockedChapters){
									level = 0;
								}
								break;
							case -1:
							case Canvas.KEY_NUM2:
								level--;
								if(level < 0){
									level = unlockedChapters;
								}
								break;
							default:
								break;
						}
						break;
					default:
						break;
				}
				break;
				
			case 70:
				// Only the right soft key unpauses; with sound on the level track is reopened from
				// the start.
				if(keyCode == -7){
					if(soundOn){
						releasePlayer();
						playTrack(1);
						resumeMusic();
					}
					state = 30;	//恢复游戏
				}
				return;
			case 90:
				if(keyCode == -7){
					// The right soft key returns to the title from this state.
					state = 5;
				}
				return;
			default:
				break;
		}
		
		// Re-enables tracing after a stream reached column 9, row 5; see traceFlow.
		running = true;
	}
	
	protected final void keyReleased(int keyCode){
		
	}
	
	/**
	 * Recomputes from scratch which fans the air reaches: fan flags and visited marks are cleared,
	 * the start stream is traced, and the result only counts if no branch dead-ended.
	 */
	private void evaluateFlow(){
		rowFilled[0] = false;
		rowFilled[1] = false;
		rowFilled[2] = false;
		for (int i = 0; i < visited.length; i++) {
			visited[i] = false;
		}
		// pipeCounts is the level's start triple {direction, column, row}.
		traceFlow(pipeCounts);
		//任一气流中途停止则不算连通
		for( int i = 0; i < flowQueue.size(); i++ ){
			int next[] = (int[])flowQueue.elementAt(i);
			// A queued end with DIR_STOP means some branch hit a closed side, an empty cell or the
			// board edge, so no fan counts this tick even if others were reached. Streams that
			// left the left edge keep their direction and do not void the result.
			if( next[0] == DIR_STOP ){
				rowFilled[0] = false;
				rowFilled[1] = false;
				rowFilled[2] = false;
				break;
			}
		}
		// Empties the queue so the next tick's check sees only its own trace.
		flowQueue.removeAllElements();
		//三个风扇都连通则过关
		if(rowFilled[0] && rowFilled[1]  && rowFilled[2]){
			// Level won: resumed is cleared so unloading drops the board, and helpPage 0 starts
			// the dialogue on its first line.
			resumed = false;
			helpPage = 0;
			state = 45;
		}
	}
	
	//参数为{方向, 列, 行}, 返回气流经过当前格子后的下一个位置
	private int [] nextCell(int []cell){
		// ret is a copy, so the caller's array keeps its values.
		int[] ret = {cell[0],cell[1],cell[2]};
		switch(ret[0]){
			case DIR_LEFT:
				switch(board[ret[2]][ret[1]][0]){
					case PIECE_HORIZ:
						switch(board[ret[2]][ret[1]][1]){
							case 0:
								// A straight at rotation 0 passes left and right travel and at
								// rotation 1 up and down; here leftward air moves one column left
								// or stops.
								ret[1]--;
								break;
							case 1:
								ret[0] = DIR_STOP; 
								break;
							default:
								break;
						}
						break;
					case PIECE_CORNER:
						switch(board[ret[2]][ret[1]][1]){
							case 0:
								ret[0] = DIR_STOP; 
								break;
							case 1:
								ret[0] = DIR_STOP; 
								break;
							case 2:
								// Corner rotations 2 and 3 turn leftward air up or down: air
								// moving left into a rotation-3 corner at column 4, row 2 leaves
								// as {DIR_DOWN, 4, 3}.
								ret[0] = DIR_UP; 
								ret[2]--;
								break;
							case 3:
								ret[0] = DIR_DOWN; 
								ret[2]++;
								break;
							default:
								break;
						}
						break;
					case PIECE_TEE:
						// tmp starts as a copy of the current position and is changed to the
						// branch traceFlow follows, while ret takes the other outlet.
						int []tmp = {ret[0],ret[1],ret[2]};
						switch(board[ret[2]][ret[1]][1]){
							case 0:
								tmp[1]--;
								// Recursion: the branch, including any tees further along it, is
								// traced to its end before this stream continues.
								traceFlow(tmp);
								ret[0] = DIR_UP; 
								ret[2]--;
								break;
							case 1:
								tmp[0] = DIR_DOWN;
								tmp[2]++;
								traceFlow(tmp);
								ret[0] = DIR_UP; 
								ret[2]--;
								break;
							case 2:
								tmp[1]--;
								traceFlow(tmp);
								ret[0] = DIR_DOWN; 
								ret[2]++;
								break;
							case 3:
								ret[0] = DIR_STOP; 
								break;
							default:
								break;
						}
						break;
					default:
						// Empty, wind, nail and any other unlisted cell types stop the air.
						ret[0] = DIR_STOP; 
						break;
				}
				break;
			case DIR_UP:
				switch(board[ret[2]][ret[1]][0]){
					case PIECE_HORIZ:
						switch(board[ret[2]][ret[1]][1]){
							case 0:
								ret[0] = DIR_STOP; 
								break;
							case 1:
								ret[2]--;
								break;
							default:
								break;
						}
						break;
					case PIECE_CORNER:
						switch(board[ret[2]][ret[1]][1]){
							case 0:
								ret[0] = DIR_LEFT; 
								ret[1]--;
								break;
							case 1:
								ret[0] = DIR_STOP; 
								break;
							case 2:
								ret[0] = DIR_STOP; 
								break;
							case 3:
								// Air moving up into a rotation-3 corner turns right; rotation 0
								// turns it left.
								ret[0] = DIR_RIGHT; 
								ret[1]++;
								break;
							default:
								break;
						}
						break;
					case PIECE_TEE:
						int []tmp ={ret[0],ret[1],ret[2]}; 
						switch(board[ret[2]][ret[1]][1]){
							case 0:
								ret[0] = DIR_STOP; 
								break;
							case 1:
								tmp[2]--;
								traceFlow(tmp);
								ret[0] = DIR_RIGHT; 
								ret[1]++;
								break;
							case 2:
								tmp[0] = DIR_LEFT;
								tmp[1]--;
								traceFlow(tmp);
								ret[0] = DIR_RIGHT; 
								ret[1]++;
								break;
							case 3:
								tmp[2]--;
								traceFlow(tmp);
								ret[0] = DIR_LEFT; 
								ret[1]--;
								break;
							default:
								break;
						}
						break;
					default:
						ret[0] = DIR_STOP; 
						break;
				}
				break;
			case DIR_RIGHT:
				switch(board[ret[2]][ret[1]][0]){
					case PIECE_HORIZ:
						switch(board[ret[2]][ret[1]][1]){
							case 0:
								ret[1]++;
								break;
							case 1:
								ret[0] = DIR_STOP; 
								break;
							default:
								break;
						}
						break;
					case PIECE_CORNER:
						switch(board[ret[2]][ret[1]][1]){
							case 0:
								// Air moving right into a corner turns down at rotation 0 and up
								// at rotation 1; rotations 2 and 3 are closed to it.
								ret[0] = DIR_DOWN; 
								ret[2]++;
								break;
							case 1:
								ret[0] = DIR_UP; 
								ret[2]--;
								break;
							case 2:
								ret[0] = DIR_STOP;
								break;
							case 3:
								ret[0] = DIR_STOP;
								break;
							default:
								break;
						}
						break;
					case PIECE_TEE:
						int []tmp = {ret[0],ret[1],ret[2]};
						switch(board[ret[2]][ret[1]][1]){
							case 0:
								tmp[1]++;
								traceFlow(tmp);
								ret[0] = DIR_UP ;
								ret[2]--;
								break;
							case 1:
								ret[0] = DIR_STOP;
								break;
							case 2:
								tmp[1]++;
								traceFlow(tmp);
								ret[0] = DIR_DOWN ;
								ret[2]++;
								break;
							case 3:
								tmp[0] = DIR_UP ;
								tmp[2]--;
								traceFlow(tmp);
								ret[0] = DIR_DOWN ;
								ret[2]++;
								break;
							default:
								break;
						}
						break;
					default:
						ret[0] = DIR_STOP ;
						break;
				}
				break;
			case DIR_DOWN:
				switch(board[ret[2]][ret[1]][0]){
					case PIECE_HORIZ:
						switch(board[ret[2]][ret[1]][1]){
							case 0:
								ret[0] = DIR_STOP; 
								break;
							case 1:
								ret[2]++;
								break;
							default:
								break;
						}
						break;
					case PIECE_CORNER:
						switch(board[ret[2]][ret[1]][1]){
							case 0:
								ret[0] = DIR_STOP ;
								break;
							case 1:
								// Air moving down into a corner turns left at rotation 1 and right
								// at rotation 2.
								ret[0] = DIR_LEFT; 
								ret[1]--;
								break;
							case 2:
								ret[0] = DIR_RIGHT; 
								ret[1]++;
								break;
							case 3:
								ret[0] = DIR_STOP; 
								break;
							default:
								break;
						}
						break;
					case PIECE_TEE:
						int []tmp = {ret[0],ret[1],ret[2]};
						switch(board[ret[2]][ret[1]][1]){
							case 0:
								tmp[0] = DIR_LEFT;
								tmp[1]--;
								traceFlow(tmp);
								ret[0] = DIR_RIGHT; 
								ret[1]++;
								break;
							case 1:
								tmp[2]++;
								traceFlow(tmp);
								ret[0] = DIR_RIGHT; 
								ret[1]++;
								break;
							case 2:
								ret[0] = DIR_STOP;
								break;
							case 3:
								tmp[2]++;
								traceFlow(tmp);
								ret[0] = DIR_LEFT; 
								ret[1]--;
								break;
							default:
								break;
						}
						break;
					default:
						ret[0] = DIR_STOP ;
						break;
				}
				break;
			default:
				break;
		}
		
        //超出版图则停止
        if( ret[2] > 11 || ret[2] < 0 || ret[1] > 9 ){
        	ret[0] = DIR_STOP ;
        }
		return ret;
	}

	//追踪气流直到停止或到达风扇
	private void traceFlow(int[] cell) {
		// Follows one air stream cell by cell from {direction, column, row} until it stops, leaves
		// the board or reaches the left edge. On reaching column -1 it marks whichever fan row it
		// landed in. Reaching column 9, row 5 clears running, which cuts off every stream still
		// being traced; keyPressed sets it back to true. The final cell is queued for
		// evaluateFlow, except when the trace ends at column 9, row 5 or reaches a cell already
		// traced in the same direction.
		int next[] = {DIR_STOP, cell[1], cell[2]};
		// A tee branch may start at column -1; its direction is kept so the loop below goes
		// straight to the fan check.
		if (cell[1] == -1) {
			next[0] = cell[0];
		} else if (cell[1] >= 0 && cell[1] <= 9 && cell[2] >= 0 && cell[2] <= 11) {
			// Loops in the pipe layout end here instead of cycling forever.
			if (!markVisited(cell)) {
				return;
			}
			next = nextCell(cell);
		}
		// When running is cleared, possibly by a nested trace, this loop ends at once and the
		// current cell is queued with its direction, so it does not count as a stop. running stays
		// false in later ticks until keyPressed resets it, and meanwhile each trace makes only its
		// first step.
		while (next[0] != DIR_STOP && running) {
			if (next[1] != -1) {
				if (next[1] == 9 && next[2] == 5) {
					running = false;
					return;
				}
				if (!markVisited(next)) {
					return;
				}
				next = nextCell(next);
				continue;
			}
			//到达最左侧,判断连通了哪个风扇
			if (next[2] == fanRows[0]) {
				rowFilled[0] = true;
			}
			if (next[2] == fanRows[1]) {
				rowFilled[1] = true;
			}
			if (next[2] == fanRows[2]) {
				rowFilled[2] = true;
			}
			break;
		}
		flowQueue.addElement(next);
	}
	
	//记录格子和方向, 已追踪过则返回false
	private boolean markVisited(int[] c) {
		// Index is (row*10 + column)*5 + direction, a distinct slot in the 600-entry array for
		// every in-board cell and direction: row 2, column 3, moving left (1) gives 23*5 + 1 =
		// 116. traceFlow only passes in-board cells here.
		int i = (c[2] * 10 + c[1]) * (DIR_DOWN + 1) + c[0];
		if (visited[i]) {
			return false;
		}
		visited[i] = true;
		return true;
	}
	
	public final void run(){
		// Game loop: each pass updates the current state, repaints, then sleeps to fill about 100
		// ms, or a flat 60 ms in the splash states -2 and -1; a pass that already took 100 ms or
		// more does not sleep. The clock and every screen timer count these passes.
		long startTime;
		while (true){
			startTime = System.currentTimeMillis();
			switch(state){
			case 5:
				// Blink counter for the title, cycling 0 to 60.
				if(count < 60){
					count++;
				}else{
					count = 0;
				}
				break;
				
			case 10:
				//转场: 先释放旧状态的资源
				switch(fromState){
					case 5:
						// Leaving the title closes its music and drops its background image.
						releasePlayer();
						menuBackground = null;
						loadStep++;
						repaint();
						break;
					case 30:
						// Leaving play or the dialogue unloads the level, keeping the board only
						// when resumed is set.
						unloadLevelAssets();
						break;
					case 40:
						releasePlayer();
						overImage = null;
						loadStep++;
						repaint();
						break;	
					case 45:
						unloadLevelAssets();
						break;
					case 50:
						winImage = null;
						loadStep++;
						repaint();
						break;
					case 52:
						releasePlayer();
						helpImage = null;
						loadStep++;
						repaint();
						break;
					case 55:
						releasePlayer();
						picImage = null;
						loadStep++;
						repaint();
						break;
					case 60:
						releasePlayer();
						scores = null;
						menuImages = null;
						loadStep++;
						repaint();
						helpImage = null;
						loadStep++;
						repaint();
						break;
					case 80:
						//恢复显示游戏画面
						midlet.display.setCurrent(this);
						nameForm = null;
						nameField = null;
						okCommand = null;
						backCommand = null;
						break;
					default:
						break;
				}
				
				//再载入新状态的资源
				switch(toState){
				case -7:
					// Game over with a score goes through -7, whose paint sets up the menu
					// transition.
					state = -7;
					break;
				case 20:
					// New Game shows the instructions over the loaded level before the clock
					// starts.
					loadLevelAssets();
					state = 20;
					break;
				case 30:
					loadLevelAssets();
					state = 30;
					break;
				case 40:
					try {
						overImage = Image.createImage("/over.png");
					} catch (IOException e) {
						e.printStackTrace();
					}
					// Track 3 is the game-over tune, played once.
					playTrack(3);
					resumeMusic();
					state = 40;
					break;
				case 45:
					animFrame = 0;
					break;
				case 50:
					try {
						winImage = Image.createImage("/win.png");
					} catch (IOException e) {
						e.printStackTrace();
					}
					//播放音乐
					playTrack(2);
					resumeMusic();
					state = 50;
					break;
				case 52:
					try {
						helpImage = Image.createImage("/help.png");
					} catch (IOException e) {
						e.printStackTrace();
					}
					//播放音乐
					playTrack(2);
					resumeMusic();
					state = 52;
					break;	
				case 55:
					try {
						// The picture depends on the chapter just finished.
						switch(chapter){
						case 0:
							picImage = Image.createImage("/pic1.png");
							break;
						case 1:
							picImage = Image.createImage("/pic2.png");
							break;
						case 2:
							picImage = Image.createImage("/pic3.png");
							break;
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					state = 55;
					break;
				case 60:
					loadMenuAssets();
					// Starts the menu track that loadMenuAssets prepared.
					resumeMusic();
					state = 60;
					// Coming from the name form, the score table is shown first.
					menuMode = fromState == 80 ? 3 : 0;
					// With a paused game Continue is highlighted, otherwise New Game.
					if(resumed){			
						menuIndex = 0;	
					}else{
						menuIndex = 1;
					}
					break;
				case 80:					
					nameForm = new Form("请输入姓名");
					// The name defaults to AAAA and holds at most 4 characters; commandAction
					// handles the two commands.
					nameField = new TextField("请输入姓名", "AAAA", 4 , TextField.ANY);
					okCommand = new Command("确定", Command.OK , 1);
					backCommand = new Command("返回", Command.CANCEL , 1);
					nameForm.append(nameField);
					nameForm.addCommand(okCommand);
					nameForm.addCommand(backCommand);
					nameForm.setCommandListener(this);
					state = 80;
					//显示输入姓名的表单
					midlet.display.setCurrent(nameForm);					
					break;
				default:
					break;
				}
				// Restarts the loading dots for the next transition.
				loadStep = 0;
				break;
			
			case 30:
				//计时
				timeLeft--;
				if(timeLeft<0){
					count = 0;
					fromState = 30;
					state = 10;
					//超时画面
					toState = 40;	
				}
				
				//光标活动
	            if(cursorCol < 6){
		        	if(cursorRow > board.length - 1){
		        		cursorRow = 0;
		        	}
		        	if(cursorRow < 0){
		        		cursorRow = board.length - 1;
		        	}
	            } else if(cursorCol < 9){
		        	if(cursorRow > board.length - 1){
		        		cursorRow = 5;
		        	}
		        	if(cursorRow < 5){
		        		cursorRow = board.length - 1;
		        	}
	            } else {
		        	if(cursorRow > board.length - 1){
		        		cursorRow = 7;
		        	}
		        	if(cursorRow < 7){
		        		cursorRow = board.length - 1;
		        	}
	            }

	            if(cursorRow > 6){
		        	if(cursorCol > board[cursorRow].length - 1){
		        		cursorCol = 0;
		        	}
		        	if(cursorCol < 0){
		        		cursorCol = board[cursorRow].length - 1;
		        	}
	            } else if(cursorRow > 4){
		        	if(cursorCol > board[cursorRow].length - 2){
		        		cursorCol = 0;
		        	}
		        	if(cursorCol < 0){
		        		cursorCol = board[cursorRow].length - 2;
		        	}
	            } else {
		        	if(cursorCol > 5){
		        		cursorCol = 0;
		        	}
		        	if(cursorCol < 0){
		        		cursorCol = 5;
		        	}
	            }
	            // Fan animation frame, cycling 0, 1, 2.
	            if(count < 2){
	            	count++;
	            }else{
	            	count = 0;
	            }
	            // Wraps the item selector that keyPressed moves without bounds to the range 0 to
	            // 2.
	            if(itemIndex < 0){
	            	itemIndex = 2;
	            }
	            if(itemIndex > 2){
	            	itemIndex = 0;
	            }
	            
				//每帧判定是否连通
	            this.evaluateFlow();
				break;
				
			case 40:
				count++;
				// About four seconds of game-over screen, unless a key already set count to 40.
				if(count >= 40){
					resumed = false;
					// With a non-negative total the transition goes through -7; otherwise it goes
					// straight to the menu.
					if(totalScore >= 0){
						fromState = 40;
						state = 10;
						toState = -7;
						break;
					}
					fromState = 40;
					state = 10;
					toState = 60;
				}
				break;
				
			case 45:
				if(count < 2){
					count++;
				}else{
					count = 0;
				}
				animFrame++;
				if(animFrame >= 200){
					animFrame = 20;
				}
				break;
				
			case 50:
				count++;
				// About two seconds of win screen, then the chapter picture.
				if(count >= 20){
					count = 0;
					fromState = 50;
					state = 10;
					toState = 55;
				}
				break;
				
			case 52:
				//剩余时间折算成分数
				if(timeLeft >= 10){
					timeLeft -= 10;
					totalScore+=10;
					break;
				}
				// level was advanced by the dialogue, so 3 means the chapter's last level is done
				// and the win screen follows; otherwise the next level loads directly with a fresh
				// board because resumed is false.
				if(level >= 3){
					fromState = 52;
					state = 10;
					toState = 50;
					break;
				}
				fromState = 52;
				state = 10;
				toState = 30;
				break;
				
			case 55:
				count++;
				// After about five seconds the next chapter starts at level 0; after the third
				// chapter the name form follows.
				if(count >= 50){
					count = 0;
					level = 0;
					chapter++;
					if(chapter > 2){
						fromState = 55;
						state = 10;
						toState = 80;
						break;
					}
					fromState = 55;
					state = 10;
					toState = 30;
				}
				break;
				
			case 60:
				count++;
				if(count == 120){
					count = 0;
				}
				break;
			default:
				break;
			}
			//重画画面
			repaint();
			//控制帧率
			long delidt;
			// Pacing for the loop; the sleep only happens when the pass finished in under 100 ms.
			if(( delidt = System.currentTimeMillis() - startTime ) < 100 ){
				try{
					if(state != -2 && state != -1){
						Thread.sleep(100 - delidt);
					}else{
						Thread.sleep(60L);
					}
				}catch(InterruptedException e){
					e.printStackTrace();
				}
			}
		}
	}
	//绘制排行榜
	private void drawScores(Graphics g){
		// Draws ten rows 30 px apart with rank, name and score from the table loaded by
		// loadMenuAssets.
		g.setColor(0);
		g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
		g.setColor(0xffffff);
		for(int i = 0;i < 10; i++){
			g.drawString(i+1 + "", 20, 10+i*30, 0);
			g.drawString(scores.names[i], 60, 10+i*30, 0);
			g.drawString("" + scores.scores[i] , 150, 10+i*30, 0);
		}
	}
	
	public final void commandAction(Command c, Displayable d) {
		// A blank or all-space name is ignored and the form stays open. Otherwise both commands
		// are removed so the score cannot be submitted twice, it is saved through a separate
		// HighScores instance and the menu transition from state 80 follows.
		if(c == okCommand){
			String inputName;
			if((inputName = nameField.getString()).trim().length() <= 0){
				return;
			}
			nameForm.removeCommand(okCommand);
			nameForm.removeCommand(backCommand);
			nameForm.append("请稍候!");
			//保存成绩
			HighScores tmpScores = new HighScores();
			tmpScores.insertScore(inputName, totalScore);
			tmpScores.save();
			tmpScores.close();
			resumed = false;
			fromState = 80;
			state = 10;
			toState = 60;
			return;
		}
		if(c == backCommand){
			// Back leaves for the menu without saving.
			resumed = false;
			fromState = 80;
			state = 10;
			toState = 60;
		}
	}
	
	private void resumeMusic(){
		// Only a prefetched player is started; a running one keeps playing, and nothing happens
		// with sound off or no player.
		if(!soundOn || player == null){
			return;
		}
		switch(player.getState()){
			case Player.PREFETCHED:
				try{
					player.start();
				}catch(MediaException e){
					e.printStackTrace();
				}
				break;
			default:
				break;
		}
	}
	
	private void pauseMusic(){
		if(player == null){
			return;
		}
		switch(player.getState()){
			case Player.STARTED:
				try{
					// Stops and rewinds, so the next start plays the track from the beginning.
					player.stop();
					player.setMediaTime(0);
				}catch(MediaException e){
					e.printStackTrace();
				}
				break;
			default:
				break;
		}
	}
	
	/**
	 * Prepares a track without starting it. The resource name is only used when no player exists;
	 * with an open player this just prefetches it again and resets its loop count, so callers that
	 * need a different tune close the player first with releasePlayer.
	 */
	private void playTrack(int type){
		String name = "";
		switch(type){
			case 0:
				name = "/menu.mid";
				break;
			case 1:
				name = "/zhuan.mid";
				break;
			case 2:
				name = "/win.mid";
				break;
				
			case 3:
				name = "/over.mid";
				break;
			default:
				break;
		}
		InputStream soundInputStream = this.getClass().getResourceAsStream(name);
		try{
			if (player == null) {
				player = Manager.createPlayer(soundInputStream,"audio/midi");
			}
			player.prefetch();
			if(type == 0){
				// -1 loops the menu music indefinitely; the other tracks play once.
				player.setLoopCount(-1);
			}else{
				player.setLoopCount(1);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * A closed player cannot be reused, so the field is cleared and the next playTrack creates a
	 * new one.
	 */
	private void releasePlayer(){
		if(player == null){
			return;
		}
		player.close();
		player = null;
	}
}
