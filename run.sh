#!/usr/bin/env bash
# Start command.
#   ./run.sh [pcg] [HTTP_PORT]   builds the program, installs the native stand-ins, prepares the
#                                PostgreSQL database "pcg" and runs the PCG from its run directory
#                                002_pcg/target/base (web side on 127.0.0.1:HTTP_PORT, default 8080;
#                                SIP on the Connector address of conf/server.xml); JVM options
#                                from JAVA_OPTS; its terminal is the cloud mode OM console
#   ./run.sh peer [REPLIES_DIR]  platform peer stand-in: OMU on 19930, SMU on 9934, a terminal to
#                                send requests to the PCG (needs a build: run ./run.sh first)
#   ./run.sh mu [PORT]           MU media server stand-in (RTSP, default port 554)
#   ./run.sh milestone [FILE]    Milestone VMS stand-in (camera list file, default the bundled sample)
set -euo pipefail
cd "$(dirname "$0")"
what="${1:-pcg}"
stubs_cp() {
    [ -f stubs/target/stubs.classpath ] \
        || mvn -B -q -pl stubs dependency:build-classpath -Dmdep.outputFile=target/stubs.classpath >&2
    echo "$PWD/stubs/target/stubs-1.0.0.jar:$(cat stubs/target/stubs.classpath)"
}

case "$what" in
    peer) exec java -cp "$(stubs_cp)" stub.peer.PlatformPeer 19930 9934 \
        "${2:-stubs/src/main/resources/peer-replies}" ;;
    mu) exec java -cp "$(stubs_cp)" stub.mu.MuRtspServer "${2:-554}" ;;
    milestone) exec java -cp "$(stubs_cp)" stub.milestone.MilestoneServer ${2:+"$2"} ;;
    pcg) ;;
    *) echo "usage: $0 [pcg [HTTP_PORT] | peer [REPLIES_DIR] | mu [PORT] | milestone [FILE]]" >&2; exit 2 ;;
esac

port="${2:-8080}"
mvn -B -q install -DskipTests
rm -f stubs/target/stubs.classpath
make -s -C stubs/native install

psql -h 127.0.0.1 -U postgres -tAc "select 1 from pg_database where datname = 'pcg'" | grep -q 1 \
    || psql -h 127.0.0.1 -U postgres -qc "create database pcg"
psql -h 127.0.0.1 -U postgres -d pcg -q -f 002_pcg/src/main/resources/sql/pcg_schema.sql

mvn -B -q -pl stubs dependency:build-classpath -DincludeGroupIds=org.eclipse.jetty,javax.servlet \
    -Dmdep.outputFile=target/host.classpath
base=002_pcg/target/base
mkdir -p "$base/bin" "$base/logs" "$base/temp"
cp="$PWD/stubs/target/stubs-1.0.0.jar:$(cat stubs/target/host.classpath)"
cd "$base/bin"
exec java ${JAVA_OPTS:-} -cp "$cp" stub.host.Launcher .. "$port"
