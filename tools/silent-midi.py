#!/usr/bin/env python3
"""Writes a placeholder sound: a valid Standard MIDI File (format 0, one track) that holds only its end.

Usage: silent-midi.py OUTFILE ...
"""
import sys

SMF = b"MThd\0\0\0\x06\0\0\0\x01\0\x60" + b"MTrk\0\0\0\x04\0\xff\x2f\0"

if __name__ == "__main__":
    for out in sys.argv[1:]:
        with open(out, "wb") as f:
            f.write(SMF)
