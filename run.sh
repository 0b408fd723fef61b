#!/usr/bin/env bash
# Start command: builds the program, installs the native stand-ins, prepares the PostgreSQL database
# "pcg" and runs the PCG from its run directory 002_pcg/target/base (web side on 127.0.0.1:<port>,
# default 8080; SIP on the Connector address of conf/server.xml). Start the platform peer stand-in
# first (see README).
set -euo pipefail
cd "$(dirname "$0")"
port="${1:-8080}"

mvn -B -q install -DskipTests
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
exec java -cp "$cp" stub.host.Launcher .. "$port"
