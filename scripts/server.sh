#!/bin/sh
# Starts/stops the local server replacement (stubs/server: auth gateway + sync server stand-in) on 127.0.0.1.
#   scripts/server.sh run   [port]   foreground (Ctrl-C stops it)
#   scripts/server.sh start [port]   background; writes target/server.pid and target/server.port, prints the base URL
#   scripts/server.sh stop           stops the one started with "start"
# port: 0 or empty = any free port (the port chosen is printed and written to target/server.port).
# Env: MDC_SERVER_DATA (data folder, default stubs/server/data), MDC_SERVER_OPTS (extra -D settings, e.g.
#      -Dmdc.server.accessTokenLifetimeSec=60 -Dmdc.server.verbose=true -Dmdc.server.storeDir=target/server-store),
#      GSON_JAR (default: gson 2.8.9 from ~/.m2).
set -e
cd "$(dirname "$0")/.."
ROOT=$(pwd)
CMD=${1:-run}
PORT=${2:-0}
OUT=$ROOT/target/server-classes
PIDFILE=$ROOT/target/server.pid
PORTFILE=$ROOT/target/server.port
DATA=${MDC_SERVER_DATA:-$ROOT/stubs/server/data}
GSON_JAR=${GSON_JAR:-$HOME/.m2/repository/com/google/code/gson/gson/2.8.9/gson-2.8.9.jar}

if [ "$CMD" = stop ]; then
    if [ -f "$PIDFILE" ]; then
        kill "$(cat "$PIDFILE")" 2>/dev/null || true
        rm -f "$PIDFILE" "$PORTFILE"
    fi
    exit 0
fi

if [ ! -f "$GSON_JAR" ]; then
    mvn -q dependency:get -Dartifact=com.google.code.gson:gson:2.8.9 >/dev/null
fi
# Compile the server alone (seconds; no Android build needed) when a source is newer than the classes.
SRC=$ROOT/stubs/server/src/main/java
if [ ! -f "$OUT/stubs/server/LocalServer.class" ] || [ -n "$(find "$SRC" -name '*.java' -newer "$OUT/stubs/server/LocalServer.class")" ]; then
    mkdir -p "$OUT"
    javac -nowarn -encoding UTF-8 -d "$OUT" -cp "$GSON_JAR" $(find "$SRC" -name '*.java')
fi

JAVA_CMD="java $MDC_SERVER_OPTS -Dmdc.server.data=$DATA -Dmdc.server.port=$PORT -Dmdc.server.portFile=$PORTFILE -cp $OUT:$GSON_JAR stubs.server.LocalServer"
case "$CMD" in
    run)
        exec $JAVA_CMD ;;
    start)
        rm -f "$PORTFILE"
        mkdir -p "$ROOT/target"
        nohup $JAVA_CMD > "$ROOT/target/server.log" 2>&1 &
        echo $! > "$PIDFILE"
        i=0
        while [ ! -s "$PORTFILE" ] && [ $i -lt 100 ]; do sleep 0.1; i=$((i+1)); done
        if [ ! -s "$PORTFILE" ]; then echo "server did not start, see target/server.log" >&2; exit 1; fi
        echo "http://127.0.0.1:$(cat "$PORTFILE")" ;;
    *)
        echo "usage: $0 run|start|stop [port]" >&2; exit 2 ;;
esac
