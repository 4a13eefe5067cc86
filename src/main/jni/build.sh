#!/bin/sh
# usage: build.sh OUTDIR
# Builds the JNI libraries libapk.so, libproc.so and libwebp.so into OUTDIR (load them with
# -Djava.library.path=OUTDIR). Needs gcc, a JDK, and Debian's libbz2-dev and libwebp-dev.
set -e
OUT=${1:?usage: build.sh OUTDIR}
SRC=$(cd "$(dirname "$0")" && pwd)
JDK=${JAVA_HOME:-}
if [ ! -f "$JDK/include/jni.h" ]; then
	JDK=$(dirname "$(dirname "$(readlink -f "$(which javac)")")")
fi
CFLAGS="-shared -fPIC -O2 -Wall -I$JDK/include -I$JDK/include/linux -Wl,--no-undefined"
mkdir -p "$OUT"
gcc $CFLAGS -o "$OUT/libapk.so" "$SRC/apk.c" -lbz2
gcc $CFLAGS -o "$OUT/libproc.so" "$SRC/proc.c"
# Ours is named like the system libwebp, so the system one is linked by its soname.
gcc $CFLAGS -o "$OUT/libwebp.so" "$SRC/webp.c" -l:libwebp.so.7
