import javax.microedition.lcdui.Font;

import core.GameEngine;

/**
 * The portal's shared state and its built-in catalogue. The tables are indexed by product row;
 * PacketHandler.gotoTable names the rows of each menu, rows 0 to 5 being the main menu. Rows that
 * no reachable menu names are left null.
 */
public final class GameCatalog {

	public static MenuCarousel settings;
	public static InfoPanel loader;
	public static TextScroller gameState;
	public static int selectedLevel = 0;
	public static int currentPage = 0;
	public static int pageCount = 0;
	/**
	 * The AP command shown at each menu level, so "back" can reload the level above.
	 */
	public static String[] slotNames = new String[10];
	/**
	 * For each main menu page, how many menu levels lie below it.
	 */
	public static int[] scores = { 0, 0, 0, 0, 0, 1 };
	public static int[] flags;
	public static String[] promoTexts = { "歡迎使用 Joymaster 遊戲選單！", "按右軟鍵開啟功能選單。" };
	public static Font defaultFont = GameEngine.getFont();
	public static Font smallFont = GameEngine.getFont();
	public static int lineHeight = defaultFont.getHeight();
	public static int lineHeightAlt = defaultFont.getHeight();
	public static short[][] layoutA = SpriteData.frameData[4];
	public static short[][] layoutB = SpriteData.frameData[6];

	/**
	 * [row] = {entry count, special icon number}
	 */
	public static int[][] gameTypes = {
		{ 2, 0 }, { 1, 0 }, { 1, 0 }, { 1, 0 }, { 1, 0 }, { 1, 0 },
		null, null, null, null, null,
		{ 1, 0 }, { 1, 0 }, { 1, 0 }
	};

	/**
	 * [row] = {image, mode AP/DO/URL, command or address, label}
	 */
	public static String[][] productTable = {
		{ "g_item", "AP", "TWN16MJ2BT", "ZalriTro" },
		{ "g_item", "AP", "StarCChess", "BeltaBex" },
		{ "g_item", "AP", "Egypt", "Prinoto" },
		{ "g_item", "AP", "StarBig2", "SelnoTix" },
		{ "g_item", "AP", "TopGun", "AltaRen" },
		{ "g_item", "AP", "ap_goto_free", "更多遊戲" },
		null, null, null, null, null,
		{ "g_item", "AP", "Defence", "Cytevan" },
		{ "g_item", "DO", "http://games.example/download?item=12", "下載遊戲" },
		{ "g_item", "URL", "http://www.example.com/", "遊戲網站" }
	};

	/**
	 * [row][entry] = {category frame, price, downloads}
	 */
	public static int[][][] ruleTable = {
		{ { 0, 0, 0 }, { 0, 0, 0 } }, { { 0, 0, 0 } }, { { 0, 0, 0 } }, { { 0, 0, 0 } }, { { 0, 0, 0 } }, { { 0, 0, 0 } },
		null, null, null, null, null,
		{ { 0, 0, 0 } }, { { 0, 30, 0 } }, { { 0, 0, 0 } }
	};

	/**
	 * [row][entry] = {icon, title, description}; '*' breaks the line.
	 */
	public static String[][][] gameInfoTable = {
		{ { "g_icon", "ZalriTro", "十六張麻將，可用藍牙雙人對戰。" }, { "g_icon", "藍牙對戰", "兩支手機以藍牙連線對戰。*按確定鍵開始遊戲。" } },
		{ { "g_icon", "BeltaBex", "四乘八的暗棋。*按確定鍵開始遊戲。" } },
		{ { "g_icon", "Prinoto", "交換寶石，一關一關過關。*按確定鍵開始遊戲。" } },
		{ { "g_icon", "SelnoTix", "四人撲克牌遊戲。*按確定鍵開始遊戲。" } },
		{ { "g_icon", "AltaRen", "縱向捲軸射擊遊戲。*按確定鍵開始遊戲。" } },
		{ { "g_icon", "更多遊戲", "按確定鍵進入下一層。" } },
		null, null, null, null, null,
		{ { "g_icon", "Cytevan", "射擊遊戲，擊退頭目。*按確定鍵開始遊戲。" } },
		{ { "g_icon", "下載遊戲", "付費下載遊戲。" } },
		{ { "g_icon", "遊戲網站", "開啟遊戲網站。" } }
	};
}
