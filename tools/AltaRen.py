#!/usr/bin/env python3
"""Writes AltaRen's placeholders into its folder under src/main/resources: blank (transparent) PNGs of the sizes the code draws, the "mid" and "str"
lists, the tile sheets and maps, and "lv_24" (curve table and the three worlds' schedules).
Run: python3 tools/AltaRen.py. The encoded "sns", "fi" and "key" are not written."""
import math, os, struct

from placeholders import png as blank
from utflist import utf

os.chdir(os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "src", "main", "resources", "TopGun_res"))

def png(name, w, h):
    open(name + '.png', 'wb').write(blank(w, h, False))

# name: (width, height); the sizes cover every frame rectangle the code cuts from the image
IMAGES = {
    'plg': (120, 60), 'lg': (174, 60), 'j_loading': (168, 42), 'tmf1': (264, 30), 'tfd': (84, 48),
    'tma1': (216, 192), 'tsk': (48, 78), 'tmf': (300, 66), 'tgp': (138, 78), 'tge': (163, 132),
    'tcloud': (294, 60), 'tgb': (90, 48), 'tgo': (192, 36), 'tintro': (378, 144), 'tface': (168, 42),
    'bonus': (102, 66), 'tnum': (120, 12), 'tmb': (264, 264), 'tma': (60, 60), 'tpf': (108, 90),
    'tma2': (456, 96), 'tgw': (180, 144), 'tgs': (138, 90), 'tmi': (192, 192), 'tl': (162, 78),
    'tb1n': (210, 156), 'tb1e': (132, 48), 'tfx01': (90, 24), 'tbs': (216, 138),
    'tb2n': (156, 192), 'tb2e': (96, 174), 'tfx02': (54, 66),
    'tgm1': (24, 24), 'tgm2': (24, 24),
}
for n, (w, h) in IMAGES.items():
    png(n, w, h)
# masks: the low byte of each pixel becomes the alpha of the colour image's pixel
for n in ('tcloud', 'tgb', 'tface', 'bonus'):
    png(n + '_alpha', IMAGES[n][0], IMAGES[n][1])

def strings(name, items):
    open(name, 'wb').write(struct.pack('>H', len(items)) + b''.join(utf(s) for s in items))

# sound list: eight tracks (0-7); the files are absent, so each player stays silent
strings('mid', ['s%d.mid' % i for i in range(8)])

S = [''] * 76
S[1] = ('操作說明*方向鍵或2/4/6/8: 移動*1/3/7/9: 斜向移動*0: 爆彈*射擊為自動*左軟鍵: 暫停選單*右軟鍵: 商店*'
        '*道具*武器道具: 切換或提升武器*爆彈道具: 爆彈加一*獎勵道具: 加分*'
        '*每關最後會出現頭目, 擊落頭目即過關.*接關次數用完時遊戲結束.')
S[2] = '[遊戲介紹]*駕駛戰機穿越三個世界,*擊落敵機與頭目.*收集道具強化武器.'
S[3] = '感謝遊玩!'
S[4] = '製作群'
S[5] = '更多遊戲'
S[6] = '無法儲存設定'
S[7] = '返回'
S[8] = '選單'
S[9] = '選擇'
S[10] = '確定'
S[11] = '略過'
S[12] = '是否開啟音效?'
S[13] = '左右鍵切換, 確定鍵繼續'
# message blocks: a count, then "icon&text" entries (icon 0-3 = tface frame)
def block(i, items):
    S[i] = str(len(items))
    S[i + 1:i + 1 + len(items)] = items
block(43, ['0&出擊準備完成.', '1&收到, 起飛!', '0&前方發現敵機.', '1&全部擊落!'])
block(49, ['2&頭目出現!', '1&集中火力!'])
block(54, ['2&頭目撤退了...', '1&第一關完成.'])
block(58, ['0&第二關: 高速區域.', '1&小心前進.'])
block(61, ['0&即將離開高速區域.', '1&收到.'])
block(64, ['0&第三關: 最終防線.', '1&出發!'])
block(69, ['3&三架頭目出現!', '1&逐一擊破!'])
block(72, ['3&頭目全滅.', '1&任務完成!'])
S[75] = '警告! 頭目接近中!'
strings('str', S)

def sheet(name, tw, th, cols, rows):
    open(name, 'wb').write(struct.pack('>BBHH', tw, th, cols, rows) + utf('') + b'\x01' + bytes(cols * rows))

def tilemap(name, tw, th, cols, rows):
    open(name, 'wb').write(struct.pack('>BBHH', tw, th, cols, rows) + bytes(cols * rows))

sheet('tgm1', 24, 24, 1, 1)
sheet('tgm2', 24, 24, 1, 1)
for n in ('m11', 'm21', 'm31', 'm32', 'm33'):
    tilemap(n, 24, 24, 11, 12)

# lv_24: 90 x (round(100 cos d), round(100 sin d)), then per world: rows, 4 columns,
# rows x {x cell, y cell, delay ticks, kind}, read from the last row to the first
lv = b''.join(struct.pack('>bb', round(100 * math.cos(math.radians(d))), round(100 * math.sin(math.radians(d))))
              for d in range(90))
def world(rows):
    rows = list(reversed(rows))
    return struct.pack('>hh', len(rows), 4) + b''.join(struct.pack('>hhhh', *r) for r in rows)
lv += world([(9, 20, 10, 26), (8, 20, 15, 26), (10, 20, 15, 26), (9, 20, 15, 27), (9, 20, 15, 28), (10, 20, 20, 26),
             (9, 20, 15, 26), (8, 20, 15, 29), (10, 20, 15, 30), (9, 20, 15, 26), (9, -2, 30, 22)])
lv += world([(4, -2, 10, 1), (14, -2, 10, 3), (8, -2, 15, 4), (10, -2, 15, 1)])
lv += world([(4, -2, 10, 1), (14, -2, 10, 3), (8, -2, 15, 4), (8, -2, 40, 24)])
open('lv_24', 'wb').write(lv)
