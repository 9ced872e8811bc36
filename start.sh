#!/bin/bash
# Starts the capture server on this machine: builds it, starts the MongoDB stand-in (stubs/) with its
# store in data/, then Play's production server on 127.0.0.1 with capture.home at this checkout.
set -euo pipefail
cd "$(dirname "$0")"
HOME_DIR=$(pwd)
MONGO_PORT=${MONGO_PORT:-27017}
HTTP_PORT=${HTTP_PORT:-9000}

mvn -B -q -ntp -Dmaven.test.skip=true package dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
CP="target/classes:$(cat target/classpath.txt)"

mkdir -p data/Capture/Configuration
java -cp "$CP" stubs.mongo.MongoStandIn --port "$MONGO_PORT" --file data/mongo.mv > data/mongo-stand-in.log 2>&1 &
MONGO_PID=$!
trap 'kill $MONGO_PID 2>/dev/null' EXIT
for _ in $(seq 1 60); do
  (echo > /dev/tcp/127.0.0.1/$MONGO_PORT) 2>/dev/null && break
  sleep 0.5
done

# The secure licence file of prod mode lives under $APPDATA/Capture/Configuration.
export APPDATA="$HOME_DIR/data"
java -cp "$CP" \
  -Dcapture.home="$HOME_DIR" \
  -Dtools.data.mongodb.url=127.0.0.1 -Dtools.data.mongodb.port="$MONGO_PORT" \
  -Dtools.data.mongodb.alternative.bin="$HOME_DIR/stubs/bin/" \
  -Dplay.server.http.address=127.0.0.1 -Dplay.server.http.port="$HTTP_PORT" \
  play.core.server.ProdServerStart "$HOME_DIR"
