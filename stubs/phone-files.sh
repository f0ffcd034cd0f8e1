#!/usr/bin/env bash
# Stand-in for two files of the phone that FFMpegVideoRender runs: /system/bin/chmod and the
# ffmpeg binary in the app's data folder. Here they are links to Debian's chmod and ffmpeg.
set -euo pipefail
mkdir -p /system/bin /data/data/us.pelvalix.recorder
ln -sf "$(command -v chmod)" /system/bin/chmod
ln -sf "$(command -v ffmpeg)" /data/data/us.pelvalix.recorder/ffmpeg
