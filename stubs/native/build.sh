#!/bin/sh
# Builds the native stand-ins (libfst, libime_common, libime_emoji_search) with gcc for the machine
# it runs on (x86 or Arm). Usage: build.sh <java home> <output directory>. Run by Maven (pom.xml,
# candidates); the tests find the libraries through java.library.path.
set -e
JH="$1"; OUT="$2"; DIR="$(dirname "$0")"
for home in "$JH" "$(dirname "$JH")" "$JAVA_HOME" /usr/lib/jvm/*; do
  if [ -f "$home/include/jni.h" ]; then JH="$home"; break; fi
done
OS=linux; [ "$(uname)" = Darwin ] && OS=darwin
mkdir -p "$OUT"
for lib in fst ime_common ime_emoji_search; do
  gcc -O2 -shared -fPIC -Wall -Wno-unused-function -I"$JH/include" -I"$JH/include/$OS" -o "$OUT/lib$lib.so" "$DIR/$lib.c"
done
