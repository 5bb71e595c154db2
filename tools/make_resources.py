#!/usr/bin/python3
"""Writes the 14 resource files (ids 0..74 of Game.resourcePaths) to src/main/resources.
Needs Pillow (apt python3-pil) and fonts-dejavu-core. Art is blank (transparent or one flat colour);
only the three glyph sheets are drawn, from DejaVu. Formats: see the readers in Game.java."""
import io, os, struct
from PIL import Image, ImageDraw, ImageFont

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')
DEJAVU = '/usr/share/fonts/truetype/dejavu/'
be = lambda fmt, *v: struct.pack('>' + fmt, *v)

def png(w, h, rgb=None):  # blank: transparent, or one flat colour
    im = Image.new('RGBA', (w, h)) if rgb is None else Image.new('RGB', (w, h), rgb)
    b = io.BytesIO(); im.save(b, 'PNG', optimize=True); return b.getvalue()

def sheet(cols, rows, fw, fh, rgb=None):  # frame grid = columnCounts x lineHeights of the slot
    return png(cols * fw, rows * fh, rgb)

def archive(entries):  # u16 offset, u16 length per entry, then the data
    table, data, start = b'', b'', 4 * len(entries)
    for e in entries:
        table += be('HH', start + len(data), len(e)); data += e
    assert start + len(data) - len(entries[-1]) <= 0xFFFF and max(map(len, entries)) <= 0xFFFF
    return table + data

# Fonts: 112 glyphs in a 14x8 grid; '`' is dropped so that all 18 Polish letters fit.
CHARS = ''.join(chr(c) for c in range(32, 127) if c != 96) + 'ĄĆĘŁŃÓŚŹŻąćęłńóśźż'
def glyph(c):
    c = "'" if c == '`' else c
    return CHARS.index(c) if c in CHARS else CHARS.index('?')
CHARMAP = bytes(glyph(chr(c)) for c in range(32, ord('ż') + 1))  # index ch - 32, up to 'ż'

def font(name, size, rgb, outline):
    f, s = ImageFont.truetype(DEJAVU + name, size), 1 if outline else 0
    boxes = [f.getbbox(c) for c in CHARS]
    top, bottom = min(b[1] for b in boxes[1:]), max(b[3] for b in boxes[1:])  # [0] is the space
    lefts = [min(0, b[0]) for b in boxes]
    widths = [max(round(f.getlength(c)), b[2]) - l + s for c, b, l in zip(CHARS, boxes, lefts)]
    cw, ch = max(widths) + s, bottom - top + 2 * s
    im = Image.new('RGBA', (14 * cw, 8 * ch))
    for k, c in enumerate(CHARS):
        cell = Image.new('RGBA', (cw, ch))
        ImageDraw.Draw(cell).text((s - lefts[k], s - top), c, font=f, fill=rgb,
                                  stroke_width=s, stroke_fill=(0, 0, 0))
        im.paste(cell, (k % 14 * cw, k // 14 * ch))
    b = io.BytesIO(); im.save(b, 'PNG', optimize=True)
    return b.getvalue(), bytes(widths)

# Sprites: SPR3 = magic, u16 frames, u16 w, u16 h, 'FDAT' s32 block, per frame s8 hx, s8 hy, s32 len, PNG; s32 0 ends.
def spr3(w, h):
    p = png(w, h)
    return b'SPR3' + be('HHH', 1, w, h) + b'FDAT' + be('ibbi', 0, 0, 0, len(p)) + p + be('i', 0)

def sprite_set(images, w, h):  # u8 w,h,m,f; m image ids; f x (s8 parts, parts x s16 dy,dx,piece,img); u8,u8; f*8
    b = bytes([w, h, len(images), len(images)]) + bytes(images)
    for j in range(len(images)):
        b += be('bhhhh', 1, 0, 0, 0, j)
    return b + bytes(2 + 8 * len(images))

def anim(frames):  # u16 states, u16 bytes, states x (u16 count, u16 offset), bytes: states 0..6, 1 frame each
    return be('HH', 7, 7) + b''.join(be('HH', 1, s) for s in range(7)) + bytes(s % frames for s in range(7))

# Career (/j:2): 48 taverns on an 8x6 grid, index = row*8 + col; start 21; 11/28/42 checkpoints; 45-47 tournament.
COLS, ROWS, START, WIN = 8, 6, 21, 0x7FFF  # WIN: rule "Ugraj N", N = twice the first AI's chips
SPECIAL = {  # index: (game, stake, rule, token, [(chips, seat, personality)])
    21: (0, 1, 0, -1, [(20, 0, 0)]),
    13: (1, 1, -1, 0, [(20, 1, 1)]),
    22: (2, 1, 0, 1, [(30, 2, 2), (30, 3, 0)]),
    29: (0, 1, WIN, 2, [(10, 3, 1), (10, 0, 2), (10, 1, 0)]),
    20: (2, 1, -1, -1, [(20, 0, 1), (20, 2, 2)]),
    12: (1, 1, 0, -1, [(30, 2, 0)]), 14: (1, 1, WIN, -1, [(10, 3, 1), (10, 2, 2)]),  # two steps from the start:
    30: (2, 1, WIN, -1, [(10, 1, 2)]), 28: (0, 2, -1, -1, [(30, 2, 0), (30, 3, 1)]),  # the other (game, goal) pairs
    45: (0, 2, 40, -1, [(20, 1, 0)]), 46: (1, 2, 60, -1, [(30, 2, 1)]), 47: (2, 2, 80, -1, [(40, 3, 2)])}

def node(i):
    if i in SPECIAL:
        return SPECIAL[i]
    tier = abs(i % COLS - START % COLS) + abs(i // COLS - START // COLS)
    chips, rule = 20 + 10 * tier, (-1, 0, WIN)[i // 3 % 3]
    if rule == WIN:
        chips = 10 + 5 * (tier // 2)
    return i % 3, 1 + tier // 3, rule, -1, [(chips, (i + k) % 4, (i + k) % 3) for k in range(1 + i // 2 % 3)]

def links(i):
    c, r = i % COLS, i // COLS
    l = [i - COLS if r else -1, i + 1 if c < COLS - 1 else -1, i + COLS if r < ROWS - 1 else -1, i - 1 if c else -1]
    if i in (46, 47): l[0] = -1  # tournament duels 2 and 3 are reached only through 45
    if i in (38, 39): l[2] = -1
    return l

def career():
    xy = lambda i: ((2 + 2 * (i % COLS)) << 16, (2 + 2 * (i // COLS)) << 16)  # 16.16 map units, 24 px each
    b = bytes([START, COLS * ROWS])
    for i in range(COLS * ROWS):
        game, stake, rule, token, ais = node(i)
        if rule == WIN:
            rule = 2 * ais[0][0]
        b += be('iibHibbb', *xy(i), game, stake, rule, token, 3, len(ais))
        b += b''.join(be('ibb', *a) for a in ais)
    paths = [(i, j) for i in range(COLS * ROWS) for j in links(i) if j > i]
    b += b''.join(be('4b', *links(i)) for i in range(COLS * ROWS)) + bytes([len(paths)])
    for i, j in paths:  # straight cubic Bezier from tavern i to j, 6 points
        (x0, y0), (x3, y3) = xy(i), xy(j)
        b += be('8iB', x0, y0, x0 + (x3 - x0) // 3, y0 + (y3 - y0) // 3,
                x0 + 2 * (x3 - x0) // 3, y0 + 2 * (y3 - y0) // 3, x3, y3, 6)
    return b

# Silent MIDI: format 0, one track, a tempo event and one bar of rest.
TRACK = bytes.fromhex('00FF510307A120 8300FF2F00')
MIDI = b'MThd' + be('IHHH', 6, 0, 1, 96) + b'MTrk' + be('I', len(TRACK)) + TRACK

def main():
    os.makedirs(OUT, exist_ok=True)
    f62, w62 = font('DejaVuSans-Bold.ttf', 11, (255, 255, 255), True)
    f63, w63 = font('DejaVuSans.ttf', 11, (40, 24, 0), False)
    f64, w64 = font('DejaVuSans-Bold.ttf', 12, (255, 230, 120), True)
    # Archive rows hold ids: /g 18,7,21,23,8,24,31,29,33,34,32,22,14,30,36,6; /h 20,12,13,11,25,9,10;
    # /i 15,71,72,16,17,74,73; /j 65,66,67,28,26,27,19; /l 37..53, then set/anim pairs 54,58 55,59 56,60 57,61.
    files = {
        'a': png(64, 64), 'b': png(64, 64), 'c': png(64, 64), 'd': png(120, 60), 'e': png(180, 40),
        'f': png(120, 6), 'k': sheet(2, 1, 64, 64), 'm': MIDI,
        'g': archive([sheet(3, 1, 12, 12), png(240, 320, (30, 80, 45)), sheet(7, 1, 32, 32), sheet(5, 1, 48, 48),
                      png(48, 32), sheet(2, 2, 4, 4), sheet(2, 1, 32, 12), sheet(3, 1, 16, 16), sheet(7, 1, 24, 24),
                      sheet(6, 1, 16, 16), sheet(2, 1, 12, 8), sheet(14, 1, 32, 32), png(48, 32),
                      sheet(2, 1, 32, 32), sheet(2, 2, 8, 8), png(240, 100, (80, 50, 20))]),
        'h': archive([sheet(6, 1, 24, 24), png(120, 40), png(16, 8), png(240, 68, (224, 208, 160)),
                      sheet(2, 1, 16, 34), png(240, 160, (150, 20, 0)), png(240, 80)]),
        'i': archive([f62, CHARMAP, w62, f63, f64, w64, w63]),
        'j': archive([be('H', 1) + bytes([1]), be('HH', 18, 15) + bytes(18 * 15), career(),
                      sheet(2, 1, 12, 12), sheet(11, 1, 24, 24, (230, 180, 60)), sheet(2, 1, 12, 12),
                      sheet(7, 6, 24, 24, (40, 90, 140))]),
        'l': archive([spr3(48, 64) for _ in range(17)] + [x for s in range(4) for x in (
            sprite_set(list(range(4 * s, 4 * s + 4)) + ([16] if s == 3 else []), 48, 64), anim(5 if s == 3 else 4))]),
        'n': archive([MIDI, MIDI])}
    for name, data in files.items():
        with open(os.path.join(OUT, name), 'wb') as fh:
            fh.write(data)

if __name__ == '__main__':
    main()
