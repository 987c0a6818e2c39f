#!/usr/bin/env python3
"""Writes blank (fully transparent) placeholder PNG images for the art the games load.

Usage: placeholders.py [--cut] OUTDIR NAME=WxH ...
--cut leaves out the PNG signature and the IEND chunk, for loaders that add them back.
"""
import struct, sys, zlib


def chunk(kind, data):
    return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data) & 0xffffffff)


def png(w, h, cut):
    rows = b"".join(b"\0" + b"\0" * ((w + 7) // 8) for _ in range(h))
    body = (chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 1, 3, 0, 0, 0)) + chunk(b"PLTE", b"\0\0\0")
            + chunk(b"tRNS", b"\0") + chunk(b"IDAT", zlib.compress(rows, 9)))
    return body if cut else b"\x89PNG\r\n\x1a\n" + body + chunk(b"IEND", b"")


def main(args):
    cut = args[:1] == ["--cut"]
    if cut:
        args = args[1:]
    out = args[0]
    for spec in args[1:]:
        name, size = spec.split("=")
        w, h = (int(v) for v in size.split("x"))
        with open("%s/%s" % (out, name), "wb") as f:
            f.write(png(w, h, cut))


if __name__ == "__main__":
    main(sys.argv[1:])
