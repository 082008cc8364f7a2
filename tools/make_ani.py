#!/usr/bin/env python3
"""Write a .ani file in the format described at the top of Animation.java.

Simple form: every frame is a W x H cell of a sprite sheet, cells taken row by row.
  make_ani.py OUT.ani IMAGE W H STEPS [STEPS ...] [--anchor AX,AY] [--box X,Y,W,H]
    STEPS      frames of each action (one number per action)
    --anchor   anchor point inside a cell (default: bottom centre, W/2,H)
    --box      collision box relative to the anchor (default: the whole cell)
    --still    every frame uses cell 0 (placeholder from a single image)
IMAGE is absolute when it starts with '/', else relative to the .ani's folder inside the jar.

Example: make_ani.py res/role/hero.ani hero.png 16 24 2 2 2 2 2 2 2 2 --box -8,-16,16,16
"""
import argparse
import struct
import sys


def write_ani(out, image, actions):
    """actions: list of lists of frames (srcX, srcY, w, h, dx, dy, boxX, boxY, boxW, boxH)"""
    name = image.encode("utf-8")
    data = struct.pack(">H", len(name)) + name + struct.pack(">B", len(actions))
    for frames in actions:
        data += struct.pack(">B", len(frames))
        for f in frames:
            data += struct.pack(">10h", *f)
    with open(out, "wb") as fh:
        fh.write(data)


def ints(s):
    return [int(v) for v in s.split(",")]


def main():
    p = argparse.ArgumentParser(description=__doc__, formatter_class=argparse.RawDescriptionHelpFormatter)
    p.add_argument("out")
    p.add_argument("image")
    p.add_argument("w", type=int)
    p.add_argument("h", type=int)
    p.add_argument("steps", type=int, nargs="+")
    p.add_argument("--anchor", type=ints)
    p.add_argument("--box", type=ints)
    p.add_argument("--cols", type=int, default=0, help="cells per sheet row (default: all in one row)")
    p.add_argument("--still", action="store_true")
    argv = sys.argv[1:]
    for i in range(len(argv) - 1):  # let "--box -8,-16,16,16" through argparse
        if argv[i] in ("--box", "--anchor"):
            argv[i + 1] = argv[i] + "=" + argv[i + 1]
            argv[i] = ""
    a = p.parse_args([v for v in argv if v])
    ax, ay = a.anchor or (a.w // 2, a.h)
    box = a.box or (-ax, -ay, a.w, a.h)
    cols = a.cols or sum(a.steps)
    actions, cell = [], 0
    for n in a.steps:
        frames = []
        for _ in range(n):
            c = 0 if a.still else cell
            frames.append(((c % cols) * a.w, (c // cols) * a.h, a.w, a.h, -ax, -ay) + tuple(box))
            cell += 1
        actions.append(frames)
    write_ani(a.out, a.image, actions)


if __name__ == "__main__":
    main()
