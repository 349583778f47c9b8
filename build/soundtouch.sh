#!/usr/bin/env bash
# Build step run by Maven (compile): compiles LBTalking's JNI glue (src/main/cpp) with g++ and the
# JDK's JNI headers against Debian's SoundTouch into libsoundtouch.so in the native folder.
# Arguments: the JDK's home, the native folder.
set -euo pipefail
cd "$(dirname "$0")/.."
mkdir -p "$2"
g++ -shared -fPIC -O2 -I"$1/include" -I"$1/include/linux" \
    src/main/cpp/soundtouch.cpp -o "$2/libsoundtouch.so" -lSoundTouch
