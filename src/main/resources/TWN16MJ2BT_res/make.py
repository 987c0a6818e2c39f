#!/usr/bin/env python3
# Writes the ZalriTro placeholder resources into this folder and FM.txt / CM.txt into the JAR root:
# blank images of the sizes the sprite tables need, stored the way RecordStorage.loadImage expects
# (PNG without its 8-byte signature and without the 12-byte IEND chunk), readStrings lists
# (unsigned short count + writeUTF strings), empty MIDI files and the two text files.
import os, struct, zlib

HERE = os.path.dirname(os.path.abspath(__file__))
ROOT = os.path.dirname(HERE)

IMAGES = {
    'lg': (24, 24), 'tl': (24, 24), 'bg': (240, 240), 'j_loading.png': (168, 42), 'j_loading_sc.png': (78, 90),
    'mu_2i': (120, 276), 'info2': (222, 90), 'wl': (72, 252),
    'tnb': (132, 72), 'gbg1': (228, 282), 'bg2': (264, 132), 'gui1': (144, 66), 'gui2': (192, 132),
    'ca1': (126, 142), 'ca2': (99, 95), 'dice': (108, 108), 'vs': (354, 336), 'sel': (240, 282),
    'gui3': (240, 240), 'type': (288, 288), 'ttf': (36, 36), 'ttn': (120, 12),
    'plic': (486, 60), 'na': (96, 192), 'tf': (156, 192), 'tm': (144, 96), 'twb': (192, 336),
    'twbf': (192, 336), 'twt': (192, 144), 'infob': (264, 186),
}
for i in range(8):
    IMAGES['npc_%d' % i] = (126, 210)


def chunk(kind, data):
    return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data) & 0xffffffff)


def cut_png(w, h):
    raw = b''.join(b'\0' + b'\0' * (4 * w) for _ in range(h))
    return chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0)) + chunk(b'IDAT', zlib.compress(raw, 9))


def strings(items):
    out = struct.pack('>H', len(items))
    for s in items:
        b = s.encode('utf-8')
        out += struct.pack('>H', len(b)) + b
    return out


def midi():
    track = b'\0\xff\x2f\0'
    return b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', len(track)) + track


def write(path, data):
    with open(path, 'wb') as f:
        f.write(data)


for name, (w, h) in IMAGES.items():
    write(os.path.join(HERE, name if '.' in name else name + '.png'), cut_png(w, h))

write(os.path.join(HERE, 'strh'), strings(['感謝您的遊玩', '存檔失敗']))
write(os.path.join(HERE, 'strc'), strings(
    ['選單', '總覽']
    + ['角色%d' % i for i in range(1, 9)]
    + ['電腦%d' % i for i in range(1, 9)]))
write(os.path.join(HERE, 'mid'), strings(['m%d.mid' % i for i in range(9)]))
for i in range(9):
    write(os.path.join(HERE, 'm%d.mid' % i), midi())

fm = [''] * 70
fm[29] = '十六張麻將'
fm[40] = '對方已離開'
fm[42] = '連線逾時'
fm[43] = '連線中斷'
fm[44] = 'Joymaster'
fm[50] = '確定'
fm[51] = '取消'
fm[52] = '返回'
for i in range(57, 68):
    fm[i] = '藍牙連線狀態 %d' % (i - 57)
fm[68] = '對方離開遊戲'
fm[69] = '遊戲結束'
write(os.path.join(ROOT, 'FM.txt'), '\n'.join(fm).encode('utf-8') + b'\n')
write(os.path.join(ROOT, 'CM.txt'), '\n'.join([
    '遊戲說明*左右鍵移動游標, 中鍵打出牌*吃、碰、槓、聽、胡出現時以左右鍵選擇, 中鍵確定',
    '計分說明*胡牌後依台數計分*自摸三家付, 放槍一家付',
    '按鍵說明*左軟鍵: 暫停選單*右軟鍵: 牌局總覽',
]).encode('utf-8') + b'\n')
