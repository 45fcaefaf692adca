#!/bin/sh
# Starts the stub server (server.js) in the background; log in server.log, pid in server.pid.
# Waits until it prints "ready" (max 30 s). Port 80 needs root. HOST / PORT / CHAT_PORT override the address and ports.
cd "$(dirname "$0")" || exit 1
if [ ! -d node_modules ]; then
  npm install --no-audit --no-fund >npm-install.log 2>&1 || { cat npm-install.log; exit 1; }
  rm -f npm-install.log
fi
if [ -f server.pid ] && kill -0 "$(cat server.pid)" 2>/dev/null; then
  echo "already running (pid $(cat server.pid))"; exit 0
fi
: > server.log
nohup node server.js >>server.log 2>&1 &
echo $! > server.pid
i=0
while [ $i -lt 60 ]; do
  if grep -q '^ready$' server.log; then echo "stub server ready (pid $(cat server.pid))"; exit 0; fi
  if ! kill -0 "$(cat server.pid)" 2>/dev/null; then echo "stub server exited:"; cat server.log; rm -f server.pid; exit 1; fi
  sleep 0.5; i=$((i+1))
done
echo "stub server not ready after 30 s:"; cat server.log
kill "$(cat server.pid)" 2>/dev/null; rm -f server.pid
exit 1
