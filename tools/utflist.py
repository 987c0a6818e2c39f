#!/usr/bin/env python3
"""Writes a string list as the games' readers take it: an unsigned short count, then each string as writeUTF does.

Usage: utflist.py OUTFILE STRING ...
"""
import struct, sys


def utf(s):
    data = s.encode("utf-8")  # the same bytes as Java's modified UTF-8 for text without NUL or astral characters
    return struct.pack(">H", len(data)) + data


if __name__ == "__main__":
    out, items = sys.argv[1], sys.argv[2:]
    with open(out, "wb") as f:
        f.write(struct.pack(">H", len(items)) + b"".join(utf(s) for s in items))
