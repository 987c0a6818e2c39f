#!/usr/bin/env python3
"""Writes BeltaBex's placeholder resources into src/main/resources/BeltaBex_res: blank PNGs of the sizes the code
draws, sprite sheets (t_*) and atlases (a_*) with the frame counts the code uses, the sound
list "mid" with silent sounds, and the string list "str". Run: python3 tools/BeltaBex.py"""
import os, struct

from placeholders import png as blank
from utflist import utf

os.chdir(os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "src", "main", "resources", "BeltaBex_res"))

def png(name, w, h):
    open(name, "wb").write(blank(w, h, False))

def strings(name, items):
    open(name, "wb").write(struct.pack(">H", len(items)) + b"".join(utf(s) for s in items))

# sheet tag -> frames drawn (highest index + 1)
FRAMES = {"mu": 11, "submu": 24, "elm": 90, "wd": 17, "bd": 5, "dlg": 84, "dlgsl": 15, "ef": 5,
          "face": 7, "fl": 4, "hit": 45, "name": 20, "sb": 33, "stg": 11, "tl": 2, "fr": 2}
for tag, n in FRAMES.items():
    # t_: cell 6x6, 1 column, 1 row, empty UTF, no cell data
    open("t_" + tag, "wb").write(struct.pack(">BBHH", 6, 6, 1, 1) + utf("") + b"\0")
    png("t_" + tag + ".png", 6, 6)
    # a_: tile 6x6, skipped byte, count, then each frame as one 6x6 tile at 0,0
    open("a_" + tag, "wb").write(struct.pack(">BBBB", 6, 6, 0, n) + struct.pack(">BBBBh", 0, 0, 1, 1, 0) * n)

IMAGES = {"tlbar": (240, 24), "bg": (264, 264), "bg1": (24, 24), "grid": (264, 192), "sbt": (18, 18),
          "lg": (174, 60), "j_loading": (168, 42)}
for i in ("cg", "ze", "st", "cb", "ll", "cz"):
    IMAGES[i + "0"] = (60, 96)   # pick slots and in-game badge
    IMAGES[i + "1"] = (96, 120)  # title and VS art
for name, (w, h) in IMAGES.items():
    png(name + ".png", w, h)

# sound list and silent sounds: a Standard MIDI File that holds only its end
strings("mid", ["s%d.mid" % i for i in range(8)])
for i in range(8):
    open("s%d.mid" % i, "wb").write(b"MThd\0\0\0\x06\0\0\0\x01\0\x60" + b"MTrk\0\0\0\x04\0\xff\x2f\0")
strings("str", [
    "\u8fd4\u56de",                        # 0 left label: back
    "\u66ab\u505c",                        # 1 in-game right label: pause
    "\u9078\u55ae",                        # 2 in-game left label: menu
    "\u78ba\u5b9a",                        # 3 right label: OK
    "",                                    # 4 unused
    "\u904a\u6232\u8aaa\u660e*32\u679a\u68cb\u5b50\u84cb\u8457\u653e\u5728 4x8 \u7684\u68cb\u76e4\u4e0a\uff0c\u8f2a\u6d41\u7ffb\u958b\u4e00\u679a\u6216\u8d70\u4e00\u6b65\u3002",
    "\u64cd\u4f5c\u8aaa\u660e*\u65b9\u5411\u9375\u79fb\u52d5\uff0c\u4e2d\u9375\u7ffb\u68cb\u3001\u9078\u68cb\u3001\u8d70\u68cb\u6216\u5403\u5b50\u3002",
    "\u898f\u5247*\u5927\u5403\u5c0f\uff0c\u5175\u5352\u53ef\u5403\u5e25\u5c07\uff0c\u70ae\u9694\u4e00\u5b50\u8df3\u5403\u3002",
    "\u95dc\u65bc*\u6697\u68cb 1.0",  # 8 info page
])
