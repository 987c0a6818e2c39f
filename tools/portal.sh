#!/bin/sh
# Writes the portal's (Joymaster's) placeholder resources at the root of the suite: blank art of the sizes the code
# draws, cut as its loader expects (it adds back the PNG signature and the IEND chunk), the sound list and the strings.
cd "$(dirname "$0")/.." && R=src/main/resources || exit 1
python3 tools/placeholders.py --cut $R o_bg.png=186x210 o_mu1.png=138x60 o_mu2.png=60x90 o_mu3.png=72x216 \
  o_itemf.png=126x42 o_nub.png=138x30 o_game1.png=60x60 j_loading.png=168x42 g_item.png=126x42 g_icon.png=60x60
# no sounds: the portal drops its players and plays no music
python3 tools/utflist.py $R/mid
# only string 55 is read: the message when the settings cannot be saved
set --; for i in $(seq 55); do set -- "$@" ""; done
python3 tools/utflist.py $R/str "$@" "設定儲存失敗！"
