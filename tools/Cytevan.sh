#!/bin/sh
# Writes Cytevan's placeholder resources (blank art of the sizes the code draws, the sound list and silent sounds).
cd "$(dirname "$0")/.." && R=src/main/resources/Defence_res && mkdir -p $R || exit 1
python3 tools/placeholders.py $R GL.png=174x38 parts.png=240x234 parts2.png=229x131 readygo.png=217x60 \
  _num1.png=160x20 _num2.png=160x20 bg_ti_n1.png=240x240 bg_ti_n2.png=240x240 bg_ti1.png=240x240 bg_ti2.png=240x240 \
  bg_space.png=240x240 bg_sky.png=240x240 bg_sky_bill.png=240x225 star.png=33x11 title.png=240x240 m1.png=210x28 \
  m2.png=210x28 m4.png=210x28 arw1.png=48x16 arw2.png=48x16 kiroku.png=240x240 asobikata.png=240x192 aso.png=240x48 \
  h0.png=18x20 h1.png=18x20 h2.png=18x20 h3.png=18x20 h4.png=18x20 h5.png=18x20 h6.png=18x20 h7.png=18x20 \
  h8.png=18x20 h9.png=18x20
python3 tools/utflist.py $R/mid stage.mid boss.mid over.mid
python3 tools/silent-midi.py $R/stage.mid $R/boss.mid $R/over.mid
