#!/usr/bin/env python3
"""Writes the plain placeholder resources read by Prinoto.ut.ResourceReader into
src/main/resources/Prinoto_res: the string and sound lists, the 18 sprite tables (map + anim) with
blank images, the other blank images, and the stage data (h, p, lv11..lv54, m1, b1)."""
import os, struct

from placeholders import png as blank
from utflist import utf

os.chdir(os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources', 'Prinoto_res'))

def png(name, w, h):
    open(name if '.' in name else name + '.png', 'wb').write(blank(w, h, False))

def strlist(name, items):
    open(name, 'wb').write(struct.pack('>H', len(items)) + b''.join(utf(s) for s in items))

# sprite tables: tag (map + image), anim, frame sizes in pixels (6 px tiles, every frame at 0,0)
T = 6
def sheet(tag, anim, sizes):
    w = max(s[0] for s in sizes)
    h = max(s[1] for s in sizes)
    # map: tile w/h, cols, rows, name, no cells
    open(tag, 'wb').write(struct.pack('>BBHH', T, T, w // T, h // T) + utf(tag) + b'\0')
    png(tag, w, h)
    out = struct.pack('>BBBB', T, T, 0, len(sizes))
    for fw, fh in sizes:
        out += struct.pack('>BBBBh', 0, 0, fw // T, fh // T, 0)
    open(anim, 'wb').write(out)

def frames(n, size, **over):
    return [over.get('f%d' % i, size) for i in range(n)]

BG = (264, 330)
C = (24, 24)
sheet('tg', 'ag', frames(12, C, f0=BG))
sheet('ttl', 'atl', frames(10, C, f0=BG))
sheet('ts', 'as', frames(50, C))
sheet('tm', 'am', [(120, 24)] * 12 + [C] * 6 + [(120, 24)])
sheet('tfr', 'afr', [(24, 6), (24, 6), (6, 24), (6, 24), (6, 6), (24, 6), (24, 6), (6, 24), (6, 24),
                     (12, 12), (12, 12), (12, 12), (12, 12)])
sheet('ttr', 'atr', frames(2, (24, 48)))
sheet('tn', 'an', frames(11, (12, 18)))
sheet('tcy', 'acy', frames(2, C))
sheet('tw', 'aw', frames(25, (48, 24)))
sheet('tc', 'ac', frames(3, (48, 48)))
sheet('tf', 'af', frames(8, C))
sheet('tr', 'ar', frames(15, C))
sheet('tp', 'ap', frames(9, C))
sheet('tht', 'aht', frames(4, C))
sheet('tco', 'aco', frames(4, C))
sheet('th', 'ah', frames(22, C))
sheet('tnp', 'anp', frames(11, C))
sheet('ttw', 'atw', frames(15, C))

for name, w, h in [('tl', 240, 150), ('p', 72, 24), ('tm2', 120, 24), ('tm3', 120, 24), ('h', 24, 24),
                   ('e', 228, 180), ('tb', 24, 24), ('ti', 240, 24), ('j_loading.png', 168, 42)]:
    png(name, w, h)

# one silent MIDI file for the seven clips
open('s.mid', 'wb').write(b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96)
                          + b'MTrk' + struct.pack('>I', 4) + b'\x00\xff\x2f\x00')
strlist('mid', ['s.mid'] * 7)

S = ['說明: 方向鍵移動游標, 確定鍵選取寶石, 再按方向鍵交換. 三個以上同色連線即消除.',
     '關於本遊戲', '謝謝遊玩, 按確定鍵離開.', '隱藏頁面', '存檔失敗', '最佳紀錄',
     '返回', '選單', '選擇', '結束', '全劇終',
     '確定要重設進度嗎?', '是', '否', '關卡', '獲得寶物',
     '未完成', '已完成', '起點', '請選擇關卡',
     '計時一', '計時二', '計時三', '計時四']
S += ['第%d章' % c for c in range(1, 6)]
S += ['第%d章 第%d關' % (c, s) for c in range(1, 6) for s in range(1, 5)]
S += ['寶物%d-%d' % (c, s) for c in range(1, 6) for s in range(1, 5)]
S += ['寶物說明%d' % i for i in range(1, 21)]
S += ['提示%d' % i for i in range(1, 11)]
S += ['製作群', '感謝您的遊玩']
assert len(S) == 101
strlist('str', S)

# h: stats (sequence length, colour-0 count, cluster size, % of time, % threshold), then lives %
open('h', 'wb').write(struct.pack('>6b', 3, 6, 5, 50, 50, 30))
# p: chain for special kind 0, 1, 2; ticks given back per match
open('p', 'wb').write(struct.pack('>4b', 2, 3, 4, 5))

# m1: a 5 x 5 field (x 1..5, y 2..6); each cell refills from the cell above, the top row spawns
m = b''
for y in range(8):
    for x in range(7):
        present = 1 if 1 <= x <= 5 and 2 <= y <= 6 else 0
        style = (-1 if y == 2 else x) if present else -1
        m += struct.pack('>bb', present, style)
open('m1', 'wb').write(m)

# b1: blocked cells of map 1 (1-based column * 10 + row): (2,4) and (4,4) of the field
open('b1', 'wb').write(struct.pack('>2b', 35, 55))

# lv<chapter><stage>: time limit (ticks), covered, double layer, block count, map count, colours;
# chapters 4 and 5 read the two blocks
for c in range(1, 6):
    for s in range(1, 5):
        colours = 3 if c == 1 else 4
        open('lv%d%d' % (c, s), 'wb').write(struct.pack('>h??bb8b', 1800, True, False, 2 if c >= 4 else 0, 1,
                                                          colours, 0, 0, 0, 0, 0, 0, 0))
