#!/bin/sh
# Stops the stub server started by start.sh.
cd "$(dirname "$0")" || exit 1
[ -f server.pid ] || { echo "not running"; exit 0; }
pid=$(cat server.pid)
if kill "$pid" 2>/dev/null; then
  i=0; while kill -0 "$pid" 2>/dev/null && [ $i -lt 20 ]; do sleep 0.25; i=$((i+1)); done
  kill -0 "$pid" 2>/dev/null && kill -9 "$pid" 2>/dev/null
  echo "stopped (pid $pid)"
else
  echo "not running"
fi
rm -f server.pid
