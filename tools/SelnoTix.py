#!/usr/bin/env python3
"""Writes the placeholder resources SelnoTix reads into its folder under src/main/resources.

Images: blank PNGs of the sizes the frame tables need, stored as SaveData.loadImage expects them:
without the 8-byte signature and without the final 12-byte IEND chunk (wrapPngData adds both back).
str: u16 count, then writeUTF strings. mid: u16 count, then writeUTF names (no sound files: silent players).
tgameui: TileMap header (u8 tileW, u8 tileH, u16 cols, u16 rows, UTF, boolean); igameui: SpriteSheet.load frames.
The encoded resources (sns, fi, key) are not written.
"""
import os, struct, zlib

from utflist import utf

os.chdir(os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "src", "main", "resources", "StarBig2_res"))

def png(w, h, opaque):
    raw = b"".join(b"\0" + (b"\0\0\0\xff" if opaque else b"\0\0\0\0") * w for _ in range(h))
    def chunk(t, d):
        return struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d) & 0xffffffff)
    return chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 6, 0, 0, 0)) + chunk(b"IDAT", zlib.compress(raw, 9))

# sheet images: the largest x+w and y+h of each frame table in LoadingScreen.spriteTable
SIZES = {"tl": (204, 48), "pt": (96, 24), "bdg": (102, 36), "sl": (168, 24), "dg": (30, 42), "rk": (192, 48),
         "se": (192, 72), "f": (252, 72), "rt": (288, 96), "pf": (72, 90), "sp": (360, 96), "smu": (192, 24),
         "w": (132, 168), "et": (216, 48), "m": (180, 36), "gmu": (168, 72), "mu": (192, 288), "selbg": (276, 258),
         "na": (108, 318), "plic": (432, 60), "cup": (1056, 108), "j_loading": (168, 42), "tgameui": (12, 12),
         "bd": (36, 36), "enter": (60, 12)}
for i in range(8):
    SIZES["tnpc_%d" % i] = (96, 144)
OPAQUE = {"tit": (240, 320)}
for i in range(7):
    OPAQUE["bg%d" % i] = (240, 320)

for name, (w, h) in list(SIZES.items()) + list(OPAQUE.items()):
    with open(name + ".png", "wb") as f:
        f.write(png(w, h, name in OPAQUE))

STR = [""] * 48
STR[1] = ("遊戲說明*四人各拿十三張牌，持有最小的3者先出，第一手須含這張3。輪到你時，上下鍵選擇牌型(過牌、單張、對子、五張牌型)，"
          "左右鍵切換同牌型的組合，中鍵出牌。跟牌須出同牌型且較大的牌，也可過牌。三家都過牌後，由最後出牌者重新出牌。"
          "先出完手牌者獲勝，其他玩家依剩餘張數扣分，剩九張以上或握有2時加倍。自由模式打到有人分數歸零；闖關模式每十關頒獎盃。"
          "遊戲中按軟鍵開啟暫停選單，可繼續、看說明、開關音效或離開。*設定選單可開關音效、對話泡泡與大牌動畫。")
STR[2] = "關於本遊戲*四人牌戲 SelnoTix。"
STR[3] = "感謝您的遊玩!"
STR[4] = "存檔失敗"
STR[6] = "試用版: 可玩五關，購買後開放全部內容。"
STR[7] = "試用已達上限，請升級為正式版。"
for i, n in enumerate(["咕哩酷力", "美拉公主", "諸太郎", "林伯", "大頭瑪莉", "珊芭姬", "男教頭", "黑幫辣妹"]):
    STR[8 + i] = n
STR[16], STR[18], STR[19], STR[21] = "返回", "選單", "確定", "確定"
STR[26], STR[27] = "上下鍵選擇牌型", "左右鍵選擇組合"
STR[36:48] = ["音效", "對話", "動畫", "震動", "開", "關", "開", "關", "自由模式", "闖關模式", "普通", "困難"]
with open("str", "wb") as f:
    f.write(struct.pack(">H", len(STR)) + b"".join(utf(s) for s in STR))

with open("mid", "wb") as f:
    f.write(struct.pack(">H", 7) + b"".join(utf("m%d.mid" % i) for i in range(7)))

with open("tgameui", "wb") as f:
    f.write(struct.pack(">BBHH", 12, 12, 1, 1) + utf("") + b"\0")

with open("igameui", "wb") as f:
    f.write(struct.pack(">BBBB", 1, 1, 0, 51) + struct.pack(">BBBBh", 0, 0, 12, 12, 0) * 51)
