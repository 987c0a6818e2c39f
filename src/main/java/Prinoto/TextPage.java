/*
 * Shows a text screen: mode 1 builds a chapter contents list from MainScreen.texts and
 * MainScreen.itemStates with one entry highlighted, and other modes show one text block from
 * MainScreen.texts. The constructor wraps the content into lines and sets the layout. nextScene
 * then sets visible and runs a key loop that moves firstLine a page at a time until the back key
 * or code 8 ends it. render draws the page that firstLine selects, and draws nothing until
 * nextScene has set visible.
 */
package Prinoto;

import Prinoto.ui.GameEngine;
import Prinoto.ui.MusicPlayer;

import javax.microedition.lcdui.Graphics;

public final class TextPage extends GameEngine {

    /**
     * 內容為文字類型的畫面, 模式1為章節目錄, 其餘模式顯示單一段文字
     */
    
    private String[] lines; // 文字內容分行後的內容
    private int mode;
    private int chapter;
    private int selectedId;
    private int firstLine; // 目前畫面上的第一行是第幾行
    
    private boolean visible = false; // 是否有秀出
    private int layout;              // 文字排版模式, 1為靠左, 其餘置中
    /**
     * Example: a 14 pixel font gives lineHeight 17 and linesPerPage 204 / 17 = 12; both are fixed
     * when the object is built.
     */
    private int lineHeight = smallFont.getHeight() + 3; // 行高度
    private int linesPerPage = 204 / lineHeight; // 一頁顯示幾行
    private int tick;                // 計數器, 畫面迴圈每輪加一
    private int pulse;               // 計數器, 繪製時tick為偶數就加一
    private int softKeyCode;         // setSoftKeys回傳的按鍵編碼
    private int backKeyCode;         // 返回鍵的編碼
    /**
     * Both stay -1 outside mode 1; render highlights rows from highlightStart up to, but not
     * including, highlightEnd.
     */
    private int highlightStart = -1; // 目標標示開始的行數
    private int highlightEnd = -1;   // 目標標示結束的行數
    private volatile int running;    // 設為1時結束畫面迴圈

    /**
     * 內容為文字類型的畫面
     * 
     * @param mode 顯示模式, 1為章節目錄
     * @param chapter 章節
     * @param selectedId 目標標示的目錄編號
     */
    public TextPage(int mode, int chapter, int selectedId) {
        this.chapter = chapter;
        this.selectedId = selectedId;
        this.mode = mode;
        tick = 0;
        pulse = 0;
        
        // 設定文字版型
        
        int textIndex = 0; // 要塞入文字內容MainScreen.texts裡面的哪一個index之文字
        // Modes 0, 2, 3 and 4 pick texts 0, 2, 3 and 1, with mode 0 left aligned and 2 to 4
        // centered; any other mode keeps textIndex 0 and layout 0, which render centers.
        switch (mode) {
            case 0: {
                textIndex = 0;
                layout = 1;
            } break;
            case 1: {
                String content = "";
                // Example for chapter 2: titles come from texts 33 to 36 and states from
                // itemStates 4 to 7, where a state below 2 shows texts[16] and otherwise
                // texts[17]; entries are labelled 2-1 to 2-4.
                for (int i = 0; i < 4; i++) {
                    // 章節摘要資訊格式為 "chapter-index*text*state"
                    // chapter 第幾幕
                    // index 摘要編號
                    // text  章節摘要標題文字
                    // state 章節摘要狀態文字
                    content += chapter + "-" + (i + 1) + "*" +
                        MainScreen.texts[29 + 4 * (chapter - 1) + i] + "*    " +
                               (MainScreen.itemStates[4 * (chapter - 1) + i] < 2
                                    ? MainScreen.texts[16]
                                    : MainScreen.texts[17]) + "*";
                }

                // 在目錄的最上面露出幕的標題
                content = MainScreen.texts[14]
                    + MainScreen.texts[24 + chapter - 1] + "**" + content;

                lines = wrapText(content, 204);

                // 設定目標要標示的項目
                // highlightStart紀錄目標項目所在行編號, highlightEnd紀錄下一個項目在第幾行
                for (int i = 0; i < lines.length; i++) {
                    // A substring test: with selectedId 3 any line containing "-3" matches, and a
                    // later matching line moves highlightStart down.
                    if (lines[i].indexOf("-" + selectedId) != -1) { // 這一行有目標項的章節摘要
                        highlightStart = i;
                    } else if (highlightStart != -1 && lines[i].indexOf("-") != -1) { // 這一行有非目標項的章節摘要
                        highlightEnd = i;
                        break;
                    }
                }
                if (highlightEnd == -1) {
                    highlightEnd = lines.length - 1; // 目標項之後沒有其他項目
                }
                layout = 1;
            } break;
            case 2: {
                textIndex = 2;
                layout = 2;
            } break;
            case 3: {
                textIndex = 3;
                layout = 2;
            } break;
            case 4: {
                textIndex = 1;
                layout = 2;
            } break;
        }        
        // 將文字內容分行
        if (mode != 1) {
            // Mode 1 already filled lines above, so only the other modes wrap their text here.
            lines = wrapText(MainScreen.texts[textIndex], 204);
        }
    }

    protected final void render(Graphics g) {
        if (!visible) {
            return;
        }
        MainScreen.animations[1].drawFrame(g, 0, MainScreen.screenLeftAlt, MainScreen.bottomY);
        setClip(g);
        // 畫文字框底色
        setColor(g, 0x352E2C);
        g.fillRect(MainScreen.screenLeft + 24, MainScreen.screenTop + 60, 216, 216);
        MainScreen.drawFrame(g, MainScreen.screenLeft + 24, MainScreen.screenTop + 60, 216, 216);

        if (tick % 2 == 0) {
            pulse ++;
        }
        MainScreen.drawOverlay(g);
        
        String strings[] = lines;
        Graphics gfx = g;
        TextPage pag = this;
        if (mode != 1) {
            pag.setColor(gfx, 0xFFFFFF);
        }
        for (int i = 0; i < pag.linesPerPage; i++) { // 畫上一頁文字
            if (pag.firstLine + i >= strings.length) {
                continue;
            }
            if (pag.mode == 1) { // 反白目標文字項目
                if (pag.firstLine + i >= pag.highlightStart
                        && pag.firstLine + i < pag.highlightEnd) {
                    pag.setColor(gfx, 0xFFFF00);
                } else {
                    pag.setColor(gfx, 0xFFFFFF);
                }
            }

            // Layout 1 starts rows at screenLeft + 30; other layouts center each row across the
            // whole screen width, not the 216 pixel box.
            pag.drawString(gfx, strings[pag.firstLine + i],
                    pag.layout == 1
                        ? MainScreen.screenLeft + 30
                        : (pag.getScreenWidth()
                            - pag.stringWidth(pag.getSmallFont(), strings[pag.firstLine + i])) / 2,
                    MainScreen.screenTop + 66 + i * pag.lineHeight);
        }
        
        // 若是畫面文字太長, 一頁塞不完, 就要畫捲頁箭頭
        if (linesPerPage < lines.length) {
            // The up arrow, frame 9, shows when the page is not the first; the down arrow, frame
            // 10, shows while lines remain after this page.
            if (linesPerPage < lines.length && firstLine != 0) {
                MainScreen.animations[4].drawFrame(g, 9,
                    MainScreen.screenLeft + 24 + 216 - 12, MainScreen.screenTop + 60 + 216 - 24);
            }
            if (linesPerPage < lines.length && firstLine + linesPerPage < lines.length) {
                MainScreen.animations[4].drawFrame(g, 10,
                    MainScreen.screenLeft + 24 + 216 - 12, MainScreen.screenTop + 60 + 216 - 12);
            }
        }
    }

    protected final GameEngine nextScene() {
        MusicPlayer.stop();
        
        if (mode != 2) {
            softKeyCode = setSoftKeys(" ", MainScreen.texts[6]);
            // The back key is whichever of -6 and -7 setSoftKeys did not return. Mode 2 skips
            // this, so backKeyCode keeps its earlier value, 0 on a new object, and then any input
            // with result 0 ends the loop.
            backKeyCode = (softKeyCode == -6) ? -7 : -6;
        }
        visible = true;
        firstLine = 0; // 尚未開始閱讀, 從第一行開始秀
        running = 0;
        // Runs on the calling thread until running is 1, calling tick(100) each pass; running is
        // volatile, so a write from another thread is seen here.
        while (running != 1) {
            tick ++;
            tick(100);
            // 有按鍵輸入
            if (resultArg != 0 || result != 0) {
                if (result == backKeyCode) {
                    running = 1;
                } else {
                    switch (resultArg) {
                        case 1:
                        case 2: {	 // 往前翻
                            // Example with 12 lines per page: firstLine 24 goes back to 12, and 12
                            // or less goes to 0 because the test is strictly greater.
                            if (this.firstLine > this.linesPerPage) {
                                firstLine = this.firstLine - this.linesPerPage;
                            } else {
                                this.firstLine = 0;
                            }
                        } break;
                        case 5:
                        case 6: { // 往後翻
                            // Moves only when the next page starts inside the text: with 30 lines
                            // and 12 per page, 12 goes to 24, and 24 stays because 36 is not below
                            // 30.
                            firstLine = this.firstLine + this.linesPerPage < lines.length
                                    ? this.firstLine + this.linesPerPage : this.firstLine;
                        } break;
                        case 8: { // 離開了
                            running = 1;
                        } break;
                        default: {
                        }
                    }
                }
                clearResult();
            }
        }
        return null;
    }
}
