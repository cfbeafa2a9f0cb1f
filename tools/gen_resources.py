#!/usr/bin/env python3
"""Writes the game's resource files into src/main/resources/ (packed at the jar root).

    python3 tools/gen_resources.py        # then: python3 tools/check_maps.py

Standard library only. The formats are the ones the code parses:
  .rsp  ImageCache.loadImage: "1.20", int32 LE length, the PNG from byte 16 on, every 8th byte b -> (169 - b) & 0xFF
  .anj  LoadedAnimations (big-endian, magic "aj2\\0")
  .sce  TileMap.loadScene (little-endian); objects and properties as LevelView.buildItems/applyProperty read them
The maps are one screen (176x208, 11x13 cells of 16 px): the camera never scrolls, so every scripted walker is on screen.
"""
import os
import struct
import zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')


# ---------------------------------------------------------------- images (.rsp): one flat colour each
def png(w, h, rgba, band=0):
    """One flat colour; with band, each band of that many rows 16 levels lighter than the one above."""
    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))
    lift = lambda y: (y // band) * 16 if band else 0
    raw = b''.join(b'\0' + bytes([min(c + lift(y), 255) for c in rgba[:3]] + [rgba[3]]) * w for y in range(h))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))


def rsp(data):
    body = bytearray(data[16:])               # the loader puts the signature and "IHDR" header back
    for k in range(0, len(body), 8):
        body[k] = (169 - body[k]) & 0xFF
    return b'1.20' + struct.pack('<i', len(body)) + bytes(body)


CLEAR, WINDOW, FLOOR = (0, 0, 0, 0), (16, 40, 88, 255), (72, 112, 56, 255)
IMAGES = {                                    # name: (width, height, colour); sizes from the drawing code
    'tile': (16, 16, FLOOR),                  # floor tile named in every .sce; opaque, it clears the map screen
    'box': (12, 12, (200, 200, 200, 255)),    # every animation's one frame: a plain box where the sprite stands
    'duihuakuang1': (24, 24, WINDOW),         # talk box / banner skin, tiled frame (>= 3x3)
    'duihuakuang2': (54, 22, WINDOW),         # speaker name plate
    'questlabel': (42, 25, CLEAR),            # 2 cells of 21x25
    'menu_3': (175, 14, WINDOW),              # soft-key labels: 5 cells of 35x14, exactly 175 wide
    'title_7': (176, 208, CLEAR),
    'title_frame': (180, 29, WINDOW),         # two halves of 90
    'title_word': (89, 160, WINDOW, 16),      # a 16-px row per menu option 0..9, each its own shade
    'menu_4': (30, 15, CLEAR),                # dialog corners, 2 cells of 15x15
    'menu_2': (100, 20, WINDOW),              # dialog banner, 100 wide
    'ui02': (76, 20, CLEAR),                  # party icons, 4 cells of 19x20
    'title_46': (28, 15, CLEAR),              # 2 cells of 14x15
    'bt_icons': (95, 19, CLEAR),              # Config.itemKeys[1]: gauge marks, 5 cells
    'bt_ring': (120, 24, WINDOW),             # [3] command ring, 5 cells
    'bt_hpmp': (14, 16, CLEAR),               # [4] HP over MP
    'bt_digits11': (55, 7, CLEAR),            # [6] 11 digit cells
    'bt_digits10': (50, 7, CLEAR),            # [8] 10 digit cells
    'bt_window': (24, 24, WINDOW),            # [11] battle window skin, tiled frame
    'bt_faces': (68, 22, CLEAR),              # [13] 4 hero faces
    'bt_arrow': (14, 7, CLEAR),               # [17] 2 cells
    'bt_arrow_lit': (14, 7, CLEAR),           # [18] 2 cells
}
IMAGES.update(('face%d' % i, (48, 48, (120, 96, 72, 255))) for i in range(11))   # GameTables.portraitNames: talk portraits


# ---------------------------------------------------------------- animation (.anj): a plain box, actions 0..23
def anj():
    out = struct.pack('>Ib', 0x616A3200, 1) + struct.pack('>h', 6) + b'box'   # magic, 1 image named "box"
    out += struct.pack('>BbBBBB', 1, 0, 0, 0, 12, 12)                         # 1 module: image 0, 12x12 at (0, 0)
    out += struct.pack('>hbbbb', 1, 0, 0, 0, 1) + struct.pack('>bbbb', 0, -6, -6, 0)   # 1 frame, 1 layer centred
    out += struct.pack('>b', 24)
    for action in range(24):                          # id, 1 frame starting at tick 0 -> frame 0
        out += struct.pack('>hhhh', action, 1, 0, 0)
    return out


# ---------------------------------------------------------------- maps (.sce)
OPCODE, ID, TARGET, VALUE, TRIGGER, NEXT, INIT, WIDTH, HEIGHT = -22203, -21064, -2006, 30893, 9121, 9781, 7898, -15897, 14335
PROP_TYPE = {OPCODE: 0, INIT: 0, ID: 1, TARGET: 1, NEXT: 1, VALUE: 2, TRIGGER: 2, WIDTH: 2, HEIGHT: 2}  # 0 byte, 1 short, 2 int
POINT, ZONE, ENTRY = 100, 101, 102
CHEST, SPARKLE, MONSTER, NPC = 150, 151, 145, 161

MAP_W, MAP_H = 240, 272                                                 # a screen and 64 px more: the camera follows
W, E, S, C = (40, 104), (MAP_W - 40, 104), (88, MAP_H - 40), (88, 104)  # entry spots
SIDES = {'W': (8, 104, 16, 48), 'E': (MAP_W - 8, 104, 16, 48), 'S': (88, MAP_H - 8, 48, 16)}   # exit zones (centre, size)
CHEST_SPOTS = [(24, MAP_H - 24), (MAP_W - 24, MAP_H - 24), (88, MAP_H - 24)]   # sparkle 16 px above: touching, not overlapping
MONSTER_HOME = (88, 32)                                                 # wanders +-48: never reaches entries or chests
MONSTER_LEVELS = {3, 5, 6, 7, 8, 9, 11, 12, 14, 15, 16, 17, 19, 20, 21, 22, 23}   # GameData.unitChoices has enemies


def level(entries, exits, actors=(), points=(), chests=0, zones=()):
    """entries {id: (x, y)}; exits (side, level, entry[, quest, push-back group]); actors (id, sprite, x, y[, 'hidden']);
    points in file order (id, x, y[, group its arrival starts]); zones (x, y, w, h, group) that start a script group."""
    return dict(entries=entries, exits=exits, actors=actors, points=points, chests=chests, zones=zones)


def linear(prev, nxt, chests, prev_entry=1, next_entry=0, entries=None):
    exits = [('W', prev, prev_entry)] + ([('E', nxt, next_entry)] if nxt else [])
    return level(entries or {0: W, 1: E}, exits, chests=chests)


P3 = [(0, 88, 104), (1, 64, 104), (2, 112, 104)]
LEVELS = {
    1: level({0: C, 1: E}, [('E', 2, 2)],
             [(30, 1, 64, 72, 'hidden'), (31, 2, 112, 72, 'hidden')],
             [(0, 88, 104), (1, 88, 40), (2, 88, 64, 6), (3, 104, 64, 8), (4, 104, 88, 10), (5, 72, 56, 13),
              (6, 72, 72, 15), (7, 72, 88, 17), (15, 88, 120), (16, 64, 120), (17, 112, 120)]),
    2: level({0: C, 1: (88, 136), 2: W, 3: E}, [('W', 1, 1), ('E', 3, 0)],
             [(30, 1, 64, 40, 'hidden'), (31, 2, 88, 40, 'hidden'), (32, 3, 112, 40, 'hidden')],
             [(0, 88, 104), (1, 88, 88), (2, 64, 88), (3, 112, 88), (4, 88, 64)], chests=1),
    3: linear(2, 4, 2, prev_entry=3),                  # E -> 4 is the full-version lock (GameScene.canEnterLevel)
    4: level({0: E, 1: W, 3: S}, [('E', 3, 1), ('S', 5, 0), ('W', 8, 0, 6, 200)],
             [(39, NPC, 40, 40), (40, NPC, 72, 40), (41, NPC, 104, 40), (45, NPC, 136, 40), (35, NPC, 88, 72),
              (10, NPC, 136, 136), (30, 1, 64, 136, 'hidden'), (31, 2, 112, 136, 'hidden')],
             [(1, 64, 104), (2, 112, 104), (3, 88, 136), (0, 88, 104), (4, 136, 152, 3), (10, 56, 136, 202)]),
    5: linear(4, 6, 2, prev_entry=3),
    6: linear(5, 7, 3),
    7: level({0: W}, [('W', 6, 1)],
             [(30, 1, 40, 56, 'hidden'), (35, NPC, 40, 72, 'hidden'), (45, NPC, 152, 104, 'hidden')],
             [(3, 152, 104), (0, 136, 104, 102), (1, 136, 80, 104), (2, 136, 128, 107)],
             zones=[(120, MAP_H // 2, 16, MAP_H, 100)]),
    8: linear(4, 9, 2),
    9: linear(8, 10, 2),
    10: level({0: E, 1: W, 2: S}, [('E', 9, 1), ('W', 11, 0), ('S', 14, 0, 10, 200)],
              [(39, NPC, 40, 40), (40, NPC, 72, 40), (41, NPC, 104, 40), (45, 159, 136, 40), (46, 160, 40, 136),
               (47, 158, 136, 136, 'hidden'), (10, NPC, 120, 184)],
              [(20, 88, 136, 202), (3, 136, 64, 102), (7, 40, 112, 112), (8, 136, 112, 116)]),
    11: linear(10, 12, 3),
    12: linear(11, 13, 2),
    13: level({0: W}, [('W', 12, 1)],
              [(30, 1, 64, 72, 'hidden'), (31, 2, 112, 72, 'hidden'), (45, NPC, 64, 40, 'hidden'),
               (47, NPC, 112, 40, 'hidden')],
              P3 + [(4, 72, 56), (5, 104, 56)]),
    14: linear(10, 15, 1, prev_entry=2),
    15: linear(14, 16, 2, next_entry=2),
    16: level({0: C, 4: C, 2: W, 1: E, 3: S}, [('W', 15, 1), ('E', 17, 0, 11, 200), ('S', 18, 0, 18, 100)],
              points=[(10, 88, 104), (11, 88, 72, 7), (12, 120, 104, 209), (13, 88, 136, 223), (3, 112, 104)],
              chests=2),
    17: linear(16, 19, 2),
    18: level({0: W}, [('W', 16, 3)],
              [(30, 1, 64, 136, 'hidden'), (31, 2, 88, 136, 'hidden'), (33, 3, 112, 136, 'hidden'),
               (37, NPC, 88, 40, 'hidden'), (38, NPC, 120, 40, 'hidden')],
              P3 + [(3, 88, 56), (5, 136, 104), (4, 88, 80, 2), (6, 120, 80, 5)]),
    19: linear(17, 20, 3),
    20: linear(19, 21, 2),
    21: linear(20, 22, 2, entries={0: W, 1: E, 2: C}),
    22: linear(21, 23, 2),
    23: level({0: W}, [('W', 22, 1)],
              [(30, 1, 64, 72, 'hidden'), (31, 2, 112, 72, 'hidden'), (45, NPC, 88, 56, 'hidden')], P3, chests=2),
}


def objects(n, lv):
    """The level's object list: (sprite, x, y, [(code, value), ...])."""
    objs = [(ENTRY, x, y, [(ID, e)]) for e, (x, y) in sorted(lv['entries'].items())]
    for ex in lv['exits']:
        x, y, w, h = SIDES[ex[0]]
        trig = (ex[3] << 3) | 1 if len(ex) > 3 else 1            # gated: fires once the quest is done
        objs.append((ZONE, x, y, [(OPCODE, -3), (TARGET, ex[2]), (VALUE, ex[1]), (TRIGGER, trig), (INIT, 1), (WIDTH, w), (HEIGHT, h)]))
        if len(ex) > 3:                                            # push-back group while the quest is open
            lv = dict(lv, zones=list(lv['zones']) + [(x, y, w, h, ex[4])])
    for x, y, w, h, group in lv['zones']:
        objs.append((ZONE, x, y, [(OPCODE, -6), (VALUE, group), (TRIGGER, 1), (INIT, 1), (WIDTH, w), (HEIGHT, h)]))
    for a in lv['actors']:
        objs.append((a[1], a[2], a[3], [(ID, a[0])] + ([(INIT, 0)] if len(a) > 4 else [])))
    for i in range(lv['chests']):
        x, y = CHEST_SPOTS[i]
        objs.append((CHEST, x, y, [(ID, 200 + i)]))       # the script is on the sparkle: group 30+10i hides it, so it fires once
        objs.append((SPARKLE, x, y - 16, [(ID, 300 + i), (OPCODE, -6), (VALUE, 30 + 10 * i), (TRIGGER, 5), (INIT, 0)]))
    if n in MONSTER_LEVELS:
        objs.append((MONSTER, MONSTER_HOME[0], MONSTER_HOME[1], []))
    for p in lv['points']:
        script = [(OPCODE, -6), (VALUE, p[3]), (TRIGGER, 1)] if len(p) > 3 else []
        objs.append((POINT, p[1], p[2], [(ID, p[0]), (NEXT, -1)] + script))
    return objs


def sce(objs):
    cols, rows = MAP_W // 16, MAP_H // 16
    out = struct.pack('<iibbh', cols * 16, rows * 16, 16, 16, 0x37)    # 3 tile layers, objects, collision map
    out += struct.pack('<i', 1) + b'tile'.ljust(32, b'\0') + b'\0\0'
    out += struct.pack('<ii', cols, rows) + b'\0\0' * (cols * rows)    # layer 0: image 0, tile (0,0) everywhere
    out += struct.pack('<iiH', 1, 1, 0xFFFF) * 2                        # layers 1 and 2: one empty cell
    out += b'\0' * (cols * rows)                                        # collision: all free (the map edge blocks)
    out += struct.pack('<i', len(objs))
    for sprite, x, y, props in objs:
        out += struct.pack('<hii', sprite, x, y) + b'\0' * 36 + struct.pack('<i', len(props))
        for code, value in props:
            t = PROP_TYPE[code]
            out += struct.pack('<hh' + 'bhi'[t], t, code, value)
    return out


# ---------------------------------------------------------------- music and texts
def midi(notes):
    """Format-0 SMF, 96 ticks a beat: each note a quarter, quiet; the last event ends the track."""
    track = b'\0\xff\x51\x03\x09\x27\xc0'                                # tempo 600000 us/beat
    for n in notes:
        track += bytes([0, 0x90, n, 40, 96, 0x80, n, 0])
    track += b'\0\xff\x2f\0'
    return b'MThd' + struct.pack('>ihhh', 6, 0, 1, 96) + b'MTrk' + struct.pack('>i', len(track)) + track


BILLING = [  # 计费点_描述_0..6, the SMS shop's item texts (GameText.HELP_TEXTS)
    '为报父母之仇，一路行侠仗义，斩妖除魔。谜底一层层被揭开，是否继续探索神话水浒世界的惊天大秘密，开启完整版剧情，更多精彩等着你！%n%重新游戏，此功能任然存在。',
    '所有出售的商品永久性6折！%n%重新游戏，此功能任然存在。',
    '立即获得20000金币！%n%',
    '立即将人物提升3级！%n%',
    '无限次使用[时空之环]，让角色可以穿透妖魔而不进入战斗。按0键开启，再按0键关闭。%n%重新游戏，此功能任然存在。',
    '立即在原地以满血满能量状态复活，并且赠送5000金！%n%',
    '使用[五雷轰顶]，瞬间消灭所有的妖魔！并赠送[仙药]和[仙气魂]各2个！%n%重新游戏，此功能任然存在。',
]
TEXTS = [('计费点_描述_%d' % i, t) for i, t in enumerate(BILLING)] + [
    ('更多游戏_描述', '更多精彩游戏，尽在QQ游戏中心！'),              # pairs with the JAD's GameCenterUrl
    ('精彩推荐_游戏名_0', '神话水浒'),                                  # pairs with Tj1Url
    ('精彩推荐_游戏简介_0', '斩妖除魔的水浒角色扮演游戏。'),
    ('QQ积分上传_描述', '上传积分，与好友一比高下！'),
]


def files():
    out = {'%s.rsp' % n: rsp(png(*spec)) for n, spec in IMAGES.items()}
    out['blank.anj'] = anj()
    out.update(('%d.sce' % n, sce(objects(n, lv))) for n, lv in LEVELS.items())
    out['bgm2.mid'] = midi([60, 64, 67, 72])
    out['bgm10.mid'] = midi([57, 60, 64, 57])
    out['soco.bin'] = ''.join('%s=%s\r\n' % kv for kv in TEXTS).encode('utf-8')
    return out


if __name__ == '__main__':
    os.makedirs(OUT, exist_ok=True)
    for name, data in sorted(files().items()):
        with open(os.path.join(OUT, name), 'wb') as f:
            f.write(data)
    print('wrote %d files to %s' % (len(files()), os.path.normpath(OUT)))
