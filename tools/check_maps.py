#!/usr/bin/env python3
"""Checks the generated maps against the code:

    python3 tools/check_maps.py       # prints each failure, exits 1 if any

Reads src/main/resources/<n>.sce as TileMap parses it and the script entries of src/main/java/ScriptBuilder.java
(all conditions together), GameData.unitChoices' levels and Config.animationIds. Checks:
  every -15/-14 target is an actor of the level, every -14/-22 point is a path point of the level,
  every script group is started by something (a next, a path point or zone script, the level-10 NPC hooks),
  every exit (zone or script -3) names an existing entry, no entry lies in a zone, a zone that starts script mode
  has a path point 0 (the player's start index) that is scriptless or the player's walk target, a gated exit has its push-back group, monsters are where unitChoices has
  enemies, no two scripted-or-sparkle objects of kind 1 overlap, and every map sprite has an animation id.
"""
import os
import re
import struct
import sys

ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..')
JAVA = os.path.join(ROOT, 'src', 'main', 'java')
HOOKS = {10: {100, 110, 114}}          # GameScene.handleContact starts these groups for the level-10 NPCs
FIELDS = {'group': 'grp', 'opcode': 'op', 'target': 'tgt', 'operand': 'val', 'nextGroup': 'next'}


def read_sce(path):
    d = open(path, 'rb').read()
    pos = [0]

    def take(fmt):
        v = struct.unpack_from('<' + fmt, d, pos[0])
        pos[0] += struct.calcsize('<' + fmt)
        return v
    w, h, tw, th, flags = take('iibbh')
    names = [take('32s')[0].split(b'\0')[0].decode() for _ in range(take('i')[0])]
    pos[0] += 2
    for _ in range(bin(flags & 0xF).count('1')):
        lw, lh = take('ii')
        take('%dH' % (lw * lh))
    if flags & 0x20:
        take('%db' % ((w >> 4) * (h >> 4)))
    objs = []
    for _ in range(take('i')[0] if flags & 0x10 else 0):
        sprite, x, y = take('hii')
        pos[0] += 36
        props = {}
        for _ in range(take('i')[0]):
            t, code = take('hh')
            props[code] = take('bhi'[t])[0]
        objs.append(dict(sprite=sprite, x=x, y=y, p=props))
    assert pos[0] == len(d), 'trailing bytes'
    return dict(w=w, h=h, tile=(tw, th), names=names, objs=objs)


def script_entries():
    src = open(os.path.join(JAVA, 'ScriptBuilder.java'), encoding='utf-8').read()
    stages = {}
    for m in re.finditer(r'void buildLevel(\d+)\(\) \{(.*?)\n    \}', src, re.S):
        entries, cur = [], None
        for s in (line.strip() for line in m.group(2).split('\n')):
            chest = re.match(r'addSteps\((\d+), (\d+), (\d+), (\d+)\);', s)
            field = re.match(r'newEntity\d*\.(\w+) = (?:\(short\) )?(-?\d+);', s)
            if chest:
                one, two, step, _ = map(int, chest.groups())
                entries += [dict(grp=0, op=-15, tgt=one), dict(grp=0, op=-15, tgt=two), dict(grp=step, op=-23)]
            elif s.startswith('Entity '):
                cur = {}
            elif field:
                cur[FIELDS[field.group(1)]] = int(field.group(2))
            elif s.startswith('TaskScheduler.addTask'):
                entries.append(cur)
        stages[int(m.group(1))] = entries
    return stages


def box(o, w=16, h=16):
    return (o['x'] - w // 2, o['y'] - h // 2, w, h)


def overlap(a, b):                      # Util.rectsOverlap: strict
    return abs(2 * (a[0] - b[0]) + a[2] - b[2]) < a[2] + b[2] and abs(2 * (a[1] - b[1]) + a[3] - b[3]) < a[3] + b[3]


def main():
    res = os.path.join(ROOT, 'src', 'main', 'resources')
    maps = {n: read_sce(os.path.join(res, '%d.sce' % n)) for n in range(1, 24)}
    stages = script_entries()
    gd = open(os.path.join(JAVA, 'GameData.java'), encoding='utf-8').read()
    choices = gd[gd.index('short[] enemyKindsFor('):]
    choices = choices[:choices.index('\n    }\n')]
    enemy_levels = set(map(int, re.findall(r'case (\d+):', choices)))
    cfg = open(os.path.join(JAVA, 'Config.java'), encoding='utf-8').read()
    anim_ids = set(map(int, re.findall(r'-?\d+', re.search(r'animationIds = \{(.*?)\}', cfg, re.S).group(1))))
    errors = []

    def fail(n, msg):
        errors.append('level %d: %s' % (n, msg))

    for n, m in maps.items():
        ents = stages.get(n, [])
        by = lambda s: [o for o in m['objs'] if o['sprite'] == s]
        entries = {o['p'][-21064]: o for o in by(102)}
        zones = by(101)
        points = by(100)
        point_ids = [o['p'][-21064] for o in points]
        actors = {o['p'].get(-21064) for o in m['objs'] if o['sprite'] not in (100, 101, 102)} | {0}
        if (m['w'], m['h'], m['tile'], m['names']) != (240, 272, (16, 16), ['tile']) or len(entries) != len(by(102)):
            fail(n, 'size, tile or duplicate entry ids')
        for o in m['objs']:
            if not (0 < o['x'] < 240 and 0 < o['y'] < 272):
                fail(n, 'object %d off the map' % o['sprite'])
            if o['sprite'] not in (100, 101, 102) and o['sprite'] not in anim_ids:
                fail(n, 'sprite %d not in Config.animationIds' % o['sprite'])
        for e in ents:
            if e['op'] in (-15, -14) and e.get('tgt', -1) not in actors:
                fail(n, 'actor %d (op %d) missing' % (e.get('tgt', -1), e['op']))
            if e['op'] in (-14, -22) and e.get('val', 0) not in point_ids:
                fail(n, 'path point %d (op %d) missing' % (e.get('val', 0), e['op']))
        started = {e['next'] for e in ents if 'next' in e} | {e.get('val') for e in ents if e['op'] == -6}
        started |= {o['p'][30893] for o in m['objs'] if o['p'].get(-22203) == -6} | HOOKS.get(n, set())
        for g in sorted({e['grp'] for e in ents} - {0} - started):
            fail(n, 'script group %d is never started' % g)
        walks = {e['grp'] for e in ents if e['op'] == -4}
        player_walks = {e['val'] for e in ents if e['op'] == -14 and e.get('tgt') == 0}
        for z in zones:
            zb = box(z, z['p'][-15897], z['p'][14335])
            if z['p'].get(7898) != 1 or z['p'][-22203] not in (-3, -6):
                fail(n, 'zone at %d,%d inactive or not an exit/group' % (z['x'], z['y']))
            for e, o in entries.items():
                if overlap(box(o), zb):
                    fail(n, 'entry %d inside a zone' % e)
            if z['p'][-22203] == -6 and z['p'][30893] in walks and (not points or -22203 in points[0]['p']
                                                                     and point_ids[0] not in player_walks):
                fail(n, 'zone group %d: no path point 0, or it runs a script the player may reach' % z['p'][30893])
            if z['p'][-22203] == -3 and z['p'][9121] != 1 and not any(
                    o['p'][-22203] == -6 and box(o, o['p'][-15897], o['p'][14335]) == zb for o in zones):
                fail(n, 'gated exit without a push-back zone')
        exits = [(z['p'][30893], z['p'][-2006]) for z in zones if z['p'][-22203] == -3]
        exits += [(e['val'], e['tgt']) for e in ents if e['op'] == -3]
        for lv, entry in exits:
            if lv not in maps or entry not in {o['p'][-21064] for o in maps[lv]['objs'] if o['sprite'] == 102}:
                fail(n, 'exit to level %d entry %d: no such entry' % (lv, entry))
        if bool(by(145)) != (n in enemy_levels):
            fail(n, 'encounter monster present: %s, unitChoices has enemies: %s' % (bool(by(145)), n in enemy_levels))
        kind1 = [box(o) for o in m['objs'] if o['sprite'] in (150, 151)]
        roam = [box(o, 116, 116) for o in by(145)]              # the wander area, one step over +-48
        for i, b in enumerate(kind1):
            for a in kind1[:i] + roam:
                if overlap(a, b):
                    fail(n, 'kind-1 objects overlap at %d,%d: key 5 anywhere would run a chest' % (b[0] + 8, b[1] + 8))
        for e, o in entries.items():
            if any(overlap(r, box(o)) for r in roam):
                fail(n, 'the monster reaches entry %d' % e)
    for e in errors:
        print(e)
    print('%d maps checked, %d failures' % (len(maps), len(errors)))
    return 1 if errors else 0


if __name__ == '__main__':
    sys.exit(main())
